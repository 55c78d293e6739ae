/*
 * Checks the request headers the app sends. For login, uuid and token, each value is sent as its
 * checksum, "##" and its encoded text. The @Before gives the device a fixed ANDROID_ID and loads
 * it into DeviceId so the uuid is known. token reads the instance id token the app uses.
 */
package de.dalnolor.mobilef.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;

import de.dalnolor.mobilef.data.codec.XorStringCodec;
import de.dalnolor.mobilef.data.identity.DeviceId;
import de.dalnolor.mobilef.data.net.ApiRequests;
import de.dalnolor.mobilef.data.net.Urls;
import de.dalnolor.mobilef.data.server.ServerConfig;
import de.dalnolor.mobilef.support.Loop;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TokenAndHeadersTest extends WithStandIn {
    private static final String ID = "5f3a9c0d21e4b7aa";

    /** Robolectric's device has no ANDROID_ID: give it one, as a device has. */
    @Before
    public void deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ID);
        DeviceId.loadAndroidId(RuntimeEnvironment.getApplication().getContentResolver());
    }

    private static String token() {
        // The instance id task is already complete, so getResult returns the token at once.
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    @Test
    public void loginUuidAndTokenHeadersAreChecksumAndEncoded() {
        open();
        ServerConfig server = ServerConfig.getPrimaryServer();
        // The test waits until getLoginSecured returns a non-empty value before it builds the
        // headers.
        Loop.until(() -> !server.status.getLoginSecured(false, null).isEmpty());
        Map<String, String> headers = new ApiRequests.HeaderJsonRequest(server, 0, Urls.getProjectsUrl(), null, r -> { }, e -> { }).getHeaders();
        String[][] sent = {{"login", "demo"}, {"uuid", ID}, {"token", token()}};
        for (String[] header : sent) {
            String[] parts = headers.get(header[0]).split("##");
            // parts[0] is the checksum and parts[1] the encoded value. The encoded value must
            // differ from the plain text and decode back with a default codec.
            assertNotEquals(header[1], parts[1]);
            assertEquals(header[1], new XorStringCodec().decode(parts[1]));
            assertEquals(String.valueOf(XorStringCodec.CodecUtil.checksum(header[1])), parts[0]);
        }
    }
}

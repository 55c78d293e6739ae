/*
 * Each test runs against a StandIn server that is started before it and stopped after it, with an
 * ANDROID_ID placed in the settings. The server's state lists the tokens it has received, one per
 * device key. The tests turn push on at a restart, switch it off and on through the settings
 * screen, pass tokens to onNewToken and give the instance id a short token. They then wait until
 * the held tokens match what is expected. tokens, heldToken and instanceToken are the shared
 * readers the asserts use.
 */
package de.dalnolor.mobilef.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import de.dalnolor.mobilef.data.fcm.MyFirebaseCloudMessages;
import de.dalnolor.mobilef.data.identity.DeviceId;
import de.dalnolor.mobilef.support.Loop;
import de.dalnolor.mobilef.support.StandIn;
import de.dalnolor.mobilef.view.settings.SettingsActivity;

import java.util.Iterator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Push on and off: auto-init, the instance id's token and its sync to save_token.php. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    @Before
    public void startStandIn() throws Exception {
        StandIn.start();
        deviceHasAndroidId();
    }

    @After
    public void stopStandIn() {
        StandIn.stop();
    }

    /** Robolectric's device has no ANDROID_ID, which the stand-in needs (uuid header); a phone has one. */
    static void deviceHasAndroidId() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The value is written to the settings first, and loadAndroidId then copies it into
        // DeviceId's static field, which reads the settings only when it is called.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        DeviceId.loadAndroidId(resolver);
    }

    /** Tokens the stand-in holds, by device. */
    static JSONObject tokens() {
        try {
            // A checked failure is rethrown unchecked so this reader can be used inside Loop.until
            // lambdas.
            return StandIn.state().getJSONObject("tokens");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String heldToken() {
        JSONObject tokens = tokens();
        // Yields the only held token, or null when there are none or more than one. For example,
        // one entry with value "abc" gives "abc", and an empty object gives null.
        return tokens.length() == 1 ? tokens.optString(tokens.keys().next(), null) : null;
    }

    static String instanceToken() {
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    /** A restart with two servers stored (the second taking plain values, so each stores under its own key). */
    @Test
    public void pushOnAtStartSendsInstanceTokenToEveryValidServer() {
        // Auto-init starts off, so the assert after onCreate shows that start-up turned it on from
        // the stored switch.
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        prefs().edit().putString("mainServer", StandIn.url()).putBoolean("pushEnabled", true)
                .putString("mainServer2", "http://localhost:" + StandIn.port).putInt("slevel2", 0).commit();
        // Calling onCreate again replays the application start with the preferences just written.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        String token = instanceToken();
        // Waits for two entries, one per server, and then requires each to equal the instance
        // token, matching the post to every valid server.
        Loop.until(() -> tokens().length() == 2);
        for (Iterator<String> keys = tokens().keys(); keys.hasNext(); ) {
            assertEquals(token, tokens().optString(keys.next()));
        }
    }

    @Test
    public void leavingSettingsWithPushOffDropsTokenThenPushOnSendsNewOne() {
        StandIn.use();
        String first = instanceToken();
        // setup brings the settings screen to resumed; the switch is then changed in the
        // preferences, and pause is the step that applies it.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        prefs().edit().putBoolean("pushEnabled", false).commit();
        settings.pause();
        assertFalse(FirebaseMessaging.getInstance().isAutoInitEnabled());
        // Turning push off has to leave an empty token on the server and give the instance id a
        // new token, so the wait requires both.
        Loop.until(() -> "".equals(heldToken()) && !first.equals(instanceToken()));

        // resume and then pause again repeat the apply step, this time with the switch on.
        settings.resume();
        prefs().edit().putBoolean("pushEnabled", true).commit();
        settings.pause();
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        String second = instanceToken();
        // The server must end up holding the new instance token, not the first one.
        Loop.until(() -> second.equals(heldToken()));
    }

    @Test
    public void newTokenIsSentNullIsNot() {
        StandIn.use();
        MyFirebaseCloudMessages service = Robolectric.buildService(MyFirebaseCloudMessages.class).create().get();
        // A null token must reach no server: after a second of looper time the server still holds
        // no token.
        service.onNewToken(null);
        Loop.idleFor(1000);
        assertEquals(0, tokens().length());
        service.onNewToken("new-token-42");
        Loop.until(() -> "new-token-42".equals(heldToken()));
    }

    @Test
    public void instanceTokenShorterThanFiveIsNotSent() {
        StandIn.use();
        // The instance id's token is the stand-in's own; here it is given a short one.
        ReflectionHelpers.setField(FirebaseInstanceId.getInstance(), "token", "abcd");
        try {
            // This start-up path reads the instance token; with four characters, below five,
            // nothing is posted, so the server holds no token.
            MyFirebaseCloudMessages.Companion.initFirebaseMessaging();
            Loop.idleFor(1000);
            assertEquals(0, tokens().length());
        } finally {
            // Deleting the instance id discards the forced short token, even when the assert above
            // fails.
            FirebaseInstanceId.getInstance().deleteInstanceId();
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}

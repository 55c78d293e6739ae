package de.dalnolor.mobilef.data.identity;

import android.content.ContentResolver;
import android.provider.Settings;

import de.dalnolor.mobilef.data.codec.XorStringCodec;

/**
 * The device's ANDROID_ID, read once at start by loadAndroidId; "" until then or when the system
 * has none.
 */
public final class DeviceId {
    private static String androidId = "";

    public static final void loadAndroidId(ContentResolver contentResolver) {
        String id = null;
        try {
            id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        androidId = id != null ? id : "";
    }

    public static final String readAndroidId() {
        return androidId;
    }

    public static final class DeviceIdCompanion {
        private DeviceIdCompanion() {
        }

        /**
         * The id encoded by the codec when secured is true, else the plain id (as the settings
         * store it).
         */
        public static String readAndroidIdSecured(boolean secured, XorStringCodec codec) {
            if (secured && codec != null) {
                return codec.encode(androidId);
            }
            return androidId;
        }
    }
}

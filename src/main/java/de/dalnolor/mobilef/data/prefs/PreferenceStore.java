/*
 * Keeps app settings in static fields and moves them between those fields and SharedPreferences,
 * together with the URLs, security levels and account data of the primary, secondary and fallback
 * server configurations. setPreferences must run before any sync call, because requirePreferences
 * throws UninitializedPropertyAccessException while the store is null. loadPreferences reads each
 * key into memory, calls ServerConfig.Companion.initialize and then savePreferences.
 * savePreferences calls initialize again and writes the values back with a synchronous commit. The
 * three servers use the same key names, with suffix 2 for the secondary and 3 for the fallback
 * configuration.
 */
package de.dalnolor.mobilef.data.prefs;

import android.content.SharedPreferences;

import de.dalnolor.mobilef.data.identity.DeviceId;
import de.dalnolor.mobilef.data.identity.SyncScheduler;
import de.dalnolor.mobilef.data.server.ServerConfig;

import kotlin.jvm.internal.Intrinsics;

public final class PreferenceStore {
    /**
     * Holder instance of the nested sync class, whose methods are all static.
     */
    public static final PreferenceSync sync = new PreferenceSync((byte) 0);
    public static SharedPreferences preferences;
    private static boolean pushEnabled = true;
    private static boolean autoloadAvailable;
    private static boolean locationEnabled;
    /**
     * Defaults to 10 and keeps its current value when the stored requestFreq text is not a number.
     */
    private static int requestFrequency = 10;

    public static final boolean isPushEnabled() {
        return pushEnabled;
    }

    public static final boolean isLocationEnabled() {
        return locationEnabled;
    }

    public static final void setPreferences(SharedPreferences preferences) {
        PreferenceStore.preferences = preferences;
    }

    public static final void setAutoloadAvailable(boolean value) {
        autoloadAvailable = value;
    }

    public static final void setPushEnabled(boolean value) {
        pushEnabled = value;
    }

    public static final void setLocationEnabled(boolean value) {
        locationEnabled = value;
    }

    public static final int getRequestFrequency() {
        return requestFrequency;
    }

    public static final void setRequestFrequency(int value) {
        requestFrequency = value;
    }

    public static final boolean isAutoloadAvailable() {
        return autoloadAvailable;
    }

    public static final SharedPreferences getPreferences() {
        return preferences;
    }

    public static final class PreferenceSync {
        public static void loadPreferences() {
            // Push and location fall back to their current in-memory values when the key is
            // absent, so a first run keeps the defaults true and false.
            PreferenceStore.setPushEnabled(requirePreferences().getBoolean("pushEnabled", PreferenceStore.isPushEnabled()));
            // Read with default false. savePreferences writes no entry for this key.
            PreferenceStore.setAutoloadAvailable(requirePreferences().getBoolean("autoloadAvailableForApp", false));
            PreferenceStore.setLocationEnabled(requirePreferences().getBoolean("locationServiceEnabled", PreferenceStore.isLocationEnabled()));
            ServerConfig.getPrimaryServerConfig().setUrl(requirePreferences().getString("mainServer", "https://server.example"));
            // Each stored level goes through setMode of that configuration's securityLevels, so
            // that method decides how out-of-range numbers are handled.
            ServerConfig.getPrimaryServerConfig().securityLevels.setMode(requirePreferences().getInt("slevel", 1));
            ServerConfig.getSecondaryServerConfig().setUrl(requirePreferences().getString("mainServer2", ""));
            ServerConfig.getSecondaryServerConfig().securityLevels.setMode(requirePreferences().getInt("slevel2", 1));
            ServerConfig.getFallbackServerConfig().setUrl(requirePreferences().getString("mainServer3", ""));
            ServerConfig.getFallbackServerConfig().securityLevels.setMode(requirePreferences().getInt("slevel3", 1));
            ServerConfig.getPrimaryServerConfig().status.setSecuredToken(requirePreferences().getString("login", ""));
            ServerConfig.getPrimaryServerConfig().status.setDisplayName(requirePreferences().getString("flName", ""));
            // A user id of 0 is used when no uid has been stored.
            ServerConfig.getPrimaryServerConfig().status.userId = requirePreferences().getInt("uid", 0);
            ServerConfig.getSecondaryServerConfig().status.setSecuredToken(requirePreferences().getString("login2", ""));
            ServerConfig.getSecondaryServerConfig().status.setDisplayName(requirePreferences().getString("flName2", ""));
            ServerConfig.getSecondaryServerConfig().status.userId = requirePreferences().getInt("uid2", 0);
            ServerConfig.getFallbackServerConfig().status.setSecuredToken(requirePreferences().getString("login3", ""));
            ServerConfig.getFallbackServerConfig().status.setDisplayName(requirePreferences().getString("flName3", ""));
            ServerConfig.getFallbackServerConfig().status.userId = requirePreferences().getInt("uid3", 0);
            try {
                // requestFreq is stored as a string. If parsing fails, for example on "abc", the
                // exception is swallowed and the previous frequency stays.
                PreferenceStore.setRequestFrequency(Integer.parseInt(requirePreferences().getString("requestFreq", String.valueOf(PreferenceStore.getRequestFrequency()))));
            } catch (Exception ignored) {
            }
            ServerConfig.Companion.initialize();
            // Writing back right after loading stores the defaults for any absent key, so later
            // loads find stored values for every key that savePreferences writes.
            savePreferences();
        }

        public static void savePreferences() {
            SharedPreferences.Editor editor = requirePreferences().edit();
            // initialize runs before any value is read, so the URLs and levels written below
            // reflect its result.
            ServerConfig.Companion.initialize();
            editor.putBoolean("pushEnabled", PreferenceStore.isPushEnabled());
            editor.putBoolean("locationServiceEnabled", PreferenceStore.isLocationEnabled());
            // The URL keys are written from getFallbackBaseUrl of each configuration.
            editor.putString("mainServer", ServerConfig.getPrimaryServerConfig().getFallbackBaseUrl());
            editor.putString("mainServer2", ServerConfig.getSecondaryServerConfig().getFallbackBaseUrl());
            editor.putString("mainServer3", ServerConfig.getFallbackServerConfig().getFallbackBaseUrl());
            editor.putInt("slevel", ServerConfig.getPrimaryServerConfig().securityLevels.mode);
            editor.putInt("slevel2", ServerConfig.getSecondaryServerConfig().securityLevels.mode);
            editor.putInt("slevel3", ServerConfig.getFallbackServerConfig().securityLevels.mode);
            editor.putString("requestFreq", String.valueOf(PreferenceStore.getRequestFrequency()));
            // UUID and token are written here, but loadPreferences reads neither of them.
            editor.putString("UUID", DeviceId.DeviceIdCompanion.readAndroidIdSecured(false, null));
            editor.putString("token", SyncScheduler.SyncSchedulerCompanion.getTokenSecured(false, null));
            editor.putString("login", ServerConfig.getPrimaryServerConfig().status.getSecuredToken(false, null));
            editor.putString("flName", ServerConfig.getPrimaryServerConfig().status.displayName);
            try {
                // If the user id text is not numeric, putInt is skipped and the uid already stored
                // stays unchanged. For example, empty text makes parseInt throw and leaves the old
                // uid.
                editor.putInt("uid", Integer.parseInt(ServerConfig.getPrimaryServerConfig().status.getUserIdText(false, null)));
            } catch (Exception ignored) {
            }
            editor.putString("login2", ServerConfig.getSecondaryServerConfig().status.getSecuredToken(false, null));
            editor.putString("flName2", ServerConfig.getSecondaryServerConfig().status.displayName);
            try {
                editor.putInt("uid2", Integer.parseInt(ServerConfig.getSecondaryServerConfig().status.getUserIdText(false, null)));
            } catch (Exception ignored) {
            }
            editor.putString("login3", ServerConfig.getFallbackServerConfig().status.getSecuredToken(false, null));
            editor.putString("flName3", ServerConfig.getFallbackServerConfig().status.displayName);
            try {
                editor.putInt("uid3", Integer.parseInt(ServerConfig.getFallbackServerConfig().status.getUserIdText(false, null)));
            } catch (Exception ignored) {
            }
            // commit writes all staged edits synchronously, and none of the puts above reach
            // storage before this call.
            editor.commit();
        }

        private PreferenceSync() {
        }

        public PreferenceSync(byte b) {
            this();
        }

        /**
         * Throws instead of returning null, so every sync method fails fast when setPreferences
         * has not been called.
         */
        public static SharedPreferences requirePreferences() {
            SharedPreferences sharedPreferences = PreferenceStore.getPreferences();
            if (sharedPreferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPref");
            }
            return sharedPreferences;
        }
    }
}

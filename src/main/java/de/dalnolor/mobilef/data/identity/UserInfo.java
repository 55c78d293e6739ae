package de.dalnolor.mobilef.data.identity;

import de.dalnolor.mobilef.data.codec.XorStringCodec;
import de.dalnolor.mobilef.data.prefs.PreferenceStore;
import de.dalnolor.mobilef.data.server.ServerConfig;

import org.json.JSONObject;

/**
 * The user of one server: login token, display name and user id, as the server's answers carry
 * them (keys "login", "flName", "uid") and the settings store them.
 */
public final class UserInfo {
    private String loginToken = "";
    public String displayName = "";
    public int userId;

    public final void setSecuredToken(String token) {
        this.loginToken = token != null ? token : "";
    }

    public final void setDisplayName(String name) {
        this.displayName = name != null ? name : "";
    }

    public final String getSecuredToken(boolean secured, XorStringCodec codec) {
        return secure(this.loginToken, secured, codec);
    }

    public final String getLoginSecured(boolean secured, XorStringCodec codec) {
        return secure(this.loginToken, secured, codec);
    }

    /**
     * Checksum of the plain login token, whatever the codec.
     */
    public final byte getLoginChecksum(boolean secured, XorStringCodec codec) {
        return XorStringCodec.CodecUtil.checksum(this.loginToken);
    }

    public final String getUserIdText(boolean secured, XorStringCodec codec) {
        return secure(String.valueOf(this.userId), secured, codec);
    }

    /**
     * Takes the user fields that the answer carries; the settings are saved when one changed. A
     * null answer changes nothing.
     */
    public final void handle(JSONObject json, ServerConfig config) {
        if (json == null) {
            return;
        }
        boolean changed = false;
        try {
            if (json.has("login")) {
                String login = json.getString("login");
                if (!login.equals(this.loginToken)) {
                    this.loginToken = login;
                    changed = true;
                }
            }
            if (json.has("flName")) {
                String name = json.getString("flName");
                if (!name.equals(this.displayName)) {
                    this.displayName = name;
                    changed = true;
                }
            }
            if (json.has("uid")) {
                int uid = json.getInt("uid");
                if (uid != this.userId) {
                    this.userId = uid;
                    changed = true;
                }
            }
        } catch (Exception ignored) {
        }
        if (changed) {
            PreferenceStore.PreferenceSync.savePreferences();
        }
    }

    private static String secure(String plain, boolean secured, XorStringCodec codec) {
        if (secured && codec != null) {
            return codec.encode(plain);
        }
        return plain;
    }
}

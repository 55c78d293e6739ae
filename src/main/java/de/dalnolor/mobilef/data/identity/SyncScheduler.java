package de.dalnolor.mobilef.data.identity;

import de.dalnolor.mobilef.data.codec.XorStringCodec;
import de.dalnolor.mobilef.data.net.ApiRequests;
import de.dalnolor.mobilef.data.net.Urls;
import de.dalnolor.mobilef.data.server.ServerConfig;

import org.json.JSONObject;

/**
 * Keeps the push token and sends it, with the push switch, to save_token.php of each valid server.
 */
public final class SyncScheduler {
    private static String token = "";

    public static final void scheduleSync(String newToken, boolean pushEnabled) {
        SyncSchedulerCompanion.scheduleSync(newToken, pushEnabled);
    }

    public static final class SyncSchedulerCompanion {
        private SyncSchedulerCompanion() {
        }

        /**
         * A null token keeps the one stored before; the kept token ("" when there is none yet) is
         * posted to every valid server. The answers are not read.
         */
        public static void scheduleSync(String newToken, boolean pushEnabled) {
            if (newToken != null) {
                token = newToken;
            }
            String body;
            try {
                JSONObject json = new JSONObject();
                json.put("token", token);
                json.put("pushEnabled", pushEnabled);
                body = json.toString();
            } catch (Exception e) {
                return;
            }
            ServerConfig[] servers = {ServerConfig.getPrimaryServer(), ServerConfig.getSecondaryServer(), ServerConfig.getFallbackServer()};
            for (ServerConfig server : servers) {
                if (server.isValid()) {
                    ApiRequests.RequestHelper.postJson(server, Urls.getSaveTokenUrl(), body, null);
                }
            }
        }

        public static byte computeTcrc() {
            return XorStringCodec.CodecUtil.checksum(token);
        }

        public static String getTokenSecured(boolean secured, XorStringCodec codec) {
            if (secured && codec != null) {
                return codec.encode(token);
            }
            return token;
        }
    }
}

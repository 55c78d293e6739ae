package de.dalnolor.mobilef.data.net;

import android.os.Build;

import b.d.b.e;

import com.a.a.a.g;
import com.a.a.a.k;
import com.a.a.n;
import com.a.a.o;
import com.a.a.p;
import com.a.a.r;

import de.dalnolor.mobilef.data.codec.XorStringCodec;
import de.dalnolor.mobilef.data.identity.DeviceId;
import de.dalnolor.mobilef.data.identity.SyncScheduler;
import de.dalnolor.mobilef.data.server.ServerConfig;
import de.dalnolor.mobilef.view.util.TextExtensionsKt;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shared request settings: the queue, a 6000 ms timeout and the file name for the cached PDF.
 */
public final class ApiRequests {
    public static final RequestHelper helper = new RequestHelper((byte) 0);
    private static o requestQueue;
    private static int timeoutMs = 6000;
    private static String pdfFileName = "mapview.pdf";

    public static final class RequestHelper {
        private RequestHelper() {
        }

        public RequestHelper(byte unused) {
            this();
        }

        /**
         * Here url is a path. HeaderJsonRequest puts the server's base URL in front of it. If data
         * is not valid JSON, JSONObject throws before anything is queued.
         */
        public static void postJson(ServerConfig serverConfig, String url, String data, ResponseCallback responseCallback) {
            try {
                e.b(serverConfig, "srv");
                e.b(url, "url");
                e.b(data, "data");
                HeaderJsonRequest headerJsonRequest = new HeaderJsonRequest(serverConfig, 1, url, new JSONObject(data), new JsonResponseListener(responseCallback), new JsonErrorListener(responseCallback));
                headerJsonRequest.h();
                headerJsonRequest.a((r) new com.a.a.e(ApiRequests.getTimeoutMs(), 0));
                // The queue must be set through setRequestQueue before the first request. The
                // static field starts out null.
                o queue = ApiRequests.getRequestQueue();
                if (queue == null) {
                    e.a("queue");
                }
                queue.a((n) headerJsonRequest);
            } catch (Throwable thrown) {
                // JSONException is passed on unchecked
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Unlike postJson, url is used as given, and the request carries none of the
         * HeaderJsonRequest headers.
         */
        public static void getJson(String url, ResponseCallback responseCallback) {
            e.b(url, "url");
            k request = new k(0, url, (JSONObject) null, new JsonResponseListener(responseCallback), new JsonErrorListener(responseCallback));
            request.h();
            request.a((r) new com.a.a.e(ApiRequests.getTimeoutMs(), 0));
            o queue = ApiRequests.getRequestQueue();
            if (queue == null) {
                e.a("queue");
            }
            queue.a((n) request);
        }

        /**
         * The cast to T is erased, so a checked exception leaves unwrapped. Because of the
         * RuntimeException return type, callers can write "throw sneakyThrow(...)" to satisfy flow
         * analysis.
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    public interface ResponseCallback {
        void onResult(JSONObject result, AppError appError);
    }

    public static final o getRequestQueue() {
        return requestQueue;
    }

    public static final void setRequestQueue(o queue) {
        requestQueue = queue;
    }

    public static final int getTimeoutMs() {
        return timeoutMs;
    }

    public static final String getPdfFileName() {
        return pdfFileName;
    }

    /**
     * Adds the app, device and credential headers to every request sent through postJson.
     */
    public static final class HeaderJsonRequest extends k {
        private final ServerConfig server;

        public HeaderJsonRequest(ServerConfig serverConfig, int method, String path, JSONObject body, p.b_2<JSONObject> listener, p.a_2 errorListener) {
            // The check has to sit inside the super argument, because nothing may run before the
            // super call.
            super(method, ApiRequests.checked(serverConfig, "srv").getBaseUrl() + path, body, listener, errorListener);
            this.server = serverConfig;
        }

        @Override
        public final Map<String, String> c() {
            String str;
            // A LinkedHashMap keeps the headers in insertion order.
            Map linkedHashMap = new LinkedHashMap();
            linkedHashMap.put("User-Agent", "Android MobileF v1.16");
            linkedHashMap.put("os", "android");
            linkedHashMap.put("osversion", Build.VERSION.CODENAME + " sdk" + Build.VERSION.SDK_INT);
            linkedHashMap.put("version", "16");
            linkedHashMap.put("slevel", String.valueOf(this.server.securityLevels.level));
            // This is seconds since the epoch, cast to int.
            linkedHashMap.put("timestamp", String.valueOf((int) (System.currentTimeMillis() / 1000)));
            // The login, uuid and token headers all have the form "checksum##secured value".
            linkedHashMap.put("login", this.server.status.getLoginChecksum(true, this.server.securityLevels) + "##" + this.server.status.getLoginSecured(true, this.server.securityLevels));
            DeviceId.DeviceIdCompanion deviceIdCompanion = DeviceId.companion;
            XorStringCodec.CodecUtil codecUtil = XorStringCodec.helper;
            String valueOf = String.valueOf(XorStringCodec.CodecUtil.checksum(DeviceId.getAndroidId()));
            DeviceId.DeviceIdCompanion deviceIdCompanion2 = DeviceId.companion;
            linkedHashMap.put("uuid", valueOf + "##" + DeviceId.DeviceIdCompanion.readAndroidIdSecured(true, this.server.securityLevels));
            String model = Build.MODEL;
            e.a(model, "Build.MODEL");
            linkedHashMap.put("model", TextExtensionsKt.toHeaderValue(model));
            linkedHashMap.put("brand", TextExtensionsKt.toHeaderValue(Build.MANUFACTURER + " " + Build.BRAND));
            linkedHashMap.put("serverid", String.valueOf(this.server.level));
            // The token header is sent only when the security level is above XorStringCodec.OFF or
            // the server uses HTTPS.
            if (this.server.securityLevels.level > XorStringCodec.OFF || this.server.useHttps) {
                SyncScheduler.SyncSchedulerCompanion syncSchedulerCompanion = SyncScheduler.companion;
                str = "token";
                linkedHashMap.put(str, String.valueOf(SyncScheduler.SyncSchedulerCompanion.computeTcrc()) + "##" + SyncScheduler.SyncSchedulerCompanion.getTokenSecured(true, this.server.securityLevels));
            }
            return linkedHashMap;
        }
    }

    public static final class ByteArrayRequest extends n<byte[]> {
        private final p.b_2<byte[]> listener;

        /**
         * Holds the raw response body as bytes and hands it to the listener unchanged.
         */
        public ByteArrayRequest(String mUrl, p.b_2<byte[]> mListener, p.a_2 errorListener) {
            super(0, checkedUrl(mUrl, mListener, errorListener), errorListener);
            this.listener = mListener;
        }

        // The parameter checks have to run before the super call.
        private static String checkedUrl(String mUrl, p.b_2<byte[]> mListener, p.a_2 errorListener) {
            e.b(mUrl, "mUrl");
            e.b(mListener, "mListener");
            e.b(errorListener, "errorListener");
            return mUrl;
        }

        @Override
        public final void a(byte[] data) {
            this.listener.a(data);
        }

        @Override
        public final p<byte[]> a(com.a.a.k response) {
            e.b(response, "response");
            p success = p.a(response.b, g.a(response));
            e.a(success, "Response.success(respons…seCacheHeaders(response))");
            return success;
        }
    }

    /**
     * Returns the value, so the check can be used inside an expression such as a super call
     * argument.
     */
    private static <T> T checked(T value, String name) {
        e.b(value, name);
        return value;
    }
}

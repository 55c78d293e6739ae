/*
 * Builds and sends the app's HTTP requests through one shared Volley queue, which must be set with
 * setRequestQueue before any request goes out. postJson resolves a path against a ServerConfig's
 * base URL and uses HeaderJsonRequest, which attaches device, login and token headers. getJson
 * sends a plain GET to a full URL with no extra headers. Both methods send one attempt with the
 * shared timeout and hand the outcome to a ResponseCallback through JsonResponseListener or
 * JsonErrorListener. ByteArrayRequest returns a raw response body; the PDF listeners use it
 * together with the file name held here.
 */
package de.dalnolor.mobilef.data.net;

import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import kotlin.jvm.internal.Intrinsics;

import de.dalnolor.mobilef.data.codec.XorStringCodec;
import de.dalnolor.mobilef.data.identity.DeviceId;
import de.dalnolor.mobilef.data.identity.SyncScheduler;
import de.dalnolor.mobilef.data.server.ServerConfig;
import de.dalnolor.mobilef.view.util.TextExtensionsKt;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ApiRequests {
    public static final RequestHelper helper = new RequestHelper((byte) 0);
    /**
     * Shared by every request; it stays null until setRequestQueue runs, and postJson or getJson
     * then throw an uninitialized-property exception instead of sending.
     */
    public static RequestQueue requestQueue;
    /**
     * Socket timeout in milliseconds for both request methods; with zero retries, a request fails
     * after about 6 seconds without a response.
     */
    private static int timeoutMs = 6000;
    /**
     * File name that PdfSaveListener writes under the "pdf" folder of the app cache directory.
     */
    private static String pdfFileName = "mapview.pdf";

    public static final class RequestHelper {
        private RequestHelper() {
        }

        public RequestHelper(byte unused) {
            this();
        }

        /**
         * url is a path relative to serverConfig's base URL, and data must be JSON object text;
         * the response reaches responseCallback from Volley's listeners, not from this method.
         */
        public static void postJson(ServerConfig serverConfig, String url, String data, ResponseCallback responseCallback) {
            try {
                Intrinsics.checkParameterIsNotNull(serverConfig, "srv");
                Intrinsics.checkParameterIsNotNull(url, "url");
                Intrinsics.checkParameterIsNotNull(data, "data");
                // Parsing data happens here, so malformed text throws a JSONException out of this
                // method before anything is queued.
                HeaderJsonRequest headerJsonRequest = new HeaderJsonRequest(serverConfig, Request.Method.POST, url, new JSONObject(data), new JsonResponseListener(responseCallback), new JsonErrorListener(responseCallback));
                headerJsonRequest.setShouldCache(false);
                // A max-retries value of 0 means one attempt; the backoff multiplier has no effect
                // without retries.
                headerJsonRequest.setRetryPolicy(new DefaultRetryPolicy(ApiRequests.getTimeoutMs(), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                RequestQueue queue = ApiRequests.getRequestQueue();
                if (queue == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("queue");
                }
                queue.add(headerJsonRequest);
            } catch (Throwable thrown) {
                // JSONException is passed on unchecked
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Unlike postJson, url must already be absolute, and no custom headers are added because a
         * plain JsonObjectRequest is used.
         */
        public static void getJson(String url, ResponseCallback responseCallback) {
            Intrinsics.checkParameterIsNotNull(url, "url");
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new JsonResponseListener(responseCallback), new JsonErrorListener(responseCallback));
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiRequests.getTimeoutMs(), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue queue = ApiRequests.getRequestQueue();
            if (queue == null) {
                Intrinsics.throwUninitializedPropertyAccessException("queue");
            }
            queue.add(request);
        }

        /**
         * Rethrows any Throwable, checked or not, without declaring it; the RuntimeException
         * return type only lets callers write "throw sneakyThrow(...)".
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * The JSON listeners pass either a result with a null error or a null result with an AppError;
     * the PDF listeners always pass a null result and an AppError whose state flag marks failure.
     */
    public interface ResponseCallback {
        void onResult(JSONObject result, AppError appError);
    }

    public static final RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static final void setRequestQueue(RequestQueue queue) {
        requestQueue = queue;
    }

    public static final int getTimeoutMs() {
        return timeoutMs;
    }

    public static final String getPdfFileName() {
        return pdfFileName;
    }

    /**
     * Adds the server's base URL and a per-request header set to a JSON request; the server field
     * is read each time Volley asks for headers.
     */
    public static final class HeaderJsonRequest extends JsonObjectRequest {
        private final ServerConfig server;

        public HeaderJsonRequest(ServerConfig serverConfig, int method, String path, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            // The null check runs inside the super call so a null config fails with a
            // named-parameter message before getBaseUrl is dereferenced.
            super(method, ApiRequests.checked(serverConfig, "srv").getBaseUrl() + path, body, listener, errorListener);
            this.server = serverConfig;
        }

        @Override
        public final Map<String, String> getHeaders() {
            // A new map on each call, so the timestamp and token reflect the moment Volley builds
            // the request.
            Map linkedHashMap = new LinkedHashMap();
            linkedHashMap.put("User-Agent", "Android MobileF v1.16");
            linkedHashMap.put("os", "android");
            linkedHashMap.put("osversion", Build.VERSION.CODENAME + " sdk" + Build.VERSION.SDK_INT);
            linkedHashMap.put("version", "16");
            linkedHashMap.put("slevel", String.valueOf(this.server.securityLevels.mode));
            // Seconds since the epoch, narrowed to int.
            linkedHashMap.put("timestamp", String.valueOf((int) (System.currentTimeMillis() / 1000)));
            // Checksum and secured value are joined with "##"; the uuid and token headers use the
            // same form.
            linkedHashMap.put("login", this.server.status.getLoginChecksum(true, this.server.securityLevels) + "##" + this.server.status.getLoginSecured(true, this.server.securityLevels));
            String uuidChecksum = String.valueOf(XorStringCodec.CodecUtil.checksum(DeviceId.readAndroidId()));
            linkedHashMap.put("uuid", uuidChecksum + "##" + DeviceId.DeviceIdCompanion.readAndroidIdSecured(true, this.server.securityLevels));
            String model = Build.MODEL;
            Intrinsics.checkExpressionValueIsNotNull(model, "Build.MODEL");
            linkedHashMap.put("model", TextExtensionsKt.toHeaderValue(model));
            linkedHashMap.put("brand", TextExtensionsKt.toHeaderValue(Build.MANUFACTURER + " " + Build.BRAND));
            linkedHashMap.put("serverid", String.valueOf(this.server.level));
            // The token is sent only when the security mode is above MODE_OFF or the server uses
            // HTTPS.
            if (this.server.securityLevels.mode > XorStringCodec.MODE_OFF || this.server.getUseHttps()) {
                linkedHashMap.put("token", String.valueOf(SyncScheduler.SyncSchedulerCompanion.computeTcrc()) + "##" + SyncScheduler.SyncSchedulerCompanion.getTokenSecured(true, this.server.securityLevels));
            }
            return linkedHashMap;
        }
    }

    /**
     * A GET request whose result is the response body as raw bytes, with no parsing.
     */
    public static final class ByteArrayRequest extends Request<byte[]> {
        private final Response.Listener<byte[]> listener;

        public ByteArrayRequest(String mUrl, Response.Listener<byte[]> mListener, Response.ErrorListener errorListener) {
            super(Request.Method.GET, checkedUrl(mUrl, mListener, errorListener), errorListener);
            this.listener = mListener;
        }

        // The parameter checks have to run before the super call.
        private static String checkedUrl(String mUrl, Response.Listener<byte[]> mListener, Response.ErrorListener errorListener) {
            Intrinsics.checkParameterIsNotNull(mUrl, "mUrl");
            Intrinsics.checkParameterIsNotNull(mListener, "mListener");
            Intrinsics.checkParameterIsNotNull(errorListener, "errorListener");
            return mUrl;
        }

        @Override
        public final void deliverResponse(byte[] data) {
            this.listener.onResponse(data);
        }

        @Override
        public final Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            Intrinsics.checkParameterIsNotNull(response, "response");
            // The body is returned as is; cache metadata still comes from the response headers,
            // though callers may turn caching off.
            Response success = Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            Intrinsics.checkExpressionValueIsNotNull(success, "Response.success(respons…seCacheHeaders(response))");
            return success;
        }
    }

    /**
     * Null-checks value under the given parameter name and returns it, so the check can sit inside
     * an expression such as a super call argument.
     */
    private static <T> T checked(T value, String name) {
        Intrinsics.checkParameterIsNotNull(value, name);
        return value;
    }
}

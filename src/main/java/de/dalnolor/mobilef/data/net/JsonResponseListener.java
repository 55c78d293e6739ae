/*
 * Passes a successful JSON response to the ResponseCallback as the result with a null error. It
 * implements the raw Listener type, so the body arrives as Object and is cast here.
 */
package de.dalnolor.mobilef.data.net;

import com.android.volley.Response;

import org.json.JSONObject;

public final class JsonResponseListener<T> implements Response.Listener {
    final ApiRequests.ResponseCallback callback;

    public JsonResponseListener(ApiRequests.ResponseCallback responseCallback) {
        this.callback = responseCallback;
    }

    @Override
    public final void onResponse(Object obj) {
        // The cast fails at runtime if the listener is attached to a request whose result is not a
        // JSONObject.
        JSONObject jSONObject = (JSONObject) obj;
        ApiRequests.ResponseCallback responseCallback = this.callback;
        if (responseCallback != null) {
            responseCallback.onResult(jSONObject, null);
        }
    }
}

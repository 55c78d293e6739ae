/*
 * Turns a failed JSON request into a ResponseCallback call with a null result and an AppError
 * marked as failed. The HTTP status becomes the error code, and the error's localized message, its
 * plain message or a fixed fallback text becomes the message.
 */
package de.dalnolor.mobilef.data.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import kotlin.jvm.internal.Intrinsics;

public final class JsonErrorListener implements Response.ErrorListener {
    final ApiRequests.ResponseCallback callback;

    public JsonErrorListener(ApiRequests.ResponseCallback responseCallback) {
        this.callback = responseCallback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // No network response, as with a timeout or no connection, gives code 0.
        int statusCode = response != null ? response.statusCode : 0;
        Intrinsics.checkExpressionValueIsNotNull(error, "error");
        String localizedMessage = error.getLocalizedMessage();
        if (localizedMessage == null) {
            localizedMessage = error.getMessage();
        }
        if (localizedMessage == null) {
            localizedMessage = "Network error";
        }
        ApiRequests.ResponseCallback responseCallback = this.callback;
        // A null callback means the error is dropped.
        if (responseCallback != null) {
            responseCallback.onResult(null, new AppError(true, statusCode, localizedMessage, "Network error"));
        }
    }
}

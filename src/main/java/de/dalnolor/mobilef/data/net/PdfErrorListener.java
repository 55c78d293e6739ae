/*
 * Reports a failed PDF download as an AppError with state true, code 0 and an empty message and
 * title; the Volley error itself is not passed on.
 */
package de.dalnolor.mobilef.data.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class PdfErrorListener implements Response.ErrorListener {
    final ApiRequests.ResponseCallback callback;

    public PdfErrorListener(ApiRequests.ResponseCallback responseCallback) {
        this.callback = responseCallback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        ApiRequests.ResponseCallback responseCallback = this.callback;
        if (responseCallback != null) {
            // Mask 14 replaces code, message and title with 0, "" and "", so the null arguments
            // never reach the main constructor.
            responseCallback.onResult(null, new AppError(true, 0, null, null, 14));
        }
    }
}

package de.dalnolor.mobilef.data.net;

import b.d.b.e;

import com.a.a.k;
import com.a.a.p;
import com.a.a.u;

public final class JsonErrorListener implements p.a_2 {
    final ApiRequests.ResponseCallback callback;

    public JsonErrorListener(ApiRequests.ResponseCallback responseCallback) {
        this.callback = responseCallback;
    }

    @Override
    public final void a(u error) {
        k response = error.a;
        // The status code is 0 when no response arrived.
        int statusCode = response != null ? response.a : 0;
        e.a(error, "error");
        String localizedMessage = error.getLocalizedMessage();
        // The message falls back from the localized text to the plain message and then to "Network
        // error". This means message is never null, which the AppError constructor requires.
        if (localizedMessage == null) {
            localizedMessage = error.getMessage();
        }
        if (localizedMessage == null) {
            localizedMessage = "Network error";
        }
        ApiRequests.ResponseCallback responseCallback = this.callback;
        if (responseCallback != null) {
            responseCallback.onResult(null, new AppError(true, statusCode, localizedMessage, "Network error"));
        }
    }
}

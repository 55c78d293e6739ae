package de.dalnolor.mobilef.data.net;

import com.a.a.p;
import com.a.a.u;

public final class PdfErrorListener implements p.a_2 {
    final ApiRequests.ResponseCallback callback;

    public PdfErrorListener(ApiRequests.ResponseCallback responseCallback) {
        this.callback = responseCallback;
    }

    @Override
    public final void a(u error) {
        ApiRequests.ResponseCallback responseCallback = this.callback;
        if (responseCallback != null) {
            // Mask 14 (2 + 4 + 8) sets code to 0 and message and title to "". State true marks the
            // failure.
            responseCallback.onResult(null, new AppError(true, 0, null, null, 14));
        }
    }
}

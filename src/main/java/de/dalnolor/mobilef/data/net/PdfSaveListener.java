/*
 * Writes a downloaded PDF body to a fixed file in the app cache directory and reports the outcome
 * through a ResponseCallback. The old file is deleted first, so a failed download does not leave
 * an earlier PDF in place. The AppError always carries the result: state false with the file name
 * as message on success, or state true with an empty message on failure.
 */
package de.dalnolor.mobilef.data.net;

import com.android.volley.Response;

import de.dalnolor.mobilef.view._application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

public final class PdfSaveListener<T> implements Response.Listener<byte[]> {
    final ApiRequests.ResponseCallback callback;

    public PdfSaveListener(ApiRequests.ResponseCallback responseCallback) {
        this.callback = responseCallback;
    }

    @Override
    public final void onResponse(byte[] data) {
        String fileName;
        boolean failed;
        File cacheDir = MyApplication.Companion.getAppContext().getCacheDir();
        File file = new File(new File(cacheDir, "pdf"), ApiRequests.getPdfFileName());
        try {
            file.delete();
        } catch (Exception ignored) {
        }
        // A null body is treated as a failure, just like a write error.
        if (data != null) {
            File pdfDir = new File(MyApplication.Companion.getAppContext().getCacheDir(), "pdf");
            // Creates the "pdf" folder on first use; createNewFile and the stream would fail
            // without it.
            pdfDir.mkdirs();
            file = new File(pdfDir, ApiRequests.getPdfFileName());
            try {
                file.createNewFile();
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    fileOutputStream.write(data);
                }
                fileName = ApiRequests.getPdfFileName();
                failed = false;
            } catch (Exception ignored) {
                fileName = "";
                failed = true;
            }
        } else {
            fileName = "";
            failed = true;
        }
        ApiRequests.ResponseCallback responseCallback = this.callback;
        if (responseCallback != null) {
            // Mask 8 empties only the title, so the message keeps the file name, or "" on failure.
            responseCallback.onResult(null, new AppError(failed, 0, fileName, null, 8));
        }
    }
}

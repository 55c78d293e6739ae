/*
 * Runs on the UI thread and shows a long toast built from the server_unavailable string, with the
 * error message as its format argument, using the activity held by the response handler.
 */
package de.dalnolor.mobilef.view._main_view;

import android.widget.Toast;

import de.dalnolor.mobilef.R;
import de.dalnolor.mobilef.data.net.AppError;

final class ErrorToastRunnable
        implements Runnable {
  final AppError error;
  final ActivityResponseHandler responseHandler;

  ErrorToastRunnable(AppError error, ActivityResponseHandler responseHandler) {
    this.error = error;
    this.responseHandler = responseHandler;
  }

  @Override
  public final void run() {
    Toast.makeText(this.responseHandler.activity,
                    this.responseHandler.activity.getString(R.string.server_unavailable,
                            this.error.message), Toast.LENGTH_LONG)
            .show();
  }
}

/*
 * Shows the same long server_unavailable toast as ErrorToastRunnable, but reaches the activity
 * through ErrorCallback, RefreshCallback and RefreshRunnable. ErrorCallback runs it on the UI
 * thread.
 */
package de.dalnolor.mobilef.view._main_view;

import android.widget.Toast;

import de.dalnolor.mobilef.R;
import de.dalnolor.mobilef.data.net.AppError;

final class ServerErrorToastRunnable
        implements Runnable {
  final AppError error;
  final ErrorCallback errorCallback;

  ServerErrorToastRunnable(AppError error, ErrorCallback errorCallback) {
    this.error = error;
    this.errorCallback = errorCallback;
  }

  @Override
  public final void run() {
    Toast.makeText(this.errorCallback.refreshCallback.refreshRunnable.activity,
                    this.errorCallback.refreshCallback.refreshRunnable.activity
                            .getString(R.string.server_unavailable, this.error.message), Toast.LENGTH_LONG)
            .show();
  }
}

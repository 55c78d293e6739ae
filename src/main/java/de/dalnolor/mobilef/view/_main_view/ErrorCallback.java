/*
 * Handles the server-config refresh that RefreshCallback starts when the refresh counter is 3. An
 * error is shown as a toast on the UI thread, and successful responses are ignored.
 */
package de.dalnolor.mobilef.view._main_view;

import de.dalnolor.mobilef.data.net.AppError;
import de.dalnolor.mobilef.view._application.JsonCallback;

import org.json.JSONObject;

public final class ErrorCallback
        implements JsonCallback {
  final RefreshCallback refreshCallback;

  ErrorCallback(RefreshCallback refreshCallback) {
    this.refreshCallback = refreshCallback;
  }

  @Override
  public final void onResponse(int level, JSONObject response, AppError error) {
    if (error != null) {
      this.refreshCallback.refreshRunnable.activity.runOnUiThread(
              new ServerErrorToastRunnable(error, this));
    }
  }
}

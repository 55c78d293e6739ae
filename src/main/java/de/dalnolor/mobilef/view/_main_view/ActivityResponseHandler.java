/*
 * Receives the result of the server-config refresh started in onResume. Only when an error arrives
 * does it post an ErrorToastRunnable to the activity's UI thread.
 */
package de.dalnolor.mobilef.view._main_view;

import de.dalnolor.mobilef.data.net.AppError;
import de.dalnolor.mobilef.view._application.JsonCallback;

import org.json.JSONObject;

public final class ActivityResponseHandler
        implements JsonCallback {
  final MainActivity activity;

  ActivityResponseHandler(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onResponse(int level, JSONObject response, AppError error) {
    if (error == null) {
      return;
    }
    this.activity.runOnUiThread(
            new ErrorToastRunnable(error, this));
  }
}

/*
 * Continues the refresh loop after each project response. It posts a UI update, then reschedules
 * refresher on the activity's handler with a delay that lengthens as rounds accumulate.
 */
package de.dalnolor.mobilef.view._main_view;

import android.os.Handler;

import de.dalnolor.mobilef.data.net.AppError;
import de.dalnolor.mobilef.data.prefs.PreferenceStore;
import de.dalnolor.mobilef.data.server.ServerConfig;
import de.dalnolor.mobilef.view._application.JsonCallback;

import org.json.JSONObject;

public final class RefreshCallback
        implements JsonCallback {
  final RefreshRunnable refreshRunnable;

  RefreshCallback(RefreshRunnable refreshRunnable) {
    this.refreshRunnable = refreshRunnable;
  }

  @Override
  public final void onResponse(int level, JSONObject response, AppError error) {
    if (!this.refreshRunnable.activity.isActive) {
      MainActivity.setRefreshInterval(0);
      return;
    }
    refreshRunnable.activity.runOnUiThread(
            new UiUpdateRunnable(this, level, response));
    int freq = PreferenceStore.getRequestFrequency();
    // Frequencies below 5 or above 300 schedule nothing, so the loop ends after this round.
    if (5 > freq) {
      return;
    }
    if (300 >= freq) {
      // All three servers answer through this callback, so each answer clears pending posts before
      // posting again, which keeps at most one round queued.
      refreshRunnable.activity.handler.removeCallbacks(
              refreshRunnable.activity.refresher);
      refreshRunnable.activity.handler.removeCallbacksAndMessages(null);
      Handler handler = refreshRunnable.activity.handler;
      Runnable refresher = refreshRunnable.activity.refresher;
      // The delay grows with the refresh interval, which counts up on every run.
      handler.postDelayed(refresher, (long) (PreferenceStore.getRequestFrequency() +
                                     MainActivity.getRefreshInterval()) * 1000L);
      // Example: frequency 10 with counter 3 gives a delay of (10 + 3) * 1000 = 13000 ms and also
      // triggers one config refresh.
      if (MainActivity.getRefreshInterval() == 3) {
        ServerConfig.Companion.refresh(new ErrorCallback(this), true);
      }
    }
  }
}

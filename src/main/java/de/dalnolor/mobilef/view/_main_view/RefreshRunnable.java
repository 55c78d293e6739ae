/*
 * Runs one round of the refresh loop. It raises the shared counter, capped at 30, and requests
 * projects from all three servers with one RefreshCallback that schedules the next round.
 */
package de.dalnolor.mobilef.view._main_view;

import android.util.Log;

import de.dalnolor.mobilef.data.project.Project;
import de.dalnolor.mobilef.data.server.ServerConfig;
import de.dalnolor.mobilef.view._application.JsonCallback;

public final class RefreshRunnable
        implements Runnable {
  final MainActivity activity;

  RefreshRunnable(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // After a pause the loop ends here and the counter returns to 0.
    if (!activity.isActive) {
      MainActivity.setRefreshInterval(0);
      return;
    }
    MainActivity.setRefreshInterval(
            MainActivity.getRefreshInterval() + 1);
    if (MainActivity.getRefreshInterval() > 30) {
      MainActivity.setRefreshInterval(30);
    }
    Log.d("wreqursion", "interval " + MainActivity.getRefreshInterval());
    JsonCallback callback = new RefreshCallback(this);
    Project.ProjectLoader.load(ServerConfig.getPrimaryServer(), callback);
    Project.ProjectLoader.load(ServerConfig.getSecondaryServer(), callback);
    Project.ProjectLoader.load(ServerConfig.getFallbackServer(), callback);
  }
}

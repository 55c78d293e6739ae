/*
 * Applies one server response on the UI thread. It reloads messages and alarms for the server
 * whose level matches, refreshes the pager while keeping the tab scroll position, and starts or
 * stops location tracking. It then sounds the alarm for a newer alarm time and toasts an error
 * object whose state is true.
 */
package de.dalnolor.mobilef.view._main_view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import de.dalnolor.mobilef.ResourceIds;
import de.dalnolor.mobilef.data.location.LocationTracker;
import de.dalnolor.mobilef.data.net.AppError;
import de.dalnolor.mobilef.data.server.ServerConfig;
import de.dalnolor.mobilef.view.alarm.AlarmStore;
import de.dalnolor.mobilef.view.util.AlarmPlayer;
import de.dalnolor.mobilef.view.messages.MessageStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

final class UiUpdateRunnable
        implements Runnable {
  final RefreshCallback refreshCallback;
  /**
   * Server level this response belongs to. It selects the server and, for errors, the base URL
   * shown in the toast.
   */
  final int level;
  /**
   * May be null; then only the reloads, tracking and alarm check run.
   */
  final JSONObject response;

  UiUpdateRunnable(RefreshCallback refreshCallback, int level, JSONObject response) {
    this.refreshCallback = refreshCallback;
    this.level = level;
    this.response = response;
  }

  @Override
  public final void run() {
    TabLayout tabs = (TabLayout) this.refreshCallback.refreshRunnable.activity.getCachedView(
            ResourceIds.Id.sliding_tabs);
    // Saved before notifyDataSetChanged, which rebuilds the linked tabs, and written back
    // afterwards so the strip does not jump.
    int scrollx = tabs.getScrollX();
    int target = this.level;
    ServerConfig server;
    // Servers are tried in the order primary, secondary, fallback. The first with a matching level
    // wins, and if none matches, no messages are loaded.
    if (ServerConfig.getPrimaryServer().level == target) {
      server = ServerConfig.getPrimaryServer();
      MessageStore.Companion.loadMessages(server);
    } else {
      if (ServerConfig.getSecondaryServer().level == target) {
        server = ServerConfig.getSecondaryServer();
        MessageStore.Companion.loadMessages(server);
      } else {
        if (ServerConfig.getFallbackServer().level == target) {
          server = ServerConfig.getFallbackServer();
          MessageStore.Companion.loadMessages(server);
        }
      }
    }
    target = this.level;
    // The same level match is repeated for alarms, so alarms load only after that server's
    // messages.
    if (ServerConfig.getPrimaryServer().level == target) {
      server = ServerConfig.getPrimaryServer();
      AlarmStore.AlarmLoader.load(server);
    } else {
      if (ServerConfig.getSecondaryServer().level == target) {
        server = ServerConfig.getSecondaryServer();
        AlarmStore.AlarmLoader.load(server);
      } else {
        if (ServerConfig.getFallbackServer().level == target) {
          server = ServerConfig.getFallbackServer();
          AlarmStore.AlarmLoader.load(server);
        }
      }
    }
    MainPagerAdapter pagerAdapter = MainActivity.getPagerAdapter(
            this.refreshCallback.refreshRunnable.activity);
    pagerAdapter.notifyDataSetChanged();
    tabs = (TabLayout) this.refreshCallback.refreshRunnable.activity.getCachedView(
            ResourceIds.Id.sliding_tabs);
    tabs.setScrollX(scrollx);
    JSONObject data;
    // Tracking runs only when alarms are loaded and fine location is granted; otherwise it is
    // stopped. Unlike onResume, the location preference is not checked here.
    if (AlarmStore.isLoaded()) {
      if (ContextCompat.checkSelfPermission(
              this.refreshCallback.refreshRunnable.activity,
              "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
        Context context = this.refreshCallback.refreshRunnable.activity;
        final class RefreshAction
                extends Lambda
                implements Function0 {

          RefreshAction() {
            super(0);
          }

          @Override
          public final Object invoke() {
            MainPagerAdapter pagerAdapter = MainActivity.getPagerAdapter(
                    refreshCallback.refreshRunnable.activity);
            pagerAdapter.refreshCurrentFragment();
            return Unit.INSTANCE;
          }
        }

        Function0 action = new RefreshAction();
        LocationTracker.LocationTrackerCompanion.start(context, action);
      } else {
        LocationTracker.LocationTrackerCompanion.stop();
      }
    } else {
      LocationTracker.LocationTrackerCompanion.stop();
    }
    // Example: with lastSeenTime 0 and a latest alarm time of 500, the time is stored and the
    // alarm starts. A later response that still reports 500 triggers nothing.
    if (MessageStore.getLatestAlarmTime() > this.refreshCallback.refreshRunnable.activity.lastSeenTime) {
      this.refreshCallback.refreshRunnable.activity.lastSeenTime =
              MessageStore.getLatestAlarmTime();
      AlarmPlayer.AlarmController.startAlarm();
    }
    data = this.response;
    if (data != null) {
      // Parse failures are swallowed. error stays null when the response has no error key, and the
      // toast below needs state to be true.
      AppError error = null;
      try {
        if (data.has("error")) {
          JSONObject errorJson = data.getJSONObject("error");
          error = new AppError(false, 0, null, null, 14);
          error.state = errorJson.getBoolean("state");
          String message = errorJson.getString("message");
          error.message = message;
        }
      } catch (Exception ignored) {
      }
      if (error != null && error.state) {
        // The response level is mapped back to a server config, and an unknown level skips the
        // toast. The toast shows the server's base URL above the message.
        ServerConfig conf = ServerConfig.Companion.fromId(this.level);
        if (conf != null) {
          try {
            Toast.makeText(this.refreshCallback.refreshRunnable.activity,
                            conf.getBaseUrl() + ":\n" + error.message, Toast.LENGTH_SHORT)
                    .show();
          } catch (Exception ignored) {
          }
        }
      }
    }
  }
}

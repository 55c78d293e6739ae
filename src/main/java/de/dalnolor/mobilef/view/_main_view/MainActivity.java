/*
 * Hosts the main pager screen and drives a self-rescheduling refresh loop. onCreate builds the
 * pager, tabs and bottom navigation, clears the server project lists and asks for fine location.
 * onResume publishes the instance, starts location tracking when allowed, refreshes the server
 * config and runs refresher at once. RefreshRunnable and RefreshCallback repost refresher on
 * handler and read isActive to decide whether to stop, so onPause and onDestroy clear that flag
 * and every pending post.
 */
package de.dalnolor.mobilef.view._main_view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import de.dalnolor.mobilef.R;
import de.dalnolor.mobilef.ResourceIds;
import de.dalnolor.mobilef.data.location.LocationTracker;
import de.dalnolor.mobilef.data.prefs.PreferenceStore;
import de.dalnolor.mobilef.data.server.ServerConfig;
import de.dalnolor.mobilef.view.alarm.AlarmStore;
import de.dalnolor.mobilef.view.util.AlarmPlayer;
import de.dalnolor.mobilef.view.util.TextCleaner;
import de.dalnolor.mobilef.view.settings.SettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class MainActivity
        extends AppCompatActivity {
  public static final Companion Companion = new Companion((byte) 0);
  /**
   * Back-off counter raised by each refresh round and capped at 30. It adds seconds to the delay
   * before the next round and is reset to 0 on pause.
   */
  public static int refreshInterval;
  /**
   * Holds a non-null value only between onResume and onPause, so other code can reach the visible
   * activity without keeping it alive.
   */
  public static WeakReference<MainActivity> instance;
  private final Runnable refreshTask = new RefreshRunnable(this);
  /**
   * Same object as refreshTask. Handler posts and removals both go through this reference.
   */
  public final Runnable refresher = this.refreshTask;
  /**
   * Toggled by the device navigation item; being static, it is shared by every instance.
   */
  private static boolean deviceEnabled;
  /**
   * True from construction and while resumed, false after pause or destroy. The refresh classes
   * read it to decide whether to keep the loop going.
   */
  boolean isActive;
  /**
   * Newest alarm time already announced; an alarm sounds only when the message store reports a
   * later time.
   */
  long lastSeenTime;
  private MainPagerAdapter pagerAdapter;
  private HashMap viewCache;
  private int screenHeight = 200;
  private int screenWidth = 100;
  /**
   * Created in the constructor, so it posts to the looper of the thread that builds the activity,
   * normally the main thread.
   */
  final Handler handler;

  public MainActivity() {
    this.handler = new Handler();
    this.isActive = true;
  }

  public static final MainPagerAdapter getPagerAdapter(MainActivity activity) {
    return activity.pagerAdapter;
  }

  public static final void refreshMenu(MainActivity activity) {
    activity.findDeviceMenuItem();
  }

  public static final void setDeviceEnabled(boolean enabled) {
    MainActivity.deviceEnabled = enabled;
  }

  public static final void setRefreshInterval(int interval) {
    MainActivity.refreshInterval = interval;
  }

  public static final boolean isDeviceEnabled() {
    return deviceEnabled;
  }

  public static final int getRefreshInterval() {
    return refreshInterval;
  }

  public static final WeakReference<MainActivity> getInstance() {
    return instance;
  }

  // Looks up the device menu item; the result is not used.
  private final void findDeviceMenuItem() {
    BottomNavigationView view = (BottomNavigationView) this.getCachedView(ResourceIds.Id.bottomNavigationView);
    view.getMenu().findItem(R.id.action_device);
  }

  /**
   * Negative pages and pages beyond the adapter's count return without change; otherwise the pager
   * scrolls smoothly to the page.
   */
  public final void setPage(int page) {
    if (page < 0) {
      return;
    }
    MainPagerAdapter adapter = this.pagerAdapter;
    if (page > adapter.getCount()) {
      return;
    }
    ViewPager pager = (ViewPager) this.getCachedView(ResourceIds.Id.pager);
    pager.setCurrentItem(page, true);
  }

  /**
   * Looks a view up once and then returns the cached result. A null lookup is stored, but because
   * get then yields null, the view is searched again on the next call. Cached views stay valid
   * because the content view is set only once, in onCreate.
   */
  public final View getCachedView(int id) {
    if (this.viewCache == null) {
      viewCache = new HashMap<>();
    }
    View view = (View) viewCache.get(id);
    if (view == null) {
      view = findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout._main_view);
    Context ctx = this;
    // Shows a long warning toast when TextCleanerUtils.hasMobilefInstalled returns true.
    if (TextCleaner.TextCleanerUtils.hasMobilefInstalled(ctx)) {
      Toast.makeText(ctx, R.string.remove_old_app, Toast.LENGTH_LONG)
              .show();
    }
    DisplayMetrics display = new DisplayMetrics();
    WindowManager wm = this.getWindowManager();
    Display display2 = wm.getDefaultDisplay();
    display2.getMetrics(display);
    this.screenHeight = display.heightPixels;
    this.screenWidth = display.widthPixels;
    // Each creation starts with empty project lists on all three servers.
    ServerConfig.getPrimaryServer().projects.clear();
    ServerConfig.getSecondaryServer().projects.clear();
    ServerConfig.getFallbackServer().projects.clear();
    FragmentManager fm = this.getSupportFragmentManager();
    this.pagerAdapter = new MainPagerAdapter(fm);
    ViewPager pager = (ViewPager) this.getCachedView(ResourceIds.Id.pager);
    MainPagerAdapter mainPagerAdapter = this.pagerAdapter;
    // The pager gets its adapter before the tabs are linked, so setupWithViewPager can build the
    // tabs from the adapter's pages.
    pager.setAdapter(mainPagerAdapter);
    ((TabLayout) this.getCachedView(ResourceIds.Id.sliding_tabs)).setupWithViewPager(
            (ViewPager) this.getCachedView(ResourceIds.Id.pager));
    BottomNavigationView.OnNavigationItemSelectedListener onNavigationItemSelectedListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

      @Override
      public final boolean onNavigationItemSelected(MenuItem item) {
        // Volume and settings return false, so those items are not shown as selected. Only the
        // device item returns true and stays selected.
        switch (item.getItemId()) {
          case R.id.action_volume:
            AlarmPlayer.AlarmController.stopAlarm();
            break;
          case R.id.action_settings:
            MainActivity activity = MainActivity.this;
            Intent intent = new Intent(activity, SettingsActivity.class);
            // These extras make the settings screen open the general preference fragment directly,
            // without the header list.
            intent.putExtra(":android:show_fragment",
                    SettingsActivity.GeneralPreferenceFragment.class.getName());
            intent.putExtra(":android:no_headers", true);
            activity.startActivity(intent);
            break;
          case R.id.action_device:
            // Flips the shared device flag, redraws the current page and refreshes the menu.
            MainActivity.setDeviceEnabled(!MainActivity.isDeviceEnabled());
            MainActivity.getPagerAdapter(MainActivity.this)
                    .refreshCurrentFragment();
            MainActivity.refreshMenu(MainActivity.this);
            return true;
        }
        return false;
      }
    };
    // Reselection reuses the same listener, so tapping an already selected item runs its action
    // again.
    BottomNavigationView.OnNavigationItemReselectedListener navigationReselectedListener =
            new NavigationReselectAdapter(onNavigationItemSelectedListener);
    ((BottomNavigationView) this.getCachedView(ResourceIds.Id.bottomNavigationView))
            .setOnNavigationItemSelectedListener(onNavigationItemSelectedListener);
    ((BottomNavigationView) this.getCachedView(ResourceIds.Id.bottomNavigationView))
            .setOnNavigationItemReselectedListener(navigationReselectedListener);
    // Nothing is requested when fine location is already granted.
    if (ContextCompat.checkSelfPermission(
            ctx,
            "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
      // When the system says a rationale should be shown, a dialog comes first: OK requests the
      // permission, and cancel only shows the rejection toast. Otherwise the request goes out
      // directly.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
              "android.permission.ACCESS_FINE_LOCATION")) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int whichButton) {
            ActivityCompat.requestPermissions(
                    MainActivity.this,
                    new String[] {
                            "android.permission.ACCESS_FINE_LOCATION"
                    }, 100);
          }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int whichButton) {
            Toast.makeText(MainActivity.this, R.string.location_rejected, Toast.LENGTH_LONG)
                    .show();
          }
        });
        builder.setTitle("Location");
        builder.create().show();
      } else {
        ActivityCompat
                .requestPermissions(this,
                        new String[] {
                                "android.permission.ACCESS_FINE_LOCATION"
                        }, 100);
      }
    }
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
    switch (requestCode) {
      case 100:
        // An empty result array, which comes back when the request is interrupted, counts as a
        // rejection.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          Toast.makeText(this, "OK", Toast.LENGTH_SHORT)
                  .show();
          break;
        }
        Toast.makeText(this, R.string.location_rejected, Toast.LENGTH_LONG)
                .show();
        break;
    }
  }

  @Override
  public final void onResume() {
    // Published before anything else, so other code can reach the visible activity during the rest
    // of resume.
    instance = new WeakReference<>(this);
    this.isActive = true;
    super.onResume();
    this.findDeviceMenuItem();
    // With the location preference off, the tracker is neither started nor stopped here; onPause
    // has already stopped it.
    if (PreferenceStore.isLocationEnabled()) {
      if (AlarmStore.isLoaded()) {
        Context ctx = this;
        // Tracking starts only when alarms are loaded and fine location is granted. Each location
        // callback refreshes the current pager page.
        if (ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
          final class RefreshAction
                  extends Lambda
                  implements Function0 {

            RefreshAction() {
              super(0);
            }

            @Override
            public final Object invoke() {
              MainActivity.getPagerAdapter(MainActivity.this).refreshCurrentFragment();
              return Unit.INSTANCE;
            }
          }
          RefreshAction act = new RefreshAction();
          LocationTracker.LocationTrackerCompanion.start(ctx, act);
        } else {
          LocationTracker.LocationTrackerCompanion.stop();
        }
      } else {
        LocationTracker.LocationTrackerCompanion.stop();
      }
    }
    // Server errors from this config refresh appear as toasts through ActivityResponseHandler.
    ServerConfig.Companion.refresh(new ActivityResponseHandler(this), false);
    // Runs the first round right away; RefreshCallback posts the later rounds.
    this.refresher.run();
  }

  @Override
  public final void onPause() {
    // Clearing isActive makes any response still in flight end the loop instead of rescheduling
    // it.
    this.isActive = false;
    // Resetting the counter lets the next resume start with the shortest delay.
    refreshInterval = 0;
    instance = null;
    super.onPause();
    try {
      handler.removeCallbacks(refresher);
      // Passing null removes every pending callback and message on this handler, not just
      // refresher.
      handler.removeCallbacksAndMessages(null);
    } catch (Exception ignored) {
    }
    LocationTracker.LocationTrackerCompanion.stop();
    PreferenceStore.PreferenceSync.savePreferences();
  }

  @Override
  public final void onDestroy() {
    // Repeats the pause cleanup so that nothing stays queued on the handler or the tracker once
    // the activity is gone.
    this.isActive = false;
    try {
      handler.removeCallbacks(refresher);
      handler.removeCallbacksAndMessages(null);
    } catch (Exception ignored) {
    }
    LocationTracker.LocationTrackerCompanion.stop();
    super.onDestroy();
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(byte marker) {
      this();
    }
  }
}

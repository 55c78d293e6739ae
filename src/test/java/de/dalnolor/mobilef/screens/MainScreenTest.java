/*
 * Tests the main screen's bottom bar and start. The volume item stops a playing alarm, and the
 * settings item opens the general settings page. The device item switches every project page
 * between fire panel and device panel, and an installed old app brings a toast.
 */
package de.dalnolor.mobilef.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.view.View;

import de.dalnolor.mobilef.R;
import de.dalnolor.mobilef.view._main_view.MainActivity;
import de.dalnolor.mobilef.view.settings.SettingsActivity;
import de.dalnolor.mobilef.view.util.AlarmPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ScreenTest {
    @Test
    public void volumeStopsPlayingAlarm() throws Exception {
        open(null);
        MediaPlayer player = AlarmPlayer.AlarmController.getPlayer();
        assertTrue(player.isPlaying());
        tapBar(R.id.action_volume);
        assertNull(AlarmPlayer.AlarmController.getPlayer());
        // The player is released as well as dropped: its shadow reaches END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void settingsOpensGeneralPage() throws Exception {
        open(null);
        tapBar(R.id.action_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // These extras ask the preference screen for the general fragment alone, without the
        // header list.
        assertEquals(SettingsActivity.GeneralPreferenceFragment.class.getName(),
                started.getStringExtra(":android:show_fragment"));
        assertTrue(started.getBooleanExtra(":android:no_headers", false));
    }

    @Test
    public void deviceSwitchesPanelOfEveryProjectPageAndBack() throws Exception {
        open(null);
        View first = page(1);
        tapBar(R.id.action_device);
        // The switch applies to every page, not only to the one shown.
        assertDevice(first, true);
        assertDevice(page(2), true);
        tapBar(R.id.action_device);
        assertDevice(page(2), false);
        assertDevice(page(1), false);
    }

    /**
     * In device mode the panel border hides and the device area shows, and the other way round.
     */
    private static void assertDevice(View page, boolean device) {
        assertEquals(device ? View.GONE : View.VISIBLE, page.findViewById(R.id.panel_border).getVisibility());
        assertEquals(device ? View.VISIBLE : View.GONE, page.findViewById(R.id.some_device).getVisibility());
    }

    @Test
    public void oldAppInstalledShowsRemoveToast() {
        PackageInfo old = new PackageInfo();
        // Only the package name is set: the package being present is enough for the toast.
        old.packageName = "de.schraner.mobilef";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowToast.showedToast("Please remove the old MobileF app."));
    }
}

/*
 * Each test writes the push switch to the default preferences, reloads PreferenceStore from them
 * and sends an explicit broadcast to BootReceiver before the asserts run. The boot test checks the
 * autoload flag both in memory and in the preferences, checks that push auto-init is off, and then
 * opens the general settings page to confirm the autoloading entry is gone. The test with another
 * action checks that only the push setting changes.
 */
package de.dalnolor.mobilef.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

import de.dalnolor.mobilef.data.prefs.PreferenceStore;
import de.dalnolor.mobilef.support.Loop;
import de.dalnolor.mobilef.view._application.BootReceiver;
import de.dalnolor.mobilef.view.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Broadcasts to BootReceiver: boot stores the autoload flag, every broadcast applies the push setting. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * commit writes synchronously, and loadPreferences must come after it so the receiver sees the
     * new switch instead of the value loaded earlier.
     */
    private void broadcast(boolean pushEnabled, String action) {
        prefs.edit().putBoolean("pushEnabled", pushEnabled).commit();
        PreferenceStore.PreferenceSync.loadPreferences();
        // setClass addresses the receiver directly, so even an action it has no filter for, such
        // as the test action, still reaches it.
        app.sendBroadcast(new Intent(action).setClass(app, BootReceiver.class));
        // Gives the queued broadcast a chance to be delivered before the caller asserts.
        Loop.idleFor(0);
    }

    @Test
    public void bootStoresAutoloadFlagAndTurnsPushOff() {
        broadcast(false, Intent.ACTION_BOOT_COMPLETED);
        assertTrue(PreferenceStore.isAutoloadAvailable());
        assertTrue(prefs.getBoolean("autoloadAvailableForApp", false));
        assertFalse(FirebaseMessaging.getInstance().isAutoInitEnabled());

        // These two extras are the keys PreferenceActivity uses to open one fragment directly,
        // without the header list.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra(":android:show_fragment", SettingsActivity.GeneralPreferenceFragment.class.getName())
                        .putExtra(":android:no_headers", true)).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        // findPreference returns null when the entry is absent, which after boot means the
        // autoloading option was removed from the page.
        assertNull(fragment.findPreference("autoloading_view"));
    }

    @Test
    public void otherActionOnlyTurnsPushOn() {
        // Auto-init is turned off first, so a true value afterwards must come from the broadcast
        // and not from a default.
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        broadcast(true, "de.dalnolor.mobilef.TEST");
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        assertFalse(PreferenceStore.isAutoloadAvailable());
        // contains being false shows the flag was never written at all, rather than written as
        // false.
        assertFalse(prefs.contains("autoloadAvailableForApp"));
    }
}

/*
 * Tests the general settings page: the server fields' summaries, clearing of the extra servers,
 * the UUID row's title and mail, and which hint rows show. It also checks where the link rows
 * lead, closing by up, and how leaving applies and mends the edits. openSettings opens the page as
 * the main screen does, and tap and type work it through its list rows and edit dialogs. Each of
 * these idles the looper afterwards so the result is in place.
 */
package de.dalnolor.mobilef.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.PowerManager;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.widget.ListView;


import de.dalnolor.mobilef.R;
import de.dalnolor.mobilef.data.identity.DeviceId;
import de.dalnolor.mobilef.data.prefs.PreferenceStore;
import de.dalnolor.mobilef.data.server.ServerConfig;
import de.dalnolor.mobilef.support.Loop;
import de.dalnolor.mobilef.support.StandIn;
import de.dalnolor.mobilef.view._main_view.MainActivity;
import de.dalnolor.mobilef.view.settings.SettingsActivity;
import de.dalnolor.mobilef.view.settings.SettingsActivity.GeneralPreferenceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ScreenTest {
    /**
     * JUnit makes a new instance for each test, so these fields refer to that test's application
     * and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<SettingsActivity> settings;
    private GeneralPreferenceFragment page;

    /** Robolectric has no ANDROID_ID: one is set and read as the start reads it. */
    @Before
    public void deviceId() {
        // The ID set here is the one the UUID row's mail must end with.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5");
        DeviceId.loadAndroidId(app.getContentResolver());
    }

    /** The general page, opened as the main screen's settings item opens it. */
    private void openSettings(Intent intent) {
        // Without an intent, this builds the one the settings item sends, as checked in
        // MainScreenTest.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent != null ? intent
                : new Intent(app, SettingsActivity.class)
                        .putExtra(":android:show_fragment", GeneralPreferenceFragment.class.getName())
                        .putExtra(":android:no_headers", true)).setup();
        Loop.idleFor(0);
        // Takes the first fragment of the framework fragment manager, which holds the general
        // page.
        page = (GeneralPreferenceFragment) settings.get().getFragmentManager().getFragments().get(0);
    }

    private void tap(String key) {
        ListView list = page.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the row by identity with the preference, so a hidden preference, which has
            // no row, ends in the error below.
            if (list.getAdapter().getItem(i) == page.findPreference(key)) {
                list.performItemClick(null, i, i);
                Loop.idleFor(0);
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /**
     * Opens the edit dialog by tapping the row, replaces its text and confirms with the positive
     * button, so the value is stored as typed.
     */
    private void type(String key, String text) {
        tap(key);
        ((EditTextPreference) page.findPreference(key)).getEditText().setText(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loop.idleFor(0);
    }

    private String summary(String key) {
        return String.valueOf(page.findPreference(key).getSummary());
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void serverFieldsShowTheirValuesAsSummaries() {
        setPrefs("mainServer", "https://a-server.example", "mainServer2", "http://b-server.example", "requestFreq", "15");
        openSettings(null);
        assertEquals("https://a-server.example", summary("mainServer"));
        assertEquals("http://b-server.example", summary("mainServer2"));
        assertEquals("", summary("mainServer3"));
        assertEquals("15", summary("requestFreq"));
    }

    @Test
    public void turningExtraServersOffClearsServers2And3() {
        setPrefs("mainServer2", "https://b-server.example", "mainServer3", "https://c-server.example");
        prefs.edit().putBoolean("nextServers", true).commit();
        openSettings(null);
        assertEquals("https://c-server.example", summary("mainServer3"));
        tap("nextServers");
        assertFalse(((SwitchPreference) page.findPreference("nextServers")).isChecked());
        // Both values must be empty strings, since a null would add "null" to the joined text.
        assertEquals("", prefs.getString("mainServer2", null) + prefs.getString("mainServer3", null));
        assertEquals("", summary("mainServer2") + summary("mainServer3"));
    }

    @Test
    public void uuidRowListsValidServersAndOffersMail() {
        setPrefs("mainServer2", "http://b-server.example", "mainServer3", "c.io"); // too short to be an address
        openSettings(null);
        // Only valid addresses appear in the title, so "c.io" is left out.
        assertEquals("https://server.example, http://b-server.example", page.findPreference("UUID").getTitle());
        tap("UUID");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body lists system, device, app version and the UUID set before each test, one per
        // line.
        assertTrue(text, text.matches("OS: Android\nOS version: .*\nDevice: .+\nApp version: MobileF v1.16\nUUID: a1b2c3d4e5"));
    }

    @Test
    public void hintRowsHideByTheirRules() {
        String[] rows = {"autoloading_view", "powermode", "pdfview", "uninstall"};
        openSettings(null);
        for (int i = 0; i < 4; i++) {
            // At first the autoload, power mode and PDF rows show, and the uninstall row does not.
            assertEquals(rows[i], i < 3, page.findPreference(rows[i]) != null);
        }
        settings.pause().stop().destroy();
        // Autoload available, battery optimization off, a PDF viewer and the old app installed.
        prefs.edit().putBoolean("autoloadAvailableForApp", true).commit();
        // Each of these conditions removes its hint row, and the installed old app adds the
        // uninstall row.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        for (String name : new String[] {"com.adobe.reader", "de.schraner.mobilef"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        openSettings(null);
        for (int i = 0; i < 4; i++) {
            assertEquals(rows[i], i == 3, page.findPreference(rows[i]) != null);
        }
    }

    @Test
    public void hintAndLinkRowsOpenTheirPages() {
        openSettings(null);
        tap("autoloading_view");
        assertEquals("The app starts automatically after a reboot.", ShadowToast.getTextOfLatestToast());
        tap("powermode");
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, started().getAction());
        tap("pdfview");
        assertEquals("market://details?id=com.google.android.apps.pdfviewer", started().getDataString());
        tap("updates_check");
        assertEquals("market://details?id=de.dalnolor.mobilef", started().getDataString());
        tap("docs_link");
        assertEquals("http://www.vendor.example/downloads/?app=mobilef2&os=android&appversion=16&sdk=35",
                started().getDataString());
    }

    @Test
    public void upClosesTheScreen() {
        openSettings(null);
        assertTrue(shadowOf(settings.get()).clickMenuItem(android.R.id.home));
        assertTrue(settings.get().isFinishing());
    }

    @Test
    public void leavingAppliesTheEdits() throws Exception {
        // The server is started but not entered as the server, so the app still uses its default
        // address, which fails.
        startStandIn(null);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        // The start-up check and the main screen's check of the default address have both failed.
        Loop.until(() -> ShadowToast.shownToastCount() >= 2);
        tapBar(R.id.action_settings);
        main.pause();
        // Opens settings with the intent the bar's settings item started, as the user would reach
        // it.
        openSettings(started());
        type("mainServer", StandIn.url());
        type("requestFreq", "20");
        tap("locationServiceEnabled");
        // Pausing the settings screen applies the edits to the preference store.
        settings.pause();
        assertEquals(20, PreferenceStore.getRequestFrequency());
        assertTrue(PreferenceStore.isLocationEnabled());
        // On resume the main screen uses the new server and loads its three pages.
        main.resume();
        Loop.until(() -> pager().getAdapter().getCount() == 3);
    }

    @Test
    public void harmlessMistakesAreMendedOnLeaving() {
        openSettings(null);
        type("mainServer", "");
        type("requestFreq", "ten");
        // The typed text is stored as it is until leaving.
        assertEquals("ten", prefs.getString("requestFreq", null));
        settings.pause();
        // Leaving replaces the invalid frequency with 10 and the empty server with the default
        // address, in the store and in the preferences.
        assertEquals(10, PreferenceStore.getRequestFrequency());
        assertEquals("10", prefs.getString("requestFreq", null));
        assertEquals("https://app-server.example", ServerConfig.getPrimaryServer().getBaseUrl());
        assertEquals("https://app-server.example", prefs.getString("mainServer", null));
    }
}

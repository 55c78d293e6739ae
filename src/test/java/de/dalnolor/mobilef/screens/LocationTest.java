/*
 * Tests the main screen's location permission flow and its location tracking. Without the
 * permission, the start asks for it with request code 100 or first shows a rationale dialog, and
 * each result ends in a toast. With the permission, the setting on and an area in the data,
 * updates are registered for GPS and network while the screen runs and are removed on pause.
 */
package de.dalnolor.mobilef.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import de.dalnolor.mobilef.R;
import de.dalnolor.mobilef.support.Loop;
import de.dalnolor.mobilef.view._main_view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationTest extends ScreenTest {
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String REJECTED = "Location permission rejected";

    @Test
    public void withoutPermissionAppAsksAndToastsTheResult() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[] {FINE}, request.requestedPermissions);
        // Result 0 is PackageManager.PERMISSION_GRANTED; the -1 below is PERMISSION_DENIED.
        main.get().onRequestPermissionsResult(100, new String[] {FINE}, new int[] {0});
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        main.get().onRequestPermissionsResult(100, new String[] {FINE}, new int[] {-1});
        assertEquals(REJECTED, ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next assert prove that an empty result shows its own
        // rejected toast.
        ShadowToast.reset();
        main.get().onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals(REJECTED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rationaleDialogOkAsksCancelShowsRejected() {
        // With a rationale due, the start shows the dialog instead of asking.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Location", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // Nothing is asked until the dialog's OK.
        assertNull(shadowOf(first).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loop.idleFor(0);
        assertEquals(100, shadowOf(first).getLastRequestedPermission().requestCode);

        // A second start shows the dialog again; its Cancel shows the rejected toast and asks
        // nothing.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Loop.idleFor(0);
        assertEquals(REJECTED, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(second).getLastRequestedPermission());
    }

    /**
     * Tracking counts as on only if both the GPS and the network provider have listeners.
     */
    private static void assertTracking(LocationManager manager, boolean on) {
        assertEquals(on, !shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(on, !shadowOf(manager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void withPermissionSettingAndAreaTrackingStartsRefreshesAndStopsOnPause() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(FINE);
        // The permission and this setting are both set before the screen opens, so it starts
        // tracking at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("locationServiceEnabled", true).commit();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        open(null);
        assertTracking(manager, true);
        tapBar(R.id.action_device);
        View p = page(1);
        assertEquals("undefined location", text(p, R.id.text_location));
        // A fix at the centre of Halle Nord's area, passed from the manager's shadow to the
        // listeners, shows the device controls.
        shadowOf(manager).simulateLocation(DevicePanelTest.at(52.5195, 13.405));
        Loop.idleFor(10);
        assertEquals(View.VISIBLE, p.findViewById(R.id.active_some_device).getVisibility());
        // Pausing removes both listeners, and resuming registers them again.
        main.pause();
        assertTracking(manager, false);
        main.resume();
        assertTracking(manager, true);
    }
}

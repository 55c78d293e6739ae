/*
 * Tests the device panel that the bar's device item shows on each project page. It checks the
 * captions, button colours and switches taken from the project's state, the bit states sent back
 * on taps, and how the device's area and the last location gate the controls. openDevice prepares
 * a project with its area off and known states, and red and at are small helpers for the checks.
 */
package de.dalnolor.mobilef.screens;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Switch;

import de.dalnolor.mobilef.R;
import de.dalnolor.mobilef.data.location.LocationTracker;
import de.dalnolor.mobilef.support.Loop;
import de.dalnolor.mobilef.support.StandIn;
import de.dalnolor.mobilef.view.alarm.FirePanelFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevicePanelTest extends ScreenTest {
    /** Halle Nord without its area, buttons 1 and 3 on, switch 2 on. */
    private View openDevice() throws Exception {
        // btnState 5 has bits 1 and 4 set, which are buttons 1 and 3; swiState 2 has bit 2, which
        // is switch 2.
        open(state -> project(state, 0).put("locationActive", 0).put("btnState", 5).put("swiState", 2));
        tapBar(R.id.action_device);
        return page(1);
    }

    /**
     * Compares the background's colour with the red resource; the cast expects buttons to carry a
     * plain colour background.
     */
    private static boolean red(View button) {
        return ((ColorDrawable) button.getBackground()).getColor()
                == ContextCompat.getColor(button.getContext(), R.color.colorRed);
    }

    /**
     * A location with only latitude and longitude set, used for the tracker and for distance sums.
     */
    static Location at(double latitude, double longitude) {
        Location l = new Location("gps");
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        return l;
    }

    @Test
    public void projectWithoutDeviceShowsNotActivated() throws Exception {
        open(null);
        tapBar(R.id.action_device);
        View p = page(2);
        assertEquals(View.GONE, p.findViewById(R.id.active_some_device).getVisibility());
        assertEquals("not activated", text(p, R.id.text_location));
    }

    @Test
    public void deviceShowsCaptionsAndButtonColoursFromState() throws Exception {
        View p = openDevice();
        assertEquals(View.VISIBLE, p.findViewById(R.id.active_some_device).getVisibility());
        assertEquals("Reset", text(p, R.id.button1));
        assertEquals("Lock", text(p, R.id.switch4));
        assertTrue(red(p.findViewById(R.id.button1)));
        assertFalse(red(p.findViewById(R.id.button2)));
        assertTrue(red(p.findViewById(R.id.button3)));
        assertFalse(((Switch) p.findViewById(R.id.switch1)).isChecked());
        assertTrue(((Switch) p.findViewById(R.id.switch2)).isChecked());
    }

    @Test
    public void tapsSendNewStateAndNextRoundShowsIt() throws Exception {
        View p = openDevice();
        // The click runs inside nextRound, so the test waits for the round after the send: 5 plus
        // button 2's bit 2 gives 7.
        nextRound(() -> p.findViewById(R.id.button2).performClick());
        assertEquals(7, project(StandIn.state(), 0).getInt("btnState"));
        assertTrue(red(p.findViewById(R.id.button2)));
        // Switch 1 adds bit 1 to 2, giving 3.
        nextRound(() -> p.findViewById(R.id.switch1).performClick());
        assertEquals(3, project(StandIn.state(), 0).getInt("swiState"));
        assertTrue(((Switch) p.findViewById(R.id.switch1)).isChecked());
    }

    @Test
    public void answerAfterLeavingTheScreenFindsNoActivity() throws Exception {
        View p = openDevice();
        p.findViewById(R.id.button2).performClick();
        // The screen is destroyed while the send is under way; main is then null, so close skips
        // its pause.
        main.pause().stop().destroy();
        main = null;
        // The stand-in has stored the state, so its answer is on the way to the closed screen.
        Loop.until(() -> {
            try {
                return project(StandIn.state(), 0).getInt("btnState") == 7;
            } catch (Exception partlyWritten) {
                return false;
            }
        });
        // Lets the answer arrive with no activity left; the test passes if that throws nothing.
        Loop.idleFor(300);
    }

    @Test
    public void areaGatesButtonsByDistance() throws Exception {
        open(null);
        tapBar(R.id.action_device);
        FirePanelFragment panel = panel(1);
        View p = panel.getView();
        // With no location yet, the device's area cannot be checked and the controls stay hidden.
        assertEquals("undefined location", text(p, R.id.text_location));
        assertEquals(View.GONE, p.findViewById(R.id.active_some_device).getVisibility());
        // Halle Nord's area: its centre, and its radius from the centre to a corner.
        Location centre = at(52.5195, 13.405);
        float radius = centre.distanceTo(at(52.52, 13.406));
        double metresPerDegree = centre.distanceTo(at(53.5195, 13.405));
        // One degree of latitude spans metresPerDegree, so this point lies radius + 30 m north of
        // the centre: 30 m outside the area and beyond the 20 m margin.
        LocationTracker.lastLocation = at(52.5195 + (radius + 30) / metresPerDegree, 13.405);
        panel.refresh();
        assertEquals("wrong location", text(p, R.id.text_location));
        assertEquals(View.GONE, p.findViewById(R.id.active_some_device).getVisibility());
        // Outside the area but within its 20 m margin.
        LocationTracker.lastLocation = at(52.5195 + (radius + 10) / metresPerDegree, 13.405);
        panel.refresh();
        assertEquals(View.GONE, p.findViewById(R.id.text_location).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.active_some_device).getVisibility());
    }
}

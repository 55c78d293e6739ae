/*
 * Tests a project page's fire panel: paging through alarms with the arrows, and the type filters
 * with their pin colours, chosen-type border and blinking. It also covers the live indicator and
 * border, and the sound-off and list buttons. openThreeAlarms rebuilds the first project's events
 * so there are several older alarms to page through; the other tests use the default data.
 */
package de.dalnolor.mobilef.screens;

import static org.junit.Assert.*;

import android.view.View;

import de.dalnolor.mobilef.R;
import de.dalnolor.mobilef.support.StandIn;
import de.dalnolor.mobilef.view.util.AlarmPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirePanelTest extends ScreenTest {
    /** Halle Nord with three alarms (newest first, as the server sends them), a warning and an access. */
    private void openThreeAlarms() throws Exception {
        open(state -> {
            // Keeps the first event, puts two older alarms, 400 s and 500 s ago, behind it, then
            // the two events that followed it.
            JSONArray events = project(state, 0).getJSONArray("events");
            project(state, 0).put("events", new JSONArray().put(events.get(0))
                    .put(event(21, "Second alarm", 1, 400)).put(event(22, "Third alarm", 1, 500))
                    .put(events.get(1)).put(events.get(2)));
        });
    }

    @Test
    public void newestAndPagedMessageArrowsStopAndDimAtEnds() throws Exception {
        openThreeAlarms();
        View p = page(1);
        View up = p.findViewById(R.id.arrow_up);
        View down = p.findViewById(R.id.arrow_down);
        // last_text shows the newest alarm and first_text the older one on the current page; the
        // up arrow is dimmed at the start.
        assertTrue(text(p, R.id.last_text).startsWith("12/3 Smoke detector"));
        assertTrue(text(p, R.id.first_text).contains("Second alarm"));
        assertEquals(0.5f, up.getAlpha(), 0f);
        assertEquals(1f, down.getAlpha(), 0f);
        down.performClick();
        assertTrue(text(p, R.id.first_text).contains("Third alarm"));
        assertEquals(1f, up.getAlpha(), 0f);
        assertEquals(0.5f, down.getAlpha(), 0f);
        // At the end the down tap changes nothing, and the up tap then goes back one alarm.
        down.performClick(); // already at the end
        up.performClick();
        assertTrue(text(p, R.id.first_text).contains("Second alarm"));
        up.performClick(); // already at the start
        assertTrue(text(p, R.id.first_text).contains("Second alarm"));
        assertEquals(0.5f, up.getAlpha(), 0f);
    }

    @Test
    public void filtersShowCountsByPinColourBorderAndBlink() throws Exception {
        openThreeAlarms();
        View p = page(1);
        // Each type has events, so each pin shows its own colour; the alarm type is chosen at
        // first, so it has the border and its pin blinks.
        assertTrue(shows(p.findViewById(R.id.pin_alarm), R.drawable.round_alarm));
        assertTrue(shows(p.findViewById(R.id.pin_warn), R.drawable.round_warn));
        assertTrue(shows(p.findViewById(R.id.pin_acc), R.drawable.round_acc));
        assertNotNull(p.findViewById(R.id.fpTextAlarm).getBackground());
        assertNotNull(p.findViewById(R.id.pin_alarm).getAnimation());
        // Choosing warnings moves the border and the blinking to the warn filter; with a single
        // warning first_text is empty and the down arrow is dimmed.
        p.findViewById(R.id.cont_warn).performClick();
        assertNull(p.findViewById(R.id.fpTextAlarm).getBackground());
        assertNotNull(p.findViewById(R.id.fpTextWarn).getBackground());
        assertNull(p.findViewById(R.id.pin_alarm).getAnimation());
        assertNotNull(p.findViewById(R.id.pin_warn).getAnimation());
        assertTrue(text(p, R.id.last_text).contains("Heat detector"));
        assertEquals("", text(p, R.id.first_text));
        assertEquals(0.5f, p.findViewById(R.id.arrow_down).getAlpha(), 0f);
        // Lager West has only an alarm: warn and access are grey and dimmed; a chosen empty type doesn't blink.
        View q = page(2);
        assertTrue(shows(q.findViewById(R.id.pin_warn), R.drawable.round_none));
        assertEquals(0.5f, q.findViewById(R.id.cont_acc).getAlpha(), 0f);
        q.findViewById(R.id.cont_acc).performClick();
        assertNotNull(q.findViewById(R.id.fpTextAcc).getBackground());
        // A chosen type with no events gets the border but no blinking, and it shows no text.
        assertNull(q.findViewById(R.id.pin_acc).getAnimation());
        assertEquals("", text(q, R.id.last_text));
    }

    @Test
    public void lifeIndicatorAndBorderFollowProjectLive() throws Exception {
        open(null);
        View p = page(1);
        assertTrue(shows(p.findViewById(R.id.pin_life), R.drawable.round_life));
        assertTrue(shows(p.findViewById(R.id.panel_border), R.drawable.firepanel_border));
        assertEquals(1f, p.findViewById(R.id.cont_life).getAlpha(), 0f);
        JSONObject state = StandIn.state();
        // projectLive 0 marks the project as not live; after the next round the life pin turns
        // grey and the border inactive.
        project(state, 0).put("projectLive", 0);
        StandIn.edit(state);
        nextRound(activity.refresher);
        assertTrue(shows(p.findViewById(R.id.pin_life), R.drawable.round_none));
        assertTrue(shows(p.findViewById(R.id.panel_border), R.drawable.firepanel_border_inactive));
        assertEquals(0.5f, p.findViewById(R.id.cont_life).getAlpha(), 0f);
    }

    @Test
    public void soundOffStopsAlarm() throws Exception {
        open(null);
        assertTrue(AlarmPlayer.AlarmController.getPlayer().isPlaying());
        page(1).findViewById(R.id.sound_off).performClick();
        assertNull(AlarmPlayer.AlarmController.getPlayer());
    }

    @Test
    public void listButtonGoesToPageZero() throws Exception {
        open(null);
        // The list button on a project page moves the pager to page 0, which comes before the
        // project pages.
        page(2).findViewById(R.id.list_show).performClick();
        assertEquals(0, pager().getCurrentItem());
    }
}

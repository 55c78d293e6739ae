/*
 * Checks the periodic refresh. A round fills the message store and adds one tab per project, a
 * later round picks up data changed on the server, and a server-side error shows as a toast.
 * titles joins the tab texts after tab 0, each followed by ';'.
 */
package de.dalnolor.mobilef.server;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;

import de.dalnolor.mobilef.R;
import de.dalnolor.mobilef.support.Loop;
import de.dalnolor.mobilef.support.StandIn;
import de.dalnolor.mobilef.view._main_view.MainActivity;
import de.dalnolor.mobilef.view.messages.MessageStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RefreshRoundsTest extends WithStandIn {
    private static String titles(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        StringBuilder s = new StringBuilder();
        for (int i = 1; i < tabs.getTabCount(); i++) {
            s.append(tabs.getTabAt(i).getText()).append(';');
        }
        return s.toString();
    }

    @Test
    public void roundShowsRowsAndOnePagePerProject() {
        MainActivity activity = open();
        assertEquals("Halle Nord;*Lager West;", titles(activity));
        assertEquals(8, MessageStore.messages.size());
    }

    @Test
    public void changedDataShowsOnNextRound() throws Exception {
        MainActivity activity = open();
        JSONObject state = StandIn.state();
        JSONObject first = state.getJSONArray("projects").getJSONObject(0);
        // An alarm time five seconds in the past, in epoch seconds, plus a copy of the first event
        // with Melder 9, give one more message. They also mark Halle Nord with "*", as Lager West
        // already is.
        first.put("alarmtime", System.currentTimeMillis() / 1000 - 5);
        first.getJSONArray("events").put(new JSONObject(first.getJSONArray("events").getJSONObject(0).toString()).put("Melder", 9));
        StandIn.edit(state);
        nextRound();
        Loop.until(() -> MessageStore.messages.size() == 9);
        assertEquals("*Halle Nord;*Lager West;", titles(activity));
    }

    @Test
    public void serverErrorShowsAsToastWithAddress() throws Exception {
        StandIn.edit(StandIn.state().put("error", new JSONObject().put("state", true).put("message", "maintenance")));
        open();
        // The toast text is the server address, a colon, a line break and the server's message.
        Loop.until(() -> (StandIn.url() + ":\nmaintenance").equals(ShadowToast.getTextOfLatestToast()));
    }
}

/*
 * Checks the message list on the main screen against the data the local server serves. row binds
 * the header and item holders for one position the way the list binds them, and text reads one
 * view of a bound row. One test compares joined row strings under their day headers, and the other
 * taps a row and checks the page the pager moves to.
 */
package de.dalnolor.mobilef.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import de.dalnolor.mobilef.R;
import de.dalnolor.mobilef.view._main_view.MainActivity;
import de.dalnolor.mobilef.view.messages.EventsListAdapter;

import org.junit.Test;

public class MessageListTest extends WithStandIn {
    /** Binds row i as the list does: header | project | state label | group / detector. */
    private static String row(RecyclerView list, int i) {
        EventsListAdapter adapter = (EventsListAdapter) list.getAdapter();
        EventsListAdapter.HeaderViewHolder header = adapter.onCreateHeaderViewHolder(list);
        adapter.onBindHeaderViewHolder(header, i);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, i);
        // The fields are joined with "|". The time text loses its first six characters, so the
        // third field is the state label alone, such as "Alarm" or "Alarm->Normal".
        return header.getTextView().getText() + "|" + text(holder, R.id.text_project) + "|"
                + text(holder, R.id.text_time).substring(6) + "|" + text(holder, R.id.text_grp);
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsUnderDayHeadersWithLabelHostAndDetector() {
        RecyclerView list = open().findViewById(R.id.list);
        assertEquals("Active messages|Halle Nord [Stand-in FCP]|Alarm|12 / 3", row(list, 0));
        assertEquals("Active messages|Lager West [Stand-in FCP]|Alarm|3 / 7", row(list, 1));
        assertEquals("Active messages|Halle Nord [Stand-in FCP]|Access|20 / 2", row(list, 3));
        assertEquals("Yesterday|Halle Nord [Stand-in FCP]|Alarm->Normal|12 / 4", row(list, 4));
        assertEquals("Before yesterday|Halle Nord [Stand-in FCP]|Warning->Normal|14 / 2", row(list, 6));
        // Row 7 gets a header of a word, a comma and a numeric date instead of a relative label,
        // so the test matches a pattern and passes the row string as the failure message.
        assertTrue(row(list, 7), row(list, 7).matches("\\w+, \\d\\d-11-2023\\|.*\\|Access->Normal\\|20 / 1"));
    }

    @Test
    public void tapOnRowOpensItsProjectPage() {
        MainActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.list);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        ((EventsListAdapter) list.getAdapter()).bindViewHolder(holder, 1);
        // Row 1 is the Lager West entry. Clicking it moves the pager to page 2, whose title keeps
        // the leading "*" that the tab shows.
        holder.itemView.performClick();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("*Lager West", pager.getAdapter().getPageTitle(2));
    }
}

/*
 * Launches MainActivity from the manifest under Robolectric with no reachable server, then checks
 * the first screen: the tab title, a pager with one page and a bottom bar with three items. The
 * start-up toast is awaited first, so the asserts run only after the app's initial server attempt
 * has ended.
 */
package de.dalnolor.mobilef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import de.dalnolor.mobilef.support.Loop;
import de.dalnolor.mobilef.view._main_view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The app from its manifest with no server reachable: main screen and the start-up toast. */
    @Test
    public void startShowsMainScreenAndUnreachableServer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        ViewPager pager = activity.findViewById(R.id.pager);
        BottomNavigationView bar = activity.findViewById(R.id.bottomNavigationView);
        // Polls the looper until the newest toast reports the unavailable server; the view lookups
        // above need no waiting because setup has already created the layout.
        Loop.until(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Server unavailable"));
        // Compared without regard to case, so the check holds whatever casing the tab text is
        // displayed in.
        assertTrue("common list".equalsIgnoreCase(String.valueOf(tabs.getTabAt(0).getText())));
        // Only one page exists while no server data has arrived; PushMessageTest shows the count
        // growing to three once it does.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(3, bar.getMenu().size());
        assertTrue(bar.getMenu().findItem(R.id.action_device) != null);
    }
}

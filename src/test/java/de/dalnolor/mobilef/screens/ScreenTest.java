package de.dalnolor.mobilef.screens;

import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import de.dalnolor.mobilef.R;
import de.dalnolor.mobilef.data.location.LocationTracker;
import de.dalnolor.mobilef.data.server.ServerConfig;
import de.dalnolor.mobilef.support.Loop;
import de.dalnolor.mobilef.support.StandIn;
import de.dalnolor.mobilef.view._main_view.MainActivity;
import de.dalnolor.mobilef.view.alarm.AlarmStore;
import de.dalnolor.mobilef.view.alarm.FirePanelFragment;
import de.dalnolor.mobilef.view.messages.MessageStore;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The app from its start with the stand-in's data: main screen, pages, bottom bar. */
abstract class ScreenTest {
    interface Edit {
        void apply(JSONObject state) throws Exception;
    }

    ActivityController<MainActivity> main;
    MainActivity activity;
    private boolean standIn;

    @Before
    public void freshState() {
        // Methods of a class share the app's statics: each starts as a fresh process would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity.setDeviceEnabled(false);
        LocationTracker.lastLocation = null;
        AlarmStore.getEntries().clear();
        MessageStore.getMessages().clear();
        MessageStore.setLatestAlarmTime(0);
    }

    @After
    public void close() {
        if (main != null) {
            main.pause();
        }
        if (standIn) {
            StandIn.stop();
        }
    }

    void startStandIn(Edit edit) throws Exception {
        StandIn.start();
        standIn = true;
        if (edit != null) {
            JSONObject state = StandIn.state();
            edit.apply(state);
            StandIn.edit(state);
        }
    }

    /** The stand-in (its data changed by edit) entered as the server; the main screen after its first round. */
    void open(Edit edit) throws Exception {
        startStandIn(edit);
        StandIn.use();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        Loop.until(() -> pager().getAdapter().getCount() == 3);
    }

    ViewPager pager() {
        return activity.findViewById(R.id.pager);
    }

    void tapBar(int item) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(item);
        Loop.idleFor(10);
    }

    FirePanelFragment panel(int page) {
        pager().setCurrentItem(page, false);
        Loop.idleFor(10);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FirePanelFragment && ((FirePanelFragment) f).fragmentId == AlarmStore.AlarmLoader.getCode(page - 1)) {
                return (FirePanelFragment) f;
            }
        }
        throw new AssertionError("no page " + page);
    }

    View page(int page) {
        return panel(page).getView();
    }

    /**
     * Waits for the round that run starts to load the projects again, and for the server check
     * that round 3 starts (it tries https first) to find the stand-in again.
     */
    void nextRound(Runnable run) {
        Object before = AlarmStore.getEntries().get(0);
        run.run();
        ServerConfig server = ServerConfig.getPrimaryServer();
        Loop.until(() -> AlarmStore.getEntries().get(0) != before && server.isValid()
                && server.getBaseUrl().equals(StandIn.url()));
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Whether the view's background is that drawable (shapes of one resource share their state). */
    static boolean shows(View v, int drawable) {
        return v.getBackground().getConstantState()
                == ContextCompat.getDrawable(RuntimeEnvironment.getApplication(), drawable).getConstantState();
    }

    static void setPrefs(String... keyValues) {
        android.content.SharedPreferences.Editor e =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            e.putString(keyValues[i], keyValues[i + 1]);
        }
        e.commit();
    }

    static JSONObject project(JSONObject state, int index) throws JSONException {
        return state.getJSONArray("projects").getJSONObject(index);
    }

    /** An event as the stand-in keeps it; state 1 alarm, 2 warn, 4 access. */
    static JSONObject event(int id, String text, int state, int secondsAgo) throws JSONException {
        return new JSONObject().put("", id).put("Gruppe", "9").put("Melder", id).put("Text1", text)
                .put("Text2", "").put("Text3", "").put("state", state).put("edate_ago", secondsAgo)
                .put("mInterval", 0).put("pdfPath", "").put("pdfFn", "").put("viewGroup", state);
    }
}

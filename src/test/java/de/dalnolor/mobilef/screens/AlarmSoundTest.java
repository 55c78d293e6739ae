package de.dalnolor.mobilef.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import de.dalnolor.mobilef.R;
import de.dalnolor.mobilef.support.Loop;
import de.dalnolor.mobilef.support.StandIn;
import de.dalnolor.mobilef.view._application.CancelNotificationReceiver;
import de.dalnolor.mobilef.view.util.AlarmPlayer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class AlarmSoundTest extends ScreenTest {
    /**
     * Appends the event to the second project's list and writes the whole state back, so the app
     * sees it only after its next round loads the projects again.
     */
    private void addEvent(JSONObject event) throws Exception {
        JSONObject state = StandIn.state();
        project(state, 1).getJSONArray("events").put(event);
        StandIn.edit(state);
    }

    @Test
    public void newerActiveAlarmStartsAlarmAndVibrationOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        // The default data already holds an alarm, so the first round starts sound and vibration.
        open(null);
        MediaPlayer player = AlarmPlayer.AlarmController.getPlayer();
        assertTrue(player.isPlaying());
        assertTrue(vibrator.isVibrating());
        // Dismissing the notification stops sound and vibration.
        app.sendBroadcast(new Intent(app, CancelNotificationReceiver.class));
        // Runs the main looper so the receiver has handled the broadcast before the asserts.
        Loop.idleFor(0);
        assertNull(AlarmPlayer.AlarmController.getPlayer());
        assertFalse(vibrator.isVibrating());
        // The same alarms again, then a newer warning: no new start.
        nextRound(activity.refresher);
        // State 2 is a warning: though newer than every alarm seen, it leaves the sound off.
        addEvent(event(31, "Pressure warning", 2, 5));
        nextRound(activity.refresher);
        assertNull(AlarmPlayer.AlarmController.getPlayer());
        // State 1, three seconds ago, is newer than any alarm seen so far, so this round starts
        // sound and vibration again.
        addEvent(event(32, "New alarm", 1, 3));
        nextRound(activity.refresher);
        assertTrue(AlarmPlayer.AlarmController.getPlayer().isPlaying());
        assertTrue(vibrator.isVibrating());
        // The sound (1 s here) plays eleven times, then sound and vibration stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertTrue(AlarmPlayer.AlarmController.getPlayer().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(AlarmPlayer.AlarmController.getPlayer());
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void panelTapsPlayClick() throws Exception {
        open(null);
        View p = page(1);
        ShadowSoundPool pool = shadowOf(AlarmPlayer.AlarmController.getSoundPool());
        // Drops clicks played while opening, so only the three taps below count.
        pool.clearPlayed();
        p.findViewById(R.id.arrow_down).performClick();
        p.findViewById(R.id.cont_warn).performClick();
        p.findViewById(R.id.sound_off).performClick();
        assertEquals(3, pool.getResourcePlaybacks(R.raw.click).size());
    }
}

/*
 * Builds MyFirebaseCloudMessages as a Robolectric service and calls onMessageReceived directly
 * with a RemoteMessage made from a data map and an optional notification payload. receive asserts
 * that exactly one notification was posted and returns it. The tests cover where the title and
 * body come from (data first, then the payload, then the defaults), the tap and dismiss intents,
 * the alarm sound and vibration, the refresh of an open main screen, and the channel created at
 * start-up.
 */
package de.dalnolor.mobilef.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;

import com.google.firebase.messaging.RemoteMessage;

import de.dalnolor.mobilef.R;
import de.dalnolor.mobilef.data.fcm.MyFirebaseCloudMessages;
import de.dalnolor.mobilef.support.Loop;
import de.dalnolor.mobilef.support.StandIn;
import de.dalnolor.mobilef.view._main_view.MainActivity;
import de.dalnolor.mobilef.view.util.AlarmPlayer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A push message arriving at the service, its notification and the app's channel. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Hands a message to the service as the push service does; returns the notification posted. */
    private Notification receive(Map<String, String> data, RemoteMessage.Notification payload) {
        // A new service is built for each call and goes through onCreate, as the system would
        // create it.
        MyFirebaseCloudMessages service = Robolectric.buildService(MyFirebaseCloudMessages.class).create().get();
        service.onMessageReceived(new RemoteMessage(data, payload));
        // Requires exactly one notification, so a second one from the same message fails the test.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void messageRefreshesOpenMainScreenAtOnce() throws Exception {
        StandIn.start();
        try {
            // The screen is built before StandIn.use, so it first loads without that data and
            // shows a single page.
            ViewPager pager = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.pager);
            StandIn.use();
            // Half a second of looper time with the count still at 1 shows the open screen does
            // not pick up the data by itself.
            Loop.idleFor(500);
            assertEquals(1, pager.getAdapter().getCount());
            receive(new HashMap<>(), null);
            // Three pages appear only after the message arrives, which shows that receiving it
            // refreshes the open screen at once.
            Loop.until(() -> pager.getAdapter().getCount() == 3);
        } finally {
            StandIn.stop();
        }
    }

    @Test
    public void titleAndBodyComeFromDataBeforeNotificationPayload() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Fire Halle Nord");
        data.put("body", "Smoke detector 12/3");
        data.put("projectid", "1");
        // The payload has a valid title and body too, so getting the data values back shows the
        // data map is read first.
        Notification n = receive(data, new RemoteMessage.Notification("payload title", "payload body"));
        assertEquals("Fire Halle Nord", title(n));
        assertEquals("Smoke detector 12/3", text(n));
        // The notification goes to the app's default channel, the same one whose settings the last
        // test checks.
        assertEquals(app.getString(R.string.default_notification_channel_id), n.getChannelId());
    }

    @Test
    public void titleAndBodyComeFromNotificationPayloadWithoutData() {
        Notification n = receive(new HashMap<>(), new RemoteMessage.Notification("Warning Lager West", "Sprinkler pressure low"));
        assertEquals("Warning Lager West", title(n));
        assertEquals("Sprinkler pressure low", text(n));
    }

    @Test
    public void titleAndBodyFallBackToDefaults() {
        // With neither data nor payload, the fixed app name and the word Notification are used.
        Notification n = receive(new HashMap<>(), null);
        assertEquals("MobileFv2", title(n));
        assertEquals("Notification", text(n));
    }

    @Test
    public void tappingTheNotificationOpensMainActivity() throws Exception {
        // Sending contentIntent acts as a tap; Robolectric records the activity it starts, which
        // getNextStartedActivity reads back.
        receive(new HashMap<>(), null).contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageStartsAlarmAndDismissingTheNotificationStopsIt() throws Exception {
        // Robolectric's MediaPlayer plays only sources it is told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // deleteIntent is fired by the system when the notification is swiped away; sending it
        // below imitates that dismissal.
        PendingIntent dismiss = receive(new HashMap<>(), null).deleteIntent;
        // While the notification is still shown, the controller holds a playing player and the
        // vibrator is on.
        assertTrue(AlarmPlayer.AlarmController.getPlayer().isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());
        dismiss.send();
        // After the dismiss has been handled, the controller has released its player (now null)
        // and the vibration has stopped.
        Loop.idleFor(0);
        assertNull(AlarmPlayer.AlarmController.getPlayer());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void channelIsCreatedAtStartForAlarms() {
        // No message is received in this test, so the channel must already exist from application
        // start.
        NotificationChannel channel = notifications.getNotificationChannel(app.getString(R.string.default_notification_channel_id));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldShowLights());
        // The pattern begins with an off step: wait 500 ms, then three 500 ms vibrations separated
        // by 500 ms pauses.
        assertArrayEquals(new long[] {500, 500, 500, 500, 500, 500}, channel.getVibrationPattern());
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.alarm, String.valueOf(channel.getSound()));
        // USAGE_ALARM makes the channel's sound play as an alarm rather than as an ordinary
        // notification sound.
        assertEquals(AudioAttributes.USAGE_ALARM, channel.getAudioAttributes().getUsage());
    }
}

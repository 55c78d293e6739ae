package de.dalnolor.mobilef;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import de.dalnolor.mobilef.data.prefs.PreferenceStore;
import de.dalnolor.mobilef.support.StandIn;
import de.dalnolor.mobilef.view._main_view.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app on Robolectric, its host here: MyApplication and MainActivity from the manifest.
 * With -Dlaunch.server=URL that address is entered as the main server setting; without it the
 * stand-in of stubs/server is started and entered; with -Dlaunch.server= (empty) none is. The main
 * looper then runs in real time for -Dlaunch.seconds (20); the toasts and notifications shown are
 * printed and the screen is saved as -Dlaunch.png (target/launch.png). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private int toastsPrinted;

    @Test
    public void launch() throws Exception {
        String server = System.getProperty("launch.server");
        boolean standIn = server == null;
        if (standIn) {
            server = StandIn.start();
            System.out.println("stand-in server at " + server + ", data " + StandIn.data);
        }
        try {
            Context app = RuntimeEnvironment.getApplication();
            if (!server.isEmpty()) {
                // The start-up check of the stored address ends before the user enters the new one.
                while (shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().isEmpty()) {
                    run(100);
                }
                PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mainServer", server).commit();
                PreferenceStore.PreferenceSync.loadPreferences();
            }
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("launch.seconds", 20);
            while (System.currentTimeMillis() < end) {
                run(50);
            }
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            String png = System.getProperty("launch.png", "target/launch.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png);
        } finally {
            if (standIn) {
                StandIn.stop();
            }
        }
    }

    // Runs the main looper for the given real time and prints each new toast.
    private void run(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsPrinted < toasts.size(); toastsPrinted++) {
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsPrinted)), "text"));
        }
    }
}

package de.dalnolor.mobilef.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import de.dalnolor.mobilef.R;
import de.dalnolor.mobilef.data.prefs.PreferenceStore;
import de.dalnolor.mobilef.support.Loop;
import de.dalnolor.mobilef.support.StandIn;
import de.dalnolor.mobilef.view._main_view.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One stand-in per test class, its data file restored after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithStandIn {
    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        StandIn.stop();
    }

    @After
    public void restoreData() throws Exception {
        Files.copy(new File("stubs/server/data.json").toPath(), StandIn.data.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** The main screen pointed at the stand-in, once both project pages are there. */
    static MainActivity open() {
        StandIn.use();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        Loop.until(() -> pager.getAdapter().getCount() == 3);
        return activity;
    }

    /** Advances the clock to the next refresh round, as RefreshCallback schedules it. */
    static void nextRound() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(
                PreferenceStore.getRequestFrequency() + MainActivity.getRefreshInterval()));
    }
}

/*
 * Gives every test class a server that starts before its tests and stops after them. Before each
 * test it resets the database singleton and the Facebook session. It also offers helpers to open
 * the menu and to wait for conditions that background work makes true.
 */
package com.lansarex.free;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.TextView;

import com.facebook.Session;
import com.lansarex.free.activity.MenuActivity;
import com.lansarex.free.database.DatabaseHelper;
import com.lansarex.free.util.TrainerSettings;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Base of the app's tests: the stand-in server runs for each test class, and each test's
 * application opens its own database, as in a new process (the helper is a per-process
 * singleton that would otherwise outlive the test's application, and so is the Facebook
 * session).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public abstract class AppTest {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newProcess() throws Exception {
        // Clears the private static sInstance by reflection so getInstance builds a new helper on
        // this test's application, which open then prepares before any activity queries it.
        Field instance = DatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).open();
        Session.setActiveSession(null);
        // The device's decoder: every bundled clip plays for 300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    protected static TrainerSettings settings() {
        return new TrainerSettings(RuntimeEnvironment.getApplication());
    }

    /**
     * The menu as the splash opens it, on the given count of opens, its workouts loaded.
     */
    protected static MenuActivity openMenu(int countOpen) throws Exception {
        settings().putInt("count_open", countOpen);
        // setup drives the activity through create, start and resume, as a launch would.
        final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // A non-empty duration text is taken as the sign that the workouts have loaded.
        waitFor(() -> ((TextView) menu.findViewById(R.id.txt_duration)).length() > 0);
        return menu;
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds of wall-clock time with an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs every task already posted to the main looper, such as results delivered
            // by background tasks, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The short sleep lets background threads make progress before the looper is drained
            // again.
            Thread.sleep(20);
        }
    }
}

/*
 * Drives TrainingActivity under Robolectric through a whole workout. Each test starts it with a
 * workout id and a length in milliseconds, presses the player buttons, moves the main looper's
 * clock and feeds GPS fixes, then reads the resulting texts, dialogs, fragments and database rows.
 * Time moves only when seconds() or idle() advances the main looper, so every assertion sees the
 * clock moved by exactly the seconds given. Age and weight in the settings decide whether the
 * finished alert's positive button saves the result or first asks for the profile. finished()
 * bundles the save path and returns the controller once the share screen is up.
 */
package com.lansarex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.webkit.WebView;

import com.lansarex.free.activity.TrainingActivity;
import com.lansarex.free.fragment.NagScreenFragment;
import com.lansarex.free.fragment.ProfileFragment;
import com.lansarex.free.fragment.ShareResultFragment;
import com.lansarex.free.fragment.settings.SoundSettingsFragment;
import com.lansarex.free.model.History;
import com.lansarex.free.model.dao.HistoryDataSource;
import com.lansarex.free.model.dao.WorkoutsDataSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/**
 * A workout run on the training screen, and the timer's skip rules.
 */
public class TrainingTest extends AppTest {

    /**
     * A workout skipped through to its end with the profile set, its result saved: the share screen.
     */
    static ActivityController<TrainingActivity> finished(int id, long time) throws Exception {
        // Age and weight must be set before the end: without them the positive button opens the
        // profile screen instead of saving, as withoutAgeAndWeightTheEndAsksForTheProfileFirst
        // shows.
        settings().putInt("age_in_years", 30);
        settings().putInt("weight_in_kg", 70);
        ActivityController<TrainingActivity> controller = launch(id, time);
        final TrainingActivity training = controller.get();
        skipToTheEnd(training);
        // The latest alert dialog here is the finished-workout alert raised when the remaining
        // time reaches 00:00, and its positive button saves the result.
        click(ShadowAlertDialog.getLatestAlertDialog(), Dialog.BUTTON_POSITIVE);
        waitFor(() -> training.getFragmentManager().findFragmentByTag("ShareResultFragment") != null);
        return controller;
    }

    /**
     * Starts the activity through the TRAINING action with the workout id and its length in
     * milliseconds (1800000 ms is 30 minutes). setup() creates, starts and resumes it.
     */
    private static ActivityController<TrainingActivity> launch(int id, long time) throws Exception {
        Intent intent = new Intent("com.lansarex.free.activity.action.TRAINING").putExtra("id", id).putExtra("time", time);
        ActivityController<TrainingActivity> controller = Robolectric.buildActivity(TrainingActivity.class, intent).setup();
        // Returns only once the current action text is filled, so the workout is on screen before
        // any test reads or clicks.
        waitFor(() -> text(controller.get(), R.id.txt_current_action).length() > 0);
        return controller;
    }

    private static TrainingActivity start(int id, long time) throws Exception {
        return launch(id, time).get();
    }

    /**
     * Each right press skips at most a minute or the rest of a routine, so a 30-minute workout
     * needs about 30 presses. The cap of 200 ends the loop if 00:00 never shows.
     */
    private static void skipToTheEnd(TrainingActivity training) {
        for (int i = 0; i < 200 && !text(training, R.id.txt_remaining_time).equals("00:00"); i++) {
            training.findViewById(R.id.player_right_button).performClick();
        }
    }

    private static String text(TrainingActivity training, int id) {
        return WorkoutsTest.text(training, id);
    }

    /**
     * Workout elements are compound views whose value sits in the inner txt_workout_element_data
     * text. For the next element that value is its length, a line break, then its action.
     */
    private static String element(TrainingActivity training, int id) {
        return ((android.widget.TextView) training.findViewById(id).findViewById(R.id.txt_workout_element_data)).getText().toString();
    }

    /**
     * Advances the main looper's clock by the given seconds and runs every task that falls due
     * meanwhile, which is how the training timer ticks in these tests.
     */
    private static void seconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Sends one GPS fix at the given latitude and a fixed longitude, so two fixes differ only
     * north to south. The time is in milliseconds and is also set as elapsed realtime in
     * nanoseconds (1000 ms becomes 1000000000 ns). idle() then runs any listener callback posted
     * to the main looper.
     */
    private static void fix(TrainingActivity training, double latitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(21.0);
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1000000L);
        shadowOf((LocationManager) training.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after the click runs whatever the button's handler posted, such as a fragment change,
     * before the caller asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void workoutRunsToItsEndIsSavedAndOpensTheShareScreen() throws Exception {
        settings().putInt("age_in_years", 30);
        settings().putInt("weight_in_kg", 70);
        final TrainingActivity training = start(1, 1800000L);
        // A fresh start first shows the nag fragment and hides the action bar. btnClose removes
        // the nag and brings the bar back.
        assertTrue(training.getFragmentManager().findFragmentByTag("NagScreenFragment") instanceof NagScreenFragment);
        assertEquals("http://127.0.0.1:18089/fitkit/promotion",
                shadowOf((WebView) training.findViewById(R.id.nagView)).getLastLoadedUrl());
        assertFalse(training.getActionBar().isShowing());
        training.findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(training.getActionBar().isShowing());
        assertEquals("Week 1 Day 1", StartTest.actionBarTitle(training));
        assertEquals("warm-up", text(training, R.id.txt_current_action));
        assertEquals("01:00\njog", element(training, R.id.workout_element_next));

        training.findViewById(R.id.player_play_button).performClick();
        // Ten seconds into the 5-minute warm-up: 00:10 elapsed, 1800 - 10 = 1790 s shown as 29:50
        // left, and 300 - 10 = 290 s shown as 04:50 left of the routine.
        seconds(10);
        assertEquals("00:10", text(training, R.id.txt_elapsed_time));
        assertEquals("29:50", text(training, R.id.txt_remaining_time));
        assertEquals("04:50", text(training, R.id.txt_current_time));

        // Two fixes 2 s apart and 0.001 degree of latitude apart, about 111.25 m, which is 0.07
        // miles. The 24.89 mph is those 111.25 m over the 10 s elapsed (11.125 m/s), not over the
        // 2 s between the fixes.
        fix(training, 52.0, 1000);
        fix(training, 52.001, 3000);
        assertEquals("0.07 miles", element(training, R.id.workout_element_distance));
        assertEquals("24.89 mph", element(training, R.id.workout_element_average_pace));

        // Right skips a minute ahead (00:10 to 01:10). Left, pressed 70 s into the routine and so
        // past its first minute, goes one minute back.
        training.findViewById(R.id.player_right_button).performClick();
        assertEquals("01:10", text(training, R.id.txt_elapsed_time));
        assertEquals("03:50", text(training, R.id.txt_current_time));
        training.findViewById(R.id.player_left_button).performClick();
        assertEquals("00:10", text(training, R.id.txt_elapsed_time));
        assertEquals("04:50", text(training, R.id.txt_current_time));

        // 290 more seconds end the 300-second warm-up exactly, so the jog begins and the next
        // element is the 90-second walk.
        seconds(290);
        assertEquals("jog", text(training, R.id.txt_current_action));
        assertEquals("01:30\nwalk", element(training, R.id.workout_element_next));

        // The play button toggles. This press pauses, so the five seconds below leave elapsed at
        // 05:00, and the next press resumes.
        training.findViewById(R.id.player_play_button).performClick();
        seconds(5);
        assertEquals("05:00", text(training, R.id.txt_elapsed_time));
        training.findViewById(R.id.player_play_button).performClick();
        // Under the host the ticks run a few milliseconds late: one more second reaches the end.
        seconds(1501);
        // The finished alert is the latest dialog once all 1800 s have run, and elapsed shows the
        // full 30:00.
        AlertDialog finished = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(training.getString(R.string.alert_finished_workout_title), shadowOf(finished).getTitle().toString());
        assertEquals("30:00", text(training, R.id.txt_elapsed_time));
        click(finished, Dialog.BUTTON_POSITIVE);
        waitFor(() -> training.getFragmentManager().findFragmentByTag("ShareResultFragment") instanceof ShareResultFragment);
        // Saving marks workout 1 complete and writes one history row, with time in seconds (1800)
        // and distance in meters: the 111.25 m of the two fixes, within 0.05.
        waitFor(() -> "YES".equals(new WorkoutsDataSource(training).getWorkoutById(1).getComplete()));
        List<History> histories = new HistoryDataSource(training).getHistories();
        assertEquals(1, histories.size());
        assertEquals(1, histories.get(0).getWorkoutId());
        assertEquals(1800, histories.get(0).getTime());
        assertEquals(111.25f, histories.get(0).getDistance(), 0.05f);

        // Back from the share screen finishes the activity at once, with no quit question as
        // during the workout.
        training.onBackPressed();
        assertTrue(training.isFinishing());
    }

    @Test
    public void withoutAgeAndWeightTheEndAsksForTheProfileFirst() throws Exception {
        final TrainingActivity training = start(1, 1800000L);
        skipToTheEnd(training);
        assertEquals("30:00", text(training, R.id.txt_elapsed_time));
        // Without age and weight, the positive button opens the profile fragment instead of
        // saving.
        click(ShadowAlertDialog.getLatestAlertDialog(), Dialog.BUTTON_POSITIVE);
        assertTrue(training.getFragmentManager().findFragmentByTag("ProfileFragment") instanceof ProfileFragment);
        // The profile is written straight into the settings rather than through the form. Back
        // then closes the profile, and the finished alert shows again so the result can still be
        // saved.
        settings().putInt("age_in_years", 30);
        settings().putInt("weight_in_kg", 70);
        training.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(training.getFragmentManager().findFragmentByTag("ProfileFragment"));
        assertEquals(training.getString(R.string.alert_finished_workout_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void backAsksToQuitAndSoundSettingsOpenFromTheActionBar() throws Exception {
        final TrainingActivity training = start(2, 1800000L);
        // Workout 2 this time. Closing the nag shows the action bar, whose custom button opens the
        // sound settings.
        training.findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        training.getActionBar().getCustomView().findViewById(R.id.actionbar_img_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(training.getFragmentManager().findFragmentByTag("SoundSettingsFragment") instanceof SoundSettingsFragment);
        // While the sound settings are open, back only closes them and restores the workout's
        // title. Only the next back asks to quit.
        training.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(training.getFragmentManager().findFragmentByTag("SoundSettingsFragment"));
        assertEquals("Week 1 Day 2", StartTest.actionBarTitle(training));

        training.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(training.getString(R.string.quit_workout_alert), shadowOf(quit).getMessage().toString());
        // Negative keeps the workout running, while the positive button of a second quit alert
        // finishes the activity.
        click(quit, Dialog.BUTTON_NEGATIVE);
        assertFalse(training.isFinishing());
        training.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog(), Dialog.BUTTON_POSITIVE);
        assertTrue(training.isFinishing());
    }

    @Test
    public void leftArrowRestartsInTheFirstMinuteAndStepsBackIntoThePreviousRoutine() throws Exception {
        final TrainingActivity training = start(1, 1800000L);
        training.findViewById(R.id.player_play_button).performClick();
        seconds(30);
        // Left within the first minute of a routine restarts that routine: 30 s into the warm-up,
        // elapsed returns to 00:00 and the routine shows its full 05:00.
        training.findViewById(R.id.player_left_button).performClick();
        assertEquals("00:00", text(training, R.id.txt_elapsed_time));
        assertEquals("05:00", text(training, R.id.txt_current_time));

        // 320 s later the 300 s warm-up is over and the 60 s jog is 20 s in, so 00:40 is left.
        // Left now steps back into the warm-up's last minute: elapsed 04:00, and 1800 - 240 = 1560
        // s, shown as 26:00, left.
        seconds(320);
        assertEquals("jog", text(training, R.id.txt_current_action));
        assertEquals("00:40", text(training, R.id.txt_current_time));
        training.findViewById(R.id.player_left_button).performClick();
        assertEquals("warm-up", text(training, R.id.txt_current_action));
        assertEquals("01:00", text(training, R.id.txt_current_time));
        assertEquals("04:00", text(training, R.id.txt_elapsed_time));
        assertEquals("26:00", text(training, R.id.txt_remaining_time));
    }

    @Test
    public void rightArrowEndsARoutineUnderAMinuteAndTheWorkoutInTheLastMinute() throws Exception {
        final TrainingActivity training = start(1, 1800000L);
        // Five one-minute skips use up the 5-minute warm-up and land at the start of the 60 s jog.
        for (int i = 0; i < 5; i++) {
            training.findViewById(R.id.player_right_button).performClick();
        }
        assertEquals("jog", text(training, R.id.txt_current_action));
        assertEquals("01:00", text(training, R.id.txt_current_time));
        // With a minute or less left, right ends the routine: the jog ends at 06:00 and the 90 s
        // walk begins. One more skip leaves 00:30 of the walk, and the next ends it at 07:30.
        training.findViewById(R.id.player_right_button).performClick();
        assertEquals("walk", text(training, R.id.txt_current_action));
        assertEquals("06:00", text(training, R.id.txt_elapsed_time));
        training.findViewById(R.id.player_right_button).performClick();
        assertEquals("00:30", text(training, R.id.txt_current_time));
        training.findViewById(R.id.player_right_button).performClick();
        assertEquals("jog", text(training, R.id.txt_current_action));
        assertEquals("07:30", text(training, R.id.txt_elapsed_time));
    }

    @Test
    public void withTheScreenOffTheCueIsANotification() throws Exception {
        final TrainingActivity training = start(1, 1800000L);
        training.findViewById(R.id.player_play_button).performClick();
        // With the screen off, the switch to the jog at 300 s is announced as notification 0. Its
        // title is the now_jog string, and its sound is the raw resource addressed by package name
        // and resource id.
        shadowOf((PowerManager) training.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        seconds(300);
        assertEquals("jog", text(training, R.id.txt_current_action));
        Notification notification = shadowOf((NotificationManager) training.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals(training.getString(R.string.now_jog), shadowOf(notification).getContentTitle().toString());
        assertEquals("android.resource://com.lansarex.free/" + R.raw.bacground_run_m, notification.sound.toString());
    }
}

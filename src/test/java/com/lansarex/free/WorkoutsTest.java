/*
 * Exercises the menu's Workouts tab: the workout pager and its arrows, the duration text, the
 * start button's warning and GPS checks, the rate popup, and the sync of workouts and routines
 * from the rows loaded into server. Each test opens the menu through openMenu and reads views with
 * text(), which TrainingTest reuses. The sync tests load the remote tables, then wait for the
 * settings and database rows to change. They empty the tables again in finally, so later tests see
 * none even when an assertion fails. The waits count an updatedAt that no longer starts with 2013
 * as a rewritten row, since every remote row carries a 2014 date.
 */
package com.lansarex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import com.lansarex.free.activity.MenuActivity;
import com.lansarex.free.model.Routine;
import com.lansarex.free.model.Workout;
import com.lansarex.free.model.dao.RoutineDataSource;
import com.lansarex.free.model.dao.WorkoutsDataSource;
import com.lansarex.free.view.PagerContainer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Workouts tab and the workout sync from the Parse server.
 */
public class WorkoutsTest extends AppTest {

    @Test
    public void showsTheFirstIncompleteWorkoutAndArrowsMove() throws Exception {
        // With workout 1 marked complete, the pager opens on item 1, Week 1 Day 2, and only the
        // completed page shows its check.
        Workout first = new WorkoutsDataSource(RuntimeEnvironment.getApplication()).getWorkoutById(1);
        first.setComplete("YES");
        new WorkoutsDataSource(RuntimeEnvironment.getApplication()).updateWorkoutCompleteness(first);
        MenuActivity menu = openMenu(1);
        ViewPager pager = ((PagerContainer) menu.findViewById(R.id.pager_container)).getViewPager();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, page(pager, "Week 1\nDay 1").findViewById(R.id.img_check).getVisibility());
        assertEquals(View.INVISIBLE, page(pager, "Week 1\nDay 2").findViewById(R.id.img_check).getVisibility());
        assertEquals("30 mins", text(menu, R.id.txt_duration));

        // Two right presses move from item 1 to item 3, whose duration reads 31 mins. Five left
        // presses from item 3 stop at item 0, so the two extra presses change nothing.
        menu.findViewById(R.id.pager_right_button).performClick();
        menu.findViewById(R.id.pager_right_button).performClick();
        waitFor(() -> text(menu, R.id.txt_workout_description).contains("90 seconds of jogging"));
        assertEquals(3, pager.getCurrentItem());
        assertEquals("31 mins", text(menu, R.id.txt_duration));
        for (int i = 0; i < 5; i++) {
            menu.findViewById(R.id.pager_left_button).performClick();
        }
        waitFor(() -> text(menu, R.id.txt_workout_description).contains("60 seconds of jogging"));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void durationShowsSecondsOfAPartMinute() throws Exception {
        // A routine time of 90 seconds leaves a part minute, so the duration keeps the seconds (30
        // mins 30 sec) instead of showing whole minutes.
        RoutineDataSource routines = new RoutineDataSource(RuntimeEnvironment.getApplication());
        Routine routine = routines.getRoutineByObjectId("routine001");
        routine.setTrainingTime("90");
        routines.updateRoutine(routine);
        MenuActivity menu = openMenu(1);
        assertEquals("30 mins 30 sec", text(menu, R.id.txt_duration));
    }

    @Test
    public void startWarnsOnceChecksGpsAndOpensTheTraining() throws Exception {
        MenuActivity menu = openMenu(1);
        LocationManager locationManager = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
        // GPS starts disabled. The first press shows the warning dialog, and checking
        // show_again_checkbox stores needShowWarning as false. The GPS alert that follows is
        // cancelled.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        menu.findViewById(R.id.start_workout_button).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        ((CheckBox) warning.findViewById(R.id.show_again_checkbox)).setChecked(true);
        warning.findViewById(R.id.warning_agree).performClick();
        assertEquals(false, settings().getBoolean("needShowWarning", true));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The second press goes straight to the GPS alert, whose positive button opens the
        // location source settings.
        menu.findViewById(R.id.start_workout_button).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());

        // With GPS on, the press starts the training intent with workout 1 and 1800000 ms, which
        // is 30 minutes. A non-null resolveActivity shows that some activity answers the TRAINING
        // action.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        menu.findViewById(R.id.start_workout_button).performClick();
        Intent training = shadowOf(menu).getNextStartedActivity();
        assertEquals("com.lansarex.free.activity.action.TRAINING", training.getAction());
        assertEquals(1, training.getIntExtra("id", 0));
        assertEquals(1800000L, training.getLongExtra("time", 0));
        assertNotNull(menu.getPackageManager().resolveActivity(training, 0));
    }

    @Test
    public void ratePopupShowsOnOpensZeroAndFourUntilRated() throws Exception {
        // The number passed to openMenu decides the popup. It shows for 4 and 0 while rate_popup
        // is true, not for 5, and not for 8 once rate_popup is false. Pressing btn_ok opens the
        // store page and clears rate_popup.
        MenuActivity menu = openMenu(4);
        assertNotNull(menu.getFragmentManager().findFragmentByTag("RateDialog"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("market://details?id=com.lansarex.free", shadowOf(menu).getNextStartedActivity().getData().toString());
        assertEquals(false, settings().getBoolean("rate_popup", true));
        settings().putBoolean("rate_popup", true);
        assertEquals(null, openMenu(5).getFragmentManager().findFragmentByTag("RateDialog"));
        assertNotNull(openMenu(0).getFragmentManager().findFragmentByTag("RateDialog"));
        settings().putBoolean("rate_popup", false);
        assertEquals(null, openMenu(8).getFragmentManager().findFragmentByTag("RateDialog"));
    }

    @Test
    public void syncRewritesWorkoutsAndRoutinesWhenTheRemoteDateChanges() throws Exception {
        // The remote date 01/06/2014 triggers the sync when the menu opens, and the test waits for
        // last_update to take that value.
        server.load("LastUpdateDate", "[{\"objectId\":\"d1\",\"LastUpdate\":\"01/06/2014\"}]");
        // Every remote row has the Description remote and the routine has the ExerciseType run.
        // Yet the assertions expect the app's own English texts and walk, while TrainingTime 90 is
        // taken over and gives 30 mins 30 sec.
        server.load("Workouts", "[" + workout(1, 1, 1) + "," + workout(7, 3, 1) + "," + workout(10, 4, 1) + ","
                + workout(15, 5, 3) + "," + workout(18, 6, 3) + "," + workout(21, 7, 3) + "," + workout(24, 8, 3) + ","
                + workout(27, 9, 3) + "," + workout(28, 10, 1) + "," + workout(30, 10, 3) + "]");
        server.load("Routines", "[{\"objectId\":\"routine001\",\"updatedAt\":\"2014-06-01T10:00:00.000Z\","
                + "\"ExerciseType\":\"run\",\"TrainingTime\":90,\"WorkoutID\":1}]");
        try {
            final MenuActivity menu = openMenu(1);
            waitFor(() -> "01/06/2014".equals(settings().getString("last_update", null)));
            waitFor(() -> text(menu, R.id.txt_duration).equals("30 mins 30 sec"));
            WorkoutsDataSource workouts = new WorkoutsDataSource(menu);
            waitFor(() -> !workouts.getWorkoutById(30).getUpdatedAt().startsWith("2013"));
            Routine routine = new RoutineDataSource(menu).getRoutineByObjectId("routine001");
            assertEquals("walk", routine.getExerciseType());
            assertEquals("90", routine.getTrainingTime());
            assertEquals("Brisk five-minute warm-up walk. Then alternate 60 seconds of jogging and 90 seconds of "
                    + "walking for a total of 20 minutes.", workouts.getWorkoutById(1).getDescription());
            assertEquals("Brisk five-minute warm-up walk, Then do two repetitions of the following: jog 90 seconds, "
                    + "walk 90 seconds, jog 3 minutes, walk 3 minutes.", workouts.getWorkoutById(7).getDescription());
            assertEquals("Brisk five-minute warm-up walk, Then:jog 3 minutes, walk 90 seconds, jog 5 minutes, walk "
                    + "2-1/2 minutes, jog 3 minutes, walk 90 seconds, jog 5 minutes.", workouts.getWorkoutById(10).getDescription());
            assertTrue(workouts.getWorkoutById(15).getDescription().endsWith("Then:jog 5 minutes, walk 3 minutes, jog 5 minutes, walk 3 minutes, jog 5 minutes."));
            assertTrue(workouts.getWorkoutById(18).getDescription().endsWith("Then:jog 5 minutes, walk 3 minutes, jog 8 minutes, walk 3 minutes, jog 5 minutes."));
            assertTrue(workouts.getWorkoutById(21).getDescription().endsWith("Then jog 30 minutes."));
            assertTrue(workouts.getWorkoutById(24).getDescription().endsWith("Then jog 25 minutes, walk 3 minutes, jog 25 minutes."));
            assertTrue(workouts.getWorkoutById(27).getDescription().endsWith("Then jog 30 minutes, walk 3 minutes, jog 25 minutes."));
            assertTrue(workouts.getWorkoutById(28).getDescription().endsWith("Then jog 30 minutes."));
            // The last workout's text ends with the congratulation string, appended after Then jog
            // 60 minutes.
            assertTrue(workouts.getWorkoutById(30).getDescription().endsWith("Then jog 60 minutes. "
                    + menu.getString(R.string.congratulation_string)));
            // The rewrite leaves completeness alone: workout 1 is still NO.
            assertEquals("NO", workouts.getWorkoutById(1).getComplete());
        } finally {
            server.load("LastUpdateDate", "[]");
            server.load("Workouts", "[]");
            server.load("Routines", "[]");
        }
    }

    @Test
    public void updateWorkoutsInSettingsSyncsWhenTheLanguageChanged() throws Exception {
        MenuActivity menu = openMenu(1);
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        waitFor(() -> menu.findViewById(R.id.list_settings) != null);
        // Remote and stored dates are both 31/08/2013, so the date alone would not call for a
        // sync. With localization stored as de, pressing update_workouts resets it to en and
        // rewrites workout 4 anyway.
        server.load("LastUpdateDate", "[{\"objectId\":\"d1\",\"LastUpdate\":\"31/08/2013\"}]");
        server.load("Workouts", "[" + workout(4, 2, 1) + "]");
        settings().putString("last_update", "31/08/2013");
        settings().putString("localization", "de");
        try {
            StartTest.clickSetting(menu, R.string.update_workouts);
            waitFor(() -> "en".equals(settings().getString("localization", null)));
            WorkoutsDataSource workouts = new WorkoutsDataSource(menu);
            waitFor(() -> !workouts.getWorkoutById(4).getUpdatedAt().startsWith("2013"));
            assertEquals("Brisk five-minute warm-up walk. Then alternate 90 seconds of jogging and two minutes of "
                    + "walking for a total of 20 minutes.", workouts.getWorkoutById(4).getDescription());
        } finally {
            server.load("LastUpdateDate", "[]");
            server.load("Workouts", "[]");
        }
    }

    /**
     * Builds one remote workout row with objectId workout followed by the id, an updatedAt in 2014
     * that the waits look for, and the Description remote.
     */
    private static String workout(int id, int week, int day) {
        return "{\"objectId\":\"workout" + id + "\",\"updatedAt\":\"2014-06-01T10:00:00.000Z\",\"Id\":" + id
                + ",\"Week\":" + week + ",\"Day\":" + day + ",\"Description\":\"remote\"}";
    }

    /**
     * Searches only the pager's child views, the pages it has created, for the presenter text:
     * Week, a line break, then Day. A missing page fails the test with an AssertionError.
     */
    private static View page(ViewPager pager, String presenter) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (presenter.equals(((TextView) page.findViewById(R.id.txt_presenter)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no page " + presenter);
    }

    /**
     * Shared with TrainingTest. The view with the given id must be a TextView, or the cast fails.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Saves results directly through HistoryDataSource, opens the menu, switches to the History tab
 * and checks the rows it shows. It then checks the edit dialog's values and what OK, cancel and
 * the clear button write back to the database, including a clear tapped before the list has loaded
 * and an edit under a decimal-comma locale.
 */
package com.lansarex.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lansarex.free.activity.MenuActivity;
import com.lansarex.free.model.History;
import com.lansarex.free.model.dao.HistoryDataSource;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Locale;

/**
 * The History tab, its edit and its clear.
 */
public class HistoryTest extends AppTest {

    private static ListView openHistory(MenuActivity menu) throws Exception {
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The list view can exist before its adapter is set, so both are waited for.
        waitFor(() -> menu.findViewById(android.R.id.list) != null
                && ((ListView) menu.findViewById(android.R.id.list)).getAdapter() != null);
        return menu.findViewById(android.R.id.list);
    }

    /**
     * A workout's result saved as the training screen saves it.
     */
    private static HistoryDataSource saved(int workoutId, float distance, int time) {
        History history = new History();
        history.setWorkoutId(workoutId);
        history.setDistance(distance);
        history.setTime(time);
        HistoryDataSource histories = new HistoryDataSource(RuntimeEnvironment.getApplication());
        histories.addHistory(history);
        return histories;
    }

    private static String element(View row, int id) {
        // Reads the shared inner value view inside the measurement row with the given id.
        return ((TextView) row.findViewById(id).findViewById(R.id.txt_workout_completed_element)).getText().toString();
    }

    @Test
    public void listsSavedWorkoutsEditsAndClears() throws Exception {
        // Workout 4 is shown as Week 2 Day 1. 5000 m in 1500 s gives 5.00 km, 25:00 mins and 5 /
        // (1500 / 3600) = 12.00 km/h.
        HistoryDataSource histories = saved(4, 5000f, 1500);
        settings().putInt("weight_in_kg", 70);
        // true selects the metric display (km) here, while the test below, which leaves it unset,
        // sees miles.
        settings().putBoolean("measurement_system", true);
        final MenuActivity menu = openMenu(1);
        ListView list = openHistory(menu);
        assertEquals(1, list.getAdapter().getCount());
        final View row = list.getAdapter().getView(0, null, list);
        // The date text is filled after getView returns, so the test waits for it before reading.
        waitFor(() -> ((TextView) row.findViewById(R.id.txt_workout_date)).length() > 0);
        assertEquals("Week 2 Day 1", ((TextView) row.findViewById(R.id.txt_workout_date)).getText().toString());
        assertEquals("5.00 km", element(row, R.id.workout_distance));
        assertEquals("12.00 km/h", element(row, R.id.workout_average_pace));
        assertEquals("25:00 mins", element(row, R.id.workout_time));
        assertEquals("350.0", ((TextView) row.findViewById(R.id.txt_kilocalories_burnt)).getText().toString());

        row.findViewById(R.id.btn_edit_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.measurement_time);
        EditText time = dialog.findViewById(R.id.edit_txt_edit_dialog_value);
        assertEquals("25.00", time.getText().toString());
        // The field showed 1500 s as 25.00 minutes. Typing 5.30 means 5 minutes 30 seconds, stored
        // as 5 × 60 + 30 = 330 s, while the distance is left unchanged.
        time.setText("5.30");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> histories.getHistories().get(0).getTime() == 330);
        assertEquals(5000f, histories.getHistories().get(0).getDistance(), 0.01f);

        // The action bar button clears the history: the adapter empties at once, while the delete
        // reaches the database later, hence the wait.
        menu.getActionBar().getCustomView().findViewById(R.id.actionbar_button).performClick();
        assertEquals(0, list.getAdapter().getCount());
        waitFor(() -> histories.getHistories().isEmpty());
    }

    @Test
    public void cancelledEditChangesNothingAndAnotherEditCanOpen() throws Exception {
        // 1609.344 m is one mile, shown as 1.00 miles because no measurement setting is stored.
        HistoryDataSource histories = saved(1, 1609.344f, 600);
        MenuActivity menu = openMenu(1);
        ListView list = openHistory(menu);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1.00 miles", element(row, R.id.workout_distance));
        row.findViewById(R.id.btn_edit_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling first checks that the edit dialog can open again from the same row and still
        // shows the stored value.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row.findViewById(R.id.btn_edit_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText distance = ShadowDialog.getLatestDialog().findViewById(R.id.measurement_distance)
                .findViewById(R.id.edit_txt_edit_dialog_value);
        assertEquals("1.00", distance.getText().toString());
        // Entering 2 miles saves 2 × 1609.344 = 3218.688 m, within 0.1 of the value waited for;
        // the time stays 600 s.
        distance.setText("2");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> Math.abs(histories.getHistories().get(0).getDistance() - 3218.69f) < 0.1f);
        assertEquals(600, histories.getHistories().get(0).getTime());
    }

    @Test
    public void clearTappedWhileTheListLoadsEmptiesItToo() throws Exception {
        HistoryDataSource histories = saved(4, 5000f, 1500);
        MenuActivity menu = openMenu(1);
        // Holding background tasks in a paused executor lets the clear tap land while the list's
        // load is still pending. runAll then finishes that load, which must not bring the deleted
        // row back.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        menu.getActionBar().getCustomView().findViewById(R.id.actionbar_button).performClick();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) menu.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals(0, histories.getHistories().size());
    }

    @Test
    public void okWithTheShownValuesInACommaLocaleKeepsThem() throws Exception {
        HistoryDataSource histories = saved(1, 1609.344f, 330);
        Locale locale = Locale.getDefault();
        // Under GERMANY the dialog formats 330 s as 5,30. Pressing OK unchanged must parse that
        // back to the same 330 s and 1609.344 m.
        Locale.setDefault(Locale.GERMANY);
        try {
            ListView list = openHistory(openMenu(1));
            list.getAdapter().getView(0, null, list).findViewById(R.id.btn_edit_history).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("5,30", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.measurement_time)
                    .findViewById(R.id.edit_txt_edit_dialog_value)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(330, histories.getHistories().get(0).getTime());
            assertEquals(1609.344f, histories.getHistories().get(0).getDistance(), 0.01f);
        } finally {
            // Restores the default locale so later tests format with it.
            Locale.setDefault(locale);
        }
    }
}

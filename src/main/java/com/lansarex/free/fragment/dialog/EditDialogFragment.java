/*
 * Lets the user correct the distance and time of one History record passed in through the fragment
 * arguments. onCreate reads the unit setting and the record. onViewCreated fills two text fields
 * with the distance in the chosen unit and the time as minutes.seconds. On OK the fields are
 * parsed back into meters and whole seconds, written into the same History object and saved by a
 * background AsyncTask. The target fragment is told RESULT_OK right after the task starts, so the
 * save may still be running when it reacts.
 */
package com.lansarex.free.fragment.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansarex.free.R;
import com.lansarex.free.model.History;
import com.lansarex.free.model.dao.HistoryDataSource;
import com.lansarex.free.util.TrainerSettings;
import com.lansarex.free.util.UnitConverter;

public class EditDialogFragment extends BaseDialogFragment implements BaseDialogFragment.OnButtonsClickListener {

    private History mHistory;
    private EditText mEditDistance;
    private EditText mEditTime;
    /**
     * Read once in onCreate. The displayed distance and its conversion back to meters both use
     * this flag, so the two directions always agree.
     */
    boolean isMetric;
    /**
     * The record travels as a Parcelable under "history", which is the key onCreate reads, so it
     * is still there when the fragment is recreated.
     */
    public static EditDialogFragment newInstance(History history) {
        EditDialogFragment fragment = new EditDialogFragment();
        Bundle args = new Bundle(1);
        args.putParcelable("history", history);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMetric = new TrainerSettings(getActivity()).getBoolean("measurement_system", false);
        mHistory = getArguments().getParcelable("history");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditDistance = getTextFields(view, R.id.measurement_distance, R.string.workout_distance_string,
                UnitConverter.getUnitOfLength(getActivity(),isMetric), UnitConverter.getDistance(mHistory.getDistance(),isMetric));
        mEditTime = getTextFields(view, R.id.measurement_time,R.string.workout_time_string,
                getString(R.string.mins_string), getTime());
    }

    /**
     * Builds the minutes.seconds value the time field shows and convertMinutesToSeconds parses
     * back. A minutes part of 5 and a seconds part of 30 give 5 + 30 / 100.0 = 5.30.
     */
    private double getTime() {
        int time = mHistory.getTime();
        return UnitConverter.getTimeInMinutes(time) + (UnitConverter.getTimeInSeconds(time) / 100.0);
    }

    /**
     * Each field is a sub-layout with the same inner ids, so the lookups are scoped to the layout
     * found by layoutId. The label reads as the measurement name followed by the unit in brackets.
     * Both values, including the time, go through the same distance_format string.
     */
    private EditText getTextFields(View view, int layoutId, int measurementId, String unit, double value) {
        final RelativeLayout layout = (RelativeLayout) view.findViewById(layoutId);
        ((TextView) layout.findViewById(R.id.txt_edit_dialog_measurement)).setText(applyFormat(measurementId, unit));
        final EditText editValue = (EditText) layout.findViewById(R.id.edit_txt_edit_dialog_value);
        editValue.setText(String.format(getString(R.string.distance_format), value));
        return editValue;
    }

    private String applyFormat(int measure, String unit) {
        return String.format("%s (%s)", getString(measure), unit);
    }

    @Override
    public void onButtonOkClick() {
        // This is the same object as mHistory, not a copy, so the dialog's own record changes as
        // well.
        History history = mHistory;
        int timeInSec = convertMinutesToSeconds();
        float distance = convertToMeters();
        history.setDistance(distance);
        history.setTime(timeInSec);
        // The task's context comes from the hosting activity, while the target fragment is
        // notified on the main thread without waiting for the write.
        new HistoryUpdateTask(getActivity()).execute(history);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);

    }

    private static float getValue(EditText editText) {
        Editable editedValue = editText.getText();
        // An empty field counts as 0. A decimal comma, as the fields show it in such locales, reads
        // as a point. Text that is not a number makes Float.parseFloat throw NumberFormatException.
        return !TextUtils.isEmpty(editedValue)? Float.parseFloat(String.valueOf(editedValue).replace(',', '.')) : 0;
    }
    
    /**
     * The parsed value is in the unit being shown, and UnitConverter turns it into meters using
     * the same isMetric flag.
     */
    private float convertToMeters(){
        float value = getValue(mEditDistance);
        return (float) UnitConverter.getDistanceInMeters(value, isMetric);
    }
    
    // the field holds minutes.seconds, e.g. 5.30 is 5 min 30 s
    private int convertMinutesToSeconds() {
        float value = getValue(mEditTime);
        // The cast applies to value before the multiplication. For 2.5: 2 * 60 = 120, and (int)
        // 250 % 100 = 50, which gives 170 seconds. The fractional digits are added as seconds as
        // they stand, so 2.75 gives 120 + 75 = 195.
        return (int) value *60 + (int) (value*100)%100;
    }

    /**
     * The data source is built on the calling thread from the context passed in. doInBackground
     * stores only the first History it receives.
     */
    class HistoryUpdateTask extends AsyncTask<History, Void, Void> {

        private final HistoryDataSource historyDataSource;

        HistoryUpdateTask(Context context) {
            historyDataSource = new HistoryDataSource(context);
        }

        @Override
        protected Void doInBackground(History... params) {
            historyDataSource.updateHistory(params[0]);
            return null;
        }

    }

}

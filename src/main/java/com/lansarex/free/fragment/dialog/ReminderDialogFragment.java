/*
 * Edits the daily reminder, which has a time picker and two switches for "active" and "repeat".
 * Each switch writes its setting as soon as it is toggled, whether or not OK is pressed. The time
 * is saved only on OK, which then calls TrainerUtils.setAlarm and reports RESULT_OK to the target
 * fragment.
 */
package com.lansarex.free.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TimePicker;

import com.lansarex.free.R;
import com.lansarex.free.util.TrainerSettings;
import com.lansarex.free.util.TrainerUtils;

public class ReminderDialogFragment extends BaseDialogFragment implements BaseDialogFragment.OnButtonsClickListener,
        CompoundButton.OnCheckedChangeListener  {

    /**
     * The ids are kept in constants so they can serve as case labels in onCheckedChanged.
     */
    private static final int REMINDER_ACTIVE = R.id.switch_reminder_active;
    private static final int REMINDER_REPEAT = R.id.switch_reminder_repeat;
    private TimePicker mPicker;
    private Switch mActive;
    private Switch mRepeat;
    private TrainerSettings mSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reminder_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mPicker = (TimePicker) view.findViewById(R.id.picker_reminder);
        this.mActive = (Switch) view.findViewById(REMINDER_ACTIVE);
        // The listeners are attached before setCheckedState. Restoring the stored states through
        // setChecked can therefore fire onCheckedChanged, which writes the same values back.
        mActive.setOnCheckedChangeListener(this);
        mRepeat = (Switch) view.findViewById(REMINDER_REPEAT);
        mRepeat.setOnCheckedChangeListener(this);
        // onCheckedChanged writes through mSettings, so it has to exist before setCheckedState
        // triggers the first setChecked.
        mSettings = new TrainerSettings(getActivity());
        setCheckedState();
    }

    private void setCheckedState() {
        this.mActive.setChecked(mSettings.getBoolean("reminder_is_active", false));
        this.mRepeat.setChecked(mSettings.getBoolean("reminder_is_repeat", false));
    }

    @Override
    public void onButtonOkClick() {
        int hour = mPicker.getCurrentHour();
        int minute = mPicker.getCurrentMinute();
        // Hour and minute are stored before setAlarm is called, so the alarm is set after the new
        // time is in the settings.
        mSettings.putInt("reminder_hour", hour);
        mSettings.putInt("reminder_minute", minute);
        TrainerUtils.setAlarm(getActivity());
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case REMINDER_ACTIVE:
            mSettings.putBoolean("reminder_is_active", isChecked);
            break;
        case REMINDER_REPEAT:
            mSettings.putBoolean("reminder_is_repeat", isChecked);
            break;
        // Any other view id is ignored, because only these two switches register this listener.
        default:
            break;
        }
    }
}

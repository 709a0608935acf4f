/*
 * Shows a number picker for one profile value. The dialog title chooses both the value range and
 * the settings key. The stored value is loaded as the initial position. OK does not save anything
 * itself; it returns the picked number in an Intent extra named after the settings key to the
 * target fragment.
 */
package com.lansarex.free.fragment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lansarex.free.R;
import com.lansarex.free.util.TrainerSettings;

public class SelectDialogFragment extends BaseDialogFragment implements BaseDialogFragment.OnButtonsClickListener {

    private NumberPicker mPicker;
    private String mProfileSettingName;

    /**
     * The title is shown to the user and also compared with resource strings to decide what is
     * being edited.
     */
    public static SelectDialogFragment newInstance(String title) {
        SelectDialogFragment fragment = new SelectDialogFragment();
        Bundle args = new Bundle(1);
        args.putString("selectDialogTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String dialogTitle = getArguments().getString("selectDialogTitle");
        ((TextView) view.findViewById(R.id.txt_select_title)).setText(dialogTitle);
        mPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        // A title that matches none of the three strings leaves the picker at its default range
        // and mProfileSettingName null, so OK puts the extra under a null name.
        if(dialogTitle.equals(getString(R.string.settings_profile_age_popup_title))) {
            setPickerValues(5, 100, "age_in_years");
        } else if(dialogTitle.equals(getString(R.string.settings_profile_weight_popup_title2))) {
            // Metric weight uses 10–250 kg and imperial weight uses 10–500 lbs, and each is stored
            // under its own key.
            setPickerValues(10, 250, "weight_in_kg");
        } else if(dialogTitle.equals(getString(R.string.settings_profile_weight_popup_title1))) {
            setPickerValues(10, 500, "weight_in_lbs");
        }
    }

    private void setPickerValues(int minValue, int maxValue, String profileSettingName) {
        mPicker.setMinValue(minValue);
        mPicker.setMaxValue(maxValue);
        setCurrentValue(minValue, maxValue, profileSettingName);

    }

    private void setCurrentValue(int minValue, int maxValue, String profileSettingName) {
        this.mProfileSettingName = profileSettingName;
        final int currentValue = new TrainerSettings(getActivity()).getInt(profileSettingName, 0);
        // A stored 0 (unset) or any value outside the range falls back to the minimum. For age, 0
        // or 120 shows 5, and 30 shows 30.
        int value = currentValue > maxValue || currentValue == 0 || currentValue < minValue ? minValue : currentValue;
        mPicker.setValue(value);
    }

    @Override
    public void onButtonOkClick() {
        // Clearing focus makes the picker commit a number typed into its text field, so getValue
        // returns it rather than the previous value.
        mPicker.clearFocus();
        Intent intent = new Intent();
        intent.putExtra(this.mProfileSettingName, mPicker.getValue());
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }

}

/*
 * Shows and edits the user's age and weight. Both setting rows send clicks to this fragment and
 * are labelled, showing the stored value or a prompt when it is 0. A click opens a
 * SelectDialogFragment titled for that row and targeted back here; onActivityResult reads
 * whichever key the result carries, updates the row text and stores the value. Weight is kept in
 * both kilograms and pounds, converted from the unit chosen by the measurement_system setting read
 * in onCreate.
 */
package com.lansarex.free.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansarex.free.R;
import com.lansarex.free.fragment.dialog.BaseDialogFragment;
import com.lansarex.free.fragment.dialog.SelectDialogFragment;
import com.lansarex.free.util.TrainerSettings;
import com.lansarex.free.util.UnitConverter;

/**
 * Display Profile fragment that corresponds to settings option.
 * 
 */
public class ProfileFragment extends BaseMenuFragment implements View.OnClickListener {
	
	private static final int REQUEST_CODE = 0;
	/**
	 * Kilograms per pound, the exact international pound.
	 */
	private static final double POUND_TO_KG = 0.45359237;
	/**
	 * These row IDs also serve as the switch cases in onClick.
	 */
	private static final int AGE = R.id.layout_set_age;
	private static final int WEIGHT = R.id.layout_set_weight;
	
	private TrainerSettings mSettings;
	private BaseDialogFragment mDialogFragment;
	private TextView mAge;
	private TextView mWeight;
	/**
	 * Read once in onCreate, so a change of system shows only when the fragment is created again.
	 */
	private boolean isMetricSystem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initiate trainer Settings preferences.
		mSettings = new TrainerSettings(getActivity());
		// Get measurement system preference.
		isMetricSystem = mSettings.getBoolean("measurement_system", false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.profile_fragment, container, false);
	}

	@Override
	public int getActionBarTitle() {
		return R.string.settings_profile_string;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		RelativeLayout profileSettingLayout;
		
		profileSettingLayout = getProfileSettingLayout(view, AGE);
		mAge = getProfileSettingValueText(profileSettingLayout,
				R.string.settings_profile_age_string, R.string.select_your_age_string,
				mSettings.getInt("age_in_years", 0));
		profileSettingLayout = getProfileSettingLayout(view, WEIGHT);
		mWeight = getProfileSettingValueText(profileSettingLayout,
				R.string.settings_profile_weight_string, R.string.select_your_weight_string,
				getWeightValue());
	}
	
	private RelativeLayout getProfileSettingLayout(View view, int id) {
		RelativeLayout layout = (RelativeLayout) view.findViewById(id);
		layout.setOnClickListener(this);
		return layout;
	}
	
	private TextView getProfileSettingValueText(RelativeLayout layout, int nameResId,
			int selectResId, int value) {
		TextView profileSetting = (TextView) layout
				.findViewById(R.id.txt_set_profile_setting_measurement);
		profileSetting.setText(nameResId);
		TextView valueText = (TextView) layout.findViewById(R.id.txt_set_profile_setting);
		// A stored 0 counts as unset and shows the select prompt instead.
		valueText.setText(value != 0 ? 
				String.valueOf(value) : getString(selectResId));
		return valueText;
	}
	
	private int getWeightValue() {
		// Shows the stored weight in the unit of the current measurement system.
		return mSettings.getInt(isMetricSystem ? "weight_in_kg" : "weight_in_lbs", 0);
	}
	
	/**
	 * Stores both units on each change. For example, in imperial 150 lbs stores round(150 ×
	 * 0.45359237) = 68 kg and 150 lbs; in metric 70 kg stores 70 kg and round(70 / 0.45359237) =
	 * 154 lbs.
	 */
	private void setWeightValue(int weightValue) {
		mSettings.putInt("weight_in_kg", isMetricSystem ? weightValue :
				(int) Math.round(weightValue * POUND_TO_KG));
		mSettings.putInt("weight_in_lbs", isMetricSystem ?
				(int) Math.round(weightValue / POUND_TO_KG) : weightValue);
	}
	
	@Override
	public void onClick(View view) {
		int clickedView = view.getId();
		String title = null;
		switch (clickedView) {
		case AGE:
			title = getString(R.string.settings_profile_age_popup_title);
			break;
		case WEIGHT:
			title = UnitConverter.getUnitOfWeight(getActivity(), isMetricSystem);
			break;
		default:
			break;
		}
		// Only one selection dialog at a time; the guard is released in onActivityResult.
		if (mDialogFragment == null) {
			FragmentManager manager = getActivity().getFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction().addToBackStack(null);
			// Age rows get a fixed popup title, while weight rows get the unit label as the title.
			SelectDialogFragment dialogFragment = SelectDialogFragment.newInstance(title);
			dialogFragment.setTargetFragment(this, REQUEST_CODE);
			dialogFragment.show(transaction, "SelectDialog");
			mDialogFragment = dialogFragment;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();		
				String key = null;
				// Checked in this order, so age wins if a result carries more than one key.
				if (bundle.containsKey("age_in_years")) {
					key = "age_in_years";
				} else if (bundle.containsKey("weight_in_kg")) {
					key = "weight_in_kg";
				} else if (bundle.containsKey("weight_in_lbs")) {
					key = "weight_in_lbs";
				}
				int profileSettingValue = data.getIntExtra(key, 0);
				String value = String.valueOf(profileSettingValue);
				if (key != null) {
					if ("age_in_years".equals(key)) {
						mAge.setText(value);
						mSettings.putInt("age_in_years", profileSettingValue);
					} else {
						mWeight.setText(value);
						setWeightValue(profileSettingValue);
					}
				}
			}
			// Cleared for any result under this code so the next click can open a new dialog.
			mDialogFragment = null;
		}
	}
}

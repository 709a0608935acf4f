/*
 * Abstract base for plain menu fragments: each time its view is created it first builds a custom
 * action bar through ActionBarCreator, with the title taken from the string resource the subclass
 * returns from getActionBarTitle.
 */
package com.lansarex.free.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansarex.free.R;
import com.lansarex.free.view.ActionBarCreator;

/**
 * Base class of menu fragments.
 * 
 *
 */
public abstract class BaseMenuFragment extends Fragment implements BaseMenuBar {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs on every view creation, so the action bar is rebuilt whenever this fragment's view
		// is made again.
		setupActionBar();
        return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Initiate custom action bar.
	 */
	@Override
	public void setupActionBar() {
		ActionBarCreator actionBarCreator = new ActionBarCreator(getActivity());
		View view = actionBarCreator.getCustomActionBar();
		TextView actionBarTitle = (TextView) view.findViewById(R.id.txt_ab_title);
		actionBarTitle.setText(getActionBarTitle());
		actionBarCreator.create(view);
	}
	
	@Override
	public String toString() {
		// Reports only the concrete subclass's simple name instead of the default class name with
		// hash.
		return getClass().getSimpleName();
	}
}

/*
 * List-fragment counterpart of the plain menu fragment base: on view creation it builds the custom
 * action bar titled by getActionBarTitle, and also shows the bar's button and keeps a reference to
 * it. Subclasses reach that button through getActionBarButton to set its text and click handling.
 */
package com.lansarex.free.fragment;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lansarex.free.R;
import com.lansarex.free.view.ActionBarCreator;

public abstract class BaseMenuListFragment extends ListFragment implements BaseMenuBar {
	
	/**
	 * Null until setupActionBar runs from onCreateView, so subclasses should read it only after
	 * that, for example in onViewCreated.
	 */
	private Button mButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        
		// If fragment contains an action bar, we initiate it for fragment.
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
		mButton = (Button) view.findViewById(R.id.actionbar_button);
		// Made visible here, while the plain menu fragment base leaves this button untouched.
		mButton.setVisibility(View.VISIBLE);
		actionBarCreator.create(view);
	}
	
	protected Button getActionBarButton() {
		return mButton;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}

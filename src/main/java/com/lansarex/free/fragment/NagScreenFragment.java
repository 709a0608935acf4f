/*
 * Inflates the nag screen layout and loads its web view from the services base string joined with
 * the promotion path, the same scheme the More tab uses with its banner path; the action bar keeps
 * the app name as its title.
 */
package com.lansarex.free.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lansarex.free.R;

/**
 * The promotion page, shown over the training screen when online; its close button calls
 * TrainingActivity.onCloseNagScreenClick.
 */
public class NagScreenFragment extends BaseMenuFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.nag_screen, container, false);
        ((WebView) view.findViewById(R.id.nagView))
                .loadUrl(getString(R.string.fitkit_services) + getString(R.string.fitkit_promotion));
        return view;
    }

    @Override
    public int getActionBarTitle() {
        return R.string.app_name;
    }
}

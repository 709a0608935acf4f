package com.lansarex.free.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansarex.free.R;

/**
 * Shown over the training screen when online; its close button calls
 * TrainingActivity.onCloseNagScreenClick.
 */
public class NagScreenFragment extends BaseMenuFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.nag_screen, container, false);
    }

    @Override
    public int getActionBarTitle() {
        return R.string.app_name;
    }
}

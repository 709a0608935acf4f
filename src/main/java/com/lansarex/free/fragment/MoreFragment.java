package com.lansarex.free.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansarex.free.R;

/**
 * The More tab.
 */
public class MoreFragment extends BaseMenuFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.more_fragment, container, false);
    }

    @Override
    public int getActionBarTitle() {
        return R.string.more_header_title;
    }
}

/*
 * Inflates the More layout and points its web view at an address made by joining two string
 * resources, the services base and the banner path, while the action bar shows the More header
 * title.
 */
package com.lansarex.free.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lansarex.free.R;

/**
 * The More tab: the banner page of the app's services.
 */
public class MoreFragment extends BaseMenuFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.more_fragment, container, false);
        ((WebView) view.findViewById(R.id.web_more))
                .loadUrl(getString(R.string.fitkit_services) + getString(R.string.fitkit_banner));
        return view;
    }

    @Override
    public int getActionBarTitle() {
        return R.string.more_header_title;
    }
}

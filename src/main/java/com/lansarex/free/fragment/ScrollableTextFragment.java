/*
 * Instances come from newInstance, which stores a title and a text resource id in the arguments;
 * onCreateView renders the text string as HTML in a scrolling view, and getActionBarTitle hands
 * back the title id.
 */
package com.lansarex.free.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansarex.free.R;

/**
 * A long text under its title, such as Terms and About.
 */
public class ScrollableTextFragment extends BaseMenuFragment {

    private static final String TITLE = "title";
    private static final String TEXT = "text";

    /**
     * Fragments must come from this factory, because onCreateView and getActionBarTitle both read
     * their ids from the arguments set here, and arguments are kept when the platform recreates
     * the fragment.
     */
    public static ScrollableTextFragment newInstance(int titleResId, int textResId) {
        ScrollableTextFragment fragment = new ScrollableTextFragment();
        Bundle args = new Bundle(2);
        args.putInt(TITLE, titleResId);
        args.putInt(TEXT, textResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.scrollable_text_fragment, container, false);
        ((TextView) view.findViewById(R.id.txt_scrollable))
                .setText(Html.fromHtml(getString(getArguments().getInt(TEXT))));
        return view;
    }

    @Override
    public int getActionBarTitle() {
        return getArguments().getInt(TITLE);
    }
}

/*
 * Once inflated, takes its first child as the ViewPager and registers itself as that pager's page
 * change listener. It forwards only page selections to the listener set here and ignores scroll
 * events; with no listener set, selections are dropped.
 */
package com.lansarex.free.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the workouts pager, its first child, and tells its listener which page is selected.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    public interface PagerContainerListener {
        void onPageSelected(int position);
    }

    private ViewPager mPager;
    private PagerContainerListener mListener;

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must put a ViewPager first inside this container, or this cast fails.
        mPager = (ViewPager) getChildAt(0);
        // This single-listener setter replaces any listener set on the pager earlier.
        mPager.setOnPageChangeListener(this);
    }

    public ViewPager getViewPager() {
        return mPager;
    }

    public void setPageContainerListener(PagerContainerListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

/*
 * Keeps one TabInfo per tab. When the selection changes, it detaches the previous tab's fragment
 * and attaches the new one, creating it on first selection from its class name and arguments. The
 * host registers itself as the platform listener in setup, keeps any caller's listener aside and
 * calls that listener after each swap. setup must run before addTab, since both the content
 * factory and onTabChanged use the context, manager and container it stores.
 */
package com.lansarex.free.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab host for the platform's fragments: each tab shows its own fragment, created once, in the
 * container given to setup, under the tab's tag. The listener set on it is still called on each
 * tab change.
 */
public class TrainerFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    private final List<TabInfo> mTabs = new ArrayList<TabInfo>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private OnTabChangeListener mOnTabChangeListener;
    private TabInfo mLastTab;

    static final class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;
        private Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    public TrainerFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        // Goes through super because this class overrides setOnTabChangedListener to store the
        // caller's listener instead; without this call no fragment swap would ever happen.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        mOnTabChangeListener = listener;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // The tab's own content is an empty view; the fragment shows in the container instead.
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View view = new View(mContext);
                view.setMinimumWidth(0);
                view.setMinimumHeight(0);
                return view;
            }
        });
        mTabs.add(new TabInfo(tabSpec.getTag(), clss, args));
        addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        TabInfo newTab = null;
        // The loop has no break, so if two tabs share a tag, the one added last wins.
        for (TabInfo tab : mTabs) {
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        // Reselecting the attached tab, or an unknown tag, skips the transaction but still reaches
        // the caller's listener below.
        if (newTab != null && mLastTab != newTab) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            if (mLastTab != null && mLastTab.fragment != null) {
                transaction.detach(mLastTab.fragment);
            }
            if (newTab.fragment == null) {
                // Added under the tab's tag. Later selections only reattach it, which rebuilds its
                // view from the state the manager kept while it was detached.
                newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
                transaction.add(mContainerId, newTab.fragment, newTab.tag);
            } else {
                transaction.attach(newTab.fragment);
            }
            // commit schedules the transaction on the main thread rather than running it here, so
            // the new fragment's view does not exist yet when this method returns.
            transaction.commit();
            mLastTab = newTab;
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }
}

/*
 * Runs the app's main screen: four tabs (workouts, history, settings, more), each a fragment in
 * one container. onCreate builds the tabs, passes itself to CheckMailChimp as the sign-up dialog
 * callback and checks Google Play services. Back presses and tab switches pop the fragment back
 * stack. removeSettingFragment also drops a settings detail pane and lets the current tab rebuild
 * its action bar.
 */
package com.lansarex.free.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lansarex.free.R;
import com.lansarex.free.fragment.BaseMenuBar;
import com.lansarex.free.fragment.HistoryFragment;
import com.lansarex.free.fragment.MoreFragment;
import com.lansarex.free.fragment.WorkoutsFragment;
import com.lansarex.free.fragment.dialog.SignForUpdatesDialogFragment;
import com.lansarex.free.fragment.settings.SettingsFragment;
import com.lansarex.free.util.CheckMailChimp;
import com.lansarex.free.util.FlurryAnalyticsEvents;
import com.lansarex.free.util.PBLog;
import com.lansarex.free.util.TrainerFragmentTabHost;
import com.lansarex.free.util.TrainerUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class MenuActivity extends BaseActivity implements CheckMailChimp.ShowMailChimpDialog, TabHost.OnTabChangeListener {

    /**
     * These are the tab tags; removeSettingFragment reads the current one back to find that tab's
     * fragment.
     */
    public static final String WORKOUTS_ID = "workouts";
    public static final String HISTORY_ID = "history";
    public static final String SETTINGS_ID = "settings";
    public static final String MORE_ID = "more";

    private TrainerFragmentTabHost mTabHost;
    /**
     * True only between onResume and onPause, so showSignUpDialog never shows a dialog fragment
     * while the activity is paused or stopped.
     */
    private boolean isAlive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_tab_host);

        TrainerFragmentTabHost tabHost = (TrainerFragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getFragmentManager(), R.id.realtabcontent);
        tabHost.setOnTabChangedListener(this);
        
        createTabsView(tabHost);

        mTabHost = tabHost;

        CheckMailChimp.checkMailChimpEnabled(this);
        
        checkGooglePlayServicesAvailability();
    }

    private void createTabsView(TrainerFragmentTabHost tabHost) {
        View tab = createTabView(R.string.workouts_tab_title, R.drawable.workout_icon_selector);
        // The order of these calls is the display order; each fragment is created without
        // arguments.
        tabHost.addTab(tabHost.newTabSpec(WORKOUTS_ID).setIndicator(tab), WorkoutsFragment.class, null);
        tab = createTabView(R.string.history_tab_title, R.drawable.history_icon_selector);
        tabHost.addTab(tabHost.newTabSpec(HISTORY_ID).setIndicator(tab), HistoryFragment.class, null);
        tab = createTabView(R.string.settings_tab_title, R.drawable.settings_icon_selector);
        tabHost.addTab(tabHost.newTabSpec(SETTINGS_ID).setIndicator(tab), SettingsFragment.class, null);
        tab = createTabView(R.string.more_tab_title, R.drawable.more_icon_selector);
        tabHost.addTab(tabHost.newTabSpec(MORE_ID).setIndicator(tab), MoreFragment.class, null);
    }

    private View createTabView(int title, int drawable) {
        View tab = View.inflate(this, R.layout.tab, null);
        ((TextView) tab.findViewById(R.id.tab_text)).setText(title);
        ((ImageView) tab.findViewById(R.id.tab_icon)).setImageResource(drawable);
        return tab;
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack the default behavior finishes the activity; otherwise one entry
        // is popped and any settings detail fragment is removed too.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
            removeSettingFragment();
        }
    }

    public void removeSettingFragment() {
        // If nothing sits in setting_container this does nothing; otherwise the pane is removed,
        // and the current tab's fragment, which must be a BaseMenuBar, rebuilds its action bar.
        Fragment settingFragment = getFragmentManager().findFragmentById(R.id.setting_container);
        if (settingFragment != null) {
            PBLog.d("Back pressed on " + settingFragment);

            getFragmentManager().beginTransaction().remove(settingFragment).commit();

            String tag = mTabHost.getCurrentTabTag();
            ((BaseMenuBar) getFragmentManager().findFragmentByTag(tag)).setupActionBar();
        }
    }

    private void checkGooglePlayServicesAvailability() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode == ConnectionResult.SUCCESS) {
            PBLog.d("Google Play services is available");
        } else {
            // getErrorDialog may return null; then no dialog is shown and onCreate simply carries
            // on.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);
            if (dialog != null) {
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                errorFragment.setDialog(dialog);
                // Back and outside taps cannot dismiss it.
                errorFragment.setCancelable(false);
                errorFragment.show(getFragmentManager(), "ErrorDialog");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAlive = true;
    }

    @Override
    protected void onPause() {
        isAlive = false;
        super.onPause();
    }

    @Override
    public void showSignUpDialog() {
        if (isAlive) {
            SignForUpdatesDialogFragment fragment = new SignForUpdatesDialogFragment();
            fragment.show(getFragmentManager(), "SignForUpdates");
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // Pops one entry at once, so a screen pushed on the previous tab is gone first; the event
        // name is the constant, a space and the tab id, e.g. ending in " history".
        getFragmentManager().popBackStackImmediate();
        TrainerUtils.trackEvents(FlurryAnalyticsEvents.TAB_BAR_BUTTON_CLICKED + " " + tabId);
    }

    public static class ErrorDialogFragment extends DialogFragment {

        /**
         * This stays null until setDialog is called, so setDialog must run before show.
         */
        private Dialog mDialog = null;

        public void setDialog(Dialog dialog) {
            this.mDialog = dialog;
        }

        /**
         * Recreated by the system, the fragment holds no dialog and shows none; MenuActivity's
         * onCreate shows a new one.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setShowsDialog(mDialog != null);
            return mDialog;
        }
    }

}

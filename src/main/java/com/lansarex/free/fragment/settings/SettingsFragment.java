/*
 * Builds the main settings screen: onViewCreated fills the inherited item list with two headed
 * groups read from resource arrays, wraps it in a PBListAdapter, binds it to the list view, then
 * may drop the sign-up row. Each Setting row forwards its clicks back to this fragment, and
 * onClick matches the clicked row's label text against string resources to pick an action: open a
 * sub-screen in the setting container, show a dialog, start a workout sync, rate the app or
 * compose a support email. The reminder dialog is held in mReminderDialog and reports back through
 * onActivityResult with REQUEST_CODE, which refreshes the rows and lets the dialog open again.
 */
package com.lansarex.free.fragment.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lansarex.free.R;
import com.lansarex.free.fragment.ProfileFragment;
import com.lansarex.free.fragment.ScrollableTextFragment;
import com.lansarex.free.fragment.SocialAccountsFragment;
import com.lansarex.free.fragment.dialog.ReminderDialogFragment;
import com.lansarex.free.fragment.dialog.SignForUpdatesDialogFragment;
import com.lansarex.free.model.Setting;
import com.lansarex.free.util.FlurryAnalyticsEvents;
import com.lansarex.free.util.PBLog;
import com.lansarex.free.util.ParseSync;
import com.lansarex.free.util.TrainerUtils;
import com.lansarex.free.view.list_view_with_headers.PBListAdapter;

/**
 * User preferences.
 *
 * @see android.app.Fragment
 */
public class SettingsFragment extends BaseSettingsFragment {

    /**
     * Settings list adapter.
     */
    private PBListAdapter mAdapter;

    /**
     * Reminder dialog.
     */
    private ReminderDialogFragment mReminderDialog;

    /**
     * Mail for support.
     */
    public static final String SUPPORT_MAIL = "support@trainer-app.example";

    /**
     * Support mail topic.
     */
    public static final String SUPPORT_SUBJECT = "10k Trainer Free (Android) - Comments and Suggestions";

    /**
     * Code for reminder date dialog.
     */
    private static final int REQUEST_CODE = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before setAdapter, because mAdapter is only created inside setSettingsItems;
        // the base class clears the accumulated items in onDestroyView, so a recreated view does
        // not get duplicate rows.
        setSettingsItems();

        ((ListView) view.findViewById(R.id.list_settings)).setAdapter(mAdapter);

        // Runs after the adapter is attached and removes rows through the adapter itself, so the
        // list view sees the change.
        prepareMailChimp(mAdapter);
    }

    /**
     * Set settings items to list.
     */
    private void setSettingsItems() {
        setSettingsHeader(R.string.settings_app_settings_string);
        setSettingsList(R.array.app_settings_icons, R.array.app_settings_labels);

        setSettingsHeader(R.string.settings_support_string);
        setSettingsList(R.array.support_icons, R.array.support_labels);

        // Created after both groups are added, so the display order is header, app settings rows,
        // header, support rows.
        mAdapter = new PBListAdapter(getActivity(), getSettingsItems());
    }

    /**
     * Removes the MailChimp sign-up item when it is not needed.
     *
     * @param adapter Settings list adapter
     */
    private void prepareMailChimp(PBListAdapter adapter) {
        // Rows are removed only when needMailChimpButton reports false, and a row is matched by
        // its label text equalling the sign_updates string.
        if (!TrainerUtils.needMailChimpButton(getActivity())) {
            // The count is read on each pass, as a removal shortens the list.
            for (int i = 0; i < adapter.getCount(); i++) {
                // Skips items that are not Setting instances before the cast and the label
                // comparison.
                if (adapter.getItem(i) instanceof Setting) {
                    if (((Setting) adapter.getItem(i)).getLabel().equals(
                            getString(R.string.sign_updates))) {
                        adapter.remove(adapter.getItem(i));
                    }
                }
            }
        }
    }

    @Override
    public int getActionBarTitle() {
        return R.string.settings_header_title;
    }

    @Override
    public void onClick(View v) {
        // Reads the txt_setting_label text inside the clicked row, so each label in the resource
        // arrays must equal one of the strings below exactly; a label matching none of them does
        // nothing.
        String itemTitle = getLabel(v);
        // Stays null for branches that act directly (dialogs, rating, email, sync), so only
        // screen-opening branches reach the transaction below.
        Fragment settingItemFragment = null;

        if (itemTitle.equals(getString(R.string.settings_profile_string))) {

            settingItemFragment = new ProfileFragment();

        } else if (itemTitle.equals(getString(R.string.settings_social_accounts_string))) {
            settingItemFragment = new SocialAccountsFragment();

        } else if (itemTitle.equals(getString(R.string.settings_sound_settings_string))) {
            settingItemFragment = new SoundSettingsFragment();

        } else if (itemTitle.equals(getString(R.string.settings_reminder_string))) {
            showReminder();

        } else if (itemTitle.equals(getString(R.string.settings_rate_this_app_string))) {
            TrainerUtils.rateThisApp(getActivity());

        } else if (itemTitle.equals(getString(R.string.settings_terms_and_conditions_string))) {
            // The analytics event is sent before the text screen is built; the About and Contact
            // branches follow the same pattern.
            TrainerUtils.trackEvents(FlurryAnalyticsEvents.TERMS_AND_CONDITIONS_CLICKED);

            settingItemFragment = ScrollableTextFragment.newInstance(
                    R.string.settings_terms_and_conditions_string,
                    R.string.terms_and_conditions_text);

        } else if (itemTitle.equals(getString(R.string.settings_about_string))) {
            TrainerUtils.trackEvents(FlurryAnalyticsEvents.ABOUT_CLICKED);

            settingItemFragment = ScrollableTextFragment.newInstance(
                    R.string.settings_about_string,
                    R.string.about_text);

        } else if (itemTitle.equals(getString(R.string.settings_contact_title))) {
            TrainerUtils.trackEvents(FlurryAnalyticsEvents.CONTACT_US_CLICKED);
            // The body starts with the device and version block from getSupportText.
            TrainerUtils.sendEMail(getActivity(), SUPPORT_MAIL, SUPPORT_SUBJECT, getSupportText());

        } else if (itemTitle.equals(getString(R.string.update_workouts))) {
            updateWorkouts();

        } else if (itemTitle.equals(getString(R.string.sign_updates))) {
            showSignUpDialog();

        }

        if (settingItemFragment != null) {
            FragmentManager manager = getFragmentManager();
            // Replaces the content of setting_container and adds to the back stack, so Back
            // returns to the settings list.
            manager.beginTransaction()
                    .replace(R.id.setting_container, settingItemFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .addToBackStack(null)
                    .commit();
            // Forces the committed transaction to run now rather than on a later pass of the main
            // thread.
            manager.executePendingTransactions();
        }
    }

    /** Update workouts in database. */
    private void updateWorkouts() {
        // The update is started and no reference to the sync object is kept by this fragment.
        ParseSync sync = new ParseSync(getActivity(), null);
        sync.startUpdate();
    }

    /**
     * Shows sign up dialog.
     */
    private void showSignUpDialog() {
        SignForUpdatesDialogFragment signForUpdatesDialogFragment =
                new SignForUpdatesDialogFragment();

        // Shown through the activity's fragment manager with no tag.
        signForUpdatesDialogFragment.show(
                getActivity().getFragmentManager(),
                null
        );
    }

    /**
     * Show reminder dialog.
     */
    private void showReminder() {
        // Blocks a second reminder dialog on repeated taps; the field is cleared again in
        // onActivityResult.
        if (mReminderDialog == null) {
            FragmentTransaction fragmentTransaction = getActivity().getFragmentManager()
                    .beginTransaction()
                    .addToBackStack(null);

            ReminderDialogFragment dialogFragment = new ReminderDialogFragment();
            // Sets this fragment as the target with REQUEST_CODE, so the dialog can deliver its
            // result to onActivityResult here.
            dialogFragment.setTargetFragment(this, REQUEST_CODE);
            // Showing with a transaction commits it, and that transaction was put on the back
            // stack above.
            dialogFragment.show(fragmentTransaction, "ReminderDialog");

            mReminderDialog = dialogFragment;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for REQUEST_CODE clears mReminderDialog, so the next tap can open a new
        // dialog; only RESULT_OK redraws the rows, letting the reminder row re-read the saved time
        // and active flag.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                mAdapter.notifyDataSetChanged();
            }
            mReminderDialog = null;
        }
    }

    /**
     * Get support information.
     *
     * @return Text info for support
     */
    private String getSupportText() {
        // Stays empty when the package manager is null or the lookup fails, and the email is still
        // composed with a blank version.
        String versionName = "";

        try {
            PackageManager packageManager = getActivity().getPackageManager();

            if (packageManager != null) {
                String packageName = getActivity().getPackageName();
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            PBLog.e(getString(R.string.send_email), e);
        }

        // Five leading newlines leave room for the user's message above the block; for example,
        // with versionName "2.0", release "5.1" and model "X1" the block reads "App version -
        // 2.0", "OS version - 5.1", "Device type - X1" between two dashed lines.
        return String.format(
                "\n\n\n\n\n--------------" +
                        "\nApp version - %s" +
                        "\nOS version - %s" +
                        "\nDevice type - %s" +
                        "\n--------------",
                versionName, Build.VERSION.RELEASE, Build.MODEL
        );
    }

}

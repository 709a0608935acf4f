/*
 * Drives MenuActivity's Settings tab (index 2) and its screens through Robolectric, checking both
 * the views shown and the values written to the app's settings. openSettings switches to the tab
 * and waits for its list. labels and row build every adapter row to read labels or find one row,
 * and setting returns the view of the fragment placed in the settings container. Dialog screens
 * are driven by a click, then an idle of the main looper so the dialog exists, then
 * ShadowDialog.getLatestDialog. The sign-up test changes the mail check answer of the shared
 * server and restores it.
 */
package com.lansarex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ecwid.mailchimp.MailChimpClient;
import com.ecwid.mailchimp.method.v2_0.lists.Email;
import com.ecwid.mailchimp.method.v2_0.lists.MemberInfoMethod;
import com.ecwid.mailchimp.method.v2_0.lists.MemberInfoResult;
import com.lansarex.free.activity.MenuActivity;
import com.lansarex.free.fragment.MoreFragment;
import com.lansarex.free.fragment.dialog.SignForUpdatesDialogFragment;
import com.lansarex.free.service.ReminderService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import rsg.mailchimp.api.lists.ListMethods;

/**
 * The Settings tab and its screens, the sign-up, the More tab, the volume receiver
 * and the reminder.
 */
public class SettingsTest extends AppTest {

    /**
     * Opens settings with a countOpen of 1; only the sign-up test passes another value.
     */
    private static MenuActivity openSettings() throws Exception {
        return openSettings(1);
    }

    /**
     * Opens the menu with the given open count, selects tab index 2, and returns only once the
     * settings list can be found, because the tab's content is not there right after
     * setCurrentTab.
     */
    private static MenuActivity openSettings(int countOpen) throws Exception {
        final MenuActivity menu = openMenu(countOpen);
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        waitFor(() -> menu.findViewById(R.id.list_settings) != null);
        return menu;
    }

    /**
     * Builds each row with getView(i, null, list), so rows that are not laid out on screen are
     * included too. Header rows have no txt_setting_label, so their txt_header text is used
     * instead. This gives one entry per adapter position, headers included.
     */
    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label = row.findViewById(R.id.txt_setting_label);
            labels.add(String.valueOf((label != null ? label : (TextView) row.findViewById(R.id.txt_header)).getText()));
        }
        return labels;
    }

    /**
     * Returns a newly built row whose label exactly equals label. Headers never match because they
     * lack txt_setting_label. When nothing matches, the test fails with an AssertionError.
     */
    private static View row(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.txt_setting_label);
            if (text != null && label.contentEquals(text.getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Returns the root view of whichever fragment the last tapped setting put into
     * setting_container.
     */
    private static View setting(MenuActivity menu) {
        return menu.getFragmentManager().findFragmentById(R.id.setting_container).getView();
    }

    @Test
    public void rowsUnderTwoHeadersAndTheUnitsSwitch() throws Exception {
        MenuActivity menu = openSettings();
        ListView list = menu.findViewById(R.id.list_settings);
        // Twelve entries: two headers ("App settings", "Support") and ten rows. There is no
        // sign-up row while mail_chimp_check is unset.
        assertEquals(java.util.Arrays.asList("App settings", "Profile", "Units", "Social accounts", "Sound settings",
                "Reminder", "Support", "Rate this app", "Terms and conditions", "About", "Contact us",
                "Update workouts"), labels(list));
        // The same switch id is present in the rows; it is shown on Units and hidden on Profile.
        Switch units = row(list, "Units").findViewById(R.id.switch_measurement_system);
        assertEquals(View.VISIBLE, units.getVisibility());
        assertEquals(View.GONE, row(list, "Profile").findViewById(R.id.switch_measurement_system).getVisibility());
        // Checking the switch writes measurement_system at once, with no save step.
        units.setChecked(true);
        assertTrue(settings().getBoolean("measurement_system", false));

        // With mail_chimp_check set, leaving the tab and returning rebuilds the list, which then
        // has "Sign up for updates" at index 12, right after the twelve entries above.
        settings().putBoolean("mail_chimp_check", true);
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        waitFor(() -> menu.findViewById(R.id.list_settings) != null);
        assertEquals("Sign up for updates", labels((ListView) menu.findViewById(R.id.list_settings)).get(12));
    }

    @Test
    public void moreTabShowsItsScreen() throws Exception {
        // The More tab is index 3 and is not a settings screen, so the menu is opened directly.
        MenuActivity menu = openMenu(1);
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Idling lets the tab's fragment transaction commit before the fragment is looked up by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.getFragmentManager().findFragmentByTag(MenuActivity.MORE_ID) instanceof MoreFragment);
        assertEquals(menu.getString(R.string.more_header_title), StartTest.actionBarTitle(menu));
        // The banner page comes from the local server, read back as the web view's last loaded
        // URL.
        assertEquals("http://127.0.0.1:18089/fitkit/banner",
                shadowOf((WebView) menu.findViewById(R.id.web_more)).getLastLoadedUrl());
    }

    @Test
    public void profileStoresAgeAndWeightInBothUnits() throws Exception {
        MenuActivity menu = openSettings();
        StartTest.clickSetting(menu, R.string.settings_profile_string);
        View age = setting(menu).findViewById(R.id.layout_set_age);
        // Before an age is chosen, the row shows a prompt instead of a number.
        assertEquals("Select your age", ((TextView) age.findViewById(R.id.txt_set_profile_setting)).getText().toString());
        age.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Age in years", ((TextView) dialog.findViewById(R.id.txt_select_title)).getText().toString());
        NumberPicker picker = dialog.findViewById(R.id.number_picker);
        // The picker opens at 5 and tops out at 100.
        assertEquals(5, picker.getValue());
        assertEquals(100, picker.getMaxValue());
        picker.setValue(30);
        // OK stores the picked value in age_in_years, and the same row view updates to show it.
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, settings().getInt("age_in_years", 0));
        assertEquals("30", ((TextView) age.findViewById(R.id.txt_set_profile_setting)).getText().toString());

        View weight = setting(menu).findViewById(R.id.layout_set_weight);
        weight.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        // measurement_system is still false in this test, so weight is asked in pounds.
        assertEquals("Weight in lbs", ((TextView) dialog.findViewById(R.id.txt_select_title)).getText().toString());
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(150);
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(150, settings().getInt("weight_in_lbs", 0));
        // Saving pounds also stores kilograms: 150 lbs is about 68.04 kg, kept as the whole number
        // 68.
        assertEquals(68, settings().getInt("weight_in_kg", 0));

        // Back pops the profile screen, so tapping Profile again builds it anew under the metric
        // setting.
        menu.onBackPressed();
        settings().putBoolean("measurement_system", true);
        StartTest.clickSetting(menu, R.string.settings_profile_string);
        weight = setting(menu).findViewById(R.id.layout_set_weight);
        // With measurement_system true, the row shows the stored kilograms rather than pounds.
        assertEquals("68", ((TextView) weight.findViewById(R.id.txt_set_profile_setting)).getText().toString());
        weight.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        // In kilograms the picker's maximum is 250 instead of the age picker's 100.
        assertEquals(250, ((NumberPicker) dialog.findViewById(R.id.number_picker)).getMaxValue());
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(70);
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving kilograms rewrites pounds as well: 70 kg is about 154.3 lbs, kept as 154.
        assertEquals(154, settings().getInt("weight_in_lbs", 0));
    }

    @Test
    public void socialAccountsLogInThroughFacebook() throws Exception {
        MenuActivity menu = openSettings();
        StartTest.clickSetting(menu, R.string.settings_social_accounts_string);
        assertEquals(menu.getString(R.string.settings_social_accounts_string), StartTest.actionBarTitle(menu));
        TextView button = setting(menu).findViewById(R.id.btn_login_logout);
        assertEquals("Log in", button.getText().toString());
        button.performClick();
        // Only the started intent is checked: the Log in button starts the Facebook SDK's
        // LoginActivity, and no login runs.
        assertEquals("com.facebook.LoginActivity", shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void soundSettingsVolumeVoiceAndPlaylist() throws Exception {
        // The stored volume is set before the screen opens, so the seek bar must show it as its
        // initial progress.
        settings().putInt("volume_seek_bar", 4);
        MenuActivity menu = openSettings();
        StartTest.clickSetting(menu, R.string.settings_sound_settings_string);
        ListView list = setting(menu).findViewById(R.id.list_sound_settings);
        // The fourth row has an empty label.
        assertEquals(java.util.Arrays.asList("Sound", "Volume", "Alert voice", ""), labels(list));
        SeekBar volume = row(list, "Volume").findViewById(R.id.seekbar_sound);
        AudioManager audio = (AudioManager) menu.getSystemService(Context.AUDIO_SERVICE);
        // The seek bar's range is the music stream's maximum volume as AudioManager reports it.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        assertEquals(4, volume.getProgress());
        // Alert voice reuses the switch_measurement_system id, but its switch writes alert_voice.
        Switch voice = row(list, "Alert voice").findViewById(R.id.switch_measurement_system);
        voice.setChecked(true);
        assertTrue(settings().getBoolean("alert_voice", false));

        setting(menu).findViewById(R.id.txt_select_playlist).performClick();
        // Choosing a playlist starts a chooser whose wrapped intent carries the MUSIC_PLAYER
        // action.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals("android.intent.action.MUSIC_PLAYER",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void volumeChangesAreStoredByTheReceiver() throws Exception {
        // Sets the music volume to 7, then sends the volume-changed broadcast directly. After
        // idling, the app's receiver must have copied the stream volume into volume_seek_bar.
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, settings().getInt("volume_seek_bar", 0));
    }

    @Test
    public void reminderSetsTheAlarmWhoseServiceNotifiesAndOpensTheMenu() throws Exception {
        MenuActivity menu = openSettings();
        StartTest.clickSetting(menu, R.string.settings_reminder_string);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.picker_reminder);
        // A time already past today rings tomorrow.
        Calendar past = Calendar.getInstance();
        // Two minutes before now gives an hour and minute that have already passed, which are
        // compared with the alarm below.
        past.add(Calendar.MINUTE, -2);
        picker.setCurrentHour(past.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(past.get(Calendar.MINUTE));
        ((Switch) dialog.findViewById(R.id.switch_reminder_active)).setChecked(true);
        ((Switch) dialog.findViewById(R.id.switch_reminder_repeat)).setChecked(true);
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The newest alarm must ring at the picked hour and minute yet later than now, so on the
        // next day. Because repeat was on, it must also recur every AlarmManager.INTERVAL_DAY.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) menu.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(past.get(Calendar.HOUR_OF_DAY), time.get(Calendar.HOUR_OF_DAY));
        assertEquals(past.get(Calendar.MINUTE), time.get(Calendar.MINUTE));
        assertTrue(time.after(Calendar.getInstance()));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        ListView list = menu.findViewById(R.id.list_settings);
        // The Reminder row shows the time zero padded, so 9:05 reads as 09:05.
        assertEquals(String.format("%02d:%02d", past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE)),
                ((TextView) row(list, "Reminder").findViewById(R.id.txt_reminder_time)).getText().toString());

        // The alarm's PendingIntent names ReminderService. Running the service with that intent
        // does what the alarm's firing would.
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(ReminderService.class, service).create().startCommand(0, 1);
        final NotificationManager notifications = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is polled for under id 1, as it need not be posted yet when
        // startCommand returns.
        waitFor(() -> shadowOf(notifications).getNotification(1) != null);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Time for your workout!", shadowOf(notification).getContentTitle().toString());
        assertEquals(MenuActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Reopening the dialog and saving with active off cancels the alarm, so none is scheduled
        // afterwards.
        StartTest.clickSetting(menu, R.string.settings_reminder_string);
        shadowOf(Looper.getMainLooper()).idle();
        ((Switch) ShadowDialog.getLatestDialog().findViewById(R.id.switch_reminder_active)).setChecked(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertNull(shadowOf((AlarmManager) menu.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void termsAboutContactAndRate() throws Exception {
        MenuActivity menu = openSettings();
        StartTest.clickSetting(menu, R.string.settings_terms_and_conditions_string);
        assertEquals("Terms and conditions", StartTest.actionBarTitle(menu));
        // Terms and About use the same txt_scrollable view, filled from different string
        // resources.
        assertEquals(menu.getString(R.string.terms_and_conditions_text),
                ((TextView) setting(menu).findViewById(R.id.txt_scrollable)).getText().toString());
        // Back pops each screen before the next row is tapped.
        menu.onBackPressed();
        StartTest.clickSetting(menu, R.string.settings_about_string);
        assertEquals("About", StartTest.actionBarTitle(menu));
        assertEquals(menu.getString(R.string.about_text),
                ((TextView) setting(menu).findViewById(R.id.txt_scrollable)).getText().toString());
        menu.onBackPressed();

        StartTest.clickSetting(menu, R.string.settings_contact_title);
        // Contact starts a chooser. The wrapped mailto intent holds the support address, and its
        // body contains the app version line.
        Intent email = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@trainer-app.example", email.getData().getSchemeSpecificPart());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("\nApp version - 1.0\n"));

        StartTest.clickSetting(menu, R.string.settings_rate_this_app_string);
        // Rate opens the market page for the app's own package name.
        assertEquals("market://details?id=com.lansarex.free", shadowOf(menu).getNextStartedActivity().getData().toString());
    }

    @Test
    public void signUpWarnsOnABadAddressAndSubscribesAGoodOne() throws Exception {
        // The check answer is "1" only while the menu opens. finally resets it even when opening
        // fails, so other tests see "0".
        server.setMailChimpCheck("1");
        MenuActivity menu;
        try {
            // An open count of 2 is used here. The flag is waited for so that the sign-up row
            // exists when the tab is rebuilt below.
            menu = openSettings(2);
            waitFor(() -> settings().getBoolean("mail_chimp_check", false));
        } finally {
            server.setMailChimpCheck("0");
        }
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        waitFor(() -> menu.findViewById(R.id.list_settings) != null);
        StartTest.clickSetting(menu, R.string.sign_updates);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sign_mail_email_et)).setText("runner.example");
        dialog.findViewById(R.id.sign_up_for_mail_button).performClick();
        assertEquals("Please enter a valid email address.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) dialog.findViewById(R.id.sign_mail_first_name_et)).setText("Ann");
        ((EditText) dialog.findViewById(R.id.sign_mail_email_et)).setText("ann@runner.example");
        dialog.findViewById(R.id.sign_up_for_mail_button).performClick();
        // The subscription result arrives later, so the latest alert's message is polled until it
        // reads subscribe_accept.
        waitFor(() -> menu.getString(R.string.subscribe_accept).equals(message()));

        // Queries the list through ListMethods.connection() with the same API key and list id, to
        // confirm the member was stored with first name Ann.
        MemberInfoMethod info = new MemberInfoMethod();
        info.apikey = menu.getString(R.string.mailchimp_api_key);
        info.id = menu.getString(R.string.mailchimp_list_id);
        Email email = new Email();
        email.email = "ann@runner.example";
        info.emails = Collections.singletonList(email);
        MemberInfoResult result = new MailChimpClient(ListMethods.connection()).execute(info);
        assertEquals(Integer.valueOf(1), result.success_count);
        assertEquals("Ann", result.data.get(0).merges.get("FNAME"));

        StartTest.clickSetting(menu, R.string.sign_updates);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sign_mail_email_et)).setText("ann@runner.example");
        dialog.findViewById(R.id.sign_up_for_mail_button).performClick();
        // Signing up an address already on the list ends in subscribe_error.
        waitFor(() -> menu.getString(R.string.subscribe_error).equals(message()));

        // The user leaves the app while the request runs: the dialog still closes.
        StartTest.clickSetting(menu, R.string.sign_updates);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sign_mail_email_et)).setText("bob@runner.example");
        // The sign-up click and onSaveInstanceState both run while this thread holds server's
        // monitor. The activity has therefore saved its state by the time the result is handled.
        synchronized (server) {
            dialog.findViewById(R.id.sign_up_for_mail_button).performClick();
            InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(menu, new Bundle());
        }
        waitFor(() -> menu.getString(R.string.subscribe_accept).equals(message()));
        // Even after the state was saved, the result must still remove
        // SignForUpdatesDialogFragment from the fragment manager.
        waitFor(() -> menu.getFragmentManager().getFragments().stream()
                .noneMatch(fragment -> fragment instanceof SignForUpdatesDialogFragment));
    }

    /**
     * Returns the latest alert's message, or null when no alert exists or it has no message. Used
     * inside waitFor, so it must not throw before the first alert appears.
     */
    private static String message() {
        ShadowAlertDialog latest = ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return latest == null || latest.getMessage() == null ? null : latest.getMessage().toString();
    }
}

/*
 * Static helpers for the app's screens: Flurry event logging, scheduling the workout reminder
 * alarm from saved settings, launching email and Play Store intents, opening a Facebook session,
 * reading locale and screen size, checking connectivity and showing a RevMob ad. Each method
 * stands alone and shares no state apart from the stored TrainerSettings read by setAlarm and
 * needMailChimpButton.
 */
package com.lansarex.free.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.Session;
import com.lansarex.free.R;
import com.lansarex.free.service.ReminderService;
import com.flurry.android.FlurryAgent;
import com.revmob.RevMob;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TrainerUtils {

    public static void trackEvents(String screenname) {
        FlurryAgent.logEvent(screenname);
    }

    /**
     * A null or empty value logs nothing, not even the bare group event.
     */
    public static void trackEvents(String group, String parameter, String value) {
        if(value != null && value.length() != 0) {
            Map<String, String> params = new HashMap<String, String>(1);
            params.put(parameter, value);
            FlurryAgent.logEvent(group, params);
        }
    }

    /**
     * Schedules, or cancels, the ReminderService alarm from the stored reminder settings. For
     * example, at 18:30 with a reminder set for 07:00, the 07:00 time is already past today, so
     * the alarm fires tomorrow at 07:00.
     */
    public static void setAlarm(Context context) {
        TrainerSettings trainerSettings = new TrainerSettings(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();
        int hour = trainerSettings.getInt("reminder_hour", -1);
        int minute = trainerSettings.getInt("reminder_minute", -1);
        // -1 marks an unset reminder time, and the alarm then uses the current time. Seconds and
        // milliseconds always stay those of now. A time already past today is set for tomorrow.
        if (hour != -1 && minute != -1) {
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            if (cal.getTimeInMillis() < now) {
                cal.add(Calendar.DAY_OF_YEAR, 1);
            }
        }

        long cal_time = cal.getTimeInMillis();
        // Request code 0 and flags 0 give the same PendingIntent on every call, so cancel() below
        // matches the alarm set earlier and a new set() replaces it instead of adding a second
        // one.
        PendingIntent reminderIntent = PendingIntent.getService(context, 0, new Intent(context, ReminderService.class), 0);

        // RTC_WAKEUP uses wall-clock time and wakes the device for the reminder.
        int type = AlarmManager.RTC_WAKEUP;

        boolean isReminderActive = trainerSettings.getBoolean("reminder_is_active", false);
        boolean isReminderRepeat = trainerSettings.getBoolean("reminder_is_repeat", false);

        if(isReminderActive){
            if (!isReminderRepeat) {
                am.set(type, cal_time, reminderIntent);
            } else {
                int days = 1; // every day 
                long interval = AlarmManager.INTERVAL_DAY * days;
                // Repeats once a day, starting from cal_time.
                am.setRepeating(type, cal_time, interval, reminderIntent);
            }
        } else {
            am.cancel(reminderIntent);
        }
    }

    public static void sendEMail(Context context, String mail, String subject, String text) {
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mail, null));
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, text);
        String sendAs = context.getString(R.string.send_email);

        try {
            context.startActivity(Intent.createChooser(email, sendAs));
        } catch (ActivityNotFoundException e) {
            PBLog.d("Email didn't send", e);
            Toast.makeText(context, context.getString(R.string.email_problem), Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean needMailChimpButton(Context context) {
        TrainerSettings trainerSettings = new TrainerSettings(context);
        return trainerSettings.getBoolean("mail_chimp_check", false);
    }

    public static void openFacebookSession(Activity activity, Session currentSession, Session.StatusCallback callback) {
        // A session that is neither opened nor closed is opened for reading with the basic_info
        // permission; otherwise a new active session is opened with the login UI allowed.
        if (!currentSession.isOpened() && !currentSession.isClosed()) {
            Session.OpenRequest openRequest = new Session.OpenRequest(activity);
            openRequest.setPermissions(Collections.singletonList("basic_info"));
            openRequest.setCallback(callback);
            currentSession.openForRead(openRequest);
        } else {
            Session.openActiveSession(activity, true, callback);
        }
    }

    /**
     * Returns the locale of the current resource configuration.
     */
    public static Locale getLocale(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        return config.locale;
    }

    public static void rateThisApp(Context context) {
        rateThisApp(context, context.getPackageName());
    }

    public static void rateThisApp(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToGooglePlay = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // The event is logged before the launch, so it is recorded even when the launch fails.
            trackEvents(FlurryAnalyticsEvents.WRITE_REVIEW_LINK_CLICKED);
            context.startActivity(goToGooglePlay);
        } catch (ActivityNotFoundException e) {
            String message = context.getString(R.string.not_launch_google_play);
            PBLog.e(message, e);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static void setStrictMode() {
    }

    public static void showAd(Activity activity) {
        // RevMob is started on each call before the fullscreen ad is shown.
        RevMob revmob = RevMob.start(activity);
        // Show an ad
        revmob.showFullscreen(activity);
    }

    /**
     * Compares the masked size class, so both large and xlarge screens return true.
     */
    public static boolean isLarge(Context context){
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}

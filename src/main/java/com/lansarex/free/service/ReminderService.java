package com.lansarex.free.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import com.lansarex.free.activity.MenuActivity;
import com.lansarex.free.util.TrainerNotification;

/**
 * The {@link ReminderService} class is a self-stopping service used to show a reminder notification
 * that opens the menu screen
 * <p/>
 * The IntentService receives the Intents, launches the worker thread, and stops the service as appropriate.
 */
public class ReminderService extends IntentService {

    /**
     * Every reminder posted by this service uses this one id.
     */
    private static final int REMINDER_NOTIFICATION_ID = 1;

    public ReminderService() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("ReminderService");
    }

    /**
     * Start the notification, this method is handled in a separated thread
     *
     * @param intent the passed intent
     */
    @Override
    protected void onHandleIntent(final Intent intent) {

        final TrainerNotification trainerNotification = new TrainerNotification(this);

        trainerNotification.setDefaultSound();

        final Intent notificationIntent = new Intent(this, MenuActivity.class);
        // Request code 0 with no flags returns any matching PendingIntent as it already exists.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        trainerNotification.setContentIntent(contentIntent);

        trainerNotification.build(REMINDER_NOTIFICATION_ID);
    }
}

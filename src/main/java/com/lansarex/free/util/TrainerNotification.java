/*
 * Builds and posts the app's workout reminder notification by wrapping a
 * NotificationCompat.Builder. The constructor sets the launcher icon, the "time to workout" text
 * and auto-cancel; callers may then change these or add a sound or tap intent, and finally call
 * build() for the Notification or build(int) to post it. The setters return the wrapped builder
 * rather than this object, so chained calls go straight to the builder.
 */
package com.lansarex.free.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.lansarex.free.R;

public class TrainerNotification {
    private NotificationCompat.Builder builder;
    private Context context;

    public TrainerNotification(Context context) {
        this.context = context;
        builder = new NotificationCompat.Builder(context);
        setIcon(R.drawable.ic_launcher);
        setText(R.string.time_to_workout);
        setAutoCancel(true);
    }

    public NotificationCompat.Builder setIcon(int iconId) {
        return builder.setSmallIcon(iconId);
    }

    /**
     * The same resolved text is used as both content title and ticker.
     */
    public NotificationCompat.Builder setText(int stringResourceId) {
        CharSequence contentTitle = context.getText(stringResourceId);
        builder.setContentTitle(contentTitle);
        return builder.setTicker(contentTitle);
    }

    public NotificationCompat.Builder setAutoCancel(boolean value) {
        return builder.setAutoCancel(value);
    }

    /**
     * Sets the defaults flags to sound only, so no other default such as vibration or lights is
     * applied.
     */
    public NotificationCompat.Builder setDefaultSound() {
        return builder.setDefaults(Notification.DEFAULT_SOUND);
    }

    public NotificationCompat.Builder setSound(Uri uri) {
        return builder.setSound(uri);
    }

    public NotificationCompat.Builder setContentIntent(PendingIntent pendingIntent) {
        return builder.setContentIntent(pendingIntent);
    }

    public Notification build() {
        return builder.build();
    }

    /**
     * Posts through the system NotificationManager; posting again with the same id replaces the
     * earlier notification.
     */
    public void build(int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, build());
    }

}

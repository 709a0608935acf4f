package com.lansarex.free.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.lansarex.free.util.TrainerSettings;

/**
 * The {@link ChangeVolumeReceiver} class is the receiver used for
 * storing the media stream volume level of the device in the settings
 */
public class ChangeVolumeReceiver extends BroadcastReceiver {

    private static final String VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";

    public ChangeVolumeReceiver() {
    }

    /**
     * Set the volume level in the settings to what the media stream is
     *
     * @param context the context from where the receiver was created
     * @param intent  the intent
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Only the action is checked, so a change on any stream leads to a fresh read of the music
        // stream level.
        if (VOLUME_CHANGED.equals(intent.getAction())) {

            final TrainerSettings settings = new TrainerSettings(context);
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The level is in the stream's own steps, from 0 to getStreamMaxVolume, not a
            // percentage.
            final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // Same key as the volume seek bar setting, so the bar reflects hardware button
            // changes.
            settings.putInt("volume_seek_bar", currentVolume);
        }
    }
}

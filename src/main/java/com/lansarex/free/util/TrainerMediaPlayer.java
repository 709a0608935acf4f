/*
 * Plays voice prompts from app assets through one reused MediaPlayer, picking a male or female
 * file from the "alert_voice" setting. Every prompt resets the player, loads the asset, starts it
 * once prepared, and sets a completion listener that queues the next prompt. The chains are
 * welcome, then warm-up, then duration number, then unit word, then stop; halfway point, then
 * exercise, then duration; and workout complete, then stop. Since each step replaces the previous
 * completion listener, only the last one set fires when the current sound ends. release must be
 * the final call, as other methods use the player without a null check.
 */
package com.lansarex.free.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;

import com.lansarex.free.R;

import java.io.FileDescriptor;
import java.io.IOException;

public class TrainerMediaPlayer {
    
    /**
     * Exercise names double as asset base names, e.g. "jog" becomes "jog_m.mp3" or "jog_f.mp3".
     */
    public static final String COOL = "cool";
    public static final String JOG = "jog";
    public static final String WALK = "walk";
    public static final String WARM_UP = "warm up";
    
    /**
     * String constants are asset base names; int constants are durations in seconds that
     * playDuration maps to them.
     */
    private static final String EIGHT = "8";
    private static final int EIGHT_MINUTES = 480;
    private static final String FIVE = "5";
    private static final int FIVE_MINUTES = 300;
    private static final String MALE = "male";
    private static final String FEMALE = "female";
    private static final String HALFWAY_POINT = "halfway_point";
    private static final String KILOMETRES = "kms";
    private static final String M4A = "m4a";
    private static final String MINUTES = "minutes";
    private static final String MP3 = "mp3";
    private static final String NINETY = "90";
    private static final int NINETY_SECONDS = 90;
    private static final String SECONDS = "seconds";
    private static final int SIXTY_SECONDS = 60;
    private static final String THIRTY = "30";
    private static final int THIRTY_MINUTES = 1800;
    private static final int TWENTY_FIVE_MINUTES = 1500;
    private static final String TWO = "2";
    /**
     * With a comma, so the asset read is e.g. "2,5_m.mp3".
     */
    private static final String TWO_AND_A_HALF = "2,5";
    private static final int TWO_AND_A_HALF_MINUTES = 150;
    private static final int TWO_MINUTES = 120;
    private static final String SIXTY = "60";
    private static final String THREE = "3";
    private static final int THREE_MINUTES = 180;
    private static final String TWENTY_FIVE = "25";
    private static final String WELCOME = "welcome";
    private static final String WORKOUT_COMPLETE = "workout complete";
    
    private MediaPlayer mMediaPlayer;
    private Context mContext;
    
    public TrainerMediaPlayer(Context context) {
        mContext = context;
        mMediaPlayer = new MediaPlayer();
    }
    
    /**
     * Failures are logged, not thrown, so the prepared callback never runs and nothing plays.
     */
    public void prepare() {
        try {
            mMediaPlayer.prepare();
        } catch (IOException e) {
            PBLog.e("Prepare media player", e);
        } catch (IllegalStateException e) {
            PBLog.e("Prepare media player", e);
        }
    }
    
    /**
     * Skips start while already playing.
     */
    public void start() {
        if (!isPlaying())
            mMediaPlayer.start();
    }
    
    public void stop() {
        mMediaPlayer.stop();
    }
    
    public void pause() {
        if(isPlaying()) {
            mMediaPlayer.pause();
        }
    }
    
    public void reset() {
        mMediaPlayer.reset();
    }
    
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }
    
    public void setDataSource(FileDescriptor fileDescriptor, long startOffset, long length) {
        try {
            mMediaPlayer.setDataSource(fileDescriptor, startOffset, length);
        } catch (IOException e) {
            PBLog.e("Set media player data source", e);
        } catch (IllegalArgumentException e) {
            PBLog.e("Set media player data source", e);
        } catch (IllegalStateException e) {
            PBLog.e("Set media player data source", e);
        }
    }
    
    public void release() {
        // The null check lets release be called more than once.
        if (mMediaPlayer != null) {
            releaseAndNullify();
        }
    }
    
    private void releaseAndNullify() {
        mMediaPlayer.release();
        mMediaPlayer = null;
    }
    
    public void setOnCompletionListener(OnCompletionListener listener) {
        mMediaPlayer.setOnCompletionListener(listener);
    }
    
    public void setOnPreparedListener(OnPreparedListener listener) {
        mMediaPlayer.setOnPreparedListener(listener);
    }
    
    private void setSoundPath(String path, String ext) {
        TrainerSettings settings = new TrainerSettings(mContext);
        // The first letter of the gender is used, so with the setting off "welcome" becomes
        // "welcome_m.mp3".
        String gender = settings.getBoolean("alert_voice", false) ? FEMALE : MALE;
        path = String.format("%s_%s.%s", path, gender.charAt(0), ext);
        startSoundAtTheSpecifiedPath(path);
    }
    
    private void startSoundAtTheSpecifiedPath(String path) {
        // Returns the player to its idle state, which MediaPlayer requires before setDataSource
        // can be called again.
        reset();
        
        try {
            AssetFileDescriptor afd = mContext.getAssets().openFd(path);
            setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The asset descriptor is closed right after being handed to the player.
            afd.close();
        } catch (IOException e) {
            PBLog.e("Start sound", e);
        }
        
        // Playback begins only from this prepared callback.
        setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                start();
            }
        });
        
        prepare();
    }
    
    public void playWelcome() {
        setSoundPath(WELCOME, MP3);
        setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Warm-up always announces 300 seconds, which playDuration reads as "5" minutes.
                playExercise(WARM_UP, FIVE_MINUTES);
            }
        });
    }
    
    public void playExercise(String exercise, final int duration) {
        // Maps localized display names back to English asset names; names matching none of these
        // are used unchanged.
        if (exercise.equals(mContext.getString(R.string.warmup_string)))
            exercise = WARM_UP;
        else if (exercise.equals(mContext.getString(R.string.jog_string)))
            exercise = JOG;
        else if (exercise.equals(mContext.getString(R.string.walk_string)))
            exercise = WALK;
        else if (exercise.equals(mContext.getString(R.string.workout_cooldown_string)))
            exercise = COOL;
        
        setSoundPath(exercise, MP3);
        setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playDuration(duration);
            }
        });
    }
    
    public void playComplete() {
        setSoundPath(WORKOUT_COMPLETE, MP3);
        setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Ends the chain without queuing another prompt.
                stop();
            }
        });
    }
    
    /**
     * Last link of the duration chain; it plays the unit word and stops.
     */
    private void playTimeUnits(final String units) {
        setSoundPath(units, MP3);
        setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
    }
    
    /**
     * 120 seconds or more is announced in minutes, less in seconds; e.g. 150 plays "2,5_m.mp3"
     * then "minutes_m.mp3". A duration missing from both tables leaves path null, which
     * String.format renders as "null".
     */
    private void playDuration(int duration) {
        String path = null, units = null;
        if (duration >= TWO_MINUTES) {
            units = MINUTES;
            switch(duration) {
                case TWO_MINUTES:
                    path = TWO;
                    break;
                case TWO_AND_A_HALF_MINUTES:
                    path = TWO_AND_A_HALF;
                    break;
                case THREE_MINUTES:
                    path = THREE;
                    break;
                case FIVE_MINUTES:
                    path = FIVE;
                    break;
                case EIGHT_MINUTES:
                    path = EIGHT;
                    break;
                case THIRTY_MINUTES:
                    path = THIRTY;
                    break;
                case TWENTY_FIVE_MINUTES:
                    path = TWENTY_FIVE;
                    break;
                default:
                    break;
            }
        } else {
            units = SECONDS;
            switch(duration) {
                case NINETY_SECONDS:
                    path = NINETY;
                    break;
                case SIXTY_SECONDS:
                    path = SIXTY;
                    break;
                default:
                    break;
            }
        }
        setSoundPath(path, MP3);
        // Copied into a final local so the anonymous listener can read it.
        final String u = units;
        setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playTimeUnits(u);
            }
        });
    }
    
    public void playHalfwayPoint(final String exercise, final int duration) {
        // This asset has no gender suffix and is an m4a file, read as "halfway_point.m4a".
        startSoundAtTheSpecifiedPath(HALFWAY_POINT + '.' + M4A);
        setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playExercise(exercise, duration);
            }
        });
    }
    
    public void playKilometres() {
        // Sets no completion listener of its own, so the one left by the previous prompt stays
        // registered.
        setSoundPath(KILOMETRES, MP3);
    }
}

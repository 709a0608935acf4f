/*
 * Runs one interval workout on screen. Two background tasks load the workout and its routines, and
 * a five-minute warmup and cooldown are wrapped around the routines. While the stopwatch flag is
 * set, the activity posts itself to a Handler once per second. Each tick advances three
 * millisecond counters (elapsed, remaining, current routine) and moves the shared routine index on
 * when the current routine runs out. The skip buttons, the voice or notification cues, the GPS
 * distance and pace, and the finish flow all read and change that same state. Location updates
 * flow only between play and stop, and mRoutines must be loaded before any playback or skip.
 */
package com.lansarex.free.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansarex.free.R;
import com.lansarex.free.fragment.BaseMenuFragment;
import com.lansarex.free.fragment.NagScreenFragment;
import com.lansarex.free.fragment.ProfileFragment;
import com.lansarex.free.fragment.ShareResultFragment;
import com.lansarex.free.fragment.settings.SoundSettingsFragment;
import com.lansarex.free.model.History;
import com.lansarex.free.model.Routine;
import com.lansarex.free.model.Workout;
import com.lansarex.free.model.dao.HistoryDataSource;
import com.lansarex.free.model.dao.RoutineDataSource;
import com.lansarex.free.model.dao.WorkoutsDataSource;
import com.lansarex.free.util.FlurryAnalyticsEvents;
import com.lansarex.free.util.PBLog;
import com.lansarex.free.util.TrainerMediaPlayer;
import com.lansarex.free.util.TrainerNotification;
import com.lansarex.free.util.TrainerSettings;
import com.lansarex.free.util.TrainerUtils;
import com.lansarex.free.util.TwitterUtil;
import com.lansarex.free.util.UnitConverter;
import com.lansarex.free.view.ActionBarCreator;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.List;

import twitter4j.auth.AccessToken;

public class TrainingActivity extends BaseActivity implements Runnable, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener, View.OnClickListener {

    /**
     * Routine training times are stored as strings of seconds and read with Integer.parseInt, so
     * the added warmup and cooldown use "300", that is 300 s, or five minutes.
     */
    private static final String FIVE_MINUTES = "300";
    private static final long ONE_MINUTE = 60000L;
    private static final long ONE_SECOND = 1000L;
    private static final long FIVE_SECONDS = 5000L;
    private static final int WORKOUT_NOTIFICATION_ID = 0;
    private static final String WEEK_AND_DAY = "Week and Day";

    private Handler mTimerHandler;
    private StopwatchThread mStopwatch;

    /**
     * Time left in the current routine, in milliseconds; it is reloaded from the routine's seconds
     * whenever a routine starts.
     */
    private long currentTime;
    /**
     * Milliseconds since the start of the workout; run, the skip buttons and setToStart keep it
     * and remainingTime summing to overallTime.
     */
    private long elapsedTime;
    private long remainingTime;
    /**
     * Total workout length, taken from the "time" intent extra and compared directly with the
     * other millisecond counters.
     */
    private long overallTime;
    private String mWeekDay;

    private TextView mElapsedText;
    private TextView mRemainingText;
    private TextView mCurrentTimeText;
    private TextView mCurrentActionText;
    private TextView mDistanceText;
    private TextView mAveragePaceText;
    private TextView mNextActionText;

    private ImageView mPlayButton;
    private String mExercise;
    private String mExerciseObjectId;
    private String mPausedExerciseObjectId;
    /**
     * Length of the current routine in seconds, passed to the voice cues.
     */
    private int duration;

    private List<Routine> mRoutines;
    private Workout mWorkout;
    /**
     * Index into mRoutines of the current routine; after the warmup is inserted, 0 is the warmup.
     */
    private int routine;

    private TrainerMediaPlayer mTrainerPlayer;

    private NagScreenFragment mNagScreen;

    private LocationClient mLocationClient;
    private LocationRequest mLocationRequest;
    private Location mLastLocation;
    private TrainerSettings mSettings;
    /**
     * Counts whole seconds actually ticked by run, so skips do not change it; it is the divisor
     * for pace and the time saved in history.
     */
    private float realSpentTime;
    /**
     * Running total of location.distanceTo results, which are in meters.
     */
    private float distance;
    /**
     * Set once the finishing dialog has appeared, so the completion sound and dialog play a single
     * time even if finishWorkout runs again.
     */
    private boolean isFinishingDialogShowed;
    /**
     * Together with mPausedExerciseObjectId, this lets a resume continue the paused clip only if
     * the same routine is still current.
     */
    private boolean isSoundPaused;

    private PowerManager mPower;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Views are bound before the data tasks start because their onPostExecute writes to those
     * views. The location client must exist before the first play connects it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_activity);
        initViews();
        initData();
        setLocationManager();
        showNagScreen();
    }

    /**
     * The nag screen appears only when TrainerUtils reports an internet connection, and it hides
     * the action bar until onCloseNagScreenClick restores it.
     */
    private void showNagScreen() {
        if (TrainerUtils.checkInternetConnection(this)) {
            mNagScreen = new NagScreenFragment();
            startFragment(mNagScreen);
            getActionBar().hide();
        }
    }

    /**
     * Removes the fragment added in showNagScreen and brings back the action bar that it hid.
     */
    public void onCloseNagScreenClick(View v) {
        getFragmentManager().beginTransaction()
                .remove(mNagScreen)
                .commit();
        getActionBar().show();
    }

    /**
     * The two tasks run independently, so mWorkout and mRoutines stay null until their
     * onPostExecute methods run. The full wake lock with ACQUIRE_CAUSES_WAKEUP is held only
     * briefly by displayNotification.
     */
    private void initData() {
        int workoutId = getIntent().getIntExtra("id", 0);
        overallTime = getIntent().getLongExtra("time", 0);
        remainingTime = overallTime;

        new InitWorkoutTask()
                .execute(workoutId);
        new InitRoutinesTask()
                .execute(workoutId);
        mTimerHandler = new Handler();
        mStopwatch = new StopwatchThread();
        mSettings = new TrainerSettings(getApplicationContext());
        mPower = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPower.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "WorkoutLock");
        mTrainerPlayer = new TrainerMediaPlayer(getApplicationContext());
    }

    public void initViews() {
        mElapsedText = (TextView) findViewById(R.id.txt_elapsed_time);
        mRemainingText = (TextView) findViewById(R.id.txt_remaining_time);
        mCurrentTimeText = (TextView) findViewById(R.id.txt_current_time);
        mCurrentActionText = (TextView) findViewById(R.id.txt_current_action);
        mPlayButton = (ImageView) findViewById(R.id.player_play_button);
        mPlayButton.setOnClickListener(this);
        mDistanceText = getWorkoutElementTextAndSetTitle(R.id.workout_element_distance,
                R.string.workout_distance_string);
        mAveragePaceText = getWorkoutElementTextAndSetTitle(R.id.workout_element_average_pace,
                R.string.workout_average_pace_string);
        mNextActionText = getWorkoutElementTextAndSetTitle(R.id.workout_element_next,
                R.string.workout_next_string);
    }

    /**
     * Each workout element layout reuses the same child ids, so the lookups are scoped to the
     * given layout rather than to the activity.
     */
    private TextView getWorkoutElementTextAndSetTitle(int layoutId, int title) {
        LinearLayout layout = (LinearLayout) findViewById(layoutId);
        ((TextView) layout.findViewById(R.id.train_element_title)).setText(title);
        return (TextView) layout.findViewById(R.id.txt_workout_element_data);
    }

    /**
     * Needs mWorkout to be loaded. It also sets mWeekDay, which the start and finish analytics
     * events and the tweet text read later.
     */
    private void setupActionBar() {
        ActionBarCreator creator = new ActionBarCreator(this);
        View view = creator.getCustomActionBar();
        mWeekDay = String.format(getString(R.string.week_day), mWorkout.getWeek(),
                mWorkout.getDay());
        ((TextView) view.findViewById(R.id.txt_ab_title))
                .setText(mWeekDay);
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.actionbar_img_button);
        imageButton.setImageResource(R.drawable.ic_volume);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(new SoundSettingsFragment());
            }
        });
        creator.create(view);
    }

    /**
     * Loads routine i into the counters. For example, a training time of "300" gives duration 300
     * and currentTime 300000 ms, and the cue is then played and the label and next-routine preview
     * are updated. The ++i changes only the local copy, not the routine field. An index outside
     * the list ends the workout only when all three counters sit exactly at the end.
     */
    private void setCurrentTimeAndAction(int i) {
        if (isCurrentElementAvailable(i)) {
            Routine routine = mRoutines.get(i);
            duration = Integer.parseInt(routine.getTrainingTime());
            currentTime = duration * ONE_SECOND;
            mExercise = routine.getExerciseType();
            mExerciseObjectId = routine.getObjectId();
            playTrainerSounds();
            mCurrentActionText.setText(mExercise);
            setNextRoutine(++i);
        } else if (elapsedTime == overallTime && remainingTime == 0 && currentTime == 0) {
            finishWorkout();
        }
    }

    private boolean isCurrentElementAvailable(int i) {
        return i >= 0 && i < mRoutines.size();
    }

    private void setTimeToView(long elapsedTime, long remainingTime, long currentTime) {
        setTimeToView(elapsedTime, mElapsedText);
        setTimeToView(remainingTime, mRemainingText);
        setTimeToView(currentTime, mCurrentTimeText);
    }

    /**
     * Converts milliseconds to minutes and seconds without capping the minutes. For example,
     * 754000 ms gives 754 s, shown as 12 and 34.
     */
    private void setTimeToView(long time, TextView view) {
        int sec = (int) (time / ONE_SECOND);
        int min = (sec / 60);
        view.setText(String.format(getString(R.string.stopwatch_format), min,
                sec % 60));
    }

    /**
     * The request asks for high accuracy every five seconds, accepting fixes as often as once a
     * second. The client is only created here; play connects it and onConnected uses the stored
     * request.
     */
    private void setLocationManager() {
        mLocationClient = new LocationClient(this, this, this);
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(FIVE_SECONDS);
        locationRequest.setFastestInterval(ONE_SECOND);
        mLocationRequest = locationRequest;
    }

    /**
     * The inserted routine gets only a time and a label from the given string resource; no object
     * id is set on it.
     */
    private void addRoutine(int id, int toPosition) {
        Routine routine = new Routine();
        routine.setTrainingTime(FIVE_MINUTES);
        routine.setExerciseType(getString(id));
        mRoutines.add(toPosition, routine);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.player_play_button) {
            if (!mStopwatch.isRunning()) {
                play();
            } else {
                pause();
            }
        }
    }

    /**
     * The stopwatch is launched first because playTrainerSounds does nothing unless it is running.
     * The first tick is posted one second later so that run counts a full second.
     */
    private void play() {
        mStopwatch.launch();
        mTimerHandler.postDelayed(this, ONE_SECOND);
        mLocationClient.connect();
        mPlayButton.setImageResource(R.drawable.pause_player);
        playTrainerSounds();
    }

    /**
     * While running, a lit screen gets the media player cue; otherwise the cue goes out as a
     * notification with a sound.
     */
    private void playTrainerSounds() {
        if (mStopwatch.isRunning()) {
            if (mPower.isScreenOn()) {
                playForegroundSound();
            } else {
                playBackgroundSound();
            }
        }
    }

    /**
     * The halfway cue needs elapsedTime to equal exactly half of overallTime when this is called,
     * that is, at a routine start or a play press. For example, with 1800000 ms overall it plays
     * only if one of these lands at 900000 ms.
     */
    private void playForegroundSound() {
        if (isSoundPaused && mExerciseObjectId.equals(mPausedExerciseObjectId)) {
            mTrainerPlayer.start();
            isSoundPaused = false;
        } else {
            if (overallTime / 2 != elapsedTime) {
                playCurrentSound();
            } else {
                mTrainerPlayer.playHalfwayPoint(mExercise, duration);
            }
        }
    }

    private void playCurrentSound() {
        if (elapsedTime == 0) {
            mTrainerPlayer.playWelcome();
        } else {
            mTrainerPlayer.playExercise(mExercise, duration);
        }
    }

    /**
     * The exercise label is matched against the jog, walk and cooldown strings. Any other label,
     * such as the warmup, leaves description and sound at 0, and those values are passed on
     * unchanged.
     */
    private void playBackgroundSound() {
        String exercise = mExercise;
        int description = 0;
        int sound = 0;
        if (exercise.equals(getString(R.string.jog_string))) {
            description = R.string.now_jog;
            sound = R.raw.bacground_run_m;
        } else if (exercise.equals(getString(R.string.walk_string))) {
            description = R.string.now_walk;
            sound = R.raw.bacground_walk_m;
        } else if (exercise.equals(getString(R.string.workout_cooldown_string))) {
            description = R.string.now_cooldown;
            sound = R.raw.bacground_cooldown_m;
        }
        displayNotification(description, sound);
    }

    private void displayNotification(int description, int sound) {
        mWakeLock.acquire(FIVE_SECONDS);
        TrainerNotification notification = new TrainerNotification(this);
        notification.setText(description);
        notification.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + sound));
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent("com.lansarex.free.activity.action.TRAINING"), 0);
        notification.setContentIntent(contentIntent);
        notification.build(WORKOUT_NOTIFICATION_ID);
        mWakeLock.release();
    }

    /**
     * Records the routine that was playing, so that the next play resumes this clip only if the
     * routine has not changed in the meantime.
     */
    private void pause() {
        stopWorkout();
        mTrainerPlayer.pause();
        isSoundPaused = true;
        mPausedExerciseObjectId = mExerciseObjectId;
    }

    /**
     * Removing the pending callback is what stops run, since run reschedules itself and does not
     * check the stopwatch flag. onDestroy relies on this as well.
     */
    private void stopWorkout() {
        mStopwatch.halt();
        mTimerHandler.removeCallbacks(this);
        disconnectLocationClient();
        mPlayButton.setImageResource(R.drawable.play_player);
    }

    /**
     * Rewinds the workout. Here sum is the time already spent in the current routine. If sum is at
     * least a minute, one minute is given back. Otherwise the previous routine is loaded and the
     * counters land at most two minutes before its end. For example, with a previous routine of
     * 300 s: 300000 % 60000 + 60000 = 60000, and with sum 20000, elapsed drops by 80000. Within
     * the first minute overall, it restarts instead.
     */
    public void clickPlayerLeft(View view) {
        if (elapsedTime >= ONE_MINUTE && remainingTime <= overallTime) {
            long sum = Integer.parseInt(mRoutines.get(routine).getTrainingTime()) * ONE_SECOND - currentTime;
            if (sum >= ONE_MINUTE) {
                skipBackwardsOneMinute();
            } else {
                setCurrentTimeAndAction(--routine);
                currentTime = currentTime % ONE_MINUTE + ONE_MINUTE;
                elapsedTime -= currentTime + sum;
                remainingTime = remainingTime + currentTime + sum;
            }
        } else {
            setToStart();
        }
        setTimeToView(elapsedTime, remainingTime, currentTime);
    }

    private void skipBackwardsOneMinute() {
        elapsedTime -= ONE_MINUTE;
        remainingTime += ONE_MINUTE;
        currentTime += ONE_MINUTE;
    }

    /**
     * Resets the counters and loads routine 0, but leaves the routine field unchanged.
     */
    private void setToStart() {
        elapsedTime = 0;
        remainingTime = overallTime;
        setCurrentTimeAndAction(0);
    }

    /**
     * Skips ahead while at least a minute remains overall. With more than a minute left in the
     * routine, it jumps one minute. With exactly a minute, or less, it jumps to the routine's end
     * and starts the next one. For example, 45000 ms left adds 45000 to elapsed, because %
     * ONE_MINUTE leaves values under a minute as they are. Otherwise it jumps to the very end, and
     * the out-of-range index then finishes the workout.
     */
    public void clickPlayerRight(View view) {
        if (elapsedTime <= overallTime && remainingTime >= ONE_MINUTE) {
            if (currentTime > ONE_MINUTE) {
                skipForwardsOneMinute();
            } else {
                if (currentTime == ONE_MINUTE) {
                    skipForwardsOneMinute();
                } else {
                    skipForwards();
                }
                setCurrentTimeAndAction(++routine);
            }
        } else {
            elapsedTime = overallTime;
            remainingTime = 0;
            currentTime = 0;
            setCurrentTimeAndAction(++routine);
        }
        setTimeToView(elapsedTime, remainingTime, currentTime);
    }

    private void skipForwards() {
        elapsedTime = elapsedTime + currentTime % ONE_MINUTE;
        remainingTime = remainingTime - currentTime % ONE_MINUTE;
    }

    private void skipForwardsOneMinute() {
        elapsedTime += ONE_MINUTE;
        remainingTime -= ONE_MINUTE;
        currentTime -= ONE_MINUTE;
    }

    /**
     * Ticks once a second on the main thread's Handler and stops rescheduling when remainingTime
     * is 0. The tick that reaches 0 still advances the index past the last routine, and that
     * triggers finishWorkout through setCurrentTimeAndAction.
     */
    @Override
    public void run() {
        if (remainingTime != 0) {
            elapsedOneSecond();
            if (currentTime == 0) {
                setCurrentTimeAndAction(++routine);
            }
            setTimeToView(elapsedTime, remainingTime, currentTime);
            mTimerHandler.postDelayed(this, ONE_SECOND);
            realSpentTime += 1;
        }
    }

    private void elapsedOneSecond() {
        elapsedTime += ONE_SECOND;
        remainingTime -= ONE_SECOND;
        currentTime -= ONE_SECOND;
    }

    /**
     * Both age and weight must be stored as nonzero values; otherwise the profile prompt appears
     * instead. Going back from ProfileFragment calls this again, so the check repeats until both
     * are set.
     */
    private void finishWorkout() {
        int age = mSettings.getInt("age_in_years", 0);
        int weight = mSettings.getInt("weight_in_kg", 0);
        if (age == 0 || weight == 0) {
            showEnterBiometricsDialog();
        } else if (!isFinishingDialogShowed) {
            mTrainerPlayer.playComplete();
            showFinishingDialog();
        }
    }

    /**
     * Leaves the preview blank once the last routine is current.
     */
    private void setNextRoutine(int i) {
        String next = i < mRoutines.size() ? getNextAction(i) : "";
        mNextActionText.setText(next);
    }

    private String getNextAction(int i) {
        Routine next = mRoutines.get(i);
        setTimeToView(Integer.parseInt(next.getTrainingTime()) * ONE_SECOND, mNextActionText);
        return String.format("%s\n%s", mNextActionText.getText(), next.getExerciseType());
    }

    /**
     * Passing null as the negative label leaves only the OK button.
     */
    private void showEnterBiometricsDialog() {
        setDialog(null, R.string.alert_enter_biometrics_title,
                R.string.ok_button_title, null, onBiometricsListener);
    }

    DialogInterface.OnClickListener onBiometricsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                startFragment(new ProfileFragment());
            }
        }
    };

    private void showQuitWorkoutDialog() {
        setDialog(null, R.string.quit_workout_alert, R.string.ok_button_title,
                getString(R.string.cancel_button_title), onQuitListener);
    }

    /**
     * Finishing the activity leads to onDestroy, which stops the ticks and the location updates.
     */
    DialogInterface.OnClickListener onQuitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                finish();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            }
        }
    };

    /**
     * The flag is set right after showing the dialog, so later finishWorkout calls skip the
     * completion sound and the dialog.
     */
    private void showFinishingDialog() {
        setDialog(getString(R.string.alert_finished_workout_title), R.string.alert_text,
                R.string.continue_button_title, null, onFinishListener);
        isFinishingDialogShowed = true;
    }

    DialogInterface.OnClickListener onFinishListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                doneWorkout();
            }
        }
    };

    /**
     * The dialog cannot be cancelled, so the user must press a button. One listener serves both
     * buttons and tells them apart by the value of which.
     */
    private void setDialog(String title, int message, int yesButton, String noButton,
                           DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(yesButton, clickListener);
        builder.setNegativeButton(noButton, clickListener);
        builder.show();
    }

    /**
     * Week and day are stored as strings on Workout and are parsed into ints for the share
     * fragment's arguments.
     */
    private void doneWorkout() {
        mStopwatch.halt();
        saveWorkoutData();
        TrainerUtils.trackEvents(FlurryAnalyticsEvents.FINISHED_WORKOUT, WEEK_AND_DAY, mWeekDay);
        ShareResultFragment fragment = new ShareResultFragment();
        Bundle bundle = new Bundle(3);
        bundle.putString("week_day", mWeekDay);
        bundle.putInt("week", Integer.parseInt(mWorkout.getWeek()));
        bundle.putInt("day", Integer.parseInt(mWorkout.getDay()));
        fragment.setArguments(bundle);
        startFragment(fragment);
    }

    /**
     * The workout is marked "YES" before the task runs, because the task saves mWorkout itself.
     * History stores the total meters and the ticked seconds, truncated to an int.
     */
    private void saveWorkoutData() {
        mWorkout.setComplete("YES");
        History history = new History();
        history.setWorkoutId(mWorkout.getId());
        history.setDistance(distance);
        history.setTime((int) realSpentTime);
        new WorkoutSavedDataTask().execute(history);
    }

    /**
     * Each fragment replaces the content view under the tag fragment.toString(). getFragment later
     * searches with the toString of a fresh instance, so a lookup succeeds only if that string is
     * the same for every instance of a class.
     */
    private void startFragment(BaseMenuFragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, fragment.toString())
                .commit();
    }

    private void disconnectLocationClient() {
        removeLocationUpdates();
        mLocationClient.disconnect();
    }

    /**
     * Updates are removed only from a connected client, since requestLocationUpdates is called
     * only in onConnected.
     */
    private void removeLocationUpdates() {
        if (mLocationClient.isConnected()) {
            mLocationClient.removeLocationUpdates(this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        PBLog.d("Connected");
        mLocationClient.requestLocationUpdates(mLocationRequest, this);
    }

    @Override
    public void onDisconnected() {
        PBLog.w("Disconnected. Please re-connect.");
    }

    /**
     * If the failure has a resolution, it is started with request code 9000; otherwise only the
     * error code is logged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                PBLog.e("Connection Failed", e);
            }
        } else {
            PBLog.e("Connection Failed: " + connectionResult.getErrorCode());
        }
    }

    public void onLocationChanged(Location location) {
        if (mStopwatch.isRunning()) {
            boolean isMetricSystem = mSettings.getBoolean("measurement_system", false);
            double averagePace;
            // Fixes with latitude or longitude exactly 0 add no distance, but the pace is still
            // refreshed. Each fix adds its distance from the fix before it (the first counts as its
            // own), rounded to 2 decimals.
            if (location.getLongitude() != 0.0 && location.getLatitude() != 0.0) {
                Location last = mLastLocation != null ? mLastLocation : location;
                distance += UnitConverter.roundToDecimalPlaces(last.distanceTo(location), 2);
                mLastLocation = location;
                mDistanceText.setText(String.format("%s %s", String.format(getString(R.string.distance_format),
                        UnitConverter.getDistance(distance, isMetricSystem)), UnitConverter.getUnitOfLength(this, isMetricSystem)));
            }
            // Pace is meters per ticked second. Before the first tick, realSpentTime is 0, so
            // float division gives infinity, or NaN if distance is also 0.
            averagePace = distance / realSpentTime;
            mAveragePaceText.setText(String.format("%s %s", String.format(getString(R.string.speed_format),
                    UnitConverter.getAveragePace(averagePace, isMetricSystem)), UnitConverter.getUnitOfSpeed(this, isMetricSystem)));
        }
    }

    /**
     * With an empty back stack, the share screen closes the activity. A sound or profile screen is
     * removed and the action bar is rebuilt; leaving the profile screen first re-runs the finish
     * check. When none of these screens is showing (the nag screen is not among them), the quit
     * dialog appears. With a back stack, the stack is popped and the content fragment is removed.
     */
    @Override
    public void onBackPressed() {
        FragmentManager manager = getFragmentManager();
        if (manager.getBackStackEntryCount() == 0) {
            Fragment fragment = getTrainingFragment();
            if (fragment != null) {
                if (fragment instanceof ShareResultFragment) {
                    finish();
                } else {
                    if (fragment instanceof ProfileFragment) {
                        finishWorkout();
                    }
                    manager.beginTransaction()
                            .remove(fragment)
                            .commit();
                    setupActionBar();
                }
            } else {
                showQuitWorkoutDialog();
            }
        } else {
            manager.popBackStack();
            Fragment fragmentContent = manager.findFragmentById(android.R.id.content);
            manager.beginTransaction()
                    .remove(fragmentContent)
                    .commit();
        }
    }

    /**
     * When several of these screens are present, the sound settings screen takes priority over the
     * share screen, and the share screen over the profile screen.
     */
    private BaseMenuFragment getTrainingFragment() {
        BaseMenuFragment fragment = null;

        SoundSettingsFragment soundFragment = (SoundSettingsFragment)
                getFragment(new SoundSettingsFragment());
        ShareResultFragment shareFragment = (ShareResultFragment)
                getFragment(new ShareResultFragment());
        ProfileFragment profileFragment = (ProfileFragment)
                getFragment(new ProfileFragment());
        if (soundFragment != null) {
            fragment = soundFragment;
        } else if (shareFragment != null) {
            fragment = shareFragment;
        } else if (profileFragment != null) {
            fragment = profileFragment;
        }
        return fragment;
    }

    private Fragment getFragment(Fragment fragment) {
        return getFragmentManager().findFragmentByTag(fragment.toString());
    }

    /**
     * Handles the Twitter OAuth callback: a data URI starting with the callback URL carries the
     * oauth_verifier, which the task exchanges for an access token.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        if (uri != null && String.valueOf(uri).startsWith(TwitterUtil.TWITTER_CALLBACK_URL)) {
            String oauth = uri.getQueryParameter("oauth_verifier");
            new AuthorisationTwitterTask().execute(oauth);
        }
    }

    /**
     * Combines the stored request token with the verifier in the background. On success it saves
     * the token, sets it on TwitterUtil and tweets the share text with mWeekDay in lower case; on
     * failure it shows a toast.
     */
    class AuthorisationTwitterTask extends AsyncTask<String, Void, AccessToken> {

        @Override
        protected AccessToken doInBackground(String... strings) {
            return TwitterUtil.getInstance().getAccessToken(
                    TwitterUtil.getInstance().getRequestToken(), strings[0]);
        }

        @Override
        protected void onPostExecute(AccessToken accessToken) {
            super.onPostExecute(accessToken);
            if (accessToken != null) {
                TwitterUtil.getInstance().setOAuthAccessToken(accessToken);
                saveAccessToken(accessToken);
                TwitterUtil.getInstance().tweet(TrainingActivity.this,
                        String.format(getString(R.string.share_text_description),
                                mWeekDay.toLowerCase()
                        )
                );
            } else {
                Toast.makeText(TrainingActivity.this,
                        "Twitter auth error, try again later",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stores the token and its secret under two settings keys, which the settings object keeps
     * after the activity is gone.
     */
    private void saveAccessToken(AccessToken accessToken) {
        mSettings.putString("twitter_access_token", accessToken.getToken());
        mSettings.putString("twitter_access_token_secret",
                accessToken.getTokenSecret());
    }

    /**
     * The player is released before stopWorkout removes the pending ticks and disconnects the
     * location client.
     */
    @Override
    protected void onDestroy() {
        mTrainerPlayer.release();
        stopWorkout();
        super.onDestroy();
    }

    /**
     * The data source is created when the task is constructed, on the calling thread.
     * setupActionBar must run before the analytics call because it fills in mWeekDay.
     */
    class InitWorkoutTask extends AsyncTask<Integer, Void, Workout> {

        private final WorkoutsDataSource workoutsDataSource =
                new WorkoutsDataSource(getApplicationContext());

        @Override
        protected Workout doInBackground(Integer... params) {
            return workoutsDataSource.getWorkoutById(params[0]);
        }

        @Override
        protected void onPostExecute(Workout workout) {
            super.onPostExecute(workout);
            mWorkout = workout;
            setupActionBar();
            TrainerUtils.trackEvents(FlurryAnalyticsEvents.STARTED_WORKOUT, WEEK_AND_DAY, mWeekDay);
        }
    }

    /**
     * Wraps the loaded list with the warmup at index 0 and the cooldown at the end, then loads the
     * routine at the current index, initially 0, and shows the starting times.
     */
    class InitRoutinesTask extends AsyncTask<Integer, Void, List<Routine>> {

        private final RoutineDataSource routineDataSource =
                new RoutineDataSource(getApplicationContext());

        @Override
        protected List<Routine> doInBackground(Integer... params) {
            return routineDataSource.getRoutinesByWorkoutId(params[0]);
        }

        @Override
        protected void onPostExecute(List<Routine> routines) {
            super.onPostExecute(routines);
            mRoutines = routines;
            addRoutine(R.string.warmup_string, 0);
            addRoutine(R.string.workout_cooldown_string, mRoutines.size());
            setCurrentTimeAndAction(routine);
            setTimeToView(elapsedTime, remainingTime, currentTime);
        }
    }

    /**
     * Saves the completion flag on mWorkout and adds the history row in the background; nothing
     * runs afterwards on the main thread.
     */
    class WorkoutSavedDataTask extends AsyncTask<History, Void, Void> {

        private final WorkoutsDataSource workoutsDataSource =
                new WorkoutsDataSource(getApplicationContext());
        private final HistoryDataSource historyDataSource =
                new HistoryDataSource(getApplicationContext());

        @Override
        protected Void doInBackground(History... params) {
            workoutsDataSource.updateWorkoutCompleteness(mWorkout);
            historyDataSource.addHistory(params[0]);
            return null;
        }
    }

    /**
     * Acts only as a running flag. The thread started in startThread runs this object's inherited
     * Thread.run(), which has no target and returns at once, so isRunning depends on the reference
     * being set. launch and halt do nothing when already in the requested state.
     */
    public static class StopwatchThread extends Thread {

        /**
         * A null value means stopped; launch and halt test only this reference.
         */
        private Thread stopwatchThread;

        public void launch() {
            if (stopwatchThread == null) {
                startThread();
            }
        }

        public void halt() {
            if (stopwatchThread != null) {
                stopThread();
            }
        }

        public boolean isRunning() {
            return stopwatchThread != null && !stopwatchThread.isInterrupted();
        }

        private void startThread() {
            stopwatchThread = new Thread(this);
            stopwatchThread.start();
        }

        /**
         * Clearing the reference is what makes isRunning false. A Thread can be started only once,
         * so each later launch creates a new one.
         */
        private void stopThread() {
            stopwatchThread.interrupt();
            stopwatchThread = null;
        }
    }
}

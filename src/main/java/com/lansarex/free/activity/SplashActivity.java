/*
 * Counts app launches and shows a splash screen. It then opens MenuActivity after a background
 * wait that a touch can cut short. On the first launch it seeds the default last-update and
 * localization settings. SplashTask polls isActive, which onTouchEvent clears, and onPostExecute
 * starts the menu and finishes the splash.
 */
package com.lansarex.free.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;

import com.crashlytics.android.Crashlytics;
import com.lansarex.free.R;
import com.lansarex.free.util.PBLog;
import com.lansarex.free.util.TrainerSettings;

public class SplashActivity extends Activity {

    /**
     * Volatile because the UI thread clears it while SplashTask's background thread reads it.
     */
    protected volatile boolean isActive = true;
    private static final int SPLASH_TIME = 300;

    private SplashTask mSplashTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.start(this);

        setContentView(R.layout.splash_activity);

        TrainerSettings settings = new TrainerSettings(this);

        int count = settings.getInt("count_open", 0);

        // count is 0 only when none was stored; the defaults are written then, and the stored
        // count becomes 1.
        if (count == 0) {
            settings.putString("last_update", "31/08/2013");
            settings.putString("localization", "en");
        }

        settings.putInt("count_open", ++count);

        PBLog.d("Count: " + String.valueOf(count));

        mSplashTask = new SplashTask();
        mSplashTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash, with Back, ends the wait, so the menu is not opened after it.
        mSplashTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isActive = false;
        }
        // Consumes every touch event; only ACTION_DOWN ends the wait.
        return true;
    }

    class SplashTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            int waited = 0;
            try {
                // Each pass sleeps 1000 ms but adds 100, so with SPLASH_TIME at 300 the full wait
                // is three passes, about 3 s; a touch ends it after the current sleep, up to 1 s
                // later.
                while (isActive && waited < SPLASH_TIME) {
                    Thread.sleep(1000);
                    if (isActive) {
                        waited += 100;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait; onPostExecute still opens the menu, unless the task
                // was cancelled.
                PBLog.e("Splash screen", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
            startActivity(intent);
            finish();
        }
    }

}

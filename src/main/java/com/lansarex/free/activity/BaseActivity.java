/*
 * Every screen built on this class starts the Flurry agent with the key from resources when
 * created, then opens a session in onStart and closes it in onStop, so each session spans one
 * start-to-stop stretch.
 */
package com.lansarex.free.activity;

import android.app.Activity;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.lansarex.free.R;

/**
 * Base of the app's screens: a Flurry session runs while one is visible, so the events that
 * TrainerUtils.trackEvents logs are recorded.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new FlurryAgent.Builder().build(this, getString(R.string.flurry_key));
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }
}

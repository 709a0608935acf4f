/*
 * Opens the shared database when the process starts, and sets up Parse with keys from string
 * resources so that pushes open MenuActivity. It closes the database on terminate or low memory.
 */
package com.lansarex.free;

import android.app.Application;

import com.lansarex.free.activity.MenuActivity;
import com.lansarex.free.database.DatabaseHelper;
import com.parse.Parse;
import com.parse.PushService;

public class TrainerApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		DatabaseHelper.getInstance(this).open();

        Parse.initialize(this, getString(R.string.parse_application_id), getString(R.string.parse_client_key));
        PushService.setDefaultPushCallback(this, MenuActivity.class);
	}

	@Override
	public void onTerminate() {
		DatabaseHelper.getInstance(this).close();
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		DatabaseHelper.getInstance(this).close();
		super.onLowMemory();
	}
	
}

/*
 * Puts a centered-title layout into the activity's action bar. getCustomActionBar must be called
 * first, because it stores the action bar and switches it to custom display; create then installs
 * the view. If create is called first, the action bar is still null and nothing happens.
 */
package com.lansarex.free.view;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.lansarex.free.R;

public class ActionBarCreator {
    private ActionBar actionBar;
    private Activity activity;

    public ActionBarCreator(Activity activity) {
        this.activity = activity;
    }

    public View getCustomActionBar() {
        actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        // The view is inflated even without an action bar, so callers can still fill it in.
        return View.inflate(activity, R.layout.actionbar_with_centered_title, null);
    }

    public void create(View customBar) {
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Without an action bar the view is not shown.
        if (actionBar != null) {
            actionBar.setCustomView(customBar, layout);
        }
    }
}

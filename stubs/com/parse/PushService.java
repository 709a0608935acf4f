// Stand-in for the Parse SDK (the served ones lack PushService.setDefaultPushCallback).
package com.parse;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Parse push: it keeps the activity that a tapped push would open; no push arrives.
 */
public class PushService {

    static Class<? extends Activity> sDefaultPushCallback;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        sDefaultPushCallback = cls;
    }
}

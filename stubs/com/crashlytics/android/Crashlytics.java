// Stand-in for the Crashlytics crash reporting service.
package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for the Crashlytics crash reporting service, which is not served: nothing is reported.
 */
public class Crashlytics {

    /**
     * Does nothing here, whereas the real start sets up crash reporting for the app.
     */
    public static void start(Context context) {
    }
}

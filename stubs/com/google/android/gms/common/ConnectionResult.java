// Stand-in for Google Play services (not served with these classes).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' connection result: the services count as present, so a
 * failure has no resolution.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Always false here, whatever the error code, whereas the real class returns true when the
     * result carries a resolution.
     */
    public boolean hasResolution() {
        return false;
    }

    /**
     * Does nothing here, whereas the real method starts the resolution's intent for a result.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}

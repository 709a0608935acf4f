// Stand-in for Google Play services (not served with these classes).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services' availability check: the services count as present.
 */
public class GooglePlayServicesUtil {

    /**
     * Always SUCCESS here without checking the device, whereas the real method returns other codes
     * for missing, outdated or disabled services.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * No error can be fixed by the user here, so there is no dialog.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}

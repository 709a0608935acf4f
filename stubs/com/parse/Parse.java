// Stand-in for the Parse SDK (the served ones lack PushService.setDefaultPushCallback).
package com.parse;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Parse SDK's entry point. It keeps the keys and reads the server URL from the
 * manifest's com.parse.SERVER_URL meta-data.
 */
public class Parse {

    static String sApplicationId;
    static String sClientKey;
    static String sServer;

    public static void initialize(Context context, String applicationId, String clientKey) {
        sApplicationId = applicationId;
        sClientKey = clientKey;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            sServer = info.metaData.getString("com.parse.SERVER_URL");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for Zapr's base SDK (its audio-sync service is not rebuilt): start only records that the
// SDK was started, and whether it may ask the user for permissions.
package com.zalteza.zaprSdkBase;

import android.content.Context;
import android.util.Log;

public class Zapr {
    private static boolean requestForPermissions = true;

    public static synchronized void setRequestForPermissionsEnabled(boolean enabled) {
        requestForPermissions = enabled;
    }

    public static synchronized void start(Context ctx) {
        Log.i("Zapr", "started for " + ctx.getPackageName() + ", permission requests " + requestForPermissions);
    }
}

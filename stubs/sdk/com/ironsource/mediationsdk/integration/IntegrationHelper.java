// Stand-in for IronSource's IntegrationHelper (an ad service, not rebuilt): logs whether the app holds the
// permissions the SDK needs; there are no mediation adapters to check.
package com.ironsource.mediationsdk.integration;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

public final class IntegrationHelper {
    private IntegrationHelper() {
    }

    public static void validateIntegration(Activity activity) {
        String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
        for (String permission : permissions) {
            boolean granted = activity.getPackageManager().checkPermission(permission, activity.getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
            Log.i("IntegrationHelper", permission + (granted ? " - VERIFIED" : " - MISSING"));
        }
    }
}

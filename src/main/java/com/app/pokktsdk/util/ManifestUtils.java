/*
 * Reads string meta-data from the app's own manifest.
 */
package com.app.pokktsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the app's manifest.
 */
public class ManifestUtils {

    /**
     * The string value of the application's meta-data with this name, or null when absent.
     */
    public static String getManifestString(Context context, String key) throws PackageManager.NameNotFoundException {
        // A NameNotFoundException from looking up the app's own package is passed to the caller.
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // metaData is null when the application declares no meta-data at all; getString also gives
        // null for a missing key.
        return info.metaData != null ? info.metaData.getString(key) : null;
    }
}

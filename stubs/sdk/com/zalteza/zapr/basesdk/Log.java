// Stand-in for Zapr's base SDK (an ad SDK, not rebuilt): logging under a level, and the on-device
// properties, read from zapr.properties in the app's external files folder (e.g. log_level=verbose,
// video_ad_server_url=..., test_ads=true).
package com.zalteza.zapr.basesdk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Log {
    public enum LOG_LEVEL {
        verbose, debug, info, warn, error, none
    }

    private static LOG_LEVEL logLevel = LOG_LEVEL.error;

    public static void setLogLevel(LOG_LEVEL level) {
        logLevel = level;
    }

    public static LOG_LEVEL getLogLevel() {
        return logLevel;
    }

    /** Null when the file is missing or unreadable. */
    public static Map<String, String> getOnDeviceCustomProperties(Context context) {
        File dir = context.getExternalFilesDir(null);
        File file = dir == null ? null : new File(dir, "zapr.properties");
        if (file == null || !file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String name : properties.stringPropertyNames()) {
            map.put(name, properties.getProperty(name).trim());
        }
        return map;
    }

    /** none for a null or unknown name. */
    public static LOG_LEVEL getLogLevelValueForString(String name) {
        for (LOG_LEVEL level : LOG_LEVEL.values()) {
            if (level.name().equalsIgnoreCase(name)) {
                return level;
            }
        }
        return LOG_LEVEL.none;
    }

    private static boolean on(LOG_LEVEL level) {
        return logLevel != LOG_LEVEL.none && level.ordinal() >= logLevel.ordinal();
    }

    public static void e(String tag, String msg) {
        if (on(LOG_LEVEL.error)) android.util.Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (on(LOG_LEVEL.warn)) android.util.Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (on(LOG_LEVEL.info)) android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (on(LOG_LEVEL.debug)) android.util.Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (on(LOG_LEVEL.verbose)) android.util.Log.v(tag, msg);
    }

    public static void printStackTrace(Exception e) {
        if (on(LOG_LEVEL.error)) android.util.Log.e("Zapr", "exception", e);
    }
}

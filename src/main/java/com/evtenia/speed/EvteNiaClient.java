package com.evtenia.speed;

import android.app.Activity;
import android.util.Log;

/**
 * Entry point of the network-speed client: init checks the app's keys and starts the metrics
 * logger that HTTPMetrics reports to.
 */
public class EvteNiaClient {
    private static final String TAG = "EvteNia";

    public static MetricsLogger metricsLogger;

    public static void init(Activity activity, String key, String key2) {
        if (key == null || key2 == null) {
            throw new IllegalArgumentException("EvteNia needs both keys");
        }
        metricsLogger = new MetricsLogger();
        Log.i(TAG, "started for " + activity.getPackageName());
    }

    /**
     * Logs each request's metric.
     */
    public static class MetricsLogger {
        public void logMetric(int status, int httpStatus, String url, byte flags, int bytes, byte conditions,
                              int linkedIndex, long startMs, long firstByteMs, boolean fromPZ, int regexStatus) {
            Log.d(TAG, "metric " + status + " " + httpStatus + " " + url + " bytes=" + bytes
                    + " firstByte=" + (firstByteMs == 0 ? -1 : firstByteMs - startMs) + "ms");
        }
    }
}

// Stand-in for Google Analytics (the served play-services-analytics needs play-services-basement, whose
// com.google.android.gms.common classes clash with the Play services and sign-in stand-ins): hands out
// trackers that write their hits to the log under the tag "GoogleAnalytics".
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The stand-in logs each hit at once. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}

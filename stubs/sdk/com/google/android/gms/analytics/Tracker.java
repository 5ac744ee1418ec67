// Stand-in for Google Analytics (see GoogleAnalytics): a property's tracker; each hit goes to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final Map<String, String> settings = new HashMap<String, String>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** The stand-in reports no exceptions. */
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        settings.put("&ate", enable ? "1" : "0");
    }

    /** The stand-in tracks no screens. */
    public void enableAutoActivityTracking(boolean enable) {
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        sent.putAll(settings);
        sent.put("&tid", trackingId);
        String campaign = CampaignTrackingReceiver.campaign;
        if (campaign != null) {
            sent.put("&cd", campaign);
        }
        Log.i("GoogleAnalytics", "hit " + sent);
    }
}

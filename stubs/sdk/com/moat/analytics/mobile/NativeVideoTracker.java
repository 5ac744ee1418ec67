// Stand-in for Moat viewability analytics (an ad SDK, not served): tracks one video ad and writes what it
// tracks to the log under the tag "Moat" instead of sending it to Moat.
package com.moat.analytics.mobile;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class NativeVideoTracker {
    private final String partnerId;
    private final String screen;
    private final Map<String, String> adIds = new HashMap<String, String>();
    private boolean debug;

    NativeVideoTracker(String partnerId, String screen) {
        this.partnerId = partnerId;
        this.screen = screen;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Starts tracking; false when there is no player or view to track. */
    public boolean trackVideoAd(Map<String, String> adIds, MediaPlayer player, View view) {
        if (player == null || view == null) {
            return false;
        }
        this.adIds.putAll(adIds);
        Log.i("Moat", "tracking video for " + partnerId + " on " + screen + " " + this.adIds
                + (debug ? " duration " + player.getDuration() : ""));
        return true;
    }

    public void dispatchEvent(Map<String, String> event) {
        Log.i("Moat", "event " + event + " for " + partnerId + " " + adIds);
    }
}

// Stand-in for Facebook Audience Network's InterstitialAd (an ad service, not rebuilt): loadAd posts onAdLoaded to
// the main looper, or onError with "No fill" when the placement id starts with "nofill"; show() uses the ad up
// and posts onInterstitialDisplayed, then onInterstitialDismissed. show() with no ad loaded does nothing;
// destroy() drops the ad and the listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean fill = !String.valueOf(placementId).startsWith("nofill");
        main.post(() -> {
            loaded = fill;
            if (listener == null) {
                return;
            }
            if (fill) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError("No fill"));
            }
        });
    }

    /**
     * Returns nothing here, unlike Audience Network, whose show() returns a boolean saying whether
     * the ad was shown; an unloaded ad only leaves a log line.
     */
    public void show() {
        if (!loaded) {
            Log.w("FBAudienceNetwork", "The interstitial is not loaded.");
            return;
        }
        loaded = false;
        post(() -> listener.onInterstitialDisplayed(this));
        post(() -> listener.onInterstitialDismissed(this));
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }

    private void post(Runnable event) {
        main.post(() -> {
            if (listener != null) {
                event.run();
            }
        });
    }
}

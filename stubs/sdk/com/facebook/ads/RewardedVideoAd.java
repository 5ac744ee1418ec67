// Stand-in for Facebook Audience Network's RewardedVideoAd (an ad service, not rebuilt): loadAd posts onAdLoaded
// to the main looper, or onError with "No fill" when the placement id starts with "nofill"; show() uses the
// video up and posts onLoggingImpression (the video starts), onRewardedVideoCompleted, onRewardedVideoClosed in
// that order. show() with no video loaded does nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class RewardedVideoAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Rewards are granted by onRewardedVideoCompleted; there is no reward server to tell. */
    public void setRewardData(RewardData rewardData) {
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
     * the video was shown; an unloaded video only leaves a log line.
     */
    public void show() {
        if (!loaded) {
            Log.w("FBAudienceNetwork", "The rewarded video is not loaded.");
            return;
        }
        loaded = false;
        post(() -> listener.onLoggingImpression(this));
        post(() -> listener.onRewardedVideoCompleted());
        post(() -> listener.onRewardedVideoClosed());
    }

    private void post(Runnable event) {
        main.post(() -> {
            if (listener != null) {
                event.run();
            }
        });
    }
}

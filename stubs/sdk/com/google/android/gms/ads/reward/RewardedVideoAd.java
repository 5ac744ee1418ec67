// Stand-in for Google Play services' RewardedVideoAd (an ad service, not rebuilt): loadAd posts
// onRewardedVideoAdLoaded to the main looper, or onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) when
// the ad unit id starts with "nofill"; show() uses up the loaded video and posts onRewardedVideoAdOpened,
// onRewardedVideoStarted, onRewarded and onRewardedVideoAdClosed in that order. show() with no video loaded does
// nothing.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final boolean fill = !String.valueOf(adUnitId).startsWith("nofill");
        main.post(() -> {
            loaded = fill;
            if (listener == null) {
                return;
            }
            if (fill) {
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void show() {
        if (!loaded) {
            Log.w("Ads", "The rewarded video has not loaded.");
            return;
        }
        loaded = false;
        // No video plays here: all four events follow at once, whereas the real ad rewards only
        // after the video is watched.
        post(() -> listener.onRewardedVideoAdOpened());
        post(() -> listener.onRewardedVideoStarted());
        post(() -> listener.onRewarded(new RewardItem()));
        post(() -> listener.onRewardedVideoAdClosed());
    }

    private void post(Runnable event) {
        main.post(() -> {
            if (listener != null) {
                event.run();
            }
        });
    }
}

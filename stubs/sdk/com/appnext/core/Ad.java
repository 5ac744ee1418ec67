// Stand-in for the AppNext ad SDK (an ad service, not rebuilt): load and show for RewardedVideo and
// Interstitial. loadAd of a placement id that starts with "nofill" gets no fill (adError "No Ads"),
// any other placement loads (adLoaded). showAd of a loaded ad reports adOpened, then (rewarded
// video) videoEnded, then onAdClosed; without a loaded ad it reports adError "Ad not ready". Each
// callback is posted to the main looper. Display options (postback, mute, orientation, ...) change
// nothing, as no ad is drawn.
package com.appnext.core;

import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

public abstract class Ad {
    private final String placementId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private OnAdLoaded onAdLoaded;
    private OnAdOpened onAdOpened;
    private OnAdClosed onAdClosed;
    private OnAdError onAdError;

    protected Ad(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementID() {
        return placementId;
    }

    public void setPostback(String postback) {
    }

    public void setBackButtonCanClose(boolean canClose) {
    }

    public void setMute(boolean mute) {
    }

    public void setOrientation(String orientation) {
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        onAdLoaded = callback;
    }

    public void setOnAdOpenedCallback(OnAdOpened callback) {
        onAdOpened = callback;
    }

    /** No click happens, as no ad is drawn. */
    public void setOnAdClickedCallback(OnAdClicked callback) {
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        onAdClosed = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }

    public void loadAd() {
        if (placementId == null || placementId.startsWith("nofill")) {
            post(() -> { if (onAdError != null) onAdError.adError("No Ads"); });
        } else {
            post(() -> {
                loaded = true;
                if (onAdLoaded != null) onAdLoaded.adLoaded();
            });
        }
    }

    public void showAd() {
        if (!loaded) {
            post(() -> { if (onAdError != null) onAdError.adError("Ad not ready"); });
            return;
        }
        loaded = false;
        post(() -> { if (onAdOpened != null) onAdOpened.adOpened(); });
        onWatched();
        post(() -> { if (onAdClosed != null) onAdClosed.onAdClosed(); });
    }

    /** Called between open and close of a show. */
    protected void onWatched() {
    }

    protected void post(Runnable event) {
        main.post(event);
    }
}

// Stand-in for IronSource's mediation SDK (an ad service, not rebuilt). Events are posted to the main looper.
// init loads a rewarded video by itself: onRewardedVideoAvailabilityChanged(true), or (false) when the app key
// starts with "nofill". loadInterstitial gives onInterstitialAdReady, or onInterstitialAdLoadFailed
// (ERROR_CODE_NO_ADS_TO_SHOW, "No fill") for such an app key. showRewardedVideo uses the video up and posts
// onRewardedVideoAdOpened, onRewardedVideoAdStarted, onRewardedVideoAdEnded, onRewardedVideoAdRewarded,
// onRewardedVideoAdClosed, then loads the next video (availability true again); showInterstitial uses the ad up
// and posts onInterstitialAdOpened, onInterstitialAdShowSucceeded, onInterstitialAdClosed. A show with nothing
// loaded posts its ShowFailed event. The log listener gets each call, tagged API.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.function.Consumer;

public final class IronSource {
    private static final int LOG_LEVEL_INFO = 1;
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static LogListener logListener;
    private static String userId;
    private static String appKey;
    private static boolean videoAvailable;
    private static boolean interstitialReady;

    private IronSource() {
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /** The stand-in mediates no adapters. */
    public static void setAdaptersDebug(boolean enabled) {
    }

    public static void init(Activity activity, String key) {
        appKey = key;
        log("init appKey " + key + " userId " + userId);
        loadRewardedVideo();
    }

    public static boolean isRewardedVideoAvailable() {
        return videoAvailable;
    }

    public static void showRewardedVideo() {
        log("showRewardedVideo available " + videoAvailable);
        if (!videoAvailable) {
            video(l -> l.onRewardedVideoAdShowFailed(noAds("No ads to show")));
            return;
        }
        videoAvailable = false;
        // All five events are posted back to back with no ad on screen, whereas the real SDK shows
        // a video and reports these as the user watches and closes it.
        video(RewardedVideoListener::onRewardedVideoAdOpened);
        video(RewardedVideoListener::onRewardedVideoAdStarted);
        video(RewardedVideoListener::onRewardedVideoAdEnded);
        video(l -> l.onRewardedVideoAdRewarded(new Placement()));
        video(RewardedVideoListener::onRewardedVideoAdClosed);
        loadRewardedVideo();
    }

    public static void loadInterstitial() {
        log("loadInterstitial");
        // Fill depends on the app key alone, here and in loadRewardedVideo; the real SDK requests
        // an ad from its networks.
        final boolean fill = hasFill();
        post(() -> {
            interstitialReady = fill;
            if (interstitialListener == null) {
                return;
            }
            if (fill) {
                interstitialListener.onInterstitialAdReady();
            } else {
                interstitialListener.onInterstitialAdLoadFailed(noAds("No fill"));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        log("showInterstitial ready " + interstitialReady);
        if (!interstitialReady) {
            interstitial(l -> l.onInterstitialAdShowFailed(noAds("No ads to show")));
            return;
        }
        interstitialReady = false;
        // As with the video, nothing is displayed, and the three events follow at once instead of
        // when the real ad is shown and dismissed.
        interstitial(InterstitialListener::onInterstitialAdOpened);
        interstitial(InterstitialListener::onInterstitialAdShowSucceeded);
        interstitial(InterstitialListener::onInterstitialAdClosed);
    }

    /** The stand-in shows its ads without the activity, so there is nothing to resume. */
    public static void onResume(Activity activity) {
    }

    /** The stand-in shows its ads without the activity, so there is nothing to pause. */
    public static void onPause(Activity activity) {
    }

    private static void loadRewardedVideo() {
        final boolean fill = hasFill();
        post(() -> {
            videoAvailable = fill;
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(fill);
            }
        });
    }

    private static boolean hasFill() {
        return !String.valueOf(appKey).startsWith("nofill");
    }

    private static IronSourceError noAds(String message) {
        return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, message);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void video(Consumer<RewardedVideoListener> event) {
        post(() -> {
            if (rewardedVideoListener != null) {
                event.accept(rewardedVideoListener);
            }
        });
    }

    private static void interstitial(Consumer<InterstitialListener> event) {
        post(() -> {
            if (interstitialListener != null) {
                event.accept(interstitialListener);
            }
        });
    }

    private static void log(String message) {
        if (logListener != null) {
            logListener.onLog(IronSourceLogger.IronSourceTag.API, message, LOG_LEVEL_INFO);
        }
    }
}

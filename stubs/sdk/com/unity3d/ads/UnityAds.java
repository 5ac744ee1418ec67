// Stand-in for Unity Ads (an ad service, not rebuilt), with one placement, "rewardedVideo". initialize loads it
// and posts onUnityAdsReady to the main looper, or, when the game id starts with "nofill", onUnityAdsError
// (INTERNAL_ERROR, a no-fill message). show uses the ad up and posts onUnityAdsStart, then onUnityAdsFinish
// (COMPLETED), then loads the next ad (onUnityAdsReady again), each posted on its own; with no ad ready it posts
// onUnityAdsFinish(ERROR).
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class UnityAds {
    private static final String PLACEMENT = "rewardedVideo";
    private static String gameId;
    private static IUnityAdsListener listener;
    private static boolean ready;
    private static boolean debugMode;

    /**
     * Only ERROR and COMPLETED exist here, unlike Unity Ads, which also has SKIPPED.
     */
    public enum FinishState {
        ERROR, COMPLETED
    }

    /**
     * Only INTERNAL_ERROR exists here, unlike Unity Ads, which also names errors such as
     * NOT_INITIALIZED and SHOW_ERROR.
     */
    public enum UnityAdsError {
        INTERNAL_ERROR
    }

    public static boolean isInitialized() {
        return gameId != null;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.gameId = gameId;
        UnityAds.listener = listener;
        log("initialize " + gameId);
        load();
    }

    /**
     * testMode is ignored here, unlike Unity Ads, where it asks the service for test ads.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        initialize(activity, gameId, listener);
    }

    public static void setDebugMode(boolean debugMode) {
        UnityAds.debugMode = debugMode;
    }

    public static void show(Activity activity) {
        log("show " + PLACEMENT + " ready " + ready);
        if (!ready) {
            post(() -> listener.onUnityAdsFinish(PLACEMENT, FinishState.ERROR));
            return;
        }
        ready = false;
        post(() -> listener.onUnityAdsStart(PLACEMENT));
        post(() -> listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED));
        load();
    }

    private static void load() {
        if (gameId.startsWith("nofill")) {
            post(() -> listener.onUnityAdsError(UnityAdsError.INTERNAL_ERROR, "No fill for placement " + PLACEMENT));
        } else {
            new Handler(Looper.getMainLooper()).post(() -> {
                ready = true;
                if (listener != null) {
                    listener.onUnityAdsReady(PLACEMENT);
                }
            });
        }
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                event.run();
            }
        });
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d("UnityAds", message);
        }
    }
}

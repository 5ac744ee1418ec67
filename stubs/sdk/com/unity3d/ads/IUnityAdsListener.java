// Stand-in for Unity Ads' IUnityAdsListener (an ad service, not rebuilt): the placement events, called on the
// main looper. A game id starting with "nofill" gets onUnityAdsError(INTERNAL_ERROR, a no-fill message).
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}

// Stand-in for the IMA SDK's AdsManagerLoadedEvent (an ad service, not rebuilt): carries the ads manager of a
// fetched VAST ad.
package com.google.ads.interactivemedia.v3.api;

public final class AdsManagerLoadedEvent {
    private final AdsManager adsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}

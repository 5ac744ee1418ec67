// Stand-in for the IMA SDK's AdsRequest (an ad service, not rebuilt): the ad tag URL to fetch and the container
// the ad plays in.
package com.google.ads.interactivemedia.v3.api;

public final class AdsRequest {
    String adTagUrl;
    AdDisplayContainer adDisplayContainer;

    AdsRequest() {
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        this.adDisplayContainer = adDisplayContainer;
    }
}

// Stand-in for the IMA SDK's AdDisplayContainer (an ad service, not rebuilt): the view group an ad plays in;
// the ads manager shows a plain black view there while the ad plays.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public final class AdDisplayContainer {
    ViewGroup adContainer;

    AdDisplayContainer() {
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }
}

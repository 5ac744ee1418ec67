// Stand-in for the Fyber offer-wall SDK (an ad service, not rebuilt): the kind of ad a request was for.
package com.fyber.ads;

public enum AdFormat {
    OFFER_WALL
}

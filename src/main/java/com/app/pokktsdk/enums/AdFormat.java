/*
 * Maps each ad format to the integer code used by the server.
 */
package com.app.pokktsdk.enums;

import android.support.annotation.Keep;

/**
 * value is the number the server sends as a network's "adFormat"; an S2S network without one is
 * read as 0, a video network.
 */
@Keep
public enum AdFormat {

    VIDEO(0),
    INTERSTITIAL(1),
    BANNER(2);

    /**
     * Compared with the number the server sends, so these values must match the server's.
     */
    private int value;

    AdFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

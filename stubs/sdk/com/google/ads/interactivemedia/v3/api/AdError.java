// Stand-in for the IMA SDK's AdError (an ad service, not rebuilt): why an ad failed, in its message.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    AdError(String message) {
        super(message);
    }
}

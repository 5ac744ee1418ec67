// Stand-in for Facebook Audience Network's AdSettings (an ad service, not rebuilt): test devices need no
// marking, as the stand-in serves every device the same ads.
package com.facebook.ads;

public final class AdSettings {
    private AdSettings() {
    }

    /**
     * The hash is ignored here, unlike Audience Network, which serves test ads to that device.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}

// Stand-in for Zapr's base SDK (an ad SDK, not rebuilt): the ad formats named in ad requests.
package com.zalteza.zapr.basesdk;

public class Constants {
    public enum AD_FORMAT {
        video, interstitial
    }
}

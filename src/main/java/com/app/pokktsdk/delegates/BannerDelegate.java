package com.app.pokktsdk.delegates;

import android.support.annotation.Keep;

/**
 * Banner Delegate interface
 * <p/>
 * Implement the BannerDelegate in class only from where you showing the banner
 * and this must be done prior to showBanner call.
 * <p/>
 */
@Keep
public interface BannerDelegate {

    /**
     * Called When banner load failed
     *
     * @param placeId - Ad Config place id for which failed to load banner
     * @param reason  - Error reason for loadBanner failed
     */
    void onBannerLoadFailed(String placeId, String reason);

    /**
     * Called when banner loaded successfully
     *
     * @param placeId - Ad Config place id for which successfully loaded banner
     */
    void onBannerLoaded(String placeId);
}

package com.app.pokktsdk.delegates;

import android.support.annotation.Keep;

import com.app.pokktsdk.AdConfig;

/**
 * AdDelegate interface
 * <p/>
 * To get required callback implement this interface in class from where you
 * want to get callback
 *
 * @Example public class MainActivity extends Activity implements AdDelegate{
 * setAdDelegate in your activity
 * <p/>
 * Tellalin.setAdDelegate(this);
 */
@Keep
public interface AdDelegate {

    /**
     * Called when Video is completed
     *
     * @param config : This is same config object which is passed in Tellalin.play() api
     */
    void onAdCompleted(AdConfig config);

    /**
     * Called when Video is skipped
     *
     * @param config : This is same config object which is passed in Tellalin.play() api
     */
    void onAdSkipped(AdConfig config);

    /**
     * Called when Video is closed
     *
     * @param config               : This is same config object which is passed in Tellalin.play() api
     * @param isCompleteWatchedead : it is false when Video is skipped or network failed
     */
    void onAdClosed(AdConfig config, boolean isCompleteWatchedead);

    /**
     * Called when Video Caching Fails
     *
     * @param config : This is same config object which is passed in Tellalin.play() api
     * @param reason : Reason for failed call
     */
    void onAdCachingFailed(AdConfig config, String reason);

    /**
     * Called whenever points gets updated
     *
     * @param config : This is same config object which is passed in Tellalin.play() api
     * @param points : Points earned
     */
    void onAdGratified(AdConfig config, float points);

    /**
     * Called whenever Ad successfully cached
     *
     * @param config    : This is same config object which is passed in Tellalin.play() api
     * @param points    : Points that can be earned
     */
    void onAdCachingCompleted(AdConfig config, float points);

    /**
     * Called when Ad gets displayed
     *
     * @param config : This is same config object which is passed in Tellalin.play() api
     */
    void onAdDisplayed(AdConfig config);

    /**
     * Callback for ad availability status
     *
     * @param config         : This is same config object which is passed in Tellalin.play() api.
     * @param availableAdBool : Boolean indicating ad availability.
     */
    void onAdAvailabilityStatus(AdConfig config,  boolean availableAdBool);


}

package com.app.pokktsdk.delegates;

import android.content.Context;
import android.support.annotation.Keep;

/**
 * Offerwall Campaign Delegate interface
 * <p/>
 * To get required callback
 * And implement this interface in your offerwall class file
 * <p/>
 * In manifest file declare meta data as follows
 * <p/>
 * Add your package name as below to your manifests
 * &lt;meta-data android:name="offerwallDelegate"
 * android:value="com.example.MyOfferwallDelegate">
 * &lt;/meta-data>
 */
@Keep
public interface OfferwallCampaignDelegate {


    /**
     * Called with the offerwall campaign status.
     *
     * @param context            application context
     * @param isPlanCampaignLive boolean
     */
    void onOfferwallCampaignCheck(Context context, boolean isPlanCampaignLive);


    /**
     * Called whenever you close offerwall at client side.
     *
     * @param context application context
     */
    void onOfferwallClosed(Context context);


    /**
     * Called whenever points are awarded to earned after successful conversions of offers.
     *
     * @param points : points earned by user
     */
    void earnedCoins(int points);

    /**
     * Called whenever points are awarded to earned after successful conversions of offers.
     *
     * @param points      : points earned by user
     * @param earnedPoint : String points earned by user
     */
    void earnedCoins(int points, String earnedPoint);


    /**
     * Called whenever if offerwall request are failed.
     *
     * @param reason : reason of the failure
     */
    void requestFailed(String reason);

}

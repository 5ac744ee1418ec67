/*
 * Wraps the comScore analytics SDK with a static client id holder, a routine that fills bracketed
 * placeholders in a tracking URL, a reflection check for the comScore classes, and calls that
 * start comScore and report a native video view. Both SDK calls run only after the availability
 * check passes, and each catches Throwable, so a missing or failing SDK only produces a log line.
 */
package com.app.pokktsdk.util;

import android.content.Context;
import android.widget.VideoView;

import com.comscore.Analytics;
import com.comscore.PartnerConfiguration;

import java.util.HashMap;

public class ComScoreTracker {

    private static String clientId = "";

    public static String getClientId() {
        return clientId;
    }

    public static void setClientId(String appId) {
        clientId = appId;
    }

    /**
     * String.replace swaps every occurrence of each placeholder, so
     * "x?c=[ClientId]&p=[PlacementId]" with appId "42" and apiKey "k" becomes "x?c=42&p=k". A null
     * replacement throws inside the try, and the URL is returned with only the earlier steps
     * applied.
     */
    public static String buildTrackingUrl(String trackingUrl, String appId, String offerId, String tId, String apiKey) {
        String url = trackingUrl;

        try {
            url = url.replace("[ClientId]", appId);
            url = url.replace("[CampaignId]", offerId);
            url = url.replace("[CreativeId]", tId);
            url = url.replace("[PlacementId]", apiKey);
        } catch (Throwable t) {
            Logger.printStackTrace("Error with final Url creation.", t);
        }

        return url;
    }

    /**
     * A missing class surfaces as ClassNotFoundException and a broken one as a linkage Error, so
     * Throwable is caught to turn both into false.
     */
    public static boolean isComScoreAvailable() {
        try {
            Class.forName("com.comscore.Analytics");
            return true;
        } catch (Throwable t) {
            Logger.printStackTrace("comScore SDK is not available.", t);
        }
        return false;
    }

    public static void initComScore(Context context, String partnerId) {
        try {
            if(isComScoreAvailable()){
                Logger.d("comScoreInit called");

                PartnerConfiguration partnerConfiguration = new PartnerConfiguration.Builder().partnerId(partnerId)
                        .externalClientId("987").build();

                // The partner client is added to the shared configuration before start is called
                // on the context.
                Analytics.getConfiguration().addClient(partnerConfiguration);
                Analytics.start(context);
            }
            else{
                Logger.d("comScore is not anable");
            }
        } catch (Throwable t) {
            Logger.printStackTrace("comScore SDK init issue.", t);
        }
    }

    public static void trackNativeView2(Context appContext, String adCampaignId, String adId, int adCode, VideoView videoView) {

        try {
            if(isComScoreAvailable()) {
                // The ad code is sent as its decimal string, and the other three labels are fixed
                // string values.
                HashMap labels = new HashMap();
                labels.put("ns_ad_cd", String.valueOf(adCode));
                labels.put("ns_ad_vs", "true");
                labels.put("ns_ad_fs", "true");
                labels.put("ns_ad_ctp", "false");

                Logger.d("comScore tracker fired. URL: " + adId);
                Analytics.getSharedVceInstance(appContext).trackNativeView(videoView, adCampaignId, adId, labels);
            }
            else{
                Logger.d("comScore is not enable");
            }
        } catch (Throwable t) {
            Logger.printStackTrace("comScore tracking failed", t);
        }
    }
}

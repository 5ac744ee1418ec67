/*
 * Reports SDK events to Mixpanel through a MixpanelAPI instance obtained for the project token
 * held in TellalinConfig. init fetches the instance once per delegate and throws when no usable
 * token is set. sendEvent tracks one event per call and throws until init has succeeded.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;
import android.support.annotation.Keep;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Map;

import org.json.JSONObject;

/**
 * {@link AnalyticsDelegate} implementation for mix panel analytics.
 *
 */
@Keep
public class MixPanelAnalyticsDelegate implements AnalyticsDelegate {

    /**
     * Null until init succeeds; it is assigned only when the token passes isValidString, so a
     * failed init can be retried with a corrected config.
     */
    private MixpanelAPI mixpanelAPI;

    @Override
    public void init(Context context, TellalinConfig tellalinConfig) throws Exception {
        TellalinAdManager.initGooglePlay(context);

        if (mixpanelAPI == null) {
            if (TellalinAdManager.isValidString(tellalinConfig.getMixPanelProjectToken())) {
                mixpanelAPI = MixpanelAPI.getInstance(context, tellalinConfig.getMixPanelProjectToken());

            } else {
                Logger.e("==ANALYTICS== " + getClass().getSimpleName() + " mixPanelProjectToken not provided");
                throw new Exception("Mix Panel token not provided to TellalinConfig");
            }
        }
    }

    @Override
    public void sendEvent(String event, Map<String, String> params) throws Exception {
        if (mixpanelAPI != null) {
            // params become the event's JSON properties, and the event name gets the "TellalinSDK = "
            // prefix.
            JSONObject properties = params != null ? new JSONObject(params) : new JSONObject();
            // For params holding ScreenName=Home and event "Ad closed X", Mixpanel receives the
            // event "TellalinSDK = Ad closed X" with the property ScreenName set to Home.
            mixpanelAPI.track("TellalinSDK = " + event, properties);

            Logger.e("==ANALYTICS== " + getClass().getSimpleName() + " event sent");

        } else {
            Logger.e("==ANALYTICS== " + getClass().getSimpleName() + " send Event Exception occurred");
            throw new Exception("MixpanelAPI not initialized, call init()");

        }
    }
}

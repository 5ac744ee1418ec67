/*
 * Reports SDK events to Flurry, relying on Flurry's own session state instead of a field to track
 * initialisation. init starts Flurry with the application key from TellalinConfig only when no
 * session is active, and mirrors the SDK's logging switch into Flurry. sendEvent throws while no
 * session is active, so init must run first and callers must handle the Exception.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;
import android.support.annotation.Keep;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * {@link AnalyticsDelegate} implementation for flurry analytics.
 *
 */
@Keep
public class FlurryAnalyticsDelegate implements AnalyticsDelegate {

    @Override
    public void init(Context context, TellalinConfig tellalinConfig) throws Exception {
        TellalinAdManager.initGooglePlay(context);

        // When a session is already active, all setup is skipped, so the configured key is neither
        // checked nor used.
        if (!FlurryAgent.isSessionActive()) {

            if (TellalinAdManager.isValidString(tellalinConfig.getFlurryApplicationKey())) {
                FlurryAgent.init(context, tellalinConfig.getFlurryApplicationKey());
                // Flurry's own logging follows the SDK's Logger setting at the moment of init;
                // later changes to that setting are not passed on.
                FlurryAgent.setLogEnabled(Logger.getShouldLog());

            } else {
                Logger.e("==ANALYTICS== " + getClass().getSimpleName() + " mixPanelProjectToken not provided");
                throw new Exception("Flurry Application key not provided to TellalinConfig");

            }
        }
    }

    @Override
    public void sendEvent(final String event, final Map<String, String> params) throws Exception {
        // Each event is sent twice, under two names: "TellalinSDK = <event> _on event" and "TellalinSDK
        // = <event> _log event". Throws when no session is active.
        if (FlurryAgent.isSessionActive()) {

            FlurryAgent.onEvent("TellalinSDK = " + event + " _on event", params);
            FlurryAgent.logEvent("TellalinSDK = " + event + " _log event", params);
            Logger.e("==ANALYTICS== " + getClass().getSimpleName() + " event sent");

        } else {
            Logger.e("==ANALYTICS== " + getClass().getSimpleName() + " send Event Exception occurred");
            throw new Exception("Flurry Analytics not initialized, call init()");

        }
    }

}

/*
 * Reports SDK events to Google Analytics through a single Tracker built from the ID in
 * TellalinConfig. init obtains the GoogleAnalytics instance once per delegate, sets its local
 * dispatch period and configures the tracker. sendEvent builds one event hit per call and sends it
 * through that tracker, throwing when init has not run.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;
import android.support.annotation.Keep;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/**
 * {@link AnalyticsDelegate} implementation for google analytics.
 *
 */
@Keep
public class GoogleAnalyticsDelegate implements AnalyticsDelegate {

    /**
     * googleAnalytics doubles as the initialised flag: init skips all setup once it is non-null,
     * and sendEvent throws while it is null.
     */
    private GoogleAnalytics googleAnalytics;
    private Tracker tracker;

    @Override
    public void init(Context context, TellalinConfig tellalinConfig) throws Exception {
        TellalinAdManager.initGooglePlay(context);

        if (googleAnalytics == null) {
            googleAnalytics = GoogleAnalytics.getInstance(context);
            // The dispatch period is in seconds, so 1800 lets hits queue locally for up to 30
            // minutes before they are sent.
            googleAnalytics.setLocalDispatchPeriod(1800);

            if (TellalinAdManager.isValidString(tellalinConfig.getGoogleAnalyticsID())) {
                tracker = googleAnalytics.newTracker(tellalinConfig.getGoogleAnalyticsID());
                tracker.enableExceptionReporting(true);
                tracker.enableAdvertisingIdCollection(true);
                tracker.enableAutoActivityTracking(true);

            } else {
                Logger.e("==ANALYTICS== " + getClass().getSimpleName() + " googleAnalyticsID not provided");
                throw new Exception("Google Analytics ID not provided to TellalinConfig");
            }
        }
    }

    @Override
    public void sendEvent(final String event, final Map<String, String> params) throws Exception {
        if (googleAnalytics != null) {
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            // Every event goes under category "TellalinSDK", with the event as the action and params
            // applied through setAll.
            eventBuilder
                    .setCategory("TellalinSDK")
                    .setAction(event)
                    .setAll(params);
            // Each sendEvent call produces exactly one hit; build() turns the builder into the
            // parameter map that the tracker queues for dispatch.
            tracker.send(eventBuilder.build());

            Logger.e("==ANALYTICS== " + getClass().getSimpleName() + " event sent");

        } else {
            Logger.e("==ANALYTICS== " + getClass().getSimpleName() + " send Event Exception occurred");
            throw new Exception("Google Analytics not initialized");

        }
    }
}

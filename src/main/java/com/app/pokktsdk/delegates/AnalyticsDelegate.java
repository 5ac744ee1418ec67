package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;

import java.util.Map;

/**
 * Class providing interface for initializing and communicating with third party analytics.
 *
 */
public interface AnalyticsDelegate {

    /**
     * initializes third party analytics
     *
     * @param context      android context to initialize
     * @param tellalinConfig  configuration holding the analytics keys
     */
    void init(Context context, TellalinConfig tellalinConfig) throws Exception;

    /**
     * @param event  description of the event (ex: "some event was opened", etc)
     * @param params event related values
     */
    void sendEvent(String event, Map<String, String> params) throws Exception;
}

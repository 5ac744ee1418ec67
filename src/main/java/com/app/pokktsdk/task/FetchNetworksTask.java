/*
 * Builds a signed request URL, fetches the list of ad networks over HTTP, and parses it into
 * Network objects. The finally block of runTask stores whatever list is held at that point in
 * TellalinState. The constructor starts the field with an empty list, so an early exception stores
 * that empty list. A parsed but empty list is also reported as a failure.
 */
package com.app.pokktsdk.task;

import android.content.Context;

import com.app.pokktsdk.AdRequestParams;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.model.SdkPreferences;
import com.app.pokktsdk.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the ad network list and always publishes it to TellalinState, even when the fetch fails.
 */
public class FetchNetworksTask extends BackgroundTask<Void> {
    /**
     * Starts empty so that the finally block in runTask has a non-null list to publish, even if
     * parsing is never reached.
     */
    private List<Network> networks;

    public FetchNetworksTask(Context context, TellalinConfig config, TaskCallback callback) {
        super(context, config, callback);
        networks = new ArrayList<>();
        Logger.i("inside constructor of FetchNetworksTask");
    }

    private String buildNetworksUrl(final Context context, final TellalinConfig config) throws PokktException {
        final StringBuilder url = new StringBuilder("https://ads.service.example/api/AdNetworks?");

        // Both values are URL-encoded and added after the "?". The key is added first, so only the
        // appId carries the "&" separator.
        HttpUtils.appendEncodedParam(url, "key=", SdkPreferences.getInstance(context).getAccessKey());
        HttpUtils.appendEncodedParam(url, "&appId=", config.getApplicationId());

        // AdRequestParams must be loaded before buildTokenQuery, because the token query is read
        // from that shared instance.
        AdRequestParams.getInstance().load(context, config, false);

        url.append(AdRequestParams.getInstance().buildTokenQuery());

        return url.toString();
    }

    @Override
    protected TaskResult runTask(Void... params) {
        try {
            final String url = buildNetworksUrl(context, config);

            Logger.i("FetchNetworksTask request with Url :: " + url);
            String response = HttpUtils.httpGet(url, context);
            networks = ResponseParser.parseNetworks(context, response);

            // An empty parse result is a failure, yet the empty list is still published by the
            // finally block.
            if (networks.isEmpty()) {
                return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"No Network Found"});
            }

            // On success the raw response text is passed on rather than the parsed list.
            return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{response});
        } catch (Exception e) {
            Logger.printStackTrace("FetchNetworksTask Failed !", e);
            // The exception message, which may be null, becomes the failure payload.
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{e.getMessage()});
        } finally {
            TellalinState.setNetworkList(networks);
        }
    }
}

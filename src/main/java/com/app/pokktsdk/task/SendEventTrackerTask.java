/*
 * Fires an offer's trackers for one tracker type in the background. runTask looks up the URL list
 * for the data's type and fills the session id macro; for close trackers it also fills the
 * playback status macro. It then sends each URL through HttpUtils.httpGet. A tracker whose request
 * throws, including one answered with a non-2xx status, is passed to reportFailedTracker, which
 * sends one GET to the failure endpoint with the URL, offer id, app id and access key. Errors at
 * every level are logged and swallowed, so the callback always sees success.
 */
package com.app.pokktsdk.task;

import android.content.Context;
import android.text.TextUtils;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.TellalinEvents;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.model.OfferTrackerData;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.model.SdkPreferences;

import java.net.URLEncoder;
import java.util.List;

/**
 * Sends every tracker URL the offer lists under this data's tracker type as a GET request.
 */
public class SendEventTrackerTask extends BackgroundTask<OfferTrackerData> {

    /**
     * The context, config and callback go to BackgroundTask; context and config are used below for
     * requests and for the failure report.
     */
    public SendEventTrackerTask(Context context, TellalinConfig config, TaskCallback callback) {
        super(context, config, callback);
    }


    /**
     * Reports a tracker URL whose call threw to the url tracker endpoint. Its own errors are only
     * logged, so the caller's loop continues.
     */
    private void reportFailedTracker(OfferTrackerData data, String failedTrackerURL) {

        StringBuilder failedTrackerUrl = new StringBuilder();
        // The report always goes to this fixed endpoint, whatever host the failed tracker used.
        failedTrackerUrl.append("https://ads.example/api/urlTracker/track");
        try {
            // The failed URL is encoded because it becomes a single query value and carries its
            // own '?' and '&'.
            failedTrackerUrl.append("?url=").append(URLEncoder.encode(failedTrackerURL, "UTF-8"));
            // Offer id and app id are appended unencoded, unlike the URL and the key.
            failedTrackerUrl.append("&offer_id=").append(data.getOffer().getOfferId());
            failedTrackerUrl.append("&appId=").append(config.getApplicationId());
            // logged form of the url, without the key
            String loggableUrl = failedTrackerUrl.toString();
            // The key goes last so that loggableUrl, taken just before, never contains it.
            failedTrackerUrl.append("&key=").append(URLEncoder.encode(SdkPreferences.getInstance(context).getAccessKey(), "UTF-8"));
            String failedTrackerResponse;
            if (!TextUtils.isEmpty(failedTrackerUrl.toString())) {
                Logger.logTracker("Calling SendTrackerTask Failed request type " + data.getTrackerType() + " with url " + loggableUrl);
                // A non-2xx answer here throws into the catch below and is only printed.
                failedTrackerResponse = HttpUtils.httpGet(failedTrackerUrl.toString(), context);
                Logger.e("SendTrackerTask Failed ! Exception = "
                        + "failedTrackerURL = " + loggableUrl
                        + "\nfailedTrackerResponse = " + failedTrackerResponse);
            }
        } catch (Exception e) {
            Logger.printStackTrace("SendTrackerTask Failed Tracker send  Failed !", e);
        }
    }


	@Override
	protected TaskResult runTask(OfferTrackerData... offerTrackerData) {
        // Only the first argument is used; any further OfferTrackerData passed in are ignored.
        OfferTrackerData offerTrackerDataObject = offerTrackerData[0];
        try {


            // Trackers are keyed by tracker type string. A type with no entry gives null, handled
            // the same as an empty list.
            List<String> list = offerTrackerDataObject.getOffer().getTrackers().get(offerTrackerDataObject.getTrackerType());
            if (list != null && !list.isEmpty()) {
                for (String trackerUrl : list) {
                    // URLs that fail TellalinAdManager.isValidString are skipped with a log line,
                    // and the loop goes on with the next one.
                    if (TellalinAdManager.isValidString(trackerUrl)) {
                        // Trimmed before macros are filled, so the URL sent and any failure report
                        // carry no outer spaces.
                        trackerUrl = trackerUrl.trim();
                        // Each URL has its own try, so one failing tracker is reported and the
                        // rest are still sent.
                        try {
                            // The check is a plain substring test, and String.replace then fills
                            // every occurrence of the macro.
                            if (trackerUrl.contains("[TELLALIN_SESSION_ID]")) {
                                // Without an active session the macro becomes an empty string
                                // rather than "null".
                                trackerUrl = trackerUrl.replace("[TELLALIN_SESSION_ID]", SessionManager.getActiveSessionId() == null ? "" : SessionManager.getActiveSessionId().toString());
                            }
                            // Playback status is filled in only for close trackers; for other
                            // types the macro stays in the URL as written.
                            if (trackerUrl.contains("[VIDEO_PLAYBACK_STATUS]") && TellalinEvents.VIDEO_EVENT_CLOSE.getDescription().equals(offerTrackerDataObject.getTrackerType())) {
                                // The status string goes in as returned, without URL encoding.
                                trackerUrl = trackerUrl.replace("[VIDEO_PLAYBACK_STATUS]", offerTrackerDataObject.getOffer().getVideoPlaybackStatus());
                            }
                            Logger.e("Calling SendTrackerTask request type " + offerTrackerDataObject.getTrackerType() + " with url " + trackerUrl);
                            Logger.logTracker("Calling SendTrackerTask request type " + offerTrackerDataObject.getTrackerType() + " with url " + trackerUrl);

                            String response = HttpUtils.httpGet(trackerUrl, context);
                            Logger.e("SendTrackerTask response :" + trackerUrl + "\n" + response);
                        } catch (Exception e) {
                            // trackerUrl already holds the macros replaced before the throw, so
                            // the report shows the URL as it was sent or was about to be sent.
                            reportFailedTracker(offerTrackerDataObject, trackerUrl);
                            Logger.e("SendTrackerTask Failed ! Exception = " + e);
                        }
                    } else {
                        Logger.i("SendTrackerTask : No trackers for Type: " + offerTrackerDataObject.getTrackerType());
                    }
                }

            } else {
                Logger.i("SendTrackerTask : No trackers for Type: " + offerTrackerDataObject.getTrackerType());
            }
        } catch (Exception e) {
            // Reached when, for example, the offer or its tracker map is null; the task still
            // returns success.
            Logger.printStackTrace("SendTrackerTask Failed !", e);
        }
        // Always returns success, even when every tracker failed; failures show only in the log
        // and the failed-tracker report.
        return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{"SendTrackerTask Complete"});
    }

}

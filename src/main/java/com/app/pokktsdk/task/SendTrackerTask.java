/*
 * Fires the tracker URLs of one type for one card of an offer. runTask finds the list through the
 * offer, its card for the given card id, and that card's tracker map keyed by tracker type. An
 * absent or empty list returns success at once. In each URL the session id placeholder is replaced
 * by the active session id, or an empty string, before a GET request. A failed request is reported
 * through sendFailedTracker and the loop continues, and success is returned in every case.
 */
package com.app.pokktsdk.task;

import android.content.Context;
import android.text.TextUtils;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.model.OfferTrackerData;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.model.SdkPreferences;

import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

public class SendTrackerTask extends BackgroundTask<OfferTrackerData> {

  public SendTrackerTask(Context context, TellalinConfig config, TaskCallback callback) {
    super(context, config, callback);
  }

  /**
   * Builds a GET to the URL tracker for one failed URL. It carries the failed URL encoded as url,
   * the offer id, the app id and the encoded access key. Errors here are logged and swallowed, so
   * a failed report never stops the caller's loop.
   */
  private void sendFailedTracker(OfferTrackerData dataOfferTracker, String failedTracker){
    StringBuilder failedTrackerURL = new StringBuilder();
    failedTrackerURL.append("https://tracker.example/api/urlTracker/track");

    try {
      failedTrackerURL.append("?url=").append(URLEncoder.encode(failedTracker, "UTF-8"));
      failedTrackerURL.append("&offer_id=").append(dataOfferTracker.getOffer().getOfferId());
      failedTrackerURL.append("&appId=").append(config.getApplicationId());
      failedTrackerURL.append("&key=").append(URLEncoder.encode(SdkPreferences.getInstance(context).getAccessKey(), "UTF-8"));

      if (!TextUtils.isEmpty(failedTrackerURL.toString())) {
        Logger.logTracker("Calling SendTrackerTask Failed request type " + dataOfferTracker.getTrackerType() + " with url " + failedTrackerURL.toString());
        String failedTrackerResponse = HttpUtils.httpGet(failedTrackerURL.toString(), context);
        Logger.e("SendTrackerTask Failed ! Exception = failedTrackerURL = " + failedTrackerURL.toString() + "\nfailedTrackerResponse = " + failedTrackerResponse);
      }
    }catch (Exception e){
      Logger.printStackTrace("SendTrackerTask Failed Tracker send  Failed !", e);
    }
  }

  @Override
  protected TaskResult runTask(OfferTrackerData... params) {
    OfferTrackerData offerTrackerData = params[0];

    try {
      // A missing card or tracker map throws here. The outer catch logs it, and the method still
      // returns success.
      List<String> trackersCount = offerTrackerData.getOffer().getCard(offerTrackerData.getCardId()).getTrackers().get(offerTrackerData.getTrackerType());

      if (trackersCount == null || trackersCount.isEmpty()) {
        Logger.i("SendTrackerTask : No trackers for Type: " + offerTrackerData.getTrackerType());
        return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{"SendTrackerTask Complete"});
      }

      // Each URL has its own try, so one failed request does not stop the others.
      for (String tracker : trackersCount) {

        try {
          // With no active session the placeholder becomes empty, so a URL ending
          // "?s=[TELLALIN_SESSION_ID]" is sent ending "?s=".
          if (tracker.contains("[TELLALIN_SESSION_ID]")) {
            UUID activeSessionId = SessionManager.getActiveSessionId();
            tracker = tracker.replace("[TELLALIN_SESSION_ID]", activeSessionId == null ? "" : activeSessionId.toString());
          }
          Logger.e("Calling SendTrackerTask request type " + offerTrackerData.getTrackerType() + " with url " + tracker);
          Logger.logTracker("Calling SendTrackerTask request type " + offerTrackerData.getTrackerType() + " with url " + tracker);

          String response = HttpUtils.httpGet(tracker, context);
          Logger.e("SendTrackerTask response :" + tracker + "\n" + response);

        } catch (Exception e) {
          // tracker already holds the substituted URL, so the report names exactly what was
          // requested.
          sendFailedTracker(offerTrackerData, tracker);
          Logger.e("SendTrackerTask Failed ! Exception = " + e);
        }
      }
    } catch (Exception e) {
      Logger.printStackTrace("SendTrackerTask Failed !", e);
    }

    // Success is returned even if every tracker request failed or the lookup threw.
    return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{"SendTrackerTask Complete"});
  }

}

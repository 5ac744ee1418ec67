/*
 * Fires the extra-action tracking URLs carried by a SessionData. Each entry accepted by
 * HttpUtils.isTellalinUrl gets the active session id appended as sessionId when a session exists,
 * and is then sent by GET. A failing request is reported to the URL tracker through
 * sendFailedTracker, and the loop moves on. Entries that are not accepted are only logged. The
 * task always returns success, whatever happened to the individual requests.
 */
package com.app.pokktsdk.task;

import android.content.Context;
import android.text.TextUtils;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.model.SessionData;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.model.SdkPreferences;

import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

public class SendExtraActionTrackerTask extends BackgroundTask<SessionData> {

  public SendExtraActionTrackerTask(Context context, TellalinConfig config, TaskCallback callback) {
    super(context, config, callback);
  }

  /**
   * Builds a GET to the URL tracker for one failed URL. It carries the failed URL encoded as url,
   * the session id as offer_id, the app id and the encoded access key. Errors here are logged and
   * swallowed, so a failed report never stops the caller's loop.
   */
  private void sendFailedTracker(SessionData sessionData, String failedTracker){
    StringBuilder failedTrackerURL = new StringBuilder();
    failedTrackerURL.append("https://tracker.example/api/urlTracker/track");
    try {
      failedTrackerURL.append("?url=").append(URLEncoder.encode(failedTracker, "UTF-8"));
      failedTrackerURL.append("&offer_id=").append(sessionData.getSessionId());
      failedTrackerURL.append("&appId=").append(config.getApplicationId());
      failedTrackerURL.append("&key=").append(URLEncoder.encode(SdkPreferences.getInstance(context).getAccessKey(), "UTF-8"));

      // The builder already holds the base URL at this point, so this check passes whenever the
      // appends above succeeded.
      if (!TextUtils.isEmpty(failedTrackerURL.toString())) {
        Logger.logTracker("Calling SendTrackerTask Failed with url " + failedTrackerURL.toString());
        String failedTrackerResponse = HttpUtils.httpGet(failedTrackerURL.toString(), context);
        Logger.e("SendExtraActionTrackerTask Failed ! Exception = failedTrackerURL = " + failedTrackerURL.toString() + "\nfailedTrackerResponse = " + failedTrackerResponse);
      }
    }catch (Exception e){
      Logger.printStackTrace("SendExtraActionTrackerTask Failed Tracker send  Failed !", e);
    }
  }

  @Override
  protected TaskResult runTask(SessionData... params) {
    SessionData sessionData = params[0];
    List<String> urls = sessionData.getEntries();

    try {
      // Each request has its own try, so one failure does not skip the remaining URLs. The outer
      // catch covers failures of the loop itself, such as a null entry list.
      for (String sessionUrl : urls) {
        // Only URLs accepted by isTellalinUrl are requested; the others are only logged.
        if(HttpUtils.isTellalinUrl(sessionUrl)) {
          String url;
          StringBuilder sessionUrlBuilder = new StringBuilder(sessionUrl);

          // With no active session the URL is sent exactly as stored. Otherwise the session id is
          // added with a leading '&'.
          if(SessionManager.getActiveSessionId() != null) {
            UUID activeSessionId = SessionManager.getActiveSessionId();
            HttpUtils.appendParamIfValid(sessionUrlBuilder, "&sessionId=", activeSessionId.toString());
          }

          url = sessionUrlBuilder.toString();
          Logger.e("Calling SendExtraActionTrackerTask request type  with url " + url);
          Logger.logTracker("Calling SendExtraActionTrackerTask request type  with url " + url);

          try {
            String response = HttpUtils.httpGet(url, context);
            Logger.e("SendExtraActionTrackerTask response :" + response);
            Logger.logTracker("SendExtraActionTrackerTask response type  with url " + url + " response " + response);
          } catch (Exception e) {
            // The reported URL is the one with sessionId already appended, so the report names
            // exactly what was requested.
            sendFailedTracker(sessionData, url);
            Logger.e("SendExtraActionTrackerTask Failed ! Exception = " + e);
          }
        }else {
          Logger.i("SendExtraActionTrackerTask url " + sessionUrl);
        }
      }
    } catch (Exception e) {
      Logger.printStackTrace("SendExtraActionTrackerTask Failed !", e);
    }

    // Success is returned even if every request failed or no URL was accepted.
    return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{"SendExtraActionTrackerTask Complete"});
  }

}

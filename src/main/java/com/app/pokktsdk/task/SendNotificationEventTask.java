/*
 * Reports a notification event to the notification tracker with a GET request. runTask stores the
 * first NotificationEventData in a field, and createTask reads it to build the query. createTask
 * picks a device id and derives an MD5 token from that id, the event timestamp and the config's
 * security key. It then encodes the notification id, device id, track id, timestamp, token and
 * event value, and appends the app query. A non-empty response is success; an empty response or an
 * exception gives failure.
 */
package com.app.pokktsdk.task;

import android.content.Context;

import com.app.pokktsdk.AdRequestParams;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.NotificationEventData;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.HashUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;

public class SendNotificationEventTask extends BackgroundTask<NotificationEventData> {

  /**
   * Set by runTask before createTask is called, because createTask reads it.
   */
  private NotificationEventData notificationEvent;

  public SendNotificationEventTask(Context context, TellalinConfig config, TaskCallback callback) {
    super(context, config, callback);
  }

  private String createTask() throws PokktException {
    try {
      AdRequestParams.getInstance().load(context, config, false);
      // The IMEI is used when present. A null or empty IMEI falls back to the Android id, and
      // whichever is chosen is both hashed and sent as os_id.
      String imeid = AndroidDeviceInfo.getIMEINo(context);
      if (imeid == null || imeid.length() == 0) {
        imeid = AndroidDeviceInfo.getAndroidId(context);
      }

      // token input contains the security key, so it is not logged
      String hashkeyId = imeid + notificationEvent.getTimestamp() + config.getSecurityKey();
      // The token covers the same device id and timestamp that are sent as os_id and timestamp
      // below, so those values must stay identical to what was hashed.
      String md5_token = HashUtils.md5(hashkeyId);
      Logger.e("md5_token id " + md5_token);

      StringBuilder params = new StringBuilder();
      HttpUtils.appendEncodedParam(params, "notification_id=", notificationEvent.getNotificationId());
      HttpUtils.appendEncodedParam(params, "&os_id=", imeid);
      HttpUtils.appendEncodedParam(params, "&track_id=", notificationEvent.getTrackId());
      HttpUtils.appendEncodedParam(params, "&timestamp=", notificationEvent.getTimestamp());
      HttpUtils.appendEncodedParam(params, "&token=", md5_token);
      HttpUtils.appendEncodedParam(params, "&event=", Integer.toString(notificationEvent.getEvent().getValue()));
      // AdRequestParams was loaded at the start of this method, so its app query is built from
      // this context and config.
      params.append(AdRequestParams.getInstance().buildAppQuery(config));
      return params.toString();
    } catch (Exception e) {
      Logger.printStackTrace("Could Not Form SendNotificationEventTask Request !", e);
      throw new PokktException("Invalid data in Request !");
    }
  }

  @Override
  protected TaskResult runTask(NotificationEventData... params) {

    notificationEvent = params[0];

    try {
      String url = "https://tracker.example/api/NotificationEventsTracker/track?" + createTask();
      Logger.e("Calling SendNotificationEventTask request with url " + url);

      String response = HttpUtils.httpGet(url, context);
      Logger.e("SendNotificationEventTask response :" + response);

      if (TellalinAdManager.isValidString(response)) {
        return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{response});
      }
    } catch (Exception e) {
      Logger.printStackTrace("SendNotificationEventTask Failed !", e);
    }

    // Reached both when the response is empty and when building or sending the request threw.
    return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"notification response is empty:: "});
  }

}

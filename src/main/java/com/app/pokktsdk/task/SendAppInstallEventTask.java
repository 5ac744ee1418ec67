/*
 * Reports an app install event to the install tracker with a GET request. runTask stores the first
 * OfferTrackerData in a field, and createTask reads that field to build the query. The query holds
 * the access key, the event's numeric value, the app id and then the token query from
 * AdRequestParams. A non-empty response is success; an empty response or any exception gives the
 * failure result.
 */
package com.app.pokktsdk.task;

import android.content.Context;

import com.app.pokktsdk.AdRequestParams;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.TellalinEvents;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.OfferTrackerData;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.model.SdkPreferences;

public class SendAppInstallEventTask extends BackgroundTask<OfferTrackerData> {

  /**
   * Set by runTask before createTask is called, because createTask reads the event from here.
   */
  private OfferTrackerData trackingRequest;

  public SendAppInstallEventTask(Context context, TellalinConfig config, TaskCallback callback) {
    super(context, config, callback);
  }

  /**
   * Any error while building the query, such as a null event, is rethrown as PokktException.
   * runTask catches it and returns the failure result.
   */
  private String createTask() throws PokktException {
    try {
      TellalinEvents tellalinEvents = trackingRequest.getEvent();
      StringBuilder params = new StringBuilder();
      // The query starts with "key=" and no '?', because the base URL in runTask already ends with
      // '?'.
      HttpUtils.appendEncodedParam(params, "key=", SdkPreferences.getInstance(context).getAccessKey());
      HttpUtils.appendParamIfValid(params, "&event=", Integer.toString(tellalinEvents.getValue()));
      HttpUtils.appendEncodedParam(params, "&appId=", config.getApplicationId());

      // AdRequestParams is a shared instance, so it is loaded with this context and config before
      // its token query is appended.
      AdRequestParams.getInstance().load(context, config, false);
      params.append(AdRequestParams.getInstance().buildTokenQuery());
      return params.toString();
    } catch (Exception e) {
      Logger.printStackTrace("Failed in Creating App Install Event Request!", e);
      throw new PokktException("Invalid data in Request !");
    }
  }

  @Override
  protected TaskResult runTask(OfferTrackerData... params) {

    trackingRequest = params[0];

    try {
      String url = "https://tracker.example/api/installTracker/track?" + createTask();
      Logger.e("Calling SendAppInstallEventTask request with url " + url);

      String response = HttpUtils.httpGet(url, context);
      Logger.e("SendAppInstallEventTask response :" + response);

      if (TellalinAdManager.isValidString(response)) {
        return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{response});
      }
    } catch (Exception e) {
      Logger.printStackTrace("Failed in Sending App Install Event !", e);
    }

    // Reached both when the response is empty and when building or sending the request threw.
    return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"SendAppInstallEventTask Failed"});
  }
}

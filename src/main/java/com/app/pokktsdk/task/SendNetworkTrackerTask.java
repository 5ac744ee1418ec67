/*
 * Batches network event counts into one POST to the network event tracker. All given NetworkEvent
 * values become a JSON array sent as network_event_count, together with the access key, app id and
 * token query. If the request returns without an exception, those same events are cleared through
 * SessionManager and the response is returned as success. On an exception the events stay, and the
 * failure result carries the response variable.
 */
package com.app.pokktsdk.task;

import android.content.Context;

import com.app.pokktsdk.AdRequestParams;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.model.NetworkEvent;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.model.SdkPreferences;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendNetworkTrackerTask extends BackgroundTask<NetworkEvent> {

  public SendNetworkTrackerTask(Context context, TellalinConfig config, TaskCallback callback) {
    super(context, config, callback);
    Logger.e("inside SendNetworkTrackerTask constructor");
  }

  /**
   * Builds one JSON object per event, with network_id, event and count, in list order. An empty
   * list gives an empty array.
   */
  public static JSONArray toJsonArray(List<NetworkEvent> networkEventList) throws Exception {
    JSONArray jsonArray = new JSONArray();

    for (NetworkEvent networkEvent : networkEventList) {
      JSONObject networkObj = new JSONObject();
      networkObj.put("network_id", networkEvent.getNetworkId());
      networkObj.put("event", networkEvent.getEvent());
      networkObj.put("count", networkEvent.getCount());
      jsonArray.put(networkObj);
    }

    return jsonArray;
  }

  @Override
  public TaskResult runTask(NetworkEvent... params) {
    Logger.e("inside SendNetworkTrackerTask doInBackground");
    // The varargs become a fixed-size list. The same list is both serialized and passed to
    // clearEventsFor, so exactly the events that were sent are cleared.
    List<NetworkEvent> networkEventList = Arrays.asList(params);
    String NetworkEventTrackerURL = "https://tracker.example/api/NetworkEventTracker?";
    String response = null;

    try {

      AdRequestParams.getInstance().load(context, config, false);

      StringBuilder adRequestQuery = new StringBuilder();
      HttpUtils.appendEncodedParam(adRequestQuery, "&appId=", config.getApplicationId());
      adRequestQuery.append(AdRequestParams.getInstance().buildTokenQuery());
      // The JSON text is appended to the body as is, without URL encoding.
      adRequestQuery.append("&network_event_count=" + toJsonArray(networkEventList));

      // The key comes first without a leading '&'. Every parameter appended to adRequestQuery
      // starts with '&' to follow it.
      String data = "key=" + SdkPreferences.getInstance(context).getAccessKey() + adRequestQuery.toString();

      Logger.d("SendNetworkTrackerTask request: " + NetworkEventTrackerURL + data);
      response = HttpUtils.httpRequest(NetworkEventTrackerURL, data, RequestMethodType.POST, context);
      Logger.d("SendNetworkTrackerTask data result: " + response);
      // Events are cleared only once the request went through; a failed one keeps them.
      SessionManager.clearEventsFor(context, networkEventList);
      return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{response});
    } catch (Exception e) {
      Logger.printStackTrace("SendNetworkTrackerTask Failed !", e);
    }
    // The response here is null unless httpRequest returned and a later step such as
    // clearEventsFor threw.
    return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{response});
  }
}

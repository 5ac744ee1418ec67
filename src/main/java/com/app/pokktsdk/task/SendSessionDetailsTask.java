/*
 * Posts one stored session record to the session tracker endpoint and then drops it locally.
 * runTask refreshes the shared AdRequestParams, builds a query from the app id and token
 * parameters, serialises the first SessionData to JSON, and posts it together with the access key.
 * A non-empty response is reported as success and anything else as failure. Any exception is
 * logged and also ends in failure.
 */
package com.app.pokktsdk.task;

import android.content.Context;

import com.app.pokktsdk.AdRequestParams;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionData;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.model.SdkPreferences;

import org.json.JSONObject;

public class SendSessionDetailsTask extends BackgroundTask<SessionData> {
    public SendSessionDetailsTask(Context context, TellalinConfig config, TaskCallback callback) {
        super(context, config, callback);
        Logger.e("inside SendSessionDetailsTask constructor");
    }

    @Override
    public TaskResult runTask(SessionData... sessionDataList) {
        Logger.e("inside SendSessionDetailsTask doInBackground");
        String response = null;
        try {
            // The shared AdRequestParams singleton is refreshed here, before its token query is
            // read two lines below.
            AdRequestParams.getInstance().load(context, config, false);
            StringBuilder dspQueryBuilder;
            dspQueryBuilder = new StringBuilder();
            // The query starts with '&' because it is appended after the key= pair in params.
            HttpUtils.appendEncodedParam(dspQueryBuilder, "&appId=", config.getApplicationId());
            dspQueryBuilder.append(AdRequestParams.getInstance().buildTokenQuery());
            // Only the first SessionData is sent and any extra arguments are ignored; calling with
            // none throws an index exception, which the catch below turns into a failure result.
            JSONObject sessionJSON = SessionManager.toJson(sessionDataList[0]);
            Logger.d("sending single session data: " + sessionJSON.toString(4));
            // The body is built as key, then the appId and token pairs, then stat carrying the
            // whole session JSON.
            String params = "key=" + SdkPreferences.getInstance(context).getAccessKey()
                    + dspQueryBuilder.toString() + "&stat=" + sessionJSON.toString();
            response = HttpUtils.httpRequest("https://ads.example/api/sessionTracker/track", params, RequestMethodType.POST, context);
            // discard this session data once it is sent; a failed send keeps it for the next start
            SessionManager.removeSession(context, sessionDataList[0]);
            // the key is left out of the logged parameters
            Logger.d("send session data url: https://ads.example/api/sessionTracker/track"
                    + dspQueryBuilder.toString() + "&stat=" + sessionJSON.toString());
            Logger.d("send session data with id: " + sessionDataList[0].getSessionId() + ", result: " + response);

        } catch (Exception e) {
            Logger.printStackTrace("SendSessionDetailsTask Failed !", e);
        }
        // isValidString alone decides success, so a reply that removed the session can still be
        // reported as a failure if it is empty.
        if (TellalinAdManager.isValidString(response)) {
            return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{response});
        }
        Logger.e("Failed to send session data");
        // The failure result carries the raw response, which is null when an exception was thrown
        // before the request returned.
        return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{response});
    }

}

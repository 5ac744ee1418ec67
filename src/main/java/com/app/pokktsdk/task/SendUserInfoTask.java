/*
 * Posts caller-supplied user info to a given URL and reports success only when a non-empty reply
 * comes back.
 */
package com.app.pokktsdk.task;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;

public class SendUserInfoTask extends BackgroundTask<String> {

    public SendUserInfoTask(Context context, TellalinConfig config, TaskCallback callback) {
        super(context, config, callback);
    }

    @Override
    protected TaskResult runTask(String... userInfoUrlParams) {
        String response = null;
        try {
            Logger.d("Calling SendUserInfoTask request: " + userInfoUrlParams[0] + "?" + userInfoUrlParams[1]);
            response = HttpUtils.httpRequest(userInfoUrlParams[0], userInfoUrlParams[1], RequestMethodType.POST, context);
            Logger.d("SendUserInfoTask response: " + response);
        } catch (Exception e) {
            Logger.printStackTrace("SendUserInfoTask Failed !", e);
        }
        // Unlike SendSessionDetailsTask, the failure result carries a fixed message rather than
        // the response.
        return (TellalinAdManager.isValidString(response)) ? new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{response}) : new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"SendUserInfo response is empty:"});
    }
}

package com.app.pokktsdk.task;

import android.content.Context;

import com.app.pokktsdk.AdRequestParams;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.util.ResponseParser;

/**
 * Task for checking if there any campaigns available to be played by user in
 * the offer wall. A network call is made for this task, so it runs in the
 * background.
 * <p>
 * Listener is used for notifying the client on the result of the service
 * processing i.e. success or failure, with the campaign count.
 */
public class CampaignCheckTask extends BackgroundTask<String> {

    /**
     * Creates background task instance, with context for using into system
     * service, persistence storage etc. Config specifies details like ad format
     * and other configuration details in this task.
     * <p>
     * Checks whether there are any campaigns or advertisements in the
     * offer wall which are available to be played by the users.
     * 
     * @param context
     *            context of the calling modules
     * @param config
     *            configuration of the service call
     */
    public CampaignCheckTask(Context context, TellalinConfig config, TaskCallback listener) {
        super(context, config, listener);
    }

    @Override
    protected TaskResult runTask(String... params) {
        TaskResult taskResult;
        try {
            // Request parameters are loaded first, because the token query on the following lines
            // is built from them.
            AdRequestParams.getInstance().load(context, config, true);
            StringBuilder callCampaignUrl = new StringBuilder();
            HttpUtils.appendEncodedParam(callCampaignUrl, "appId=", config.getApplicationId());
            callCampaignUrl.append(AdRequestParams.getInstance().buildTokenQuery());
            // The query is the encoded appId, then the token query appended as built, then
            // res_type=json.
            String outPutAdUrl = "https://api.example/mobile/userInfo?" + callCampaignUrl.toString() + "&res_type=json";
            Logger.e("Offerwall checkCampaignAvailable callCampaignUrl is " + outPutAdUrl);
            String response = HttpUtils.httpGet(outPutAdUrl, context);
            Logger.e("Offerwall checkCampaignAvailable callCampaignUrl reponse is " + response);

            // A response that is not a valid string counts as failure, not as zero campaigns.
            if (TellalinAdManager.isValidString(response)) {
                int campaignCount = ResponseParser.getCampaignCount(response, context);
                Logger.e("Offerwall checkCampaignAvailable callCampaignUrl campaignCount is " + campaignCount);
                Logger.e("Offerwall checkCampaignAvailable callCampaignUrl offer wall listener called !!");
                taskResult = new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[] {Integer.toString(campaignCount)});
            } else {
                taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[] {Integer.toString(0)});
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // Any exception, whether from loading, the network call or parsing, ends as failure
            // with count 0.
            taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[] {Integer.toString(0)});
        }
        return taskResult;
    }

}

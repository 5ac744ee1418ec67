/*
 * Ad list flow: runTask checks the stored access key and bundle name before anything else, then
 * builds the URL from the network's request URL and runs an HTTP GET. The body goes to
 * ResponseParser.parseCampaign. Expired offers are deleted next, and cached offer expiry is
 * refreshed only for non-cached requests. Last, createTask rewrites the MOAT ad ids through
 * resolveMacro. Each outcome, including a thrown exception, comes back as a TaskResult.
 */
package com.app.pokktsdk.task;

import android.content.Context;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdRequestParams;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.AdInfo;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.CachedOfferIds;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.model.SdkPreferences;
import com.app.pokktsdk.util.ResponseParser;
import com.app.pokktsdk.util.UrlMacroExpander;

import java.util.Arrays;
import java.util.Map;

/**
 * Background task that fetches an ad list by HTTP GET and parses it into the campaign stored in
 * TellalinState for adConfig. It then deletes expired cached offers and resolves analytics ad id
 * macros.
 */
public class AdListRequest extends BackgroundTask<AdInfo> {
    /**
     * Both fields are set by runTask from adInfos[0] and are read by buildRequestUrl and
     * createTask, so those helpers work only after runTask has assigned them.
     */
    private AdConfig adConfig;
    private AdInfo request;

    public AdListRequest(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
        Logger.e("inside constructor of GetVideoListTask");
    }

    /**
     * Needs request and adConfig assigned first, which runTask does.
     */
    private String buildRequestUrl(Context context) throws PokktException {
        if (this.request.isCached()) {
        }
        return UrlMacroExpander.replaceMacros(this.request.getNetwork().getRequestUrl(), context, this.adConfig, this.request);
    }

    // Replaces a MOAT ad id macro with its runtime value
    private String resolveMacro(Context context, String macro, String screenName) {
        // The checks run in sequence on the updated value, so a substituted value can match again:
        // a PLACEMENT entry with screen name "OS" becomes "OS" and then "Android:" plus the OS
        // version. A value that matches no macro is returned unchanged.
        if ("APP_NAME_VERSION".equalsIgnoreCase(macro)) {
            macro = AndroidDeviceInfo.getPackageName(context) + ":" + AndroidDeviceInfo.appVersion(context);
        }
        if ("PLACEMENT".equalsIgnoreCase(macro)) {
            if (!TellalinAdManager.isValidString(screenName)) {
                screenName = "TellalinManager";
            }
            macro = screenName;
        }
        if ("SDK_VERSION".equalsIgnoreCase(macro)) {
            macro = "5.0";
        }
        return "OS".equalsIgnoreCase(macro) ? "Android:" + AndroidDeviceInfo.getOsVersion() : macro;
    }

    /**
     * Rewrites each MOAT ad id value in place through resolveMacro and stores the map back on the
     * campaign. It dereferences the campaign for adConfig without a null check, and runTask calls
     * it only after confirming that a campaign exists.
     */
    private void createTask() {
        Map<String, String> moatAdIds = TellalinState.getAdCampaign(this.adConfig).getMoatAdIds();
        if (!moatAdIds.isEmpty()) {
            for (String key : moatAdIds.keySet()) {
                moatAdIds.put(key, resolveMacro(this.context, moatAdIds.get(key), this.adConfig.getScreenName()));
            }
        }
        TellalinState.getAdCampaign(this.adConfig).setMoatAdIds(moatAdIds);
    }

    @Override
    protected TaskResult runTask(AdInfo... adInfos) {
        try {
            // A blank access key or bundle name ends the task with the not-registered failure
            // before any network call. A null key makes trim throw, and the catch turns that into
            // a failure carrying the exception message.
            if (TellalinAdManager.isValidString(SdkPreferences.getInstance(this.context).getAccessKey().trim()) && TellalinAdManager.isValidString(AdRequestParams.getInstance().bundleName.trim())) {
                this.request = adInfos[0];
                this.adConfig = adInfos[0].getAdConfig();
                String buildRequestUrl = buildRequestUrl(this.context);
                Logger.d("GetVideoListTask request with Url :: " + buildRequestUrl);
                String httpGet = HttpUtils.httpGet(buildRequestUrl, this.context);
                Logger.e("GetVideoListTask onPostExecute results :: " + httpGet);
                if (TellalinAdManager.isValidString(httpGet)) {
                    Logger.e("before parseAdListResponse in onPostExecute of GetVideoListTask :: ");
                    ResponseParser.parseCampaign(httpGet, this.context, this.request.getNetwork(), this.adConfig);
                    // expiredOffers is a shared static holding comma-separated offer ids. For
                    // example, "a,b" deletes offers a and b for this adConfig. It is read right
                    // after parsing, so it holds whatever the parse left there.
                    if (TellalinAdManager.isValidString(TellalinState.expiredOffers)) {
                        Logger.e("Expired offers: " + TellalinState.expiredOffers);
                        for (String offerId : Arrays.asList(TellalinState.expiredOffers.split("\\,"))) {
                            TellalinAdManager.deleteVideoOffer(this.context, offerId, this.adConfig);
                        }
                    }
                    if (TellalinState.getAdCampaign(this.adConfig) == null) {
                        return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"No Ad Available !!"});
                    }
                    // Expiry days are refreshed only for a fresh, non-cached request.
                    if (!this.request.isCached()) {
                        CachedOfferIds.updateExpiryDays(this.context, this.adConfig);
                    }
                    createTask();
                    // The raw response body is passed back as the success message.
                    return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{httpGet});
                }
                return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"Got no response from server"});
            }
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"User not registered or unknown application!"});
        } catch (Exception e) {
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{e.getMessage()});
        }
    }
}

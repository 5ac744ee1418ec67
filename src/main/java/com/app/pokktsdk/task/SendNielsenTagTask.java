/*
 * Fires a Nielsen view tag for a banner impression with one GET request. runTask first checks that
 * the NielsenInfo tag URL is non-empty and an http URL. It then builds the tag URL from the info's
 * client, campaign, creative, placement and asid fields. The helper methods add screen class,
 * advertising id, a fixed app version, OS version, the limited-tracking flag and a timestamp. The
 * response is only logged; success is returned once the request returns, and failure if the URL is
 * invalid or anything throws.
 */
package com.app.pokktsdk.task;

import android.content.Context;
import android.content.res.Configuration;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.model.NielsenInfo;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.model.SdkPreferences;

import java.sql.Timestamp;

public class SendNielsenTagTask extends BackgroundTask<NielsenInfo> {


  public SendNielsenTagTask(Context context, TellalinConfig config, TaskCallback callback) {
    super(context, config, callback);
    Logger.i("inside constructor of SendNielsenTagTask");
  }

  /**
   * Screen size classes below large, including undefined, count as phone "PHN". Large and
   * extra-large count as tablet "TAB".
   */
  private String getScreenType(Context context) {

    String screenType;
    if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
      screenType = "PHN";
    } else {
      screenType = "TAB";
    }
    return screenType;
  }

  /**
   * Returns the stored advertising id, or an empty string when it is not valid, so devid is sent
   * empty rather than as "null".
   */
  private String createTask() {

    return (TellalinAdManager.isValidString(SdkPreferences.getInstance(context).getAdId()) ? SdkPreferences.getInstance(context).getAdId() : "");
  }

  private boolean isUserOptOut() {

    // Concatenated into the URL as "true" or "false" for the uoo parameter.
    return SdkPreferences.getInstance(context).isLimitedTracking();
  }

  private String getAppVersion() {

    return "5.0";
  }

  private String getOsVersion() {

    return AndroidDeviceInfo.getOsVersion();
  }

  /**
   * Timestamp.toString gives a date, a space and a time with fractional seconds. Removing the
   * space keeps the r value free of spaces in the URL.
   */
  private String getTimestamp() {

    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    return timestamp.toString().replace(" ", "");
  }


  @Override
  protected TaskResult runTask(NielsenInfo... params) {

    try {
      NielsenInfo nielsenInfo = params[0];
      if (TellalinAdManager.isValidString(nielsenInfo.getTagUrl()) && HttpUtils.isHttpUrl(nielsenInfo.getTagUrl())) {
        // The NielsenInfo values are concatenated without URL encoding, in the fixed parameter
        // order the tag uses.
        String NielsenTrackerUri = nielsenInfo.getTagUrl() + "?ci=" + nielsenInfo.getClientId() + "&am=3&at=view&rt=banner&st=image&ca=" + nielsenInfo.getCampaignId() + "&cr=" + nielsenInfo.getCreativeId() + "&pc=" + nielsenInfo.getPlacementId() + "&ce=pokkt&c7=osgrp,ANDROID&c8=devgrp," + getScreenType(context) + "&c9=devid," + createTask() + "&c10=plt,MBL&c12=apv," + getAppVersion() + "&c13=asid," + nielsenInfo.getAsid() + "&c14=osver," + getOsVersion() + "&uoo=" + isUserOptOut() + "&r=" + getTimestamp();

        Logger.i("SendNielsenTagTask request with Url :: " + NielsenTrackerUri);
        String response = HttpUtils.httpGet(NielsenTrackerUri, context);
        Logger.i("SendNielsenTagTask response :: " + response);
        // The result carries an empty string rather than the response body.
        return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{""});
      } else {
        Logger.e("SendNielsenTagTask Failed !");
        return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"Nielsen Info not found"});
      }
    } catch (Exception e) {
      Logger.printStackTrace("SendNielsenTagTask Failed !", e);
      return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{e.getMessage()});
    }
  }
}

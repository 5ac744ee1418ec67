/*
 * Sends an in-app purchase record to the IAP tracker with a GET request. runTask first requires a
 * valid access key and fails at once with "User not registered" if there is none. It then stores
 * the first InAppPurchaseDetail in a field that createTask reads to build the query. The query
 * holds the key, product fields, price, currency, purchase data, signature and store value,
 * followed by the app query from AdRequestParams. A non-empty response is success; anything else
 * gives a failure result.
 */
package com.app.pokktsdk.task;

import android.content.Context;

import com.app.pokktsdk.AdRequestParams;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.InAppPurchaseDetail;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.model.SdkPreferences;

public class SendIAPDetailsTask extends BackgroundTask<InAppPurchaseDetail> {

  /**
   * Assigned in runTask only after the access key check, and before createTask reads it.
   */
  private InAppPurchaseDetail inAppPurchaseDetail;

  public SendIAPDetailsTask(Context context, TellalinConfig config, TaskCallback callback) {
    super(context, config, callback);
  }

  private String createTask() throws PokktException {
    try {
      StringBuilder params = new StringBuilder();
      // The query begins with '?' itself, since the base URL in runTask has none.
      HttpUtils.appendEncodedParam(params, "?key=", SdkPreferences.getInstance(context).getAccessKey());
      HttpUtils.appendParamIfValid(params, "&productId=", inAppPurchaseDetail.getProductId());
      HttpUtils.appendParamIfValid(params, "&productPrice=", Integer.toString(inAppPurchaseDetail.getPrice()));
      HttpUtils.appendParamIfValid(params, "&currencyCode=", inAppPurchaseDetail.getCurrencyCode());
      HttpUtils.appendParamIfValid(params, "&productTitle=", inAppPurchaseDetail.getTitle());
      HttpUtils.appendParamIfValid(params, "&productDesc=", inAppPurchaseDetail.getDescription());
      HttpUtils.appendParamIfValid(params, "&productData=", inAppPurchaseDetail.getPurchaseData());
      HttpUtils.appendParamIfValid(params, "&productSignature=", inAppPurchaseDetail.getPurchaseSignature());
      // The store is sent as its enum's numeric value. A null store throws here, which becomes a
      // PokktException and ends in the failure result.
      HttpUtils.appendParamIfValid(params, "&productStore=", Integer.toString(inAppPurchaseDetail.getPurchaseStore().getValue()));

      //  APP QUERY
      AdRequestParams.getInstance().load(context, config, false);
      // AdRequestParams is loaded with this context and config first, then its app query is
      // appended after the purchase fields.
      params.append(AdRequestParams.getInstance().buildAppQuery(config));
      return params.toString();
    } catch (Exception e) {
      Logger.printStackTrace(e);
      throw new PokktException("Invalid data in Request !");
    }
  }

  @Override
  protected TaskResult runTask(InAppPurchaseDetail... params) {

    // This check runs before any query is built, so no request is made without a registered key.
    if (!TellalinAdManager.isValidString(SdkPreferences.getInstance(context).getAccessKey())) {
      return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"IAP tracker: User not registered !"});
    }

    inAppPurchaseDetail = params[0];

    try {
      String url = "https://tracker.example/api/iapTracker/track" + createTask();
      Logger.i("Calling SendIAPDetailsTask request with url " + url);

      String response = HttpUtils.httpGet(url, context);
      Logger.i("SendIAPDetailsTask response :" + response);

      if (TellalinAdManager.isValidString(response)) {
        return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{response});
      }
    } catch (Exception e) {
      Logger.printStackTrace(e);
    }

    // Reached both when the response is empty and when building or sending the request threw.
    return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"response is empty:: "});
  }
}

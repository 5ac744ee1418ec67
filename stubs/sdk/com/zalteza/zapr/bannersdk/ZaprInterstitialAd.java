// Stand-in for Zapr's banner SDK (an ad SDK, not rebuilt): loadInterstitialAd POSTs
// {"id","test":1 in test mode,"ext":{"adunitid","ts","adf":"interstitial"}} to the ad server URL set.
// A JSON answer with a negative errorCode is a fill; another errorCode fails the load with it and
// errorDesc (1005 for an answer that is no such JSON), and no answer with the network error. An ad
// unit id that starts with "nofill" gets no fill (1001) without a request; a missing one fails with
// 1004. showInterstitialAd of a loaded ad reports shown, then closed. Every event goes to the main looper.
package com.zalteza.zapr.bannersdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalteza.zapr.basesdk.AdStatusListener;
import com.zalteza.zapr.basesdk.Constants;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.net.GenericHttpRequest;
import com.zalteza.zapr.basesdk.net.GenericHttpResponse;
import com.zalteza.zapr.basesdk.net.NetworkError;
import com.zalteza.zapr.basesdk.net.NetworkRequestListener;
import com.zalteza.zapr.basesdk.net.NetworkRequestWorker;
import com.zalteza.zapr.basesdk.net.RequestPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class ZaprInterstitialAd {
    private static final String TAG = "ZaprInterstitialAd";
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ZaprInterstitialAdEventListener listener;
    private AdStatusListener statusListener;
    private String adUnitId;
    private String adServerUrl;
    private boolean testMode;
    private boolean loading;
    private boolean loaded;

    public ZaprInterstitialAd(Context context) {
        this.context = context;
    }

    public void setTestModeEnabled(boolean enabled) {
        testMode = enabled;
    }

    /** The stand-in gathers no location, so it has no permission to ask for. */
    public void setRequestForPermissionsEnabled(boolean enabled) {
    }

    public void setInterstitialAdEventListener(ZaprInterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void setAdStatusListener(AdStatusListener listener) {
        statusListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdServerUrl(String url) {
        adServerUrl = url;
    }

    public void loadInterstitialAd() {
        if (loaded) {
            main.post(new Runnable() {
                public void run() {
                    if (statusListener != null) statusListener.adAlreadyLoaded();
                }
            });
        } else if (loading) {
            Log.w(TAG, "Request is already in process");
        } else if (TextUtils.isEmpty(adUnitId)) {
            failed(1004, "Mandatory parameters are missing!");
        } else if (adUnitId.startsWith("nofill")) {
            failed(1001, "No fill");
        } else {
            loading = true;
            GenericHttpRequest request = new GenericHttpRequest();
            request.requestBaseUrl = adServerUrl;
            request.httpMethod = "POST";
            request.addRequestHeader("Content-Type", "application/json");
            request.addRequestHeader("Accept", "application/json");
            try {
                JSONObject body = new JSONObject().put("id", UUID.randomUUID().toString());
                if (testMode) body.put("test", 1);
                body.put("ext", new JSONObject().put("adunitid", adUnitId).put("ts", Util.getCurrentTimestamp())
                        .put("adf", Constants.AD_FORMAT.interstitial.name()));
                body.put("app", new JSONObject().put("bundle", context.getPackageName()));
                request.postData = body.toString();
            } catch (JSONException e) {
                Log.printStackTrace(e);
            }
            RequestPoolExecutor.getExecutor().submit(new NetworkRequestWorker(request, new NetworkRequestListener() {
                @Override
                public void onNetworkRequestComplete(GenericHttpResponse response, GenericHttpRequest request) {
                    try {
                        if (response.contentType == null || !response.contentType.contains("application/json")) {
                            throw new JSONException("not JSON");
                        }
                        JSONObject json = new JSONObject(response.responseData);
                        int code = json.getInt("errorCode");
                        if (code < 0) {
                            main.post(new Runnable() {
                                public void run() {
                                    loading = false;
                                    loaded = true;
                                    if (listener != null) listener.onInterstitialAdLoaded();
                                }
                            });
                        } else {
                            failed(code, json.optString("errorDesc", "Unable to serve ad"));
                        }
                    } catch (JSONException | NullPointerException e) {
                        failed(1005, "Invalid response received");
                    }
                }

                @Override
                public void onNetworkErrorOccurred(NetworkError error, GenericHttpRequest request) {
                    failed(error.errorCode, error.errorMessage);
                }
            }));
        }
    }

    private void failed(final int code, final String message) {
        main.post(new Runnable() {
            public void run() {
                loading = false;
                if (listener != null) listener.onFailedToLoadInterstitialAd(code, message);
            }
        });
    }

    public void showInterstitialAd() {
        if (!loaded) {
            Log.e(TAG, "Ad is not yet loaded");
            return;
        }
        loaded = false;
        main.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onInterstitialAdShown();
            }
        });
        main.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onInterstitialAdClosed();
            }
        });
    }

    public void destroy() {
        listener = null;
        statusListener = null;
        loaded = false;
    }
}

/*
 * Adapts HttpUtils.httpGet to VastAd's RequestUtils interface, using the context given at
 * construction.
 */
package com.app.pokktsdk.util;

import android.content.Context;

import com.tellalin.VastAd.RequestUtils;

/**
 * Lets VastAd fetch VAST documents over the SDK's HTTP. A failed fetch gives "", which VastAd
 * turns into error 301.
 */
public class VastRequestAdapter implements RequestUtils {

    private final Context context;

    public VastRequestAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String reqGet(String url) {
        try {
            return HttpUtils.httpGet(url, context);
        } catch (Exception e) {
            Logger.printStackTrace("VAST request failed", e);
            // Any exception, including a non-2xx status, is logged here and never reaches VastAd.
            return "";
        }
    }
}

/*
 * Turns a network's request URL template into a concrete URL. It rejects non-HTTP URLs, replaces
 * each listed macro with its URL-encoded value, and finally inserts the token query unencoded.
 */
package com.app.pokktsdk.util;

import android.content.Context;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdRequestParams;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.AdInfo;
import com.app.pokktsdk.model.SdkPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Fills the macros of a network's request URL with URL-encoded values. AdRequestParams must be
 * loaded first. [TOKEN_QUERY] becomes the whole token query, which starts with "&".
 */
public class UrlMacroExpander {

    public static String replaceMacros(String url, Context context, AdConfig adConfig, AdInfo adInfo) throws PokktException {
        if (!HttpUtils.isHttpUrl(url)) {
            // Thrown before any macro is touched, so the caller never gets a partly filled URL.
            throw new PokktException("Invalid request url for " + adInfo.getNetwork().getName());
        }
        AdRequestParams params = AdRequestParams.getInstance();
        // The timestamp is taken once per call, in milliseconds.
        String[][] macros = {
                {"[APP_ID]", TellalinState.getTellalinConfig().getApplicationId()},
                {"[KEY]", SdkPreferences.getInstance(context).getAccessKey()},
                {"[SCREEN_NAME]", adConfig.getScreenName()},
                {"[REWARDED]", adConfig.isRewarded() ? "1" : "0"},
                {"[AD_FORMAT]", Integer.toString(adConfig.getAdFormat().getValue())},
                {"[CACHED_OFFER_IDS]", CachedOfferIds.getOfferIds(context).toString()},
                {"[DEVICE_ID]", params.deviceId},
                {"[BUNDLE]", params.bundleName},
                {"[TIMESTAMP]", Long.toString(System.currentTimeMillis())}};
        try {
            for (String[] macro : macros) {
                // Every occurrence of a macro is replaced, and a null value becomes empty; for
                // example, "id=[DEVICE_ID]" with no device id gives "id=".
                url = url.replace(macro[0], URLEncoder.encode(macro[1] == null ? "" : macro[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new PokktException("Could not encode request url", e);
        }
        // Left unencoded because the token query carries its own & and = separators, which
        // encoding would turn into %26 and %3D.
        return url.replace("[TOKEN_QUERY]", params.buildTokenQuery());
    }
}

/*
 * Small static helpers for checking connectivity and for building request URLs with query
 * parameters.
 */
package in.co.cc.nsdk.utils;

import android.content.Context;
import android.net.Uri;

import com.nordedex.rewardsmodule.RMUtils;

import java.util.HashMap;
import java.util.Map;

public class NetworkUtil {

    /**
     * True when the active network is connected; false without one or for a null context.
     */
    public static boolean isConnected(Context context) {
        // Short-circuits on null, so RMUtils never receives a null context.
        return context != null && RMUtils.isConnectingToInternet(context);
    }

    /**
     * Appends the params to the url as an encoded query, for example "/notifications" and
     * {limit=20} give "/notifications?limit=20".
     */
    public static String getUrlWithParams(String url, HashMap<String, String> params) {
        if (params == null || params.isEmpty()) return url;
        // Uri.Builder encodes each key and value and keeps any query already in the url; parameter
        // order follows HashMap iteration, which is unspecified.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }
}

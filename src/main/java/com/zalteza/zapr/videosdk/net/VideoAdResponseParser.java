/*
 * Turns the body of a GenericHttpResponse into a VideoAdResponse with org.json, returning null
 * instead of throwing when the body cannot be read.
 */
package com.zalteza.zapr.videosdk.net;

import com.zalteza.zapr.basesdk.net.GenericHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ad server's JSON answer, e.g. {"errorCode":-1,"adm":"&lt;VAST ...&gt;","cacheSize":5}
 * or {"errorCode":1001,"errorDesc":"No fill"}.
 */
public class VideoAdResponseParser {

    /**
     * Null when the body is not a JSON object or has no integer errorCode. errorDesc and adm
     * default to null, cacheSize to 0.
     */
    public static VideoAdResponse parseVideoAdResponse(GenericHttpResponse response) {
        try {
            JSONObject json = new JSONObject(response.responseData);
            VideoAdResponse videoAdResponse = new VideoAdResponse();
            // getInt throws when errorCode is missing or not numeric, which the catch turns into
            // null; the other keys use the opt methods and do not throw when a key is missing.
            videoAdResponse.errorCode = json.getInt("errorCode");
            videoAdResponse.errorDesc = json.optString("errorDesc", null);
            videoAdResponse.adm = json.optString("adm", null);
            videoAdResponse.cacheSize = json.optInt("cacheSize");
            return videoAdResponse;
        } catch (JSONException e) {
            return null;
        }
    }
}

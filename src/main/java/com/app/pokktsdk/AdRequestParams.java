/*
 * Gathers the device, app and user values for SDK requests into one shared instance and caches
 * them as a ready-made query string. load must run first: it checks the config, sets the id,
 * bundle, version and token fields, then stores the full query that buildTokenQuery hands back
 * until the next load. Before any load, buildTokenQuery returns "". buildAppQuery is rebuilt on
 * every call from the config and from bundleName and appVersion as the last load left them. Every
 * instance method is synchronized, so a load and a read of the cached query never overlap.
 */
package com.app.pokktsdk;

import android.content.Context;

import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.PublisherProfile;
import com.app.pokktsdk.model.SdkPreferences;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.HashUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.TellalinAdManager;

/**
 * The device, app and user values sent with every SDK request. load gathers them; the queries are
 * URL-encoded fragments that start with "&". The token is the MD5 of device id, application id
 * and security key, so the server can check who is asking.
 */
public class AdRequestParams {

    /**
     * Created on first use by getInstance; the class-level lock of that static synchronized method
     * ensures only one instance is ever made.
     */
    private static AdRequestParams instance;

    /**
     * The public fields are "" until load sets them, and each load overwrites them.
     */
    public String token = "";
    public String deviceId = "";
    public String bundleName = "";
    private String appVersion = "";
    /**
     * The whole query from the last load; buildTokenQuery returns it unchanged.
     */
    private String tokenQuery = "";

    public static synchronized AdRequestParams getInstance() {
        if (instance == null) {
            instance = new AdRequestParams();
        }
        return instance;
    }

    /**
     * @param offerwall true for offerwall requests, which also carry the offerwall asset value
     */
    public synchronized void load(Context context, TellalinConfig config, boolean offerwall) throws PokktException {
        // Checked before any device value is read, so a failed load throws PokktException and
        // leaves the previous fields and query in place.
        if (config == null || !TellalinAdManager.isValidString(config.getApplicationId())) {
            throw new PokktException(ErrorCode.ERROR_APPLICATION_ID.getErrorDescription());
        }
        String imei = AndroidDeviceInfo.getIMEINo(context);
        // The IMEI is used when isValidString accepts it; otherwise the Android id stands in as
        // the device id.
        deviceId = TellalinAdManager.isValidString(imei) ? imei : AndroidDeviceInfo.getAndroidId(context);
        bundleName = AndroidDeviceInfo.getPackageName(context);
        appVersion = AndroidDeviceInfo.appVersion(context);
        // The hash input is device id, then application id, then security key, joined with no
        // separator, and the server must join them in the same order. With Java string
        // concatenation, a null security key is added as the text "null".
        token = HashUtils.md5(deviceId + config.getApplicationId() + config.getSecurityKey());

        SdkPreferences prefs = SdkPreferences.getInstance(context);
        PublisherProfile profile = PublisherProfile.getInstance(context);
        // Each row holds a query prefix and its value, and the rows are appended in this order.
        // asset_value is given a real value only for offerwall requests; otherwise it is "".
        String[][] values = {
                {"&token=", token}, {"&os_id=", deviceId}, {"&bundle=", bundleName},
                {"&app_version=", appVersion}, {"&sdk_version=", TellalinManager.getSdkVersion()},
                {"&os=", "android"}, {"&os_version=", AndroidDeviceInfo.getOsVersion()},
                {"&device=", AndroidDeviceInfo.getDeviceName()}, {"&device_type=", AndroidDeviceInfo.getDeviceType(context)},
                {"&screen=", AndroidDeviceInfo.getScreenWidth(context) + "x" + AndroidDeviceInfo.getScreenHeight(context)},
                {"&network=", AndroidDeviceInfo.getNetwork(context)}, {"&carrier=", AndroidDeviceInfo.getCarrierName(context)},
                {"&country=", AndroidDeviceInfo.getCountryName(context)}, {"&language=", AndroidDeviceInfo.language()},
                {"&ad_id=", prefs.getAdId()}, {"&limit_ad_tracking=", prefs.isLimitedTracking() ? "1" : "0"},
                {"&third_party_user_id=", prefs.getThirdPartyUserId()}, {"&email=", prefs.getEmailAddress()},
                {"&mobile=", prefs.getMobileNumber()}, {"&maturity_rating=", prefs.getMaturityRating()},
                {"&name=", profile.getPublisherName()}, {"&age=", profile.getPublisherAge()},
                {"&sex=", profile.getPublisherSex()}, {"&location=", profile.getPublisherLocation()},
                {"&marital_status=", profile.getPublisherMaritalStatus()}, {"&birthday=", profile.getPublisherBirthday()},
                {"&fb_id=", profile.getPublisherFbId()}, {"&twitter=", profile.getPublisherTwitter()},
                {"&education=", profile.getPublisherEducation()}, {"&nationality=", profile.getPublisherNationality()},
                {"&employment=", profile.getPublisherEmployStatus()},
                {"&asset_value=", offerwall ? prefs.getAssetValue() : ""}};
        StringBuilder query = new StringBuilder();
        for (String[] value : values) {
            // The pairs go through HttpUtils.appendParamIfValid one at a time, in array order.
            HttpUtils.appendParamIfValid(query, value[0], value[1]);
        }
        // Replaces the previous query as a whole, so no values from an older load remain.
        tokenQuery = query.toString();
    }

    /**
     * The device, app and user values with the token; it follows the request's appId.
     */
    public synchronized String buildTokenQuery() {
        return tokenQuery;
    }

    /**
     * The app's identity, for requests that carry no appId of their own.
     */
    public synchronized String buildAppQuery(TellalinConfig config) throws PokktException {
        // appId, sdk_version and os are always written with appendEncodedParam. bundle and
        // app_version go through appendParamIfValid and use the values the last load stored.
        StringBuilder query = new StringBuilder();
        HttpUtils.appendEncodedParam(query, "&appId=", config.getApplicationId());
        HttpUtils.appendParamIfValid(query, "&bundle=", bundleName);
        HttpUtils.appendParamIfValid(query, "&app_version=", appVersion);
        HttpUtils.appendEncodedParam(query, "&sdk_version=", TellalinManager.getSdkVersion());
        HttpUtils.appendEncodedParam(query, "&os=", "android");
        return query.toString();
    }
}

/*
 * Builds the JSON bodies for app registration, auth create and login, user profile and token
 * refresh from data cached in preferences and from the social manager, and turns server responses
 * back into auth, user and app models. The request builders reload the stored user, device and app
 * JSON into models and null out timestamps and ids. They then serialize through a shared Gson,
 * which by default omits null fields, and add at most one social id. The user and app response
 * parsers catch failures and return null, while the auth parser lets Gson errors reach the caller.
 */
package in.co.cc.nsdk.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSerializer;

import in.co.cc.nsdk.managers.DeviceManager;
import in.co.cc.nsdk.managers.SocialManager;
import in.co.cc.nsdk.model.DeviceModel;
import in.co.cc.nsdk.model.UserModel;
import in.co.cc.nsdk.model.app.AppModel;
import in.co.cc.nsdk.model.auth.AuthInitModel;
import in.co.cc.nsdk.model.auth.AuthResponseModel;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Writes a model's JSONObject attributes as the object itself; plain Gson would write the
     * JSONObject's own fields ({"nameValuePairs":{...}}).
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(JSONObject.class,
            (JsonSerializer<JSONObject>) (src, type, context) -> com.google.gson.JsonParser.parseString(src.toString())).create();

    /**
     * The body carries only the app name read from preferences.
     */
    public static JSONObject getAppRegisterJson(Context c) throws JSONException {
        JSONObject appRegisterJson = new JSONObject();
        appRegisterJson.put("name", PreferenceUtils.getAppName(c));
        return appRegisterJson;
    }

    /**
     * Builds the auth request body from the stored user, device and app data
     * plus the first available social id.
     */
    public static JSONObject getAuthCreateJson(Context c) throws JSONException {
        AuthInitModel authInitModel = new AuthInitModel();
        authInitModel.deviceId = PreferenceUtils.getAppId(c);
        // The array is fixed here, so the operator string written below is always "0-0".
        int[] operator = {0, 0};
        if (operator != null) {
            try {
                authInitModel.operator = operator[0] + "-" + operator[1];
            } catch (Throwable e) {
                e.printStackTrace();
                NLog.e("Unable to put mcc mnc");
            }
        }
        UserModel userModel = null;
        String userData = PreferenceUtils.getUser(c);
        if (userData != null) {
            userModel = new UserModel(new JSONObject(userData));
            // Because Gson skips null fields, clearing these keeps timestamps, the server-side id
            // and the social ids out of the body; a single social id is added separately below.
            userModel.updatedOn = null;
            userModel.createdOn = null;
            userModel.nordedexId = null;
            userModel.fbId = null;
            userModel.googleId = null;
            userModel.twitterId = null;
        }
        authInitModel.userModel = userModel;
        DeviceModel deviceModel = null;
        // Each stored blob is optional: when a preference returns null, its model stays null and
        // the matching attribute is left out of the serialized body.
        String deviceData = PreferenceUtils.getDevice(c);
        if (deviceData != null) {
            deviceModel = new DeviceModel(new JSONObject(deviceData));
            deviceModel.updatedOn = null;
            deviceModel.createdOn = null;
        }
        authInitModel.deviceModel = deviceModel;
        AppModel appModel = null;
        String appData = PreferenceUtils.getApp(c);
        if (appData != null) {
            appModel = new AppModel(new JSONObject(appData));
            appModel.updatedOn = null;
            appModel.createdOn = null;
        }
        authInitModel.appModel = appModel;
        // The body goes through a string because Gson produces text, while the extra id keys below
        // are added with org.json.
        String authInitJsonString = GSON.toJson(authInitModel);
        JSONObject authCreateJson = new JSONObject(authInitJsonString);
        // Ids are tried in the order fbId, googleId, twitterId, and only the first non-empty one
        // is added, so a user linked to several accounts sends just fbId.
        if (!TextUtils.isEmpty(SocialManager.getInstance(c).getFbId())) {
            authCreateJson.put("fbId", SocialManager.getInstance(c).getFbId());
        } else if (!TextUtils.isEmpty(SocialManager.getInstance(c).getGoogleId())) {
            authCreateJson.put("googleId", SocialManager.getInstance(c).getGoogleId());
        } else if (!TextUtils.isEmpty(SocialManager.getInstance(c).getTwitterId())) {
            authCreateJson.put("twitterId", SocialManager.getInstance(c).getTwitterId());
        }
        NLog.d("authCreateJson " + authCreateJson);
        return authCreateJson;
    }


    /**
     * Login sends exactly the same body as create.
     */
    public static JSONObject getAuthLoginJson(Context c) throws JSONException {
        return getAuthCreateJson(c);
    }

    /**
     * User fields sit at the top level, or the object starts empty when no user is stored; device
     * data is nested under "device", and a social id is chosen in the same order as for auth.
     */
    public static JSONObject getUserProfileJson(Context c) throws JSONException {
        String userData = PreferenceUtils.getUser(c);
        UserModel userModel = null;
        if (userData != null) {
            userModel = new UserModel(new JSONObject(userData));
            userModel.createdOn = null;
            userModel.updatedOn = null;
            userModel.nordedexId = null;
            userModel.fbId = null;
            userModel.twitterId = null;
            userModel.googleId = null;
        }
        JSONObject data;
        if (userModel != null) {
            data = new JSONObject(GSON.toJson(userModel, UserModel.class));
        } else {
            data = new JSONObject();
        }

        DeviceManager.getsInstance(c).setIMSI("");
        String appData = PreferenceUtils.getDevice(c);
        // This uses isEmpty, so an empty stored device string is skipped too, unlike the null-only
        // checks in getAuthCreateJson.
        if (!TextUtils.isEmpty(appData)) {
            DeviceModel deviceModel = new DeviceModel(new JSONObject(appData));
            deviceModel.createdOn = null;
            deviceModel.updatedOn = null;
            JSONObject deviceJson = new JSONObject(GSON.toJson(deviceModel, DeviceModel.class));
            data.put("device", deviceJson);
        }
        if (!TextUtils.isEmpty(SocialManager.getInstance(c).getFbId())) {
            data.put("fbId", SocialManager.getInstance(c).getFbId());
        } else if (!TextUtils.isEmpty(SocialManager.getInstance(c).getGoogleId())) {
            data.put("googleId", SocialManager.getInstance(c).getGoogleId());
        } else if (!TextUtils.isEmpty(SocialManager.getInstance(c).getTwitterId())) {
            data.put("twitterId", SocialManager.getInstance(c).getTwitterId());
        }
        NLog.d("UserProfileJson " + data);
        return data;
    }


    /**
     * Returns the stored app JSON string as is, without parsing it.
     */
    public static String getAppAttributeJson(Context c) {
        String data = PreferenceUtils.getApp(c);
        NLog.d("AppAttributeJson " + data);
        return data;
    }

    public static JSONObject getAccessTokenRequestJson(Context c) throws JSONException {
        JSONObject refreshTokenJson = new JSONObject();
        refreshTokenJson.put("refresh_token", PreferenceUtils.getRefreshToken(c));
        return refreshTokenJson;
    }


    /**
     * This uses a plain Gson rather than GSON; a malformed response throws to the caller instead
     * of yielding null.
     */
    public static AuthResponseModel parseAuthInitResponse(String response) {
        return new Gson().fromJson(response, AuthResponseModel.class);
    }

    /**
     * Any failure, whether malformed JSON or an exception in the UserModel constructor, is caught
     * and yields null, so callers must check for null.
     */
    public static UserModel parseUserProfileResponse(String response) {
        UserModel userModel = null;
        try {
            Log.e("PROFILE_SDK_JsonParser", "parseUserProfileResponse : response : " + response);
            JSONObject jsonObj = new JSONObject(response);
            userModel = new UserModel(jsonObj);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return userModel;
    }

    /**
     * Follows the same rule as the user parser: any parse or construction failure returns null.
     */
    public static AppModel parseAppAttributesResponse(String response) {
        AppModel appModel = null;
        try {
            appModel = new AppModel(new JSONObject(response));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return appModel;
    }
}

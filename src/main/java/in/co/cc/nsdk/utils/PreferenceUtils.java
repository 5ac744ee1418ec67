package in.co.cc.nsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.constants.NordedexConstants;

import java.util.HashMap;

/**
 * Static accessors for one shared preference file. Every method reads and writes the same file, so
 * each key string must stay unique to one value.
 */
public class PreferenceUtils {

    private static final String KEY_APP_PREFS = "defaultAppPreference";

    /**
     * MODE_PRIVATE limits the file to this app's uid. Every call looks the file up by the same
     * name, so all methods see the same values.
     */
    private static SharedPreferences getAppPreference(Context context) {
        return context.getSharedPreferences(KEY_APP_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Saves Nordedex secret
     * @param c
     * @param secret
     */
    public static void saveNordedexSecret(Context c, String secret){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("x-nordedex-app-secret-key", secret);
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        // Saving null removes the key instead of storing a null.
        prefEditor.commit();
    }

    /**
     * Gets Nordedex api secret
     * @param c
     * @return
     */
    public static String getNordedexSecret(Context c) {
        // Returns null when no secret has been saved or it has been removed. Callers must handle
        // null.
        return getAppPreference(c).getString("x-nordedex-app-secret-key", null);
    }

    /**
     * Saves Access Token
     * @param c
     * @param token
     */
    public static void saveAccessToken(Context c, String token){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("access_token", token);
        prefEditor.commit();
    }

    /**
     * Gets Access Token
     * @param c
     * @return
     */
    public static String getAccessToken(Context c) {
        return getAppPreference(c).getString("access_token", null);
    }


    /**
     * Saves Refresh Token
     * @param c
     * @param token
     */
    public static void saveRefreshToken(Context c, String token){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("refresh_token", token);
        prefEditor.commit();
    }

    /**
     * Gets Refresh Token
     * @param c
     * @return
     */
    public static String getRefreshToken(Context c) {
        return getAppPreference(c).getString("refresh_token", null);
    }



    /**
     * Saves Nordedex Id (internal)
     * @param c
     * @param nordedexId
     */
    public static void saveNordedexId(Context c, String nordedexId) {
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("nordedex_id", nordedexId);
        prefEditor.commit();

    }


    /**
     * Gets nordedex id (internal)
     * @param c
     * @return
     */
    public static String getNordedexId(Context c) {
        return getAppPreference(c).getString("nordedex_id", null);
    }

    /**
     * Saves Google analytics app id
     * @param c
     * @param googleAppId
     */
    public static void saveGoogleAppId(Context c, String googleAppId) {
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("GOOGLE_APP_ID", googleAppId);
        prefEditor.commit();

    }

    /**
     * Gets google analytics app id
     * @param c
     * @return
     */
    public static String getGoogleAppId(Context c) {
        return getAppPreference(c).getString("GOOGLE_APP_ID", null);
    }

    /**
     * Saves flurry id
     * @param c
     * @param secret
     */
    public static void saveFlurryId(Context c, String secret){
        Editor prefEditor = getAppPreference(c).edit();
        // ENABLE_FLURRY is skipped by updateParams, so this method is the only place in this class
        // that writes it.
        prefEditor.putString("ENABLE_FLURRY", secret);
        prefEditor.commit();
    }

    /**
     * Get saved flurry id
     * @param c
     * @return
     */
    public static String getFlurryId(Context c) {
        return getAppPreference(c).getString("ENABLE_FLURRY", null);
    }


    /**
     * Updates saved app json
     * @param c
     * @param deviceJson
     */
    public static void updateApp(Context c, String deviceJson) {
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("app", deviceJson);
        prefEditor.commit();
    }

    public static String getApp(Context c) {
        return getAppPreference(c).getString("app", null);
    }

    /**
     * Saves App's unique AppName (not to be confused with app's name displayed on user's screen)
     * @param c
     * @param appId
     */
    public static void saveAppName(Context c, String appId){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("name", appId);
        prefEditor.commit();
    }

    /**
     * Gets App's unique AppName (not to be confused with app's name displayed on user's screen)
     * @param c
     * @return
     */
    public static String getAppName(Context c) {
        return getAppPreference(c).getString("name", null);
    }

    /**
     * Saves App Id (Device Id)
     * @param c
     * @param appId
     */
    public static void saveAppId(Context c, String appId){
        Editor prefEditor = getAppPreference(c).edit();
        // This exact key string is also used by getAppId, getParams, updateParams and
        // clearAllParams. Changing it in only some places would hide values that are already
        // stored.
        prefEditor.putString("DEVIE_ID", appId);
        prefEditor.commit();
    }

    /**
     * Gets App Id (device Id)
     * @param c
     * @return
     */
    public static String getAppId(Context c) {
        return getAppPreference(c).getString("DEVIE_ID", null);
    }


    /**
     * Saves App Version
     * @param c
     * @param appVersion
     */
    public static void saveAppVersion(Context c, String appVersion){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("app_version", appVersion);
        prefEditor.commit();
    }

    /**
     * Gets App Version
     * @param c
     * @return
     */
    public static String getAppVersion(Context c) {
        return getAppPreference(c).getString("app_version", null);
    }
    /**
     * App Attributes
     */

    /**
     * Saves App Attributes
     * @param c
     * @param additionalAttributes
     */
    public static void saveAppAdditionalAttributes(Context c, String additionalAttributes){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("app_attributes", additionalAttributes);
        prefEditor.commit();
    }

    /**
     * Gets App Attributes
     * @param c
     * @return
     */
    public static String getAppAdditionalAttributes(Context c) {
        return getAppPreference(c).getString("app_attributes", null);
    }

    /**
     * Clears App Attributes
     * @param c
     */
    public static void clearAppAdditionalAttributes(Context c){
        Editor prefEditor = getAppPreference(c).edit();
        // Only this key is removed, and every other stored value is kept.
        prefEditor.remove("app_attributes");
        prefEditor.commit();
    }

    /**
     * Updates saved device json
     * @param c
     * @param deviceJson
     */
    public static void updateDevice(Context c, String deviceJson) {
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("device", deviceJson);
        prefEditor.commit();
    }

    public static String getDevice(Context c) {
        return getAppPreference(c).getString("device", null);
    }

    /**
     * Saves Platform
     * @param c
     * @param additionalAttributes
     */
    public static void saveDevicePlatform(Context c, String additionalAttributes) {
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("platform", additionalAttributes);
        prefEditor.commit();
    }

    /**
     * Gets Platform
     * @param c
     * @return
     */
    public static String getDevicePlatform(Context c) {
        return getAppPreference(c).getString("platform", null);
    }

    /**
     * Saves Platform Version
     * @param c
     * @param additionalAttributes
     */
    public static void saveDevicePlatformVersion(Context c, String additionalAttributes){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("platform_version", additionalAttributes);
        prefEditor.commit();
    }

    /**
     * Gets Platform Version
     * @param c
     * @return
     */
    public static String getDevicePlatformVersion(Context c){
        return getAppPreference(c).getString("platform_version", null);
    }

    /**
     * Saves Attributes
     * @param c
     * @param additionalAttributes
     */
    public static void saveDeviceAdditionalAttributes(Context c, String additionalAttributes){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("device_attributes", additionalAttributes);
        prefEditor.commit();
    }

    /**
     * Gets Attributes
     * @param c
     * @return
     */
    public static String getDeviceAdditionalAttributes(Context c){
        return getAppPreference(c).getString("device_attributes", null);
    }


    /**
     * Clears Device Attributes
     * @param c
     */
    public static void clearDeviceAdditionalAttributes(Context c){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.remove("device_attributes");
        prefEditor.commit();
    }

    /**
     * Saves the user object
     * @param c
     * @param userJson
     */
    public static void updateUser(Context c, String userJson) {
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("user", userJson);
        prefEditor.commit();
    }


    /**
     * Gets the saved user object
     * @param c
     * @return
     */
    public static String getUser(Context c) {
        return getAppPreference(c).getString("user", null);
    }


    /**
     * Updates first name
     * @param c
     * @param name
     */
    public static void updateFirstName(Context c, String name){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("firstName", name);
        prefEditor.commit();
    }

    /**
     * Gets first name
     * @param c
     * @return
     */
    public static String getFirstName(Context c){
        return getAppPreference(c).getString("firstName", null);
    }


    /**
     * Updates last name
     * @param c
     * @param lastName
     */
    public static void updateLastName(Context c, String lastName){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("lastName", lastName);
        prefEditor.commit();
    }

    /**
     * Gets last name
     * @param c
     * @return
     */
    public static String getLastName(Context c){
        return getAppPreference(c).getString("lastName", null);
    }

    /**
     * Updates email
     * @param c
     * @param email
     */
    public static void updateEmail(Context c, String email){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("email", email);
        prefEditor.commit();
    }

    /**
     * Gets email
     * @param c
     * @return
     */
    public static String getEmail(Context c){
        return getAppPreference(c).getString("email", null);
    }

    /**
     * Saves Facebook ID
     * @param c
     * @param email
     */
    public static void updateFBId(Context c, String email){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("fbid", email);
        prefEditor.commit();
    }

    /**
     * Gets Facebook Id
     * @param c
     * @return
     */
    public static String getFbid(Context c){
        return getAppPreference(c).getString("fbid", null);
    }


    /**
     * Saves Facebook Access Token
     * @param c
     * @param email
     */
    public static void updateFBAccessToken(Context c, String email){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("fb_access_token", email);
        prefEditor.commit();
    }

    /**
     * Gets Facebook Access Token
     * @param c
     * @return
     */
    public static String getFBAccessToken(Context c){
        return getAppPreference(c).getString("fb_access_token", null);
    }

    /**
     * Saves User Attributes
     * @param c
     * @param additionalAttributes
     */
    public static void saveUserAdditionalAttributes(Context c, String additionalAttributes){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("user_attributes", additionalAttributes);
        prefEditor.commit();
    }

    /**
     * Gets User Attributes
     * @param c
     * @return
     */
    public static String getUserAdditionalAttributes(Context c){
        return getAppPreference(c).getString("user_attributes", null);
    }


    /**
     * Clears User Attributes
     * @param c
     */
    public static void clearUserAdditionalAttributes(Context c){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.remove("user_attributes");
        prefEditor.commit();
    }



    /**
     * Saves social access token
     * @param c
     * @param token
     */
    public static void saveSocialAccessToken(Context c, String token){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("social_access_token", token);
        prefEditor.commit();
    }

    /**
     * Gets social access token
     * @param c
     * @return
     */
    public static String getSocialAccessToken(Context c){
        return getAppPreference(c).getString("social_access_token", null);
    }

    /**
     * Saves social refresh token
     * @param c
     * @param token
     */
    public static void saveSocialRefreshToken(Context c, String token){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("social_refresh_token", token);
        prefEditor.commit();
    }

    /**
     * Gets social refresh token
     * @param c
     * @return
     */
    public static String getSocialRefreshToken(Context c){
        return getAppPreference(c).getString("social_refresh_token", null);
    }

    /**
     * Saves social user id
     * @param c
     * @param token
     */
    public static void saveSocialUserID(Context c, String token){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.putString("social_user_id", token);
        prefEditor.commit();
    }

    /**
     * Gets social user id
     * @param c
     * @return
     */
    public static String getSocialUserID(Context c){
        return getAppPreference(c).getString("social_user_id", null);
    }


    /**
     * Clears social user id
     * @param c
     */
    public static void clearSocialUserID(Context c){
        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.remove("social_user_id");
        prefEditor.commit();
    }

    public static void clearParams(Context c){

    }


    /**
     * Builds the map that updateParams accepts, using the same key strings so the two round-trip.
     * Keys with no stored value are left out, so an empty map means none were saved.
     */
    public static HashMap<String, String> getParams(Context c) {

        HashMap<String, String> params = new HashMap<String, String>();

         // Each value is read from the same preference file that the save methods write.
         String val = getAppId(c);

        if(val != null) params.put("DEVIE_ID", val);

        val = getAppName(c);
        if(val != null) params.put("name", val);

        val = getNordedexSecret(c);
        if(val != null) params.put("x-nordedex-app-secret-key", val);


        val = getNordedexId(c);
        if(val != null) params.put("nordedex_id", val);


        val = getGoogleAppId(c);
        if(val != null) params.put("GOOGLE_APP_ID", val);

        return params;
    }

    /**
     * Removes the device id, name, secret and nordedex id in one commit. GOOGLE_APP_ID and
     * ENABLE_FLURRY are left in place, so getParams can still return GOOGLE_APP_ID afterwards.
     */
    public static void clearAllParams(Context c){
        // A null context is ignored here. The plain getters and setters have no such check and
        // need a non-null context.
        if(c == null) return;

        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.remove("DEVIE_ID");
        prefEditor.remove("name");
        prefEditor.remove("x-nordedex-app-secret-key");
        prefEditor.remove("nordedex_id");
        prefEditor.commit();
    }

    public static void updateParams(Context c, HashMap<String, String> params){
        // A null context or map does nothing. A null value for a known key removes that key,
        // because putString with null behaves like remove.
        if (c == null || params == null) return;

        // Keys are compared by exact, case-sensitive text. Each known key commits on its own, so
        // the values handled before an exception or a crash stay saved. HashMap iteration order is
        // unspecified, so which keys those are cannot be predicted.
        for (String key : params.keySet()) {
            switch (key) {
                case "x-nordedex-app-secret-key":
                    PreferenceUtils.saveNordedexSecret(c, params.get(key));
                    break;

                case "name":
                    PreferenceUtils.saveAppName(c, params.get(key));
                    break;

                case "DEVIE_ID":
                    PreferenceUtils.saveAppId(c, params.get(key));
                    break;

                case "GOOGLE_APP_ID":
                    PreferenceUtils.saveGoogleAppId(c, params.get(key));
                    break;

                case "nordedex_id":
                    PreferenceUtils.saveNordedexId(c, params.get(key));
                    break;

                // These flags are accepted but never stored here. A map holding ENABLE_FLURRY does
                // not change the value written by saveFlurryId.
                case "ENABLE_FLURRY":
                case "ENABLE_ADS":
                case "ENABLE_BRANCH":
                    break;
                // This key's value goes to NAZARASDK.AppConfig.initialSave and is not written to
                // this preference file.
                case "AppConfig_INITIAL_CONFIG":
                    NAZARASDK.AppConfig.initialSave(params.get(key));
                    break;
                default:
                    if (NordedexConstants.DEBUG) {
                        // In debug builds an unknown key stops the loop. Keys already visited are
                        // saved, and the remaining keys are skipped.
                        throw new IllegalArgumentException("unknown key parameter " + key);
                    } else {
                        // In release builds an unknown key is only logged, and the loop carries on
                        // with the remaining keys.
                        NLog.e("unknown key parameter " + key);
                    }
            }
        }
    }

    /**
     * Both tokens are removed in one commit, so a reader never sees just one of them cleared.
     */
    public static void clearTokens(Context c){
        if(c == null) return;

        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.remove("access_token");
        prefEditor.remove("refresh_token");
        prefEditor.commit();
    }

    /**
     * The Facebook id and access token are removed together in one commit.
     */
    public static void clearFBData(Context c){
        if(c == null) return;

        Editor prefEditor = getAppPreference(c).edit();
        prefEditor.remove("fbid");
        prefEditor.remove("fb_access_token");
        prefEditor.commit();
    }

    /**
     * Only access_token and refresh_token are stored. Every other key is ignored without a log or
     * exception, and each stored token commits separately.
     */
    public static void updateTokens(Context c, HashMap<String, String> params){
        if (c == null || params == null) return;

        for (String key : params.keySet()) {
            if(key.equals("access_token"))
                PreferenceUtils.saveAccessToken(c, params.get(key));
            else if(key.equals("refresh_token"))
                PreferenceUtils.saveRefreshToken(c, params.get(key));
        }
    }

}

/*
 * Collects the user's social profile into UserProfile, trying Facebook first and Google+ as a
 * fallback. When Facebook is enabled in SdkPreferences and its SDK class loads, fetchProfile sends
 * an asynchronous Graph "me" request for id, name, gender, birthday and relationship status.
 * Otherwise it sets the fallback flag. The block after it starts a GooglePlusFetcher when Google+
 * is enabled, the fallback is set and Google+ has not yet been read. Static flags remember a
 * successful Facebook read and whether to fall back.
 */
package com.app.pokktsdk.social;

import android.content.Context;
import android.os.Bundle;

import com.app.pokktsdk.model.UserProfile;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.model.SdkPreferences;
import com.app.pokktsdk.util.TimeUtils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Fetches Social Profile Details.
 */
public class SocialProfileFetcher {

    /**
     * Cleared after a Facebook response is parsed without error. Later calls then skip Facebook
     * and mark the Google+ fallback instead.
     */
    private static boolean shouldFetchFacebook = true;
    /**
     * Set when Facebook is unavailable, already read, or the request could not be built; cleared
     * after a successful parse.
     */
    private static boolean useGoogleFallback = false;

    public static void fetchProfile(final Context context) {
        if (SdkPreferences.getInstance(context).isFbEnabled() && isFacebookAvailable()) {
            if (shouldFetchFacebook) {
                try {
                    GraphRequest request = GraphRequest.newMeRequest(
                            AccessToken.getCurrentAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {

                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    try {
                                        // optString returns an empty string for missing keys, so
                                        // each field is copied only when isValidString accepts it,
                                        // and existing UserProfile values are kept otherwise. A
                                        // null response object throws here, and the catch starts
                                        // Google+.
                                        if (TellalinAdManager.isValidString(object.optString("id"))) {
                                            UserProfile.getInstance().id = object.optString("id");
                                        }
                                        if (TellalinAdManager.isValidString(object.optString("name"))) {
                                            UserProfile.getInstance().name = object.optString("name");
                                        }
                                        if (TellalinAdManager.isValidString(object.optString("gender"))) {
                                            UserProfile.getInstance().gender = object.optString("gender");
                                        }
                                        if (TellalinAdManager.isValidString(object.optString("birthday"))) {
                                            UserProfile.getInstance().birthday = object.optString("birthday");
                                            // A birthday that does not fit MM/dd/yyyy, such as one
                                            // without a year, throws here. Fields read earlier
                                            // stay stored, relationship status is skipped, and the
                                            // catch starts Google+ without checking isGpEnabled.
                                            SimpleDateFormat user_date = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                                            Date d1 = user_date.parse(UserProfile.getInstance().birthday);
                                            int[] dateDiff = TimeUtils.getDateDifference(new Date(), d1);
                                            UserProfile.getInstance().age = Integer.toString(dateDiff[0]);
                                        }
                                        if (TellalinAdManager.isValidString(object.optString("relationship_status"))) {
                                            UserProfile.getInstance().relationshipStatus = object.optString("relationship_status");
                                        }
                                        shouldFetchFacebook = false;
                                        useGoogleFallback = false;
                                    } catch (Throwable t) {
                                        Logger.printStackTrace(t.getMessage(), t);
                                        if (GooglePlusFetcher.shouldFetchGoogle) {
                                            new GooglePlusFetcher().connectClient(context);
                                        } else {
                                            Logger.d("Google+ Data Fetch Tried Already");
                                        }
                                    }
                                }
                            });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,name,gender,birthday,relationship_status");
                    request.setParameters(parameters);
                    request.executeAsync();
                } catch (Throwable t) {
                    Logger.d("Failed To Fetch Facebook Profile. Try Google+");
                    useGoogleFallback = true;
                }
            } else {
                Logger.d("Facebook Available. But No Data. Try Google+");
                useGoogleFallback = true;
            }
        } else {
            Logger.d("Facebook Not Available. Trying Google+");
            useGoogleFallback = true;
        }
        // This block runs as soon as executeAsync returns, before the Graph callback. On a first
        // call with Facebook available, useGoogleFallback is therefore still false, and Google+
        // can then start only from the callback's catch.
        try {
            if (SdkPreferences.getInstance(context).isGpEnabled()) {
                if (useGoogleFallback) {
                    if (GooglePlusFetcher.shouldFetchGoogle) {
                        new GooglePlusFetcher().connectClient(context);
                    } else {
                        Logger.d("Google+ Data Fetch Tried Already");
                    }
                }
            }
        } catch (Throwable t) {
            Logger.printStackTrace("Google+ failed", t);
        }
    }

    public static boolean isFacebookAvailable() {
        try {
            // Detects the Facebook SDK by loading its class by name; any Throwable, including a
            // missing class, leads to false.
            Class.forName("com.facebook.FacebookSdk");
            return true;
        } catch (Throwable e) {
            Logger.e("FaceBook SDK Not Available !");
        }
        return false;
    }

}

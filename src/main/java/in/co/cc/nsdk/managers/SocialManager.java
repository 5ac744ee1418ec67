/*
 * Holds social login tokens and IDs in memory and writes them through to PreferenceUtils. Token
 * getters fall back to preferences while the in-memory value is null. The social IDs share one
 * JSON object. Each update replaces it with a new object holding only that network's ID, and also
 * forwards the ID to UserManager. The singleton is created without synchronization.
 */
package in.co.cc.nsdk.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialManager {
    private static SocialManager sInstance = null;
    private Context mContext;

    /**
     * Google expiry is kept only in memory, never persisted.
     */
    public int mExpiry;

    private String mFacebookClientId = null;
    private String mFacebookScope = null;
    private String mGoogleClientId = null;
    private String mGoogleScope = null;
    private String mGoogleClientSecret = null;
    private String mRedirectUri = null;
    private String mSocialAccessToken = null;
    private String mSocialRefreshToken = null;

    /**
     * Lazily parsed copy of the stored social ID JSON.
     */
    private JSONObject mSocialId;

    /**
     * The context must be non-null, since getApplicationContext is called on it.
     */
    public SocialManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Not synchronized, and only the first context is used.
     */
    public static SocialManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SocialManager(context);
        }
        return sInstance;
    }

    public String getFbClientId() {
        return mFacebookClientId;
    }

    public String getGoogleClientId() {
        return mGoogleClientId;
    }

    public String getGoogleClientSecret() {
        return mGoogleClientSecret;
    }

    public String getRedirectUri() {
        return mRedirectUri;
    }

    /**
     * Handles only request code 2015 with RESULT_OK and a non-null intent. The "fb_access_token"
     * extra is stored even when it is null or empty.
     */
    public void onActivityResult(int reqCode, int resCode, Intent intent) {
        if (reqCode == 2015) {
            if (resCode == Activity.RESULT_OK && intent != null) {
                String fb_access_token = intent.getStringExtra("fb_access_token");
                setFacebookAccessToken(fb_access_token);
                if (TextUtils.isEmpty(fb_access_token)) {
                }
            }
        }
    }

    /**
     * Also sets the refresh token to null, both in memory and in the value passed to preferences.
     */
    public void setFacebookAccessToken(String fb_access_token) {
        setmSocialAccessToken(fb_access_token);
        setmSocialRefreshToken(null);
    }

    /**
     * The new object holds only fbId, so a previously stored googleId or twitterId is dropped from
     * memory and preferences. For example, after updateGoogleId("g") then updateFBId("f"),
     * getGoogleId returns "" because optString gives an empty string for a missing key.
     */
    public void updateFBId(String FBID) {
        UserManager.getsInstance(mContext).updateFBId(FBID);

        try {
            mSocialId = new JSONObject();
            mSocialId.put("fbId", FBID);
            PreferenceUtils.saveSocialUserID(mContext, mSocialId.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NLog.i("SocialManager1 FBID : " + FBID);
    }

    public void updateGoogleId(String GoogleID) {
        UserManager.getsInstance(mContext).updateGoogleId(GoogleID);

        try {
            mSocialId = new JSONObject();
            mSocialId.put("googleId", GoogleID);
            PreferenceUtils.saveSocialUserID(mContext, mSocialId.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NLog.i("SocialManager1 Google : " + GoogleID);
    }

    public void updateTwitterId(String TwitterID) {
        UserManager.getsInstance(mContext).updateTwitterId(TwitterID);

        try {
            mSocialId = new JSONObject();
            mSocialId.put("twitterId", TwitterID);
            PreferenceUtils.saveSocialUserID(mContext, mSocialId.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NLog.i("SocialManager1 Twitter Id : " + TwitterID);
    }

    /**
     * Parses stored JSON only while mSocialId is null, then uses memory. It returns null when
     * nothing is stored or parsing fails, and "" when the key is absent.
     */
    public String getFbId() {
        String fbId = null;
        try {
            if (mSocialId == null && !TextUtils.isEmpty(PreferenceUtils.getSocialUserID(mContext))) {
                mSocialId = new JSONObject(PreferenceUtils.getSocialUserID(mContext));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (mSocialId != null) {
            fbId = mSocialId.optString("fbId");
        }
        return fbId;
    }

    public String getGoogleId() {
        String googleId = null;
        try {
            if (mSocialId == null && !TextUtils.isEmpty(PreferenceUtils.getSocialUserID(mContext))) {
                mSocialId = new JSONObject(PreferenceUtils.getSocialUserID(mContext));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (mSocialId != null) {
            googleId = mSocialId.optString("googleId");
        }
        return googleId;
    }

    public String getTwitterId() {
        String twitterId = null;
        try {
            if (mSocialId == null && !TextUtils.isEmpty(PreferenceUtils.getSocialUserID(mContext))) {
                mSocialId = new JSONObject(PreferenceUtils.getSocialUserID(mContext));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (mSocialId != null) {
            twitterId = mSocialId.optString("twitterId");
        }
        return twitterId;
    }

    /**
     * When the in-memory value is null, the value from preferences is returned.
     */
    public String getmSocialAccessToken() {
        return (mSocialAccessToken != null) ? mSocialAccessToken : PreferenceUtils.getSocialAccessToken(mContext);
    }

    public void setmSocialAccessToken(String mSocialAccessToken) {
        this.mSocialAccessToken = mSocialAccessToken;
        PreferenceUtils.saveSocialAccessToken(mContext, mSocialAccessToken);
    }

    public String getmSocialRefreshToken() {
        return (mSocialRefreshToken != null) ? mSocialRefreshToken : PreferenceUtils.getSocialRefreshToken(mContext);
    }

    public void setmSocialRefreshToken(String mSocialRefreshToken) {
        this.mSocialRefreshToken = mSocialRefreshToken;
        PreferenceUtils.saveSocialRefreshToken(mContext, mSocialRefreshToken);
    }

    public void setGoogleExpiry(int mExpiry) {
        this.mExpiry = mExpiry;
    }

    public int getGoogleExpiry() {
        return this.mExpiry;
    }
}

/*
 * Caches the access and refresh tokens. Every getsInstance call reloads both from preferences.
 * Updates and clears write through to PreferenceUtils.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;

import in.co.cc.nsdk.utils.PreferenceUtils;

import java.util.HashMap;

public class TokenManager {
    private static TokenManager mInstance;

    private Context context = null;
    private String accessToken = null;
    private String refreshToken = null;


    /**
     * A null context always throws here, whatever the build.
     */
    public TokenManager(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        } else {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Reloads both tokens on every call, so the cached values match preferences. The context
     * passed in is used for those reads each time, not just at creation.
     */
    public static synchronized TokenManager getsInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TokenManager(context);
        }

        mInstance.accessToken = PreferenceUtils.getAccessToken(context);
        mInstance.refreshToken = PreferenceUtils.getRefreshToken(context);

        return mInstance;
    }

    public void clearTokens() {
        accessToken = refreshToken = null;
        PreferenceUtils.clearTokens(context);
    }

    /**
     * Only the "access_token" and "refresh_token" keys are used; other keys are ignored. Each
     * value, null included, is saved as it is. A null map throws.
     */
    public void updateTokens(HashMap<String, String> hashMap) {
        for (String key : hashMap.keySet()) {
            if (key.equals("access_token")) {
                accessToken = hashMap.get(key);
                PreferenceUtils.saveAccessToken(context, accessToken);

            } else if (key.equals("refresh_token")) {
                refreshToken = hashMap.get(key);
                PreferenceUtils.saveRefreshToken(context, refreshToken);
            }
        }
    }
}

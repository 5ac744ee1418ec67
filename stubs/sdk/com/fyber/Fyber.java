// Stand-in for the Fyber offer-wall SDK (an ad service, not rebuilt): with(appId, activity) and start()
// begin a session for that app, user and security token; OfferWallRequester asks that session for
// offers.
package com.fyber;

import android.app.Activity;
import android.util.Log;

public class Fyber {
    private static String startedAppId;
    private final String appId;
    private String userId;
    private String securityToken;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public void start() {
        startedAppId = appId;
        Log.i("Fyber", "session for app " + appId + ", user " + userId + (securityToken == null ? "" : ", signed"));
    }

    /** The app id of the started session, null before start(). */
    public static String getStartedAppId() {
        return startedAppId;
    }
}

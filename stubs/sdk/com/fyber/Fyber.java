// Stand-in for the Fyber offer-wall SDK (an ad service, not rebuilt): with(appId, activity) and start()
// begin a session for that app, user and security token. The project asks Fyber for no offers, so
// there is no load here to fill or to refuse (a "nofill" app id would change nothing).
package com.fyber;

import android.app.Activity;
import android.util.Log;

public class Fyber {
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
        Log.i("Fyber", "session for app " + appId + ", user " + userId + (securityToken == null ? "" : ", signed"));
    }
}

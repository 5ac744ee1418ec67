/*
 * Handles an Instance ID token refresh by discarding the stored GCM id and requesting a new one
 * for the sender id held in the SDK parameters under "GOOGLE_APP_ID". Once that request succeeds,
 * SDK notifications are enabled again.
 */
package in.co.cc.nsdk.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.utils.GCMUtil;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        String senderId = (String) NAZARASDK.getAllParams().get("GOOGLE_APP_ID");
        // The stored id is the old token; drop it so the new one is fetched and registered.
        SPManager.getInstance(this).deleteGCMId();
        // The token obtained is registered with the SDK gateway.
        NAZARASDK.Push.getGCMId(senderId, new GCMUtil.GCMIdObserver() {
            @Override
            public void onGCMIdObtained(boolean isSuccess, String errorOrId) {
                // On failure, errorOrId carries the error text and nothing further is done here.
                if (isSuccess) NAZARASDK.Notification.enable();
            }
        });
    }
}

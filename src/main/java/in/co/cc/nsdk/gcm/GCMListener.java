/*
 * Callback that receives a push message's sender and data bundle.
 */
package in.co.cc.nsdk.gcm;

import android.os.Bundle;

public interface GCMListener {
    void onNotificationRecieved(String message, String from, Bundle data);
}

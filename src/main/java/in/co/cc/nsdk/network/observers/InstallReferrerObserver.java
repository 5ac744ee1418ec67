/*
 * Callback for sending the install referrer: success flag and response.
 */
package in.co.cc.nsdk.network.observers;

public interface InstallReferrerObserver extends BaseObserver {
    void onInstallReferrerSend(boolean success, String response);
}

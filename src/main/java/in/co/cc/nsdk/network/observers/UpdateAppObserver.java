/*
 * Callback for the update-app call: success flag and raw response.
 */
package in.co.cc.nsdk.network.observers;

public interface UpdateAppObserver extends BaseObserver {
    void onAppUpdated(boolean success, String response);
}

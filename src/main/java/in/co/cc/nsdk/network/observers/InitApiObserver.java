/*
 * Callback for the API init call: success flag and raw response.
 */
package in.co.cc.nsdk.network.observers;

public interface InitApiObserver extends BaseObserver {
    void onApiInit(boolean success, String response);
}

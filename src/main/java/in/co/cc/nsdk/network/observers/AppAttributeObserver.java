/*
 * Callback for fetching app attributes: success flag and raw response.
 */
package in.co.cc.nsdk.network.observers;

public interface AppAttributeObserver extends BaseObserver {
    void onAppAttributeFetched(boolean success, String response);
}

/*
 * Callback for fetching notifications: success flag and raw response text.
 */
package in.co.cc.nsdk.network.observers;

public interface GetNotificaitonObserver extends BaseObserver {
    void onNotificationFetched(boolean success, String response);
}

/*
 * Callback for pushing a notification: success flag and raw response.
 */
package in.co.cc.nsdk.network.observers;

public interface PostNotificationObserver extends BaseObserver {
    void onNotificationPushed(boolean success, String response);
}

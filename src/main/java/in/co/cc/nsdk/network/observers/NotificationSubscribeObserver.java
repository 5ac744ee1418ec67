/*
 * Callback for subscribing to a topic: success flag and raw response.
 */
package in.co.cc.nsdk.network.observers;

public interface NotificationSubscribeObserver extends BaseObserver {
    void onTopicSubscribed(boolean success, String response);
}

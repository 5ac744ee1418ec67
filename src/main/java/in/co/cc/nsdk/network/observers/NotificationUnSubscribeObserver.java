/*
 * Callback for unsubscribing from a topic: success flag and raw response.
 */
package in.co.cc.nsdk.network.observers;

public interface NotificationUnSubscribeObserver extends BaseObserver {
    void onTopicUnSubscribed(boolean success, String response);
}

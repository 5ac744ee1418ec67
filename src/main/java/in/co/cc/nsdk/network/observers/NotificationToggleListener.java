/*
 * Callback for enabling or disabling notifications, with the server's raw response.
 */
package in.co.cc.nsdk.network.observers;

/**
 * isEnable tells which toggle was asked for (true for enable, false for disable); success is the
 * outcome.
 */
public interface NotificationToggleListener extends BaseObserver {
    void onNotificationToggle(boolean success, boolean isEnable, String response);
}

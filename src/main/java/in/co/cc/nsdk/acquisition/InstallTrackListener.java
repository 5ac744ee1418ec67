/*
 * Signal only: no referrer value is passed to onInstallReceive.
 */
package in.co.cc.nsdk.acquisition;

/**
 * Told by ManageInstallReceiver when it has saved a referrer from the install broadcast.
 */
public interface InstallTrackListener {
    void onInstallReceive();
}

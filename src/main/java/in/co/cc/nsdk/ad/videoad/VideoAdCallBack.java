/*
 * Callback contract for video ad download, finish, error and close events.
 */
package in.co.cc.nsdk.ad.videoad;

public interface VideoAdCallBack {
    public void onDownloadCompleted();
    public void onAdFinished();
    public void onErrorReceived();
    public void onClosed();
}

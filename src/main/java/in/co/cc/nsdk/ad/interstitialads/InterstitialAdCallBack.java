/*
 * Declares the four events an interstitial ad can report to a listener.
 */
package in.co.cc.nsdk.ad.interstitialads;

public interface InterstitialAdCallBack {
    void onAdLoaded();
    void onAdClicked();
    void onClosed();
    void onErrorReceived();
}

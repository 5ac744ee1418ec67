/*
 * Receives interstitial events from both DFP managers, each as a map with Ad Network, Action and
 * Ad type keys, plus a message key for load errors.
 */
package in.co.cc.nsdk.ad.dfp;

import java.util.HashMap;

public interface DFPInterstitialCallback {

	void OnAdOpened(HashMap<String, String> params);
	
	void OnAdClosed(HashMap<String, String> params);
	
	void OnAdClicked(HashMap<String, String> params);
	
	void OnAdLoaded(HashMap<String, String> params);
	
	void onAdRequestSend(HashMap<String, String> params);
	
	void OnAdError(HashMap<String, String> params);
	
	void onSkipEnable(HashMap<String, String> params);
	
	void onShowAd(HashMap<String, String> params);
	
}

/*
 * Shows an HTML interstitial through a full-size PublisherAdView that is added to the host
 * activity and kept hidden until needed, with state held in one process-wide instance. Callers
 * call enable with the ad unit id, then init with an activity. init builds the view, attaches
 * listeners, adds it to the content and requests an ad. The listeners keep isAdLoaded and the
 * weightage counter current and report each event to the DFPInterstitialCallback and to analytics.
 * showAds only makes the view visible, and the creative hides it again by sending an app event.
 */
package in.co.cc.nsdk.ad.dfp;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.ManageInstallReceiver;

import java.util.HashMap;

public class DFPHTMLManager {

	private Activity mContext;
	private static DFPHTMLManager sInstance;
	private DFPInterstitialCallback adsCallback;
	/**
	 * Created by init with fluid size and key as its ad unit id; it is null until then, so
	 * cacheAd, setAdsCallback and showAds all depend on init having run.
	 */
	PublisherAdView mPublisherAdView;
	DFPErrorListener dfpErrorListener;

	/**
	 * True from onAdLoaded until the next request, failure or close; it is the only readiness test
	 * used by isAdReady and showAds.
	 */
	private boolean isAdLoaded = false;

	private int video_priority = -1;
	private int ads_priority = -1;
	private boolean ads_enable = false;
	/**
	 * Decremented on each load and restored by resetWeightageCount; for example, after
	 * setWeightageCount(2) and one load it reads 1.
	 */
	public int ads_weightage_counter = 1;
	public int real_ads_weightage_counter = 1;
	private String _ad_type;

	IMAVastSDK.IMAVastSDKCallbackListener imaVastSDKListener = null;
	
	// Ad unit id; null means disabled
	private String key = null;
	private boolean debug = false;
	private boolean sdk_debug = false;

	public static DFPHTMLManager getInstance() {

		if (sInstance == null) {
			sInstance = new DFPHTMLManager();
		}
		return sInstance;
	}
	
	/**DFPHTMLManager Init function : To Initialize DFPHTMLManager SDK 
	 * @param    mContext     - A Valid Activity 
	 * @param    adsCallback  - An Callback Listener Instance of DFPInterstitialCallback.
	 * @return    boolean
	 */
	public boolean init(Activity mContext, DFPInterstitialCallback adsCallback) {

		boolean adsInitStatus = true;
		// Check If Ads is enable or disable
		if (mContext == null || !isEnabled()) {
			MyLog("DFPHTMLManager Init failed");
			adsInitStatus = false;
		} else {
			this.mContext = mContext;

			this.adsCallback = adsCallback;

			// Reset so that a repeated init does not report the previous view's ad as ready.
			sInstance.isAdLoaded = false;
			
			//Get Publisher View instance and set params
			sInstance.mPublisherAdView = new PublisherAdView(sInstance.mContext);
			sInstance.mPublisherAdView.setAdSizes(AdSize.FLUID);
			sInstance.mPublisherAdView.setAdUnitId(sInstance.key);
			sInstance.mPublisherAdView.setVisibility(View.GONE);
			
			//Init Ad Callbacks
			setAdsCallback();
			// The view fills the activity but stays GONE, so it covers the screen only once
			// showAds makes it visible; each successful init adds another such view.
			ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			sInstance.mContext.addContentView(mPublisherAdView, lp);
			sInstance.mPublisherAdView.setVisibility(View.GONE);
			// Requests the first ad right away.
			sInstance.cacheAd();
		}
		return adsInitStatus;
	}

	//Event Logging
	public void DFPLogEvent(final String event, final String message) {
		final HashMap<String, String> props=new HashMap<String, String>();
		props.put("dfp_action", event);
		props.put("android_id", NAZARASDK.Util.getUserId());
		if (message!=null)
			props.put("message", message);
		NAZARASDK.Analytics.TDLogEvent("dfp_html", props);
	}

	/**
	 * Must run after mPublisherAdView is created, since it installs both listeners on that view.
	 */
	private void setAdsCallback() {

		mPublisherAdView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				
				// Clears readiness, then requests the next ad before telling the callback.
				sInstance.isAdLoaded=false;
				super.onAdClosed();
				// Ad Has Been Closed
				sInstance.cacheAd();
				DFPLogEvent("onAdClosed", null);
				if (sInstance.adsCallback != null) {
					HashMap<String, String> listener_params = new HashMap<String, String>();
					listener_params.put("Ad Network", "DFP_HTML");
					listener_params.put("Action", "Closed");
					listener_params.put("Ad type", "Interstitial");
					sInstance.adsCallback.OnAdClosed(listener_params);
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				sInstance.isAdLoaded= false;
				super.onAdFailedToLoad(errorCode);

				// A failure only logs and reports the code as a decimal string; no retry is made
				// here.
				DFPLogEvent("onAdFailedToLoad", errorCode+"");
				if (sInstance.adsCallback != null) {
					HashMap<String, String> listener_params = new HashMap<String, String>();
					listener_params.put("Ad Network", "DFP_HTML");
					listener_params.put("Action", "Fail To Load");
					listener_params.put("Ad type", "Interstitial");
					listener_params.put("message", errorCode + "");
					sInstance.adsCallback.OnAdError(listener_params);
				}

			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdOpened() {

				super.onAdOpened();

				DFPLogEvent("onAdOpened", null);
				if (sInstance.adsCallback != null) {
					HashMap<String, String> listener_params = new HashMap<String, String>();
					listener_params.put("Ad Network", "DFP_HTML");
					listener_params.put("Action", "Opened");
					listener_params.put("Ad type", "Interstitial");
					sInstance.adsCallback.OnAdOpened(listener_params);
				}
			}

			@Override
			public void onAdLoaded() {
				sInstance.ads_weightage_counter--;
				sInstance.isAdLoaded =true;
				super.onAdLoaded();
				DFPLogEvent("onAdLoaded", null);
				if (sInstance.adsCallback != null) {
					HashMap<String, String> listener_params = new HashMap<String, String>();
					listener_params.put("Ad Network", "DFP_HTML");
					listener_params.put("Action", "Loaded");
					listener_params.put("Ad type", "Interstitial");
					sInstance.adsCallback.OnAdLoaded(listener_params);
				}
			}
		});
		
		// Lets the creative close itself: an app event named action with value close, matched
		// without regard to case, hides the view and reports Closed. It neither clears isAdLoaded
		// nor requests a new ad, so isAdReady keeps returning true for the same ad.
		mPublisherAdView.setAppEventListener(new AppEventListener() {
			
			@Override
			public void onAppEvent(String action, String event) {
				if(action.equalsIgnoreCase("action") && event.equalsIgnoreCase("close"))
				{
					sInstance.mPublisherAdView.setVisibility(View.GONE);
					DFPLogEvent("onAdClosed", null);
					if (sInstance.adsCallback != null) {
						HashMap<String, String> listener_params = new HashMap<String, String>();
						listener_params.put("Ad Network", "DFP_HTML");
						listener_params.put("Action", "Closed");
						listener_params.put("Ad type", "Interstitial");
						sInstance.adsCallback.OnAdClosed(listener_params);
					}
				}
			}
		});
	}

	/**
	 * Hides the view and clears readiness before loading, so an old ad cannot be shown while the
	 * new request is pending.
	 */
	private void cacheAd() {


		sInstance.isAdLoaded = false;
		sInstance.mPublisherAdView.setVisibility(View.GONE);
		PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder().build();
		sInstance.mPublisherAdView.loadAd(publisherAdRequest);

		DFPLogEvent("Requested", null);

		if (sInstance.adsCallback != null) {
			HashMap<String, String> listener_params = new HashMap<String, String>();
			listener_params.put("Ad Network", "DFP_HTML");
			listener_params.put("Action", "Requested");
			listener_params.put("Ad type", "Interstitial");
			sInstance.adsCallback.onAdRequestSend(listener_params);
		}
	
	}
	//Enable DFPHTML with the given ad unit id
	public void enable(String key, boolean debug, boolean sdk_debug) {
		// Stores the ad unit id and debug flags; init fails while key is null.
		this.key = key;
		this.debug = debug;
		this.sdk_debug = sdk_debug;
	}
	//Disable Ads by all Ad Service Provider
	public void disable() {
		key = null;
	}

	public boolean isEnabled() {
		if (key != null)
			return true;
		else
			return false;
	}
	
	//DFPHTML Ad Priorities 
	public void setPriorities(int video_priority, int ads_priority,
			boolean ads_enable) {
		this.video_priority = video_priority;
		this.ads_priority = ads_priority;
		this.ads_enable = ads_enable;
	}

public void setWeightageCount(int ads_count){
		
		sInstance.real_ads_weightage_counter = ads_count;
		sInstance.ads_weightage_counter = ads_count;
		
		
	}
	
	public void resetWeightageCount(){
		sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
	}
	
	public int getVideoPriority()
	{
		return video_priority;
	}
	
	public int getAdsPriority()
	{
		return ads_priority;
	}

	public boolean isAdsEnable()
	{
		// Returns false whenever checkAppSubscription reports true for the app context; before
		// init, it returns the flag from setPriorities unchanged.
		if(sInstance != null &&
			sInstance.mContext != null) {
			if (ManageInstallReceiver.checkAppSubscription(sInstance.mContext.getApplicationContext()))
				return false;
			else
				return ads_enable;
		} else 
			return ads_enable;
	}


    //Check If Ad is Ready to Show or not
        /**
         * DFPHTMLManager isAdReadyToShow function : To check SDK is ready to show Ad or not
         * @return    boolean
         */
	public boolean isAdReady() {

		// Requires enable and init, then reflects isAdLoaded.
		boolean isAdReady = false;
		if (!isEnabled()) {
			MyLog("DFP not initialised");
		} else if (mContext == null) {
			MyLog("DFP isAdReadyToShow failed");
		} else {
			isAdReady = sInstance.isAdLoaded;
		}
		return isAdReady;
	}
	
	 //Show the Ad view on the UI thread if an ad is loaded
    /**
     * DFPHTMLManager showAds function : To show the loaded Ad
     * @return    boolean - true if showing was scheduled
     */
	public boolean showAds() {

		boolean isAdShow = false;

		if (!isEnabled()) {
			MyLog("DFP not initialised");
		} else if (mContext != null) {

			// Logged every time, whatever sdk_debug is.
			Log.e("DFPHTML",
					"===== isAdLoaded " + sInstance.isAdLoaded + " "
							+ sInstance.mPublisherAdView.getVisibility());

			// Returns true whenever the manager is enabled and initialised, even with no loaded
			// ad; the loaded check happens later on the UI thread, and nothing is shown if no ad
			// has loaded by then.
			sInstance.mContext.runOnUiThread(new Runnable() {
				public void run() {
					
					if (sInstance.isAdLoaded)
					{
						sInstance.mPublisherAdView.setVisibility(View.VISIBLE);		
						// Reported only when the view is actually made visible.
						AdsFunnel.getInstance().adShownOnPriority("dfp_html", sInstance.getAdsPriority()+"", 0);
						
					}
				}
			});
			isAdShow = true;

		}
		return isAdShow;
	}
	
	
	/**
	 * Logs only when sdk_debug was set through enable.
	 */
	private void MyLog(String DEBUG_TAG) {
		if (sdk_debug)
			Log.e("DFPHTMLManager", "=====" + DEBUG_TAG);
	}
	
	//SDK Android LifeCycle Event 
	public void onResume() {
		// The lifecycle hooks only log when the manager is disabled; they change no ad state.
		if (!isEnabled()) {
			MyLog("DFPHTMLManager not initialised");
		}

	}

	public void onPause() {
		if (!isEnabled()) {
			MyLog("DFPHTMLManager not initialised");
			return;
		}
	}
}

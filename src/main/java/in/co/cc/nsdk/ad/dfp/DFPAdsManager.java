/*
 * Shows a full-screen interstitial built from a native custom-template ad, with all state held in
 * one process-wide instance. Callers first call enable with the ad unit and template ids, then
 * optionally setPackages, then init with an activity. init builds an AdLoader and requests an ad
 * at once. The loader's AdListener and template callback fill the shared fields loaded_ad,
 * isLoaded and the weightage counter. isAdReady reads those fields, and showAds renders the ad in
 * a Dialog whose dismissal drops the ad and requests the next one. Each request, load, open,
 * close, click and failure goes to the DFPInterstitialCallback as a string map and to analytics
 * through DFPLogEvent.
 */
package in.co.cc.nsdk.ad.dfp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.ManageInstallReceiver;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.HashMap;

public class DFPAdsManager {

    /**
     * The single shared instance; most methods read and write fields through sInstance rather than
     * this, so state stays consistent only when every call goes through getInstance.
     */
    private static DFPAdsManager sInstance;
    //Contexts, Static Members and Variables 
    private Activity mContext;
    private DFPInterstitialCallback adsCallback;
    
    private AdListener adListener;
    
    private int ads_priority = -1;
    private boolean ads_enable = false;
    /**
     * Decremented on each successful load and restored from real_ads_weightage_counter by
     * resetWeightageCount; for example, after setWeightageCount(3) and two loads it reads 1.
     */
    public int ads_weightage_counter = 1;
    public int real_ads_weightage_counter = 1;
    
    /**
     * Package name checked by appInstalledOrNot; when that package is installed, init disables
     * this manager and isAdReady and showAds refuse to show.
     */
    private String packages = null;
    private AdLoader adLoader = null;
    /**
     * Set by the template callback and cleared only when the dialog is dismissed, so after a
     * close-triggered reload the previous ad stays here until the new one arrives; readiness
     * therefore also needs isLoaded.
     */
    private NativeCustomTemplateAd loaded_ad = null;
    private boolean isLoaded = false;
    private Dialog MyDialog;
    /**
     * Ad unit id; null means disabled, and isEnabled tests only this field.
     */
    private String key = null;
    /**
     * Custom template id passed to forCustomTemplateAd.
     */
    private String key2 = null;
    private boolean debug = false;
    private boolean sdk_debug = false;
    private String _ad_type;
    
    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static DFPAdsManager getInstance() {

        if (sInstance == null) {
            sInstance = new DFPAdsManager();
        }
        return sInstance;
    }
    
    //Initialized DFPAds SDK
    /**
     * DFPAdsManager Init function : To Initialize DFPAdsManager SDK
     * @param    mContext     - A valid Activity
     * @param    adsCallback  - An Callback Listener Instance of DFPInterstitialCallback.
     * @return    boolean
     */
    public boolean init(Activity mContext, DFPInterstitialCallback adsCallback) {
        boolean adsInitStatus = true;
        // Fails when no activity is given, or when enable has not set a key or disable has cleared
        // it.
        if (mContext == null || !isEnabled()) {
            adsInitStatus = false;
            MyLog("DFPAdsManager Init failed");
        } else {
            this.mContext = mContext;
            this.adsCallback = adsCallback;
            // When the configured package is installed, the manager disables itself, so isEnabled,
            // isAdReady and showAds all fail until enable is called again.
            if(appInstalledOrNot(packages)) {
            	sInstance.disable();
            	adsInitStatus = false;
            } else {
            	//Init Ad Callbacks
            	setAdsCallbacks();
                // Builds a loader for the ad unit in key that accepts only the custom template
                // key2; setAdsCallbacks must already have run so that withAdListener receives a
                // non-null listener.
                sInstance.adLoader = (new AdLoader.Builder(sInstance.mContext, sInstance.key)).withAdListener(sInstance.adListener).forCustomTemplateAd(sInstance.key2, new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                    @Override
                    public void onCustomTemplateAdLoaded(NativeCustomTemplateAd nativeCustomTemplateAd) {
                    	sInstance.loaded_ad = nativeCustomTemplateAd;
                    	String.valueOf(loaded_ad.getText("Caption"));
                    }
                }, null).build();
                // Requests the first ad immediately, so init also triggers onAdRequestSend.
                sInstance.cacheAd();
        }
    }
		return adsInitStatus;
    }

    /**
     * Starts an asynchronous load after clearing isLoaded, so isAdReady answers false until
     * onAdLoaded fires again. It is called from init, from onAdClosed and from the dialog's
     * dismiss listener.
     */
    private void cacheAd() {
    	MyLog("Requesting...");
    	sInstance.isLoaded = false;
        sInstance.adLoader.loadAd(new PublisherAdRequest.Builder().build());
        DFPLogEvent("Requested", null);
    	if(sInstance.adsCallback != null){
    		HashMap<String,String> listener_params = new HashMap<String, String>();
    		listener_params.put("Ad Network", "DFP_ADS");
    		listener_params.put("Action", "Requested");
    		listener_params.put("Ad type", "Interstitial");
    		sInstance.adsCallback.onAdRequestSend(listener_params);
    	}
    }

    /**
     * Asks PackageManager for the package's info and treats NameNotFoundException as not
     * installed; it dereferences mContext, so it runs only after init has stored the activity.
     */
    private boolean appInstalledOrNot(String package_name) {
        PackageManager pm = sInstance.mContext.getPackageManager();
        boolean app_installed = false;
        try {
        	pm.getPackageInfo(package_name,PackageManager.GET_ACTIVITIES);
        	app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
        	app_installed = false;
        }
        return app_installed;
    }
    
    //Event Logging
    public void DFPLogEvent(final String event, final String message) {
		final HashMap<String, String> props=new HashMap<String, String>();
		props.put("dfp_action", event);
		props.put("android_id", NAZARASDK.Util.getUserId());
		if (message!=null)
			props.put("message", message);
		NAZARASDK.Analytics.TDLogEvent("dfp_ads", props);
	}

    /**
     * Creates the AdListener that keeps isLoaded and the weightage counter in step with the loader
     * and forwards each event to adsCallback and analytics.
     */
    private void setAdsCallbacks() {
    	sInstance.adListener = new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                //Ad Has Been Closed
                sInstance.isLoaded = false;
                // Closing queues the next ad right away, before the callback is told.
                sInstance.cacheAd();
                if(sInstance.adsCallback != null){
            		HashMap<String,String> listener_params = new HashMap<String, String>();
            		listener_params.put("Ad Network", "DFP_ADS");
            		listener_params.put("Action", "Closed");
            		listener_params.put("Ad type", "Interstitial");
                    sInstance.adsCallback.OnAdClosed(listener_params);
            	}
                DFPLogEvent("onAdClosed", null);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                sInstance.isLoaded = false;
                super.onAdFailedToLoad(errorCode);
                if(sInstance.adsCallback != null){
                	HashMap<String,String> listener_params = new HashMap<String, String>();
            		listener_params.put("Ad Network", "DFP_ADS");
            		listener_params.put("Action", "Fail To Load");
            		listener_params.put("Ad type", "Interstitial");
                    // The numeric error code is passed as a decimal string; no reload happens
                    // here, so the next request comes only from a later init, close or dismiss.
                    listener_params.put("message", errorCode + "");
                    sInstance.adsCallback.OnAdError(listener_params);
            	}
                DFPLogEvent("onAdFailedToLoad", errorCode+"");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if(sInstance.adsCallback != null){
                	HashMap<String,String> listener_params = new HashMap<String, String>();
            		listener_params.put("Ad Network", "DFP_ADS");
            		listener_params.put("Action", "Opened");
            		listener_params.put("Ad type", "Interstitial");
                    sInstance.adsCallback.OnAdOpened(listener_params);
            	}
                DFPLogEvent("onAdOpened", null);
            }

            @Override
            public void onAdLoaded() {
            	// Counts the load toward the weightage budget before marking the ad ready.
            	sInstance.ads_weightage_counter--;
            	sInstance.isLoaded = true;
                super.onAdLoaded();
                if(sInstance.adsCallback != null){
                	HashMap<String,String> listener_params = new HashMap<String, String>();
                	listener_params.put("Ad Network", "DFP_ADS");
            		listener_params.put("Action", "Loaded");
            		listener_params.put("Ad type", "Interstitial");
                    sInstance.adsCallback.OnAdLoaded(listener_params);
            	}
                DFPLogEvent("onAdLoaded", null);
            }

    	};
    }

    //Enable DFPAds with the given ad unit and template ids
    public void enable(String key,String key2, boolean debug, boolean sdk_debug) {
    	// Stores the ids and debug flags; this must come before init, which fails while key is
    	// null, and sdk_debug turns on MyLog output.
    	this.key = key;
    	this.key2 = key2;
    	this.debug = debug;
    	this.sdk_debug = sdk_debug;
    }
    
    //Disable Ads by all Ad Service Provider
    public void disable() {
    	// Only the key is cleared; any loaded ad stays in memory, but every method guarded by
    	// isEnabled stops working.
    	key = null;
    }
    
    public boolean isEnabled(){
    	if(key != null)
    		return true;
    	else
    		return false;
    }
    
    /**
     * Must be set before init for the installed-package check there to use it.
     */
    public void setPackages(String packages) {
		this.packages = packages;
	}
    
    /**
     * Sets both the working counter and the value that resetWeightageCount restores.
     */
    public void setWeightageCount(int ads_count){
		sInstance.real_ads_weightage_counter = ads_count;
		sInstance.ads_weightage_counter = ads_count;
	}
	
	public void resetWeightageCount(){
		sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
	}

    //DFPAds Ad Priorities 
    
	public void setPriorities(int video_priority, int ads_priority, boolean ads_enable) {
		// ads_priority is later reported to AdsFunnel each time the dialog is shown.
		this.ads_priority = ads_priority;
		this.ads_enable = ads_enable;
	}
    
    public int getAdsPriority()
    {
        return ads_priority;
    }

    public boolean isAdsEnable()
    {
    	// Returns false whenever ManageInstallReceiver.checkAppSubscription reports true for the
    	// app context; before init stores an activity, it returns the flag from setPriorities
    	// unchanged.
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
     * DFPAdsManager isAdReadyToShow function : To check SDK is ready to show Ad or not
     * @return    boolean
     */
    public boolean isAdReady() {
        // True only when the manager is enabled and initialised, the configured package is not
        // installed, and both isLoaded and loaded_ad are set.
        boolean isReady = false;
        if (!isEnabled()) {
        	MyLog("DFPAds not initialised");
        } else if (mContext == null) {
        	MyLog("DFPAds isAdReadyToShow failed");
        } else {
        	if(sInstance.appInstalledOrNot(sInstance.packages)) {
        		isReady = false;
        	} else {
        		if (sInstance.isLoaded && sInstance.loaded_ad != null){
            		isReady = true;
            	} else {
            		isReady = false;
            	}
        	}
        }
        return isReady;
    }

    //Show the loaded Ad in a dialog on the UI thread
    /**
     * DFPAdsManager showAds function : To show the loaded Ad
     * @return    boolean - true if showing was scheduled
     */
    public boolean showAds() {
    	// Returns true once rendering is scheduled on the UI thread, not when the dialog appears.
    	// isAdReady is not checked here; nothing is scheduled while no ad is held.
    	boolean isAdShow = false;
    	if (!isEnabled()) {
        	 MyLog("DFPAds not initialised");
        } else if (mContext != null) {
        	// Needs only a held ad, not isLoaded, so an ad still held while a close-triggered
        	// reload is pending can be shown.
        	if(!sInstance.appInstalledOrNot(packages) && sInstance.loaded_ad != null) {
        		isAdShow = true;
        		sInstance.mContext.runOnUiThread(new Runnable() {
				public void run() {
					MyLog("Rendering");
		    		// A new Dialog is built on every show and kept in the shared instance so the
		    		// click handlers can close it.
		    		sInstance.MyDialog = new Dialog(sInstance.mContext);
		    		sInstance.MyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    		sInstance.MyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					// The layout and view ids are looked up by name through ViewUtil, so the host
					// app must provide dfp_custom_template_ad with mainImage and button_close
					// views.
					sInstance.MyDialog.setContentView(ViewUtil.getResId(sInstance.mContext,"dfp_custom_template_ad","layout"));
					sInstance.MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			            DisplayMetrics metrics = sInstance.mContext.getResources().getDisplayMetrics();
			            int width = metrics.widthPixels;
			            int height = metrics.heightPixels;
			            // Sizes the window to the full display, in pixels.
			            sInstance.MyDialog.getWindow().setLayout(width, height);
			            
			            ImageView mainImage = (ImageView)sInstance.MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext,"mainImage","id"));
	                    // The template's MainImage asset is the only content rendered.
	                    mainImage.setImageDrawable(sInstance.loaded_ad.getImage("MainImage").getDrawable());
	                    Log.e(getClass().getSimpleName(), sInstance.loaded_ad.getAvailableAssetNames().toString());
	                    
	                  //tell the DoubleClick Ad server that the ad was displayed
	                    sInstance.loaded_ad.recordImpression();
	                    
	                    // Tapping the image reports the click to the ad through performClick, then
	                    // closes the dialog, which runs the dismiss listener below.
	                    mainImage.setOnClickListener(new View.OnClickListener(){
	                        @Override
	                        public void onClick(View view) {
	                            sInstance.loaded_ad.performClick("MainImage");
	                            DFPLogEvent("OnAdClicked", null);
	                            if(sInstance.adsCallback != null){
	                        		HashMap<String,String> listener_params = new HashMap<String, String>();
	                        		listener_params.put("Ad Network", "DFP_ADS");
	                        		listener_params.put("Action", "Clicked");
	                        		listener_params.put("Ad type", "Interstitial");
	                                sInstance.adsCallback.OnAdClicked(listener_params);
	                        	}
	                            sInstance.MyDialog.cancel();
	                            sInstance.MyDialog.dismiss();
	                        }
	                    });
	                    
			            ImageView button_close = (ImageView)sInstance.MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext,"button_close","id"));
			            button_close.setOnClickListener(new View.OnClickListener(){
			                @Override
			                public void onClick(View view) {
			                	// The close button yields two OnAdClosed callbacks: this one with
			                	// action Button Closed, and the dismiss listener's with action
			                	// onDismiss.
			                	sInstance.MyDialog.cancel();
			                	sInstance.MyDialog.dismiss();
			                	DFPLogEvent("OnButtonClosed", null);
			                	if(sInstance.adsCallback != null){
	                        		HashMap<String,String> listener_params = new HashMap<String, String>();
	                        		listener_params.put("Ad Network", "DFP_ADS");
	                        		listener_params.put("Action", "Button Closed");
	                        		listener_params.put("Ad type", "Interstitial");
	                                sInstance.adsCallback.OnAdClosed(listener_params);
	                        	}
			                }
			            });
		            
			            
			            // Outside taps do not close the ad; the back key can still cancel it, and
			            // that also reaches the dismiss listener.
			            sInstance.MyDialog.setCanceledOnTouchOutside(false);
			            sInstance.MyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			                @Override
			                public void onDismiss(DialogInterface arg0) {
			                	// Every way of closing ends here: the ad is dropped and a fresh
			                	// request is made, so isAdReady stays false until the next load.
			                	sInstance.loaded_ad = null;
			                	sInstance.isLoaded = false;
			                	sInstance.cacheAd();
			                	DFPLogEvent("onDismiss OnTouchOutside", null);
			                	MyLog("onDismiss");
			                	if(sInstance.adsCallback != null){
	                        		HashMap<String,String> listener_params = new HashMap<String, String>();
	                        		listener_params.put("Ad Network", "DFP_ADS");
	                        		listener_params.put("Action", "onDismiss");
	                        		listener_params.put("Ad type", "Interstitial");
	                                sInstance.adsCallback.OnAdClosed(listener_params);
	                        	}
			                }
			            });
			            // Showing a dialog on a finishing activity would fail, so it is skipped;
			            // showAds has already returned true in that case, and no funnel or
			            // analytics event is sent.
			            if(!sInstance.mContext.isFinishing()){
			                sInstance.MyDialog.show();
			                // Reports the show to AdsFunnel under dfp_ads, with the priority from
			                // setPriorities.
			                AdsFunnel.getInstance().adShownOnPriority("dfp_ads", sInstance.getAdsPriority()+"", 0);
			                DFPLogEvent("ShowAds", null);
			            }
				}
			});
        }
		}
		return isAdShow;
    }

    
    /**
     * Logs only when sdk_debug was set through enable.
     */
    private void MyLog(String DEBUG_TAG) {
        if (sdk_debug)
            Log.e("DFPAdsManager", "=====" + DEBUG_TAG);
    }

    //SDK Android LifeCycle Event 
    public void onResume() {
        // The lifecycle hooks only log when the manager is disabled; no ad state changes on resume
        // or pause.
        if (!isEnabled()) {
        	MyLog("DFPAdsManager not initialised");
        }
    }

    public void onPause() {
        if (!isEnabled()) {
        	MyLog("DFPAdsManager not initialised");
        }
    }
}

/*
 * Wraps the Zapr SDK's interstitial and video ads as one network in a mediation chain run by
 * MediationManager. init builds both ad objects and attaches their listeners, and
 * cacheVideo/cacheAds start a load. SDK events pass from the listeners into sendCallBack, which
 * updates STATUS_VIDEO/STATUS_INTERSTITIAL, calls the registered callback and logs the event to
 * AdsFunnel. Members act on the static sInstance rather than on this, so the object from
 * getInstance is the one to configure, and enable, setPriorities, setTimeOut and setSkippable must
 * run before init reads them. Each load arms a delayed timeout check, and after a close or failure
 * the listeners pick which priority MediationManager caches next.
 */
package in.co.cc.nsdk.ad.zapr;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;

import com.zalteza.zapr.bannersdk.ZaprInterstitialAd;
import com.zalteza.zapr.bannersdk.ZaprInterstitialAdEventListener;
import com.zalteza.zapr.basesdk.AdStatusListener;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.videosdk.ZaprVideoAd;
import com.zalteza.zapr.videosdk.ZaprVideoAdEventListener;
import com.zalteza.zapr.videosdk.net.VideoAdResponse;
import com.zalteza.zaprSdkBase.Zapr;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.ManageInstallReceiver;

import java.util.HashMap;

public class ZaprAdsManager {
	/**
	 * Sent as the "Ad Network" value in every event map and used as a prefix in log texts.
	 */
	private String TAG = "Zapr";
	private Activity mContext = null;
	private static ZaprAdsManager sInstance = null;
	private ZaprVideoCallback videoCallback;
	private ZaprAdsCallback adsCallback;
	private ZaprInterstitialAd mZaprInterstitialAd;
	private ZaprInterstitialAdEventListener iZaprInterstitialAdEventListener;
	private ZaprVideoAd mZaprVideoAd;
	private ZaprVideoAdEventListener iZaprVideoAdEventListener;
	/**
	 * Created lazily by the first cacheNextAds/cacheNextVideo call, so they bind to that calling
	 * thread's Looper, which must exist.
	 */
	private Handler requestHandlerAds,requestHandlerVideo;
	/**
	 * Hold the last SDK error message; set by the failure listeners just before sendCallBack reads
	 * them, and kept until the next failure overwrites them.
	 */
	private String ERROR_STR_ADS = null,ERROR_STR_VIDEO = null;
	
	/**
	 * Count the seconds since a request, up to the configured timeout; the loadTimer pair counts
	 * for up to five minutes and feeds the LoadTime reported on errors.
	 */
	private CountDownTimer countDownTimerVideo,countDownTimerInterstitial;
	private CountDownTimer loadTimerVideo,loadTimerInterstitial;
	
	/**
	 * Position of this network in the mediation order, -1 until setPriorities; a timeout or
	 * failure asks MediationManager for priority + 1 to move to the next network.
	 */
	private int video_priority = -1;
	private int ads_priority = -1;
	private boolean ads_enable = false;
	
	/**
	 * The plain counters drop by one on each successful load and are restored from the real_
	 * values by the reset methods. Example with a video count of 3: loads leave 2, 1, then 0, so
	 * the first two closes re-cache this network and the third moves on to the next priority.
	 */
	public int video_weightage_counter = 1;
	public int ads_weightage_counter = 1;
	public int real_video_weightage_counter = 1;
	public int real_ads_weightage_counter = 1;
	
	
	private String key = null;
	private String key2 = null;
	private boolean skippable = false;
	
	private boolean debug = false;
	private boolean sdk_debug = false;
	
	/**
	 * isZaprAdFinished records a completed video so the player close can gratify; the availability
	 * flags become true only in the loaded callbacks.
	 */
	private boolean isZaprAdFinished = false;
	private boolean isZaprVidAvailable = false;
	private boolean isZaprAdsAvailable = false;
	/**
	 * Timeouts in seconds, multiplied by 1000 where used. With the default 0, the timeout check is
	 * posted with no delay and runs on the next message loop pass, moving on unless the load
	 * already finished.
	 */
	private int TIME_OUT_INTERSTITIAL =0;
	private int TIME_OUT_VIDEO =0;
	private int loadTimeVideo=0;
	/**
	 * Wall-clock milliseconds; on load, LoadTime is the load time minus the request time.
	 */
	private long VideoRequestTime = 0;
	private long VideoLoadTime = 0;
	private int loadTimeInterstitial=0;
	private long InterstitialRequestTime = 0;
	private long InterstitialLoadTime = 0;
	/**
	 * Public seconds elapsed since the last request, driven by the timeout timers and reset to 0
	 * when they stop.
	 */
	public int interstitial_time=0;
	public int video_time=0;

	 /**
	  * Timeout check for an interstitial request. A load or error arriving first changes the
	  * status and also removes this callback, so it only acts on requests still unanswered; it
	  * then asks for the next priority and marks the status as timed out.
	  */
	 private Runnable requestRunnableAds = new Runnable() {
			public void run() {
		        MyLog("cacheAds "+TAG+" STATUS_INTERSTITIAL  "+sInstance.STATUS_INTERSTITIAL+" = "+ACTION_REQUESTED);
		        if(sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED){
		        	MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
		        	sInstance.STATUS_INTERSTITIAL = ACTION_REQUEST_TIME_OUT;
		        }
		  }
	 };
	 
	 /**
	  * Same timeout check for video: if STATUS_VIDEO is still REQUESTED, MediationManager caches
	  * the next priority.
	  */
	 private Runnable requestRunnableVideo = new Runnable() {
			public void run() {
		        MyLog("cacheVideo "+TAG+" STATUS_VIDEO  "+sInstance.STATUS_VIDEO+" = "+ACTION_REQUESTED);
		        if(sInstance.STATUS_VIDEO == ACTION_REQUESTED){
		        	MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
		        	sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
		        }
		  }
	 };

	 /**
	  * Hold one of the ACTION_ codes (REQUESTED, LOADED, CLOSED, ERROR or REQUEST_TIME_OUT), or -1
	  * before any request.
	  */
	 public int STATUS_INTERSTITIAL = -1;
	 public int STATUS_VIDEO = -1;
	 
	/**
	 * TYPE_ values are the first argument of sendCallBack; ACTION_ codes are the second, and
	 * several of them only produce a funnel event.
	 */
	private final int TYPE_INTERSTITIAL = 0;
	private final int TYPE_VIDEO = 1;
	private final int ACTION_REQUESTED = 0;
	private final int ACTION_LOADED = 1;
	private final int ACTION_STARTED = 2;
	private final int ACTION_CLICKED = 3;
	private final int ACTION_CLOSED = 4;
	private final int ACTION_ERROR = 5;
	private final int ACTION_GRATIFY = 6;
	private final int ACTION_SHOW_VIDEO = 7;
	private final int ACTION_SHOW_INTERSTITIAL = 8;
	private final int ACTION_REQUEST_TIME_OUT = 9;
	private final int ACTION_RESPONSE_REC = 10;
	private final int ACTION_INTERSTITIAL_ALREADY_LOADED= 11;
	private final int ACTION_INTERSTITIAL_REQUEST_BLOCKED= 12;
	private final int ACTION_VIDEO_ALREADY_LOADED= 13;
	private final int ACTION_VIDEO_REQUEST_BLOCKED= 14;

	
	private int AD_TYPE = TYPE_VIDEO;
	
	/**
	 * Creates the shared instance on first call and returns that same object afterwards.
	 */
	public static ZaprAdsManager getInstance() {
		if(sInstance == null)
			sInstance = new ZaprAdsManager();
		return sInstance;
	}
	
	//init sdk
	public boolean init(Activity a,ZaprVideoCallback videoCallback,ZaprAdsCallback adsCallback) {
		if(a == null || !isEnabled()){
			MyLog("ZaprAdsManager Init failed");
			return false;
		}
		
		MyLog("ZaprAdsManager INIT *****************************");
		try{
			mContext = a;
			if(sInstance.mZaprVideoAd == null){
				sInstance.videoCallback = videoCallback;
				sInstance.adsCallback = adsCallback;
				// The SDK is started with the application context, while the ad objects get the
				// activity.
				Zapr.setRequestForPermissionsEnabled(false);
				Zapr.start(sInstance.mContext.getApplicationContext());
				if(sInstance.debug)
					Log.setLogLevel(Log.LOG_LEVEL.verbose);
				else
					Log.setLogLevel(Log.LOG_LEVEL.error);
				//video
				sInstance.mZaprVideoAd = new ZaprVideoAd(sInstance.mContext);
				if(sInstance.debug)
					sInstance.mZaprVideoAd.setTestModeEnabled(true);
				sInstance.mZaprVideoAd.setRequestForPermissionsEnabled(false);
				// Reads the value from setSkippable, so that must be called before init.
				sInstance.mZaprVideoAd.enableVideoAdCloseButton(getSkippable());
				// Builds iZaprVideoAdEventListener; it has to run before the next line attaches
				// it, or a null listener would be set.
				setCallbackVideo();
				sInstance.mZaprVideoAd.setZaprVideoAdEventListener(sInstance.iZaprVideoAdEventListener);
				sInstance.mZaprVideoAd.setAdServerUrl("http://asg.zapr.in/zapr");
				// key2 is the video unit id, and key is used for the interstitial.
				sInstance.mZaprVideoAd.setAdUnitId(sInstance.key2);
				sInstance.mZaprVideoAd.setMaxDuration(300);
				sInstance.mZaprVideoAd.setMinDuration(5);
				// In non-sequential mode each network starts loading at once; in sequential mode
				// MediationManager decides when cacheVideo is called.
				if(!MediationManager.getInstance().isSequential()){
					sInstance.cacheVideo();
				}
				sInstance.isZaprVidAvailable = false;
				sInstance.setVideoStatus();
				//ad
				if(isAdsEnable()){
					sInstance.mZaprInterstitialAd = new ZaprInterstitialAd(sInstance.mContext);
					if(sInstance.debug)
						sInstance.mZaprInterstitialAd.setTestModeEnabled(true);
					sInstance.mZaprInterstitialAd.setRequestForPermissionsEnabled(false);
					setAdsCallback();
					sInstance.mZaprInterstitialAd.setInterstitialAdEventListener(sInstance.iZaprInterstitialAdEventListener);
					sInstance.mZaprInterstitialAd.setAdUnitId(sInstance.key);
					sInstance.mZaprInterstitialAd.setAdServerUrl("http://asg.zapr.in/zapr");
					if(!MediationManager.getInstance().isSequential()){
						sInstance.cacheAds();
					}
					sInstance.setAdsStatus();
					sInstance.isZaprAdsAvailable = false;
				}
				MyLog("*********************************************************************key "+sInstance.key);
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;}
		return true;
	}

	/**
	 * Both values are seconds and take effect at the next cacheAds/cacheVideo, where the handler
	 * delay and timers are built.
	 */
	public void setTimeOut(int timeout_interstitial,int timeout_video) {
		sInstance.TIME_OUT_INTERSTITIAL = timeout_interstitial;
		sInstance.TIME_OUT_VIDEO = timeout_video;
	}
	
	/**
	 * Sets both the configured and the live counters; the live ones are then decremented by loads.
	 */
	public void setWeightageCount(int video_weightage_counter,int ads_weightage_counter) {
		sInstance.real_video_weightage_counter = video_weightage_counter;
		sInstance.real_ads_weightage_counter = ads_weightage_counter;
		sInstance.video_weightage_counter = video_weightage_counter;
		sInstance.ads_weightage_counter = ads_weightage_counter;
	}
	
	public void resetVideoWeightageCount() {
		sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
	}
	
	public void resetAdsWeightageCount() {
		sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
	}
	
	/**
	 * Counts seconds in loadTimeVideo for up to five minutes after a request; sendCallBack reports
	 * this count as LoadTime when the video fails.
	 */
	private void setLoadTimeVideo(){
		sInstance.loadTimeVideo=0;
		sInstance.loadTimerVideo = new CountDownTimer(5 * 60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
            	sInstance.loadTimeVideo++;
            }
            public void onFinish() {
            }
        }.start();
	}
	
	private void stopLoadTimeVideo(){
		sInstance.loadTimeVideo=0;
		if(sInstance.loadTimerVideo!=null)
			sInstance.loadTimerVideo.cancel();
	}
	
	private void setLoadTimeInterstitial(){
		sInstance.loadTimeInterstitial=0;
		sInstance.loadTimerInterstitial = new CountDownTimer(5 * 60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
            	sInstance.loadTimeInterstitial++;
            }
            public void onFinish() {
            }
        }.start();
	}
	
	private void stopLoadTimeInterstitial(){
		sInstance.loadTimeInterstitial=0;
		if(sInstance.loadTimerInterstitial!=null)
			sInstance.loadTimerInterstitial.cancel();
	}
	
	/**
	 * Ticks once per second for TIME_OUT_VIDEO seconds, so video_time shows how long the current
	 * request has waited; a timeout of 0 gives no ticks.
	 */
	private void startVideoTimer(){
		sInstance.video_time=0;
		countDownTimerVideo = new CountDownTimer(sInstance.TIME_OUT_VIDEO * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
            	sInstance.video_time++;
            }
            public void onFinish() {
            }
        }.start();
	}
	
	private void stopVideoTimer(){
		sInstance.video_time=0;
		if(sInstance.countDownTimerVideo!=null)
			sInstance.countDownTimerVideo.cancel();
	}
	
	private void startInterstitialTimer(){
		sInstance.interstitial_time=0;
		countDownTimerInterstitial = new CountDownTimer(sInstance.TIME_OUT_INTERSTITIAL * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
            	sInstance.interstitial_time++;
            }
            public void onFinish() {
            }
        }.start();
	}
	
	private void stopInterstitialTimer(){
		sInstance.interstitial_time=0;
		if(sInstance.countDownTimerInterstitial!=null)
			sInstance.countDownTimerInterstitial.cancel();
	}
	
	/**
	 * If a video is already available, it only marks it LOADED and stops the timer without a new
	 * request. Otherwise it loads, sends REQUESTED (which sets STATUS_VIDEO before the timeout
	 * check can run), records the request time, arms the timeout and starts the load timer. It
	 * does nothing before init has built the video object.
	 */
	public void cacheVideo(){
		if(sInstance.mZaprVideoAd != null){
			if(sInstance.isVideoAvailable()){
				sInstance.STATUS_VIDEO = ACTION_LOADED;
				sInstance.stopVideoTimer();
			}
			else{
	    		sInstance.mZaprVideoAd.loadAd();
	    		sendCallBack(1,ACTION_REQUESTED);
	    		sInstance.VideoRequestTime = System.currentTimeMillis();
	    		sInstance.cacheNextVideo();
	    		sInstance.setLoadTimeVideo();
			}
		}
	}
	
	/**
	 * Interstitial counterpart of cacheVideo, with the same already-loaded shortcut and timeout
	 * arming.
	 */
	public void cacheAds(){
		if(sInstance.mZaprInterstitialAd != null){
			if(sInstance.isAdReady()){
				sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
				sInstance.stopInterstitialTimer();
			}
			else{
				sInstance.mZaprInterstitialAd.loadInterstitialAd();
				sInstance.InterstitialRequestTime = System.currentTimeMillis();
				sendCallBack(0,ACTION_REQUESTED);
				sInstance.cacheNextAds();
				sInstance.setLoadTimeInterstitial();
			}
		}
	}
	
	/**
	 * Removing the pending check first keeps one timeout per network, so a new request restarts
	 * the window instead of adding a second check.
	 */
	private void cacheNextAds(){
		if(sInstance.requestHandlerAds == null)
			sInstance.requestHandlerAds = new Handler();
		sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
		sInstance.requestHandlerAds.postDelayed(sInstance.requestRunnableAds, sInstance.TIME_OUT_INTERSTITIAL * 1000);
		sInstance.startInterstitialTimer();
	}
	
	private void cacheNextVideo(){
		if(sInstance.requestHandlerVideo == null)
			sInstance.requestHandlerVideo = new Handler();
		sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
		sInstance.requestHandlerVideo.postDelayed(sInstance.requestRunnableVideo, sInstance.TIME_OUT_VIDEO * 1000);
		sInstance.startVideoTimer();
	}
	
	private void setAdsCallback(){
		sInstance.iZaprInterstitialAdEventListener = new ZaprInterstitialAdEventListener() {
            @Override
            public void onInterstitialAdLoaded() {
                /**
                 * Ad has successfully loaded. Ad is ready to be shown to the user
                 */
            	sInstance.isZaprAdsAvailable = true;
            	// Counts this load against the interstitial weightage used by the close listener.
            	sInstance.ads_weightage_counter--;
            	sendCallBack(0,ACTION_LOADED);
            }

            @Override
            public void onInterstitialAdShown() {
            	sInstance.isZaprAdsAvailable = false;
            	sendCallBack(0,ACTION_STARTED);
            }

            @Override
            public void onInterstitialAdClicked() {
            	sendCallBack(0,ACTION_CLICKED);
            }

            // Chooses the next priority to cache: the same one in non-sequential mode; in
            // weightage mode the same one while the counter is above 0, otherwise the next; 0 when
            // caching from the top; otherwise the same one.
            @Override
            public void onInterstitialAdClosed() {
                /**
                 * Ad closed, send callback to mediation manager so that a new ad is loaded
                 */
            	sInstance.isZaprAdsAvailable = false;
            	sendCallBack(0,ACTION_CLOSED);
            	if(!MediationManager.getInstance().isSequential()){
            		MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
            	}
            	else if(MediationManager.getInstance().isAdsCacheOnWeightage()){
            		if(sInstance.ads_weightage_counter > 0){
            			MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
            		}
            		else{
            			MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
            		}
            	}
            	else if(MediationManager.getInstance().isCacheFromTop()){
            		MediationManager.getInstance().cacheAds(0);
            	}
            	else{
            		MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
            	}
            }

            // Failure moves the chain straight to priority + 1 without waiting for the timeout,
            // and ACTION_ERROR cancels that pending check.
            @Override
            public void onFailedToLoadInterstitialAd(int errCode, String errMsg) {
                /**
                 * Ad request failed, move on to the next network
                 */
            	sInstance.isZaprAdsAvailable = false;
            	ERROR_STR_ADS = errMsg;
            	sendCallBack(0,ACTION_ERROR);
            	MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
            }
        };
	}
	
	/**
	 * Both status events only add an Action to the funnel log; sendCallBack has no callback method
	 * for them.
	 */
	private void setAdsStatus(){
		sInstance.mZaprInterstitialAd.setAdStatusListener(new AdStatusListener() {
		    @Override
		    public void adAlreadyLoaded() {
				sendCallBack(0,ACTION_INTERSTITIAL_ALREADY_LOADED);
		    }
		    
		    
		    @Override
		    public void adRequestBlocked(int reason) {
				sendCallBack(0,ACTION_INTERSTITIAL_REQUEST_BLOCKED);
		    }
		});
	}
	
	private void setCallbackVideo(){
		sInstance.iZaprVideoAdEventListener = new ZaprVideoAdEventListener() {
		    @Override
		    public void onVideoAdError(int errCode, String errMsg) {
		        /**
		         * Video Ad request failed, move on to the next network
		         */
		    	sInstance.isZaprVidAvailable = false;
		    	ERROR_STR_VIDEO = errMsg;
		    	sendCallBack(1,ACTION_ERROR);
		    	MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
		    }
		    
		    @Override
		    public void onResponseReceived(VideoAdResponse videoAdResponse) {
		        /**
		         * Video Ad response received from ad server
		         */
		    	sInstance.isZaprVidAvailable = false;
		    	// RESPONSE_REC only reaches the funnel; the video counts as available only once
		    	// onAdReady fires.
		    	sendCallBack(1,ACTION_RESPONSE_REC);
		    }
		    
		    @Override
		    public void onAdReady(VideoAdResponse vRes,String mp4Url) {
		        /**
		         * Video Ad is loaded and ready to be shown
		         */
		    	isZaprVidAvailable = true;
		    	// Counts this load against the video weightage checked when the player closes.
		    	sInstance.video_weightage_counter--;
		    	sendCallBack(1,ACTION_LOADED);
		    }
		    
		    @Override
		    public void onVideoAdStarted() {
		        /**
		         * Called when video ad starts playing
		         */
		    	sInstance.isZaprVidAvailable = false;
		    	sendCallBack(1,ACTION_STARTED);
		    	sInstance.isZaprAdFinished = false;
		    }
		    
		    @Override
		    public void onVideoAdClicked() {
		    	sendCallBack(1,ACTION_CLICKED);
		    }
		    
		    @Override
		    public void onVideoAdFinished() {
		        /**
		         * Remember the finish so the user is gratified when the player closes
		         */
		    	sInstance.isZaprVidAvailable = false;
		    	// Only remembered here; the reward is sent when the player closes, so a video
		    	// closed early gets CLOSED instead.
		    	isZaprAdFinished = true;
		    }
		    
		    @Override
		    public void onVideoPlayerClosed() {
		        /**
		         * Gratify user, restart loading ads and take necessary actions following user on video ad playing
		         */
		    	if(isZaprAdFinished){
		    		// ACTION_GRATIFY calls the video callback's onVideoAdFinished.
		    		sendCallBack(1,ACTION_GRATIFY);
		    	}
		    	else{
		    		sendCallBack(1,ACTION_CLOSED);
		    	}
		    	// Same priority selection as the interstitial close, using the video weightage
		    	// counter and isVideoCacheOnWeightage.
		    	if(!MediationManager.getInstance().isSequential()){
		    		MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
		    	}
		    	else if(MediationManager.getInstance().isVideoCacheOnWeightage()){
		    		if(sInstance.video_weightage_counter > 0){
		    			MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
		    		}
		    		else{
		    			MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
		    		}
		    	}
		    	else if(MediationManager.getInstance().isCacheFromTop()){
		    		MediationManager.getInstance().cacheVideo(0);
		    	}
		    	else{
		    		MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
		    	}
		    	// Cleared after caching so the next playback starts with no finished flag left
		    	// over.
		    	sInstance.isZaprVidAvailable = false;
		    	sInstance.isZaprAdFinished = false;
		    }
		};
	}
	
	private void setVideoStatus(){
		sInstance.mZaprVideoAd.setAdStatusListener(new AdStatusListener() {
		    @Override
		    public void adAlreadyLoaded() {
		    	sendCallBack(1,ACTION_VIDEO_ALREADY_LOADED);
		    }

		    @Override
		    public void adRequestBlocked(int reason) {
		    	sendCallBack(1,ACTION_VIDEO_REQUEST_BLOCKED);
		    }
		});
	}
	
	/**
	 * zoneId and adType are not read; once enabled and given an activity, the answer is the video
	 * availability flag.
	 */
	public boolean isAdReadyToShow(Activity a,String zoneId,int adType) {
		boolean f = false;
		if(!isEnabled()) 
		{	MyLog("ZaprAdsManager not initialised");  }
		else if(a == null)
		{	MyLog("ZaprAdsManager isAdReadyToShow failed");  }
		else
		{	MyLog("isAdReadyTOoShow =====  isAdReadyToShow "+sInstance.isZaprVidAvailable);	f = sInstance.isZaprVidAvailable;  }
		return f;
	}
	
	/**
	 * Reports interstitial availability; false when disabled, interstitials are off, or init never
	 * stored a context.
	 */
	public boolean isAdReady() {
		boolean f = false;
		if(!isEnabled() || !isAdsEnable()) 
		{	MyLog("ZaprAdsManager not initialised");  }
		else if(mContext == null)
		{	MyLog("ZaprAdsManager isAdReadyToShow failed");  }
		else
		{	f = sInstance.isZaprAdsAvailable;  }
		return f;
	}
	
	
	/**
	 * Does not check readiness, so callers check isAdReady first. The work is posted to the UI
	 * thread, and the shown priority is recorded in AdsFunnel with type 0.
	 */
	public void showAd() {
		if(!isEnabled() || !isAdsEnable()) 
		{	MyLog("ZaprAdsManager not initialised");  }
		else if (sInstance.mZaprInterstitialAd != null) {
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					sendCallBack(0,ACTION_SHOW_INTERSTITIAL);
					sInstance.mZaprInterstitialAd.showInterstitialAd();
					
					AdsFunnel.getInstance().adShownOnPriority("zaprads",
							sInstance.getAdsPriority()+"", 0);
				}
			});
		}
	}
	
	public boolean isVideoAvailable() {
		boolean f = false;
		if(!isEnabled()) 
		{	MyLog("ZaprAdsManager not initialised");  }
		else if(mContext == null || sInstance.mZaprVideoAd == null)
		{	MyLog("ZaprAdsManager isAdReadyToShow failed");  }
		else
		{	f = sInstance.isZaprVidAvailable;  }
		return f;
	}
	
	/**
	 * Video counterpart of showAd; the shown priority is recorded with type 1.
	 */
	public void showVideo() {
		if(!isEnabled()) 
		{	MyLog("ZaprAdsManager not initialised");  }
		else if (sInstance.mZaprVideoAd != null) {
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					sendCallBack(1,ACTION_SHOW_VIDEO);
					sInstance.mZaprVideoAd.showVideoAd();
					
					AdsFunnel.getInstance().adShownOnPriority("zaprads",
							sInstance.getVideoPriority()+"", 1);
				}
			});
		}
	}

	/**
	 * A non-null key is what makes isEnabled true; key2 becomes the video unit id at init.
	 */
	public void enable(String key,String key2,boolean debug,boolean sdk_debug) {
		this.key = key;this.key2 = key2;this.debug = debug;this.sdk_debug = sdk_debug;
	}

	/**
	 * Only clears key, which turns isEnabled false; objects built by init are not released here,
	 * and onDestroy skips destroy while disabled.
	 */
	public void disable() {	key = null; }
	
	public void setPriorities(int video_priority,int ads_priority,boolean ads_enable) {
		this.video_priority = video_priority;
		this.ads_priority = ads_priority;
		this.ads_enable = ads_enable;
	}
	
	public void setSkippable(boolean skippable) {	this.skippable = skippable; }
	
	private boolean getSkippable() {  return this.skippable; }
	
	public int getVideoPriority() {	return video_priority; }
	
	public int getAdsPriority() {	return ads_priority; }
	
	/**
	 * A passing subscription check overrides ads_enable and returns false, but only once a context
	 * is stored by init.
	 */
	public boolean isAdsEnable() {
		if(sInstance != null && sInstance.mContext != null && ManageInstallReceiver.checkAppSubscription(sInstance.mContext.getApplicationContext()))
			return false;
		return ads_enable;
	}
	
	public boolean isEnabled() {
		return key != null;
	}
	
	/**
	 * Logs at error level, and only when sdk_debug was passed to enable.
	 */
	private void MyLog(String err) {
		if(sdk_debug) android.util.Log.e("Zapr", err);
	}
	
	public void onResume() {
		if(!isEnabled()) 
		{	MyLog("Zapr not initialised");  }
	}
	
	public void onPause() {
		if(!isEnabled()) 
		{	MyLog("Zapr not initialised"); }
	}
	
	/**
	 * Releases both SDK ad objects when enabled; the interstitial may be null if ads were off at
	 * init.
	 */
	public void onDestroy() {
		if(!isEnabled())
		{	MyLog("Zapr not initialised"); }
		else {
			if (sInstance.mZaprVideoAd != null)
				sInstance.mZaprVideoAd.destroy();
			if (sInstance.mZaprInterstitialAd != null)
				sInstance.mZaprInterstitialAd.destroy();
		}
	}
	/**
	 * One map is reused for every event and cleared on each call, so a callback that keeps it must
	 * copy it before the next event changes it.
	 */
	HashMap<String,String> param = null;
    /**
     * Returns before any funnel log when no callback is registered for the type. Only REQUESTED,
     * LOADED, CLOSED and ERROR change the status fields; every other handled action reaches the
     * funnel through the final line.
     */
    private synchronized void sendCallBack(int TYPE,int ACTION) {
    	if(param == null)param = new HashMap<String, String>();
    	param.clear();
    	param.put("Ad Network",TAG);
    	if(TYPE == TYPE_INTERSTITIAL) {
    		if(sInstance.adsCallback == null)
    			return;
    		
    		param.put("Ad type","Interstitial");
    		
    		switch(ACTION) {
    		case ACTION_REQUESTED:
    			sInstance.STATUS_INTERSTITIAL = ACTION_REQUESTED;
    			param.put("Action","Requested");
    			sInstance.adsCallback.onInterstitialAdRequestSend(param); 
    			
    			MyLog(TAG + " Interstitial ACTION_REQUESTED");
    			break;

    		case ACTION_LOADED:
    			sInstance.InterstitialLoadTime = System.currentTimeMillis();
    			// Milliseconds as text; for example, a request at 1000 and a load at 3500 give
    			// "2500".
    			param.put("LoadTime",sInstance.InterstitialLoadTime-sInstance.InterstitialRequestTime+"");

    			// Cancels the timeout check so a late-firing runnable cannot move the chain past
    			// an ad that did load.
    			if(sInstance.requestHandlerAds!=null && sInstance.requestRunnableAds!=null)
    				sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
    			sInstance.stopInterstitialTimer();
    			sInstance.stopLoadTimeInterstitial();
    			
    			sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
    			param.put("Action","Loaded");
				sInstance.adsCallback.onInterstitialAdLoaded(param);  
    			
    			// Tells MediationManager the interstitial succeeded so its retry state starts
    			// over.
    			MediationManager.getInstance().resetRetryInterstitial();
    			MyLog(TAG + " Interstitial ACTION_LOADED");
    			break;
    			
    		case ACTION_STARTED:
    			param.put("Action","Opened");
    			sInstance.adsCallback.onInterstitialAdShown(param); 
    			
    			MyLog(TAG + " Interstitial ACTION_STARTED"); 
    			break;
    			
    		case ACTION_CLICKED:
    			param.put("Action","Clicked");
    			sInstance.adsCallback.onInterstitialAdClicked(param);
    			
    			MyLog(TAG + " Interstitial ACTION_CLICKED");
    			break;
    			
    		case ACTION_CLOSED:
    			sInstance.STATUS_INTERSTITIAL = ACTION_CLOSED;
    			param.put("Action","Closed");
    			sInstance.adsCallback.onInterstitialAdClosed(param);
    			
    			MyLog(TAG + " Interstitial ACTION_CLOSED");
    			break;
    			
    		case ACTION_ERROR:
    			// Unlike the millisecond value on load, this is the load timer's tick count in
    			// seconds, e.g. "4" for a failure about four seconds after the request.
    			param.put("LoadTime",sInstance.loadTimeInterstitial+"");

    			if(sInstance.requestHandlerAds!=null && sInstance.requestRunnableAds!=null)
    				sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
    			sInstance.stopInterstitialTimer();
    			sInstance.stopLoadTimeInterstitial();
    			
    			sInstance.STATUS_INTERSTITIAL = ACTION_ERROR;
    			param.put("Action","Fail To Load");
    			// The message is added only when the SDK supplied one, prefixed so it can be told
    			// apart from video errors.
    			if(ERROR_STR_ADS != null)
    				param.put("Error_Msg","ADS_ERROR "+ERROR_STR_ADS);
    			sInstance.adsCallback.onFailedToLoadInterstitialAd(param);
    			
    			MyLog(TAG + " Interstitial ACTION_ERROR "+ERROR_STR_ADS);
    			break;
    			
    		case ACTION_SHOW_INTERSTITIAL:
    			param.put("Action","ShowAd");
    			sInstance.adsCallback.onShowInterstitialAd(param);
    			MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
    			break;
    			
    		// These two cases only label the funnel event; no callback method is called.
    		case ACTION_INTERSTITIAL_ALREADY_LOADED:
    			param.put("Action","Already Loaded");
    			break;
    			
    		case ACTION_INTERSTITIAL_REQUEST_BLOCKED:
    			param.put("Action","Request Blocked");
    			break;
    			
    		default: break;
    			
    		}
    	}
    	else if(TYPE == TYPE_VIDEO) {
    		// Without a video callback, video events are neither reported nor logged to the
    		// funnel.
    		if(sInstance.videoCallback == null)
    			return;
    		
    		param.put("Ad type","Video");
    		
    		switch(ACTION) {
    		case ACTION_REQUESTED:
    			sInstance.STATUS_VIDEO = ACTION_REQUESTED;
    			param.put("Action","Requested");
    			sInstance.videoCallback.onVideoAdRequestSend(param);
    			
    			MyLog(TAG + " Rewarded Video ACTION_REQUESTED");
    			break;

    		case ACTION_LOADED:
    			sInstance.VideoLoadTime = System.currentTimeMillis();
    			// Same millisecond difference as the interstitial, using the video request and
    			// load times.
    			param.put("LoadTime",sInstance.VideoLoadTime-sInstance.VideoRequestTime+"");

    			if(sInstance.requestHandlerVideo!=null && sInstance.requestRunnableVideo!=null)
    				sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
    			sInstance.stopVideoTimer();
    			sInstance.stopLoadTimeVideo();
    			
    			sInstance.STATUS_VIDEO = ACTION_LOADED;
    			param.put("Action","Loaded");
    			sInstance.videoCallback.onAdReady(param);
    			
    			// Resets MediationManager's video retry state after a successful load.
    			MediationManager.getInstance().resetRetryVideo();
    			MyLog(TAG + " Video ACTION_LOADED");
    			break;
    			
    		case ACTION_STARTED:
    			param.put("Action","Started");
    			sInstance.videoCallback.onVideoAdStarted(param); 
    			
    			MyLog(TAG + " Video ACTION_STARTED");
    			break;
    			
    		case ACTION_CLICKED:
    			param.put("Action","Clicked");
    			sInstance.videoCallback.onVideoAdClicked(param);
    			
    			MyLog(TAG + " Video ACTION_CLICKED");
    			break;
    			
    		case ACTION_CLOSED:
    			sInstance.STATUS_VIDEO = ACTION_CLOSED;
    			param.put("Action","Closed");
    			sInstance.videoCallback.onVideoPlayerClosed(param);
    			
    			MyLog(TAG + " Rewarded Video ACTION_CLOSED");
    			break;
    			
    		case ACTION_ERROR:
    			// Seconds counted by the video load timer, captured before stopLoadTimeVideo
    			// resets it to 0.
    			param.put("LoadTime",sInstance.loadTimeVideo+"");

    			if(sInstance.requestHandlerVideo!=null && sInstance.requestRunnableVideo!=null)
    				sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
    			sInstance.stopVideoTimer();
    			sInstance.stopLoadTimeVideo();
    			
    			sInstance.STATUS_VIDEO = ACTION_ERROR;
    			param.put("Action","Fail to Load");
    			if(ERROR_STR_VIDEO != null)
    				param.put("Error_Msg","ERROR_VIDEO "+ERROR_STR_VIDEO);
    			sInstance.videoCallback.onVideoAdError(param);
    			
    			MyLog(TAG + " Video ACTION_ERROR "+ERROR_STR_VIDEO);
    			break;
    			
    		case ACTION_GRATIFY:
    			param.put("Action","Gratified");
    			sInstance.videoCallback.onVideoAdFinished(param);
    			MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
    			break;
    			
    		case ACTION_SHOW_VIDEO:
    			param.put("Action","ShowVideo");
    			sInstance.videoCallback.onShowVideo(param);
    			MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
    			break;

    		// Response, already-loaded and blocked events only label the funnel entry.
    		case ACTION_RESPONSE_REC:
    			param.put("Action","RESPONSE");
    			break;
    			
    		case ACTION_VIDEO_ALREADY_LOADED:
    			param.put("Action","Already Loaded");
    			break;
    			
    		case ACTION_VIDEO_REQUEST_BLOCKED:
    			param.put("Action","Request Blocked");
    			break;
    			
    		default: break;
    			
    		}
    	}
    	// Each event for a type with a registered callback ends here, including those with no
    	// callback method.
    	AdsFunnel.getInstance().TDLogEvent(param);
    }
	
}

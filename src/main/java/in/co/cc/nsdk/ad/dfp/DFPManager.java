/*
 * Holds, in one lazily created shared instance, the setup and state for showing DFP video ads
 * through the IMA SDK. Callers call enable() with a key, then init() with an activity and a
 * DFPVideoCallback, which builds the IMA listener. showVideo() then hands the activity, key and
 * listener to IMAVastSDK, which launches VastVideoActivity. Each step that activity reports is
 * logged as a "dfp_video" analytics event, and the main ones become callback maps. Priority,
 * ads-enable and weightage values are only stored here for callers to read.
 */
package in.co.cc.nsdk.ad.dfp;

import android.app.Activity;
import android.util.Log;

import com.google.ads.interactivemedia.v3.api.AdEvent;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.utils.ManageInstallReceiver;

import java.util.HashMap;

public class DFPManager {

	/**
	 * Set on the first getInstance() call without locking. Several methods read state through this
	 * field instead of through this.
	 */
	private static DFPManager sInstance;

	private Activity mContext;
	private String _ad_type;
	
	private int video_priority = -1;
	private int ads_priority = -1;
	private boolean ads_enable = false;
	
	/**
	 * showVideo() decrements video_weightage_counter, while real_video_weightage_counter keeps the
	 * starting value for resetVideoWeightageCount().
	 */
	public int video_weightage_counter = 1, real_video_weightage_counter = 1;
	 
	 /**
	  * Built by a successful init() and passed by showVideo() to IMAVastSDK; null before that.
	  */
	 IMAVastSDK.IMAVastSDKCallbackListener imaVastSDKListener = null;
	 private DFPVideoCallback videoCallback = null;
	 DFPErrorListener dfpErrorListener;

	/**
	 * A non-null key alone makes isEnabled() true, and showVideo() passes it to IMAVastSDK as the
	 * ad tag URL.
	 */
	private String key = null;
	private boolean debug = false;
	private boolean sdk_debug = false;
	
	public static DFPManager getInstance() {
		if (sInstance == null) {
			sInstance = new DFPManager();
		}
		return sInstance;
	}

	/**
	 * Needs a non-null activity and a prior enable() with a non-null key. If either is missing,
	 * mContext and the IMA listener stay null and this returns false.
	 */
	public boolean init(final Activity ctx , DFPVideoCallback videoCallback) {
		boolean result = false;
		if (ctx != null && isEnabled()) {
			mContext = ctx;
			this.videoCallback = videoCallback;
			setVideoCallback();
			result = true;
				
		} else {
			MyLog("DFPManager Init failed");
		}
		return result;

	}
	
	/**
	 * Adds message only when it is non-null, e.g. ("error", "timeout") logs {dfp_action=error,
	 * message=timeout}.
	 */
	public void DFPLogEvent(String action , String msg) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dfp_action", action);
		if(msg != null)
			params.put("message", msg);
		NAZARASDK.Analytics.TDLogEvent("dfp_video", params);

	}

	/**
	 * Each method logs a step and, when a callback is set, sends it a fresh map of Ad Network DFP,
	 * Ad type Video and an Action word.
	 */
	private void setVideoCallback() {
		imaVastSDKListener = new IMAVastSDK.IMAVastSDKCallbackListener() {

			@Override
			public void onEventVideoRequest() {
				DFPLogEvent("ad_requested", null);
				if (videoCallback != null) {
					HashMap<String, String> params = new HashMap<String, String>();
		            params.put("Ad Network", "DFP");
		            params.put("Action", "Requested");
		            params.put("Ad type", "Video");
					videoCallback.onDFPVideoRequestSend(params);
				}
			}

			@Override
			public void onEventVideoCache() {
				DFPLogEvent("ad_cached", null);
				if (videoCallback != null) {
					HashMap<String, String> params = new HashMap<String, String>();
		            params.put("Ad Network", "DFP");
		            params.put("Action", "Loaded");
		            params.put("Ad type", "Video");
					videoCallback.onDFPVideoLoaded(params);
				}
			}

			@Override
			public void onErrorReceived(String msg) {
				// Notified first, using the listener stored by the latest showVideo().
				sInstance.dfpErrorListener.onErrorReceived();
				DFPLogEvent("error", msg);
				if (videoCallback != null) {
					HashMap<String, String> params = new HashMap<String, String>();
		            params.put("Ad Network", "DFP");
		            params.put("Action", "Failed to load");
		            params.put("Ad type", "Video");
					videoCallback.onDFPVideoErrorReceived(params);
				}
			}

			@Override
			public void onBackPressed() {
				DFPLogEvent("ad_backpressed", null);
				if (videoCallback != null) {
					HashMap<String, String> params = new HashMap<String, String>();
		            params.put("Ad Network", "DFP");
		            params.put("Action", "Closed");
		            params.put("Ad type", "Video");
					videoCallback.onDFPVideoClosed(params);
				}
			}

			@Override
			public void onEventVideoPlay(AdEvent.AdEventType eType) {
				MyLog("onEventVideoPlay " + eType);
				// Only COMPLETED (Gratified, via onDFPVideoRewarded) and STARTED (via
				// onShowDFPVideo) reach the callback; the other listed types are only logged.
				switch (eType) {
				case ALL_ADS_COMPLETED:
					DFPLogEvent("vid_all_ads_completed", null);
					break;
				case CLICKED:
					DFPLogEvent("vid_clicked", null);
					break;
				case COMPLETED:
					DFPLogEvent("vid_completed", null);
					if (videoCallback != null) {
						HashMap<String, String> params = new HashMap<String, String>();
			            params.put("Ad Network", "DFP");
			            params.put("Action", "Gratified");
			            params.put("Ad type", "Video");
						videoCallback.onDFPVideoRewarded(params);
					}
					break;
				case FIRST_QUARTILE:
					DFPLogEvent("vid_first_quartile", null);
					break;
				case LOADED:
					DFPLogEvent("vid_loaded", null);
					break;
				case MIDPOINT:
					DFPLogEvent("vid_midpoint", null);
					break;
				case SKIPPED:
					DFPLogEvent("vid_skipped", null);
					break;
				case STARTED:
					DFPLogEvent("vid_started", null);
					if (videoCallback != null) {
						HashMap<String, String> params = new HashMap<String, String>();
			            params.put("Ad Network", "DFP");
			            params.put("Action", "Started");
			            params.put("Ad type", "Video");
						videoCallback.onShowDFPVideo(params);
					}
					break;
				case TAPPED:
					DFPLogEvent("vid_tapped", null);
					break;
				case THIRD_QUARTILE:
					DFPLogEvent("vid_third_quartile", null);
					break;
				default:
					break;

				}
			}
		};

	}

	/**
	 * Must come before init(), which fails while the key is null. debug goes to the video activity
	 * and sdk_debug gates MyLog.
	 */
	public void enable(String key , boolean debug , boolean sdk_debug) {
		this.key = key;
		this.debug = debug;
		this.sdk_debug = sdk_debug;
	}

	/**
	 * Makes isEnabled(), isVideoAvailable() and showVideo() fail, while leaving mContext and the
	 * listener set.
	 */
	public void disable() {
		this.key = null;
	}

	public boolean isEnabled() {

		boolean result = false;

		if (this.key != null) {
			result = true;
		}
		return result;
	}
	
	
	public void setPriorities(int v_priority , int ads_priority , boolean ads_enable) {
		this.video_priority = v_priority;
		this.ads_priority = ads_priority;
		this.ads_enable = ads_enable;
	}

	/**
	 * E.g. a count of 3 followed by two showVideo() calls leaves video_weightage_counter at 1,
	 * until resetVideoWeightageCount() restores 3.
	 */
	public void setWeightageCount(int video_weigtage_count){
		sInstance.real_video_weightage_counter = video_weigtage_count;
		sInstance.video_weightage_counter = video_weigtage_count;
			}
		
	public void resetVideoWeightageCount(){
		sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
	}

		public int getVideoPriority() {
			return video_priority;
		}

		public int getAdsPriority() {
			return ads_priority;
		}

		/**
		 * Once init() has stored an activity, a passing subscription check on its application
		 * context reports ads as off, whatever the flag says.
		 */
		public boolean isAdsEnable() {
			 if ( sInstance != null && sInstance.mContext != null) {
				if (ManageInstallReceiver.checkAppSubscription(sInstance.mContext
							.getApplicationContext() )) {
					return false;
				}
			}
			return this.ads_enable;
		}
	
	/**
	 * True after enable() and a successful init(); it does not check that an ad was fetched.
	 */
	public boolean isVideoAvailable()
	{
		boolean result = false;

		if (!isEnabled()) {
			MyLog("DFP not initialised");
		} else if(mContext == null){
			MyLog("DFP isAdReadyToShow failed");
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns false and leaves the counter alone unless enable() and init() have run. True means
	 * the launch was posted to the UI thread, not that a video played.
	 */
	public boolean showVideo(DFPErrorListener _dfpErrorListener) {
		boolean result = false;

		if (!isEnabled()) {
			MyLog("DFP not initialised");
		} else if(mContext != null){
			sInstance.dfpErrorListener = _dfpErrorListener;
			sInstance.video_weightage_counter--;
			IMAVastSDK.sharedInstance().show(sInstance.mContext,sInstance.key, imaVastSDKListener , sInstance.debug); 
			result = true;
		}
		return result;
	}

	private void MyLog(String msg) {
		if (sdk_debug) {
			Log.e("DFPManager", "=====" + msg);
		}
	}



	/**
	 * Only logs when disabled; VastVideoActivity pauses and resumes the ad itself.
	 */
	public void onResume() {
		if (!isEnabled()) {
			MyLog("DFPManager not initialised");
		}

	}

	public void onPause() {
		if (!isEnabled()) {
			MyLog("DFPManager not initialised");
		}

	}

}

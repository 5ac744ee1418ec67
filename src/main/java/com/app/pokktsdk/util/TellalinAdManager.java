/*
 * Static helper hub for the ad SDK, covering start-up, ad caching and showing, media file caching,
 * cache pruning and tracker dispatch. Start-up runs saveConfig, then registerUser, whose callback
 * stores the access key and calls fetchNetworks; that callback in turn calls setupNetworks and
 * finally onInitialised. To cache or show an ad, cacheAd takes the next network from TellalinState
 * and routeAdRequest sends it to a server-side fetch (startFetchingAd) or to an SDK adapter.
 * Video, card and action images are downloaded only when their file name is not already in the
 * cache folder. Shared state lives in TellalinState (campaigns, networks, play and cache locks),
 * SdkPreferences and PublisherProfile, not in this class.
 */
package com.app.pokktsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.AdRequestParams;
import com.app.pokktsdk.DevicePositionTracker;
import com.app.pokktsdk.PlayVideoCampaignActivity;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinInterstitialActivity;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.VPAIDActivity;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.delegates.AnalyticsDelegate;
import com.app.pokktsdk.delegates.AnalyticsDelegateFactory;
import com.app.pokktsdk.delegates.DelegateHolder;
import com.app.pokktsdk.delegates.ErrorReporter;
import com.app.pokktsdk.delegates.TellalinCustomNetworkAdDelegate;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.enums.TellalinEvents;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.AdInfo;
import com.app.pokktsdk.model.Card;
import com.app.pokktsdk.model.DownloadRequest;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.OfferTrackerData;
import com.app.pokktsdk.model.PublisherProfile;
import com.app.pokktsdk.model.SdkPreferences;
import com.app.pokktsdk.model.SessionData;
import com.app.pokktsdk.model.UserProfile;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.task.DownloadTask;
import com.app.pokktsdk.task.AdListRequest;
import com.app.pokktsdk.task.FetchNetworksTask;
import com.app.pokktsdk.task.GetVastAdTask;
import com.app.pokktsdk.task.RemoveExpiredOffersTask;
import com.app.pokktsdk.task.SendExtraActionTrackerTask;
import com.app.pokktsdk.task.SendTrackerTask;
import com.app.pokktsdk.task.SendEventTrackerTask;
import com.app.pokktsdk.task.SendUserInfoTask;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Has no instance state; every member is static and all shared state sits in TellalinState,
 * SdkPreferences and PublisherProfile.
 */
public class TellalinAdManager {
	
	/**
	 * Handles the register-user response. results[0] must be JSON with "status" and "others", and
	 * "others" must parse as JSON holding "accesskey". Status "1" counts as success: the key is
	 * stored, sessions are sent and networks are fetched, and fetchNetworks is what completes
	 * start-up. Any other status, or any parse error, ends start-up at once with
	 * onInitialised(false).
	 */
	private static TaskCallback registerCallback = new TaskCallback() {
		@Override
		public void onSuccess(final Context context, TellalinConfig tellalinConfig, String[] results) {
			String status = null, others = null, accessKey = null;
			try {
				// getString throws if a key is missing, so a response lacking "status" or "others"
				// lands in the catch and reports the exception message.
				final JSONObject jsonObject = new JSONObject(results[0]);
				status = jsonObject.getString("status").trim();
				others = jsonObject.getString("others").trim();
				
				if (isValidString(status) && status.equalsIgnoreCase("1")) {
					// getString returns the text form of the value, so "others" can be either a
					// nested object or a string that holds JSON; both parse here.
					final JSONObject othersJsonObject = new JSONObject(others);
					accessKey =  othersJsonObject.getString("accesskey").trim();
					
					// The key is stored before networks are fetched because routeAdRequest refuses
					// every S2S network while no valid access key is saved.
					SdkPreferences.getInstance(context).setAccessKey(accessKey);
					SessionManager.sendSessions(context);
					TellalinAdManager.fetchNetworks(context);
				} else {
					Logger.i("Register User Information Error ! Status: " + status);
					onInitialised(context, false, "Register User Information Error ! Status: " + status);
				}				
			} catch (final Exception de) {
				Logger.printStackTrace("Failed to Parse Register User Response ! ", de);
				TellalinAdManager.onInitialised(context, false, de.getMessage());				
			}	
		}

		@Override
		public void onFailure(final Context context, TellalinConfig tellalinConfig, String[] results) {
			// On failure results[0] is taken as the error text and passed on unchanged to the init
			// listener.
			Logger.e(results[0]);
			TellalinAdManager.onInitialised(context, false, results[0]);
		}
	};
	
	/**
	 * Reads the default display's metrics on each call, so the result follows the current density;
	 * for example 10 dp at density 2.0 gives 20 px.
	 */
	public static int dpToPixels(final Context context, final int dp) {		
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return TellalinAdManager.toPixels(metrics, dp);
	}
	
	/**
	 * applyDimension multiplies dp by the density and the cast truncates. For example 1 dp at
	 * density 0.75 gives 0.75, which becomes 0 and is then raised to 1, so the result is never
	 * below 1, even for zero or negative input.
	 */
	private static int toPixels(final DisplayMetrics metrics, final int dp) {
        int pixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
            metrics);
        if (pixels < 1) {
            pixels = 1;
        }
        return pixels;
    }
	
	/**
	 * A non-zero timeout on the network wins. Zero means unset, and the value then comes from the
	 * connection class, in milliseconds. The 4G branch and the fallback for any other class give
	 * the same 120000.
	 */
	public static long getCachingTime(Context context, Network network) {
		long cachingTime = network.getCachingTimeOut();		
		if(cachingTime == 0) {			
			String networkType = AndroidDeviceInfo.getNetworkClass(context);
			
			if ("2G".equalsIgnoreCase(networkType)) {
				cachingTime = 300000 ; // 5 minutes
			} else if ("3G".equalsIgnoreCase(networkType)) {
				cachingTime = 180000; // 3 minutes
			} else if ("4G".equalsIgnoreCase(networkType)) {
				cachingTime = 120000; // 2 minutes
			} else {
				cachingTime = 120000;
			}
		}
		return cachingTime;
	}
	
	/**
	 * Creates an adapter by reflection. A valid "className" in the network's custom data overrides
	 * getClassName(); a null, blank or "null" value falls back to it. The class needs a public
	 * no-argument constructor and must implement AdNetwork. Any failure (unknown class, wrong
	 * type, null name) is caught as Throwable and yields null, which setupNetworks treats as a
	 * configuration issue.
	 */
	public static AdNetwork createNetwork(final Network network) {
		AdNetwork adNetwork = null;
		
		try {
			String className = "";
			
			if(network.getCustomData() != null && network.getCustomData().containsKey("className")) {
				className = network.getCustomData().get("className");
			} 			
			
			if(!isValidString(className)) {
				className = network.getClassName();
			}
			
			adNetwork = (AdNetwork) Class.forName(className).newInstance();
		} catch(Throwable e) {
			Logger.printStackTrace(e);			
		}
		
		return adNetwork;
	}
	
	/**
	 * Checks run in a fixed order (INTERNET permission, then ACCESS_NETWORK_STATE, then live
	 * connectivity) and the first failure throws. Only the no-connection case is also sent to
	 * ErrorReporter. The method returns normally only when all three pass.
	 */
	public static void checkPermissions(final Context context) throws PokktException {
		Logger.e("checking permissions...");
        if(!AndroidDeviceInfo.isPermissionAvailable(context, android.Manifest.permission.INTERNET)) {
        	throw new PokktException(ErrorCode.PERMISSSION_ERROR_INTERNET.getErrorDescription());
        } else if(!AndroidDeviceInfo.isPermissionAvailable(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
        	throw new PokktException(ErrorCode.PERMISSSION_ERROR_ACCESS_NETWORK_STATE.getErrorDescription());
        } else if(!AndroidDeviceInfo.isNetworkAvailable(context)) {
        	Logger.e("Problem connecting to the internet. Please Check your Internet connection.");
        	ErrorReporter.reportError(context, "Problem connecting to the internet. Please Check your Internet connection.");
			throw new PokktException(ErrorCode.ERROR_NO_CONNECTION.getErrorDescription());
		}
	}
	
	/**
	 * With an ad available it takes the play lock; if the lock is already held, nothing happens
	 * and no callback is made. A stored campaign means an S2S ad played through playAd; with no
	 * campaign the SDK adapter shows its own ad. With no ad it calls cacheAd with both flags
	 * false, which fetches and shows at once.
	 */
	public static void showAd(final Context context, final AdConfig adConfig) {
		try {				
			if(TellalinState.isAdAvailable(adConfig)) {
				if(TellalinState.acquireTellalinPlayLock()) {						
					
					final Network network = TellalinState.getCurrentNetwork(adConfig);
					
					if(network != null) {
						final AdCampaign adCampaign = TellalinState.getAdCampaign(adConfig);
						if (adCampaign != null) {
							playAd(context, adConfig);
						} else {
							showNetworkAd(network, adConfig, context);
						}
						
					} else {
						Logger.d("No Ad Network Available!!");
						// The lock is released here because nothing will play. On the paths that
						// start playback it stays held after this method returns.
						TellalinState.releaseTellalinPlayLock();
					}
				}	
			} else {
				Logger.d("No Ads Available ! Stream Now !");				
				cacheAd(context, adConfig, false, false);
			}
		} catch (final Throwable e) {				
			TellalinState.releaseTellalinPlayLock();
			Logger.printStackTrace(e.getMessage(), e);
		}
	}
	
	/**
	 * Uses the adapter that setupNetworks put in the map under the network name, and passes true
	 * where the stream path in routeAdRequest passes false. A missing adapter throws a
	 * NullPointerException, which showAd catches, and then the play lock is released.
	 */
	private static void showNetworkAd(final Network network, final AdConfig adConfig, final Context context) {
		final AdNetwork adNetwork = TellalinState.getNetworkFromMap(network.getName());
		adNetwork.showAd(network, adConfig, true, context);
	}
	
	/**
	 * Each call builds its own single-thread executor, so tasks never queue behind one another. An
	 * exception inside the task is held in the discarded Future and is not logged.
	 */
	public static void runInBackground(final Runnable task) {
		Executors.newSingleThreadExecutor().submit(task);
	}
	
	/**
	 * Trackers are keyed by the event's description text. The result is true only when a list
	 * exists for that key and it is not empty.
	 */
	public static boolean hasTrackers(TellalinEvents event, AdCampaign adCampaign) {
	    List<String> filtered = adCampaign.getTrackers().get(event.getDescription());
	    return filtered != null && !filtered.isEmpty();
	}
	
	/**
	 * callback1 set means a caching request; callback set means an availability check; both false
	 * means fetch and show now. When no ad is ready, the per-config cache lock guards against two
	 * fetches at once. A caching request that finds the lock taken gets no callback at all.
	 */
	public static void cacheAd(final Context context, final AdConfig adConfig, boolean callback1, boolean callback) {
		try {
			if (!TellalinState.isAdAvailable(adConfig)) {
				if (TellalinState.acquireCacheTaskLock(adConfig)) {
					// The first call passes true and only tests whether a network remains; the
					// second passes false and takes that network.
					if (TellalinState.getNetworkCachingIterator(true, adConfig).hasNext()) {
						routeAdRequest(context, TellalinState.getNetworkCachingIterator(false, adConfig).next(), adConfig, callback1, callback);
					} else {
						TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, " Invalid Network !", null, adConfig, callback1, callback);
					}
				} else {
					Logger.e("SDK is in process of fetching Ad list !!");	
					// Another fetch holds the lock, so an availability check is answered false
					// right away instead of waiting for it.
					if(callback && DelegateHolder.getAdDelegate() != null) {
						DelegateHolder.getAdDelegate().onAdAvailabilityStatus(adConfig, false);
					}
				}				
			} else {
				// An ad is already stored. A caching request is completed with "0", the same
				// string the other paths pass when nothing is downloaded. An availability check
				// gets true. With both flags false nothing is called.
				Network network = TellalinState.getCurrentNetwork(adConfig);
				if(callback1) {
					Logger.i("Ad is already cached !!");
					TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, TellalinState.getPoints(adConfig), "0", adConfig);
			    } else {
			    	Logger.i("Ad is Available !");
			    	if(callback) {
			    		TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
			    	}
			    }
			}			
		} catch (final Exception exception) {
			Logger.printStackTrace(exception.getMessage(), exception);
			// The failure names the current network, which can be null here.
			TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Failed to get Ad !", TellalinState.getCurrentNetwork(adConfig), adConfig, callback1, callback);
		}
	}
	
	/**
	 * A null config only logs and returns without throwing. The application id is checked only for
	 * null or exact empty, so whitespace or "null" passes, while the security key must pass
	 * isValidString. The id is stored before the key is checked, so a bad key leaves the new id
	 * saved.
	 */
	public static void saveConfig(final Context context, TellalinConfig tellalinConfig) throws PokktException {
		if(tellalinConfig == null) {
			Logger.e("TellalinConfig can not be null.");
			return;
		}
		
		//Mandatory values 
		if(tellalinConfig.getApplicationId() == null || tellalinConfig.getApplicationId().equalsIgnoreCase("")) {
			throw new PokktException(ErrorCode.ERROR_APPLICATION_ID.getErrorDescription());
		} else {
			SdkPreferences.getInstance(context).setApplicationId(tellalinConfig.getApplicationId());
		}
		
		if(!isValidString(tellalinConfig.getSecurityKey())) {
			throw new PokktException(ErrorCode.ERROR_SECURITY_KEY.getErrorDescription());
		} else {
			SdkPreferences.getInstance(context).setSecurityKey(tellalinConfig.getSecurityKey());
		}

		// Optional fields overwrite the stored value only when valid; an invalid value keeps
		// whatever was stored before.
		if(isValidString(tellalinConfig.getThirdPartyUserId())) {
			SdkPreferences.getInstance(context).setThirdPartyUserId(tellalinConfig.getThirdPartyUserId());
		}
		
		if(isValidString(tellalinConfig.getEmailAddress())) {
			SdkPreferences.getInstance(context).setEmailAddress(tellalinConfig.getEmailAddress());
		}
		
		if(isValidString(tellalinConfig.getMaturityRating())) {
			SdkPreferences.getInstance(context).setMaturityRating(tellalinConfig.getMaturityRating());
		}
		
		if(isValidString(tellalinConfig.getMobileNo())) {
			SdkPreferences.getInstance(context).setMobileNumber(tellalinConfig.getMobileNo());
		}		

		// For each profile field that has both sources, a valid UserProfile value wins over the
		// config value.
		if(isValidString(UserProfile.getInstance().name)) {
			PublisherProfile.getInstance(context).setPublisherName(UserProfile.getInstance().name);
		} else if(isValidString(tellalinConfig.getName())) {
			PublisherProfile.getInstance(context).setPublisherName(tellalinConfig.getName());
		}
		
		if(isValidString(UserProfile.getInstance().age)) {
			PublisherProfile.getInstance(context).setPublisherAge(UserProfile.getInstance().age);
		} else if(isValidString(tellalinConfig.getAge())) {
			PublisherProfile.getInstance(context).setPublisherAge(tellalinConfig.getAge());
		}
		
		if(isValidString(UserProfile.getInstance().gender)) {
			PublisherProfile.getInstance(context).setPublisherSex(UserProfile.getInstance().gender);
		} else if(isValidString(tellalinConfig.getSex())) {
			PublisherProfile.getInstance(context).setPublisherSex(tellalinConfig.getSex());
		}
		
		if(isValidString(tellalinConfig.getLocation())) {
			PublisherProfile.getInstance(context).setPublisherLocation(tellalinConfig.getLocation());
		}
		
		if(isValidString(UserProfile.getInstance().relationshipStatus)) {
			PublisherProfile.getInstance(context).setPublisherMaritalStatus(UserProfile.getInstance().relationshipStatus);
		} else if(isValidString(tellalinConfig.getMaritalStatus())) {
			PublisherProfile.getInstance(context).setPublisherMaritalStatus(tellalinConfig.getMaritalStatus());
		}

		if(isValidString(UserProfile.getInstance().birthday)) {
			PublisherProfile.getInstance(context).setPublisherBirthday(UserProfile.getInstance().birthday);
		} else if(isValidString(tellalinConfig.getBirthday())) {
			PublisherProfile.getInstance(context).setPublisherBirthday(tellalinConfig.getBirthday());
		}
		
		if(isValidString(UserProfile.getInstance().id)) {
			PublisherProfile.getInstance(context).setPublisherFbId(UserProfile.getInstance().id);
		} else if(isValidString(tellalinConfig.getFacebookId())) {
			PublisherProfile.getInstance(context).setPublisherFbId(tellalinConfig.getFacebookId());
		}

		if(isValidString(tellalinConfig.getTwitterHandle())) {
			PublisherProfile.getInstance(context).setPublisherTwitter(tellalinConfig.getTwitterHandle());
		}		

		if(isValidString(tellalinConfig.getEducation())) {
			PublisherProfile.getInstance(context).setPublisherEducation(tellalinConfig.getEducation());
		}
		
		if(isValidString(tellalinConfig.getNationality())) {
			PublisherProfile.getInstance(context).setPublisherNationality(tellalinConfig.getNationality());
		}
		
		if(isValidString(tellalinConfig.getEmployment())) {
			PublisherProfile.getInstance(context).setPublisherEmployStatus(tellalinConfig.getEmployment());
		}
	}
	
	/**
	 * Sends the event without a callback through SendEventTrackerTask. The tracker carries the
	 * campaign, the event description and the campaign's own network.
	 */
	public static void sendEvent(final Context context, final TellalinEvents event, final AdCampaign adCampaign) {
		final OfferTrackerData offerTracker = new OfferTrackerData();
		offerTracker.setCampaign(adCampaign);
		offerTracker.setEvent(event.getDescription());
		offerTracker.setNetwork(adCampaign.getNetwork());
		
		new SendEventTrackerTask(context, TellalinState.getTellalinConfig(), null).executeConcurrent(offerTracker);
	}
	
	/**
	 * Same as sendEvent, plus the integer value, but sent through SendTrackerTask instead.
	 */
	public static void sendEventWithValue(final Context context, final TellalinEvents event, final AdCampaign adCampaign, final int value) {
		final OfferTrackerData offerTracker = new OfferTrackerData();
		offerTracker.setCampaign(adCampaign);
		offerTracker.setEvent(event.getDescription());
		offerTracker.setValue(value);
		offerTracker.setNetwork(adCampaign.getNetwork());
		
		new SendTrackerTask(context, TellalinState.getTellalinConfig(), null).executeConcurrent(offerTracker);
	}
	
	/**
	 * The campaign form URL is the video source. On success caching completes with results[0] from
	 * the download. For network type 1, extra cached offers are then pruned in the background. On
	 * failure it reports caching failed with the caching flag true, using the outer context and
	 * not the callback's.
	 */
	private static void downloadVideo(final Context context, final AdCampaign adCampaign, final Network network, final AdConfig adConfig) {
		Logger.e("GetVideoListTask results :: new DownloadTask :: " + adCampaign.getCampaignFormUrl().trim());			
		final String url = adCampaign.getCampaignFormUrl().trim();
		TaskCallback callback = new TaskCallback() {							
			@Override
			public void onSuccess(final Context context, TellalinConfig tellalinConfig, String[] results) {
				TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, adCampaign.getVc(), results[0], adConfig);
				
				if(adCampaign.getNetwork().getNetworkType() == 1) {
					TellalinAdManager.runInBackground(new Runnable() {
						@Override
						public void run() {
							deleteExtraCachedCampaigns(context, adCampaign, adConfig);
						}
					});
				}
			}
			@Override
			public void onFailure(final Context context2, TellalinConfig tellalinConfig, String[] results) {
				TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, results[0], network, adConfig, true, false);
			}
		};
		
		if(isValidString(url)) {		
			DownloadRequest downloadRequest = new DownloadRequest();
			downloadRequest.setCampaign(adCampaign);
			downloadRequest.setUrl(url);
			downloadRequest.setDownloadType(DownloadType.VIDEO_DOWNLOAD);
			downloadRequest.setOfferId(adCampaign.getOfferId());
			downloadRequest.setAdConfig(adConfig);
			
			new DownloadTask(context, TellalinState.getTellalinConfig(), callback).executeAuto(downloadRequest);
		} else {
			// With no usable URL the cache lock is released and the caller gets neither a
			// completion nor a failure callback.
			TellalinState.releaseCacheTaskLock(adConfig);
			Logger.i("Campaign URL Not Found !");
		}
	}
	
	/**
	 * A video already in the cache folder completes at once with "0"; otherwise downloadVideo
	 * fetches it. The callback flag is used only as the caching flag on the exception path. A null
	 * campaign does nothing.
	 */
	public static void checkVideoCached(final Context context, final AdCampaign adCampaign, final Network network, final AdConfig adConfig, boolean callback) {
		Logger.e("Inside isVideoCached ");
		if(adCampaign != null) {
			try {
				if(TellalinAdManager.isVideoCached(context, adCampaign)) {
					TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, adCampaign.getVc(), "0", adConfig);
					
					if(adCampaign.getNetwork().getNetworkType() == 1) {
						TellalinAdManager.runInBackground(new Runnable() {
							@Override
							public void run() {
								deleteExtraCachedCampaigns(context, adCampaign, adConfig);
							}
						});
					}					
				} else {
					TellalinAdManager.downloadVideo(context, adCampaign, network, adConfig);
				}
			} catch (Exception e) {
				TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, e.getMessage(), network, adConfig, callback, false);
				Logger.printStackTrace("CheckVideoCached Failed", e);
			}
		}
	}
	
	/**
	 * Response format 0 is fetched with AdListRequest and 1 with GetVastAdTask. Any other
	 * format fails at once. On success the task has stored the campaign in TellalinState, and the
	 * callback reads it back from there.
	 */
	public static void startFetchingAd(final Context context, final Network network, final AdConfig adConfig, final boolean callback1, final boolean callback) {
		try {
			// Request parameters are reloaded before each fetch, so the request reflects the
			// current config.
			AdRequestParams.getInstance().load(context, TellalinState.getTellalinConfig(), false);
			TaskCallback taskCallback = new TaskCallback() {
				@Override
				public void onSuccess(Context context2, TellalinConfig tellalinConfig, String[] results) {
					// The fetch task stored the campaign; it is read back here, not taken from
					// results.
					final AdCampaign adCampaign = TellalinState.getAdCampaign(adConfig);
					
					if(adCampaign != null) {
						// A newly fetched campaign starts as not gratified.
						adCampaign.setGratified(false);
						
						// Interstitial creatives need no video download, so caching completes at
						// once. Only the non-caching branch releases the cache lock here.
						if(isValidString(adCampaign.getInterstitialCreative())) {
							if(callback1) {
								TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context2, network, adCampaign.getVc(), "0", adConfig);
							} else {
								if(callback) {
									TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context2, network, adConfig, true);
								} else {
									showInterstitial(context2, adCampaign, adConfig);
								}
								TellalinState.releaseCacheTaskLock(adConfig);
							}
						} else if(callback1) {
							// Cards 1 and 2 and the action images are queued without callbacks.
							// Caching completion comes only from the video check or its download.
							cacheCard(context2, adCampaign, 1);
							cacheActionImages(context2, adCampaign);
							cacheCard(context2, adCampaign, 2);
							checkVideoCached(context2, adCampaign, network, adConfig, true);
						} else {
							// Availability checks and show-now requests do not download the video;
							// playVideo streams it when it is not cached.
							if(callback) {
								TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context2, network, adConfig, true);
							} else {
								playVideo(context2, adConfig, adCampaign);
							}
							TellalinState.releaseCacheTaskLock(adConfig);
						}
						
						// For network type 1, expired offers are cleaned up after every successful
						// fetch.
						if(adCampaign.getNetwork().getNetworkType() == 1) {
							new RemoveExpiredOffersTask(context2, tellalinConfig, null).executeConcurrent(adConfig);
						}
					} else {
						TellalinCustomNetworkAdDelegate.onAdCachingFailed(context2, "Invalid Campaign !", network, adConfig, callback1, callback);
					}
				}
				
				@Override
				public void onFailure(Context context2, TellalinConfig tellalinConfig, String[] results) {
					// The stored campaign is cleared on failure so a later read does not pick up a
					// stale one.
					TellalinState.clearAdCampaign(adConfig);
					TellalinCustomNetworkAdDelegate.onAdCachingFailed(context2, results[0], network, adConfig, callback1, callback);
				}
			};
			
			Logger.e("Start GetVideoListTask in startFetchingAd()");
			if(network.getResponseFormat() == 0) {
				AdInfo adInfo = new AdInfo(network, adConfig);
				adInfo.setCaching(callback1);
				new AdListRequest(context, TellalinState.getTellalinConfig(), taskCallback).executeConcurrent(adInfo);
			} else if(network.getResponseFormat() == 1) {
				AdInfo adInfo = new AdInfo(network, adConfig);
				adInfo.setCaching(callback1);
				new GetVastAdTask(context, TellalinState.getTellalinConfig(), taskCallback).executeConcurrent(adInfo);
			} else {
				TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Invalid Response Format", network, adConfig, callback1, callback);
			}
		} catch (Exception e) {
			TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, e.getMessage(), network, adConfig, callback1, callback);
			Logger.printStackTrace("startFetchingAd() :: ", e);
		}
	}
	
	/**
	 * Only cards of type 1 with a valid URL are handled. A card counts as cached when the last
	 * path segment of its download path (for ".../img/a.png" that is "a.png") is among the names
	 * listed in the image folder. A card whose URL is not HTTP is removed from the campaign's card
	 * list. Downloads run without a callback.
	 */
	public static void cacheCard(final Context context, final AdCampaign adCampaign, final int cardNo) {
		Logger.e("Inside is Card cached ");
		if(adCampaign != null) {
			final Card card = adCampaign.getCard(cardNo);
			try {
				if(isValidString(card.getUrl()) && 1 == card.getType()) {
					if (HttpUtils.isHttpUrl(card.getUrl())) {								
						String cardSourcePath = FileUtils.getDownloadFilePath(context, card.getUrl(), 
								FileUtils.getImagePath(TellalinState.getTellalinConfig().getApplicationId()), false, adCampaign.getNetwork().getName());
						Logger.e("Card path: " + cardSourcePath);
						
						List<String> fileNames = FileUtils.listFileNames(context, FileUtils.getImagePath(TellalinState.getTellalinConfig().getApplicationId()));
						// Comparing file names only means two URLs that map to the same name count
						// as the same cached image.
						if(fileNames.contains(cardSourcePath.substring(cardSourcePath.lastIndexOf("/") + 1).trim())) {
							Logger.e("card is cached : ");
						} else {
							final DownloadRequest downloadRequestObject = new DownloadRequest();
							downloadRequestObject.setCampaign(adCampaign);
							downloadRequestObject.setUrl(card.getUrl());
							downloadRequestObject.setDownloadType(DownloadType.IMAGE_DOWNLOAD);
							downloadRequestObject.setOfferId(adCampaign.getOfferId());
							new DownloadTask(context, TellalinState.getTellalinConfig(), null).executeAuto(downloadRequestObject);
						}
					} else {
						adCampaign.getCards().remove(card);
					}						
				}
			} catch (Exception e) {
				Logger.printStackTrace("card cache check Failed !", e);
			}
		} else {
			Logger.i("card Source Not Found !");	
		}
	}
	
	/**
	 * Each extra action's token is treated as an image URL and checked against the image folder by
	 * file name, as in cacheCard. Each item has its own try, so one failure does not stop the
	 * rest.
	 */
	public static void cacheActionImages(final Context context, final AdCampaign adCampaign) {
		if(adCampaign != null && adCampaign.getVideoExtraActions() != null && adCampaign.getVideoExtraActions().size() > 0) {
			final List<SessionData>  videoExtraActions = adCampaign.getVideoExtraActions();
			for(SessionData actionData : videoExtraActions) {
				String actionUrl = actionData.getToken();
				
				if(isValidString(actionUrl)) {
					try {
						String imageSourcePath = FileUtils.getDownloadFilePath(context, actionUrl.trim(), FileUtils.getImagePath(TellalinState.getTellalinConfig().getApplicationId()),
								false, adCampaign.getNetwork().getName());
						Logger.e("Action Image path: " + imageSourcePath);
						
						List<String> fileNames = FileUtils.listFileNames(context, FileUtils.getImagePath(TellalinState.getTellalinConfig().getApplicationId()));
						if(fileNames.contains(imageSourcePath.substring(imageSourcePath.lastIndexOf("/") + 1).trim())) {
							Logger.e("Action Image is cached : ");
						} else {
							// The download is given the untrimmed token, while the path check
							// above used the trimmed one.
							final DownloadRequest downloadRequestObject = new DownloadRequest();
							downloadRequestObject.setCampaign(adCampaign);
							downloadRequestObject.setUrl(actionUrl);
							downloadRequestObject.setDownloadType(DownloadType.IMAGE_DOWNLOAD);
							downloadRequestObject.setOfferId(adCampaign.getOfferId());
							new DownloadTask(context, TellalinState.getTellalinConfig(), null).executeAuto(downloadRequestObject);
						}
					} catch (Exception e) {
						Logger.printStackTrace("Check Action Image Failed !", e);
					}
				}				
			}
		}
	}
	
	/**
	 * VPAID ads use VPAIDActivity with the extras "adCampaign" and "adConfig". Other interstitials
	 * use TellalinInterstitialActivity with "KEY_"-prefixed extras and are started without
	 * FLAG_ACTIVITY_NEW_TASK. They therefore need an Activity context; any other context closes
	 * the ad with false.
	 */
	public static void showInterstitial(final Context context, final AdCampaign adCampaign, final AdConfig adConfig) {
		try {
			if (adCampaign.isVPAIDAd()) {
				Intent intent = new Intent(context, VPAIDActivity.class);
				intent.putExtra("adCampaign", adCampaign);
				intent.putExtra("adConfig", adConfig);
				// FLAG_ACTIVITY_NEW_TASK lets this path start from any context, including an
				// application context.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				if(context instanceof Activity) {
					Intent intent = new Intent(context, TellalinInterstitialActivity.class);
					intent.putExtra("KEY_AdCampaign", adCampaign);
					intent.putExtra("KEY_AdConfig", adConfig);
					context.startActivity(intent);
				} else {
					Logger.e("Could not show interstitial");
					TellalinState.clearAdCampaign(adConfig);
					TellalinCustomNetworkAdDelegate.onAdClosed(context, false, adCampaign.getNetwork(), adConfig);
				}
			}
		} catch (final Exception e) {
			// Any launch failure clears the campaign and reports the ad closed with false, the
			// same as the non-Activity case.
			TellalinState.clearAdCampaign(adConfig);
			TellalinCustomNetworkAdDelegate.onAdClosed(context, false, adCampaign.getNetwork(), adConfig);
			Logger.printStackTrace("Inside Show Interstitial :: ", e);
		}
	}
	
	/**
	 * A tracker is sent only when it has entries; otherwise its token is logged and nothing is
	 * sent.
	 */
	public static void sendExtraTracker(final Context context, SessionData sessionExtraTracker) {
		if(sessionExtraTracker.getEntries().size() > 0) {
			new SendExtraActionTrackerTask(context, TellalinState.getTellalinConfig(), null).executeConcurrent(sessionExtraTracker);
		} else {
			Logger.i("Extra Tracker URL is not present for" + sessionExtraTracker.getToken());
		}
	}
	
	/**
	 * Clears the in-memory campaign when it has this offer id and its URL is not shared. Then it
	 * deletes the offer's video and image files and its tbl_offer row. If the campaign still
	 * stored is shared, nothing is deleted, even when its offer id differs. An invalid offer id
	 * only opens and closes the database.
	 */
	public static void deleteVideoOffer(final Context context, final String offerId, AdConfig adConfig) {
		Cursor cursor = null;
		DatabaseManager dbManager = new DatabaseManager(context);		

		try {
			dbManager.open();
			//delete offer 
			if(isValidString(offerId)) {
				if(TellalinState.getAdCampaign(adConfig) != null
						&& offerId.equalsIgnoreCase(TellalinState.getAdCampaign(adConfig).getOfferId())
						&& !TellalinState.isCampaignShared(TellalinState.getAdCampaign(adConfig).getCampaignFormUrl())) {
					TellalinState.clearAdCampaign(adConfig);
				}
				
				if(TellalinState.getAdCampaign(adConfig) != null && TellalinState.isCampaignShared(TellalinState.getAdCampaign(adConfig).getCampaignFormUrl())) {					
					// The finally block still runs on this return and closes the database.
					return;
				}
				
				cursor = dbManager.query("tbl_offer", 1, 
						"offer_id=?", new String[]{offerId}, null, null, null);

				if(cursor!= null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// The row stores full file paths, so they are deleted directly without
					// building them from the cache folder.
					final String videoFileName = cursor.getString(cursor.getColumnIndex("video_file_name"));
					final String imageFileName = cursor.getString(cursor.getColumnIndex("image_file_name"));

					//Delete the offer's cached files
					if(isValidString(videoFileName)) {
						FileUtils.deleteRecursively(new File(videoFileName));
						Logger.e("Deleted file: " + videoFileName);
					}
					if(isValidString(imageFileName)) {
						FileUtils.deleteRecursively(new File(imageFileName));
						Logger.e("Deleted file: " + imageFileName);
					}
					
					//Delete Offer
					Logger.e("Deleted offer with id:" + offerId + dbManager.delete("tbl_offer", "offer_id=?", new String[] {offerId}));					
				} else {
					Logger.e("No Offers To Delete !");
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace("Inside deleteVideoOffer() :: ", e);
		} finally {
			if(cursor != null) {
				cursor.close();
			}	
			dbManager.close();
		}
	}
	
	/**
	 * Keeps at most the configured number of cached offers. Rows are read in use_date order and
	 * deleted from the first row on, skipping the current campaign. For example, limit 3 and 5
	 * rows where row 1 is current: row 1 is skipped, then rows 2 and 3 are deleted, leaving 3 and
	 * stopping. A limit of 0 or less turns pruning off.
	 */
	public static void deleteExtraCachedCampaigns(Context context, AdCampaign adCampaign, AdConfig adConfig) {
		Cursor cursor = null;
		
		Logger.e("deleteExtraCachedCampaigns if any");		
		// The limit is parsed before the try block, so a non-numeric preference throws to the
		// caller rather than being logged.
		int videoCacheLimit = Integer.parseInt(SdkPreferences.getInstance(context).getMaxCachedVideos()); 
		final DatabaseManager dbManager = new DatabaseManager(context);		
		Logger.e("videoCacheLimit: " + videoCacheLimit);		
		if(videoCacheLimit > 0) {
			try {
				dbManager.open();
				cursor = dbManager.querySingle("tbl_offer", 1, null, "use_date");				
				
				if(cursor != null && cursor.getCount() >= videoCacheLimit) {
					int cachedOffersCount = cursor.getCount();
					Logger.e("Cached offers count: " + cachedOffersCount);
					cursor.moveToFirst();
					while(cachedOffersCount >videoCacheLimit) {	
						String offerId = cursor.getString(cursor.getColumnIndex("offer_id"));
						
						//Do not delete current campaign 
						if(adCampaign != null && offerId.equalsIgnoreCase(adCampaign.getOfferId())) {
							Logger.e("Exceeding caching limit but not deleting current campaign. Moving to next");
						} else {
							Logger.e("Deleting offer : " + offerId);
							// Each deletion opens its own DatabaseManager while this cursor is
							// still open.
							deleteVideoOffer(context, offerId, adConfig);	
							cachedOffersCount--;
						}				
						
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Logger.printStackTrace("Inside deleteExtraCachedCampaigns() :: ", e);
			} finally {
				if(cursor != null) {
					cursor.close();
				}
				dbManager.close();
			}
		}
	}
	
	/**
	 * A delegate is created and initialised on every call from the selected analytics type; null
	 * means no analytics is configured. Throwable is caught so analytics errors never reach the
	 * caller.
	 */
	public static void sendAnalytics(final Context context, String event, final Map<String, String> message) {
		try {
			final AnalyticsDelegate delegate = AnalyticsDelegateFactory.createDelegate(TellalinState.getTellalinConfig().getSelectedAnalyticsType());
			
			if(delegate != null) {
				delegate.init(context, TellalinState.getTellalinConfig());
				delegate.sendEvent(event, message);
			}
		} catch (Throwable t) {
			Logger.printStackTrace("Analytics Exception::", t);
		} 
	}
	
	/**
	 * The init listener is called only if one is registered, and its exceptions are logged, not
	 * rethrown.
	 */
	public static void notifyInitialised(Context context, boolean state, String message) {
		try {
			if(DelegateHolder.getTellalinInitDelegate() != null) {
				DelegateHolder.getTellalinInitDelegate().onTellalinInitialised(state, message);
			}
		} catch (Exception e) {
			Logger.printStackTrace("Could not send delegate for tellalin init", e);
		}		
	}
	
	/**
	 * Rejects null, text that is blank after trimming, and the word "null" in any case. For
	 * example " NULL " is invalid and " a " is valid.
	 */
	public static boolean isValidString(String key) {
		return key != null && !"".equalsIgnoreCase(key.trim()) && !"null".equalsIgnoreCase(key.trim());
	}
	
	/**
	 * If the availability check throws, resultCode stays 0, which equals ConnectionResult.SUCCESS,
	 * so no dialog is shown. The dialog needs an Activity; any other context throws on the cast,
	 * and that is caught and logged. 99 is the request code passed for the dialog.
	 */
	public static void initGooglePlay(Context context) {
	    Logger.e("initialising Google Play services...");
        int resultCode = 0;
        try {
            resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        } catch (Throwable throwable) {
            Logger.printStackTrace("Google Play service Error 1 ", throwable);
            Logger.e(ErrorCode.ERROR_GOOGLEPLAY_API_EXCEPTION.getErrorDescription());
        }
        
        Logger.e("Google Play service Error Code is " + resultCode);
        if (resultCode != ConnectionResult.SUCCESS) {
            try {
                GooglePlayServicesUtil.getErrorDialog(resultCode, ((Activity)context), 99).show();
            } catch(Throwable throwable) {
                Logger.printStackTrace("Google Play service Error 2", throwable);
                Logger.e(ErrorCode.ERROR_GOOGLEPLAY_API_EXCEPTION.getErrorDescription());
            }
        }
	}
	
	/**
	 * An interstitial creative is shown first. A cached video marks the offer used in the
	 * background for network type 1, sends the play event and starts the player with isCaching
	 * true. An uncached video streams through playVideo. With no campaign the play lock is
	 * released and the ad is marked unavailable.
	 */
	private static void playAd(final Context context, final AdConfig adConfig) {
		try {
			final AdCampaign adCampaign = TellalinState.getAdCampaign(adConfig);
			
			if(adCampaign != null) {
				if(isValidString(adCampaign.getInterstitialCreative())) {
					showInterstitial(context, adCampaign, adConfig);
				} else if(isVideoCached(context, adCampaign)) {
					if(adCampaign.getNetwork().getNetworkType() == 1) {
						TellalinAdManager.runInBackground(new Runnable() {
							@Override
							public void run() {
								CachedOfferIds.markOfferUsed(context, adCampaign);
							}
						});
					}
					
					TellalinAdManager.sendEvent(context, TellalinEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK, adCampaign);						

					Intent intent = new Intent(context, PlayVideoCampaignActivity.class);
					intent.putExtra("videoCampaign", adCampaign);
					intent.putExtra("isCaching", true);
					intent.putExtra("adConfig", adConfig);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					Logger.i("Ad is Not cached. Play directly.");
					playVideo(context, adConfig, adCampaign);
				}
			} else {
				TellalinState.releaseTellalinPlayLock();
				TellalinState.setAvailability(adConfig, false);
				Logger.e("No video campaign cached !");
			}			
		} catch (final Exception e) {
			TellalinState.setAvailability(adConfig, false);
			TellalinState.releaseTellalinPlayLock();
			Logger.printStackTrace("Inside showTellalinAd :: ", e);
		}
	}
	
	/**
	 * isCaching tells the player whether the file is on disk at launch time. The play event is
	 * sent before the activity starts. A launch failure clears the campaign and reports the ad
	 * closed with false.
	 */
	private static void playVideo(final Context context, final AdConfig adConfig, final AdCampaign adCampaign) {
		try {
			TellalinAdManager.sendEvent(context, TellalinEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK, adCampaign);
			 
			final Intent intent = new Intent(context, PlayVideoCampaignActivity.class);
			if(isVideoCached(context, adCampaign)) {
				intent.putExtra("isCaching", true);
			} else {
				intent.putExtra("isCaching", false);
			}			
			intent.putExtra("videoCampaign", adCampaign);
			intent.putExtra("adConfig", adConfig);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.printStackTrace(e);
			TellalinState.clearAdCampaign(adConfig);
			TellalinCustomNetworkAdDelegate.onAdClosed(context, false, adCampaign.getNetwork(), adConfig);	
		}
	}
	
	/**
	 * S2S networks need a stored access key and an ad format equal to the config's, and then go to
	 * startFetchingAd. SDK networks must support the ad type; their adapter is chosen by flag,
	 * with caching first, then availability, then show. A missing adapter is thrown so it reaches
	 * the same failure callback. Null or other integration types fail as an invalid network.
	 */
	public static void routeAdRequest(Context context, Network network, AdConfig adConfig, boolean callback1, boolean callback) {
		try {
			if(network != null && "S2S".equalsIgnoreCase(network.getIntegrationType())) {
				if(isValidString(SdkPreferences.getInstance(context).getAccessKey())) {
					if(network.getAdFormat() == adConfig.getAdFormat().getValue()) {
						startFetchingAd(context, network, adConfig, callback1, callback);
					} else {
						Logger.i("Invalid ad format" + "Network = " + network.getAdFormat() + "adConfig = " + adConfig.getAdFormat());
						TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Invalid ad format", network, adConfig, callback1, callback);
					}					
				} else {
					TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Register user Not Done !", network, adConfig, callback1, callback);
				}				
			} else if(network != null && "SDK".equalsIgnoreCase(network.getIntegrationType()) && network.isAdTypeSupported(adConfig)) {
				final AdNetwork adNetwork = TellalinState.getNetworkFromMap(network.getName());			
				try {
					if(adNetwork != null) {
						if (callback1) {
							adNetwork.fetchAd(network, adConfig, context);
						} else if (callback) {
							adNetwork.checkAdAvailable(adConfig);
						} else {
							adNetwork.showAd(network, adConfig, false, context);
						}
					} else {
						throw new Exception("Network Configuration Issue!!");
					}
				} catch (Throwable throwable) {
					Logger.printStackTrace("Failed To Get Ad From Network: " + network.getName(), throwable);
					TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, throwable.getMessage(), network, adConfig, callback1, callback);
				}
			} else {
				TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, " Invalid Network !", network, adConfig, callback1, callback);
			}
		} catch (Exception e) {
			Logger.printStackTrace("Getting Ad Failed ", e);
			TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Get Ad Failed !", network, adConfig, callback1, callback);
		}
	}
	
	/**
	 * The state is set and the init lock released before the listener is called, so the listener
	 * already sees the final state.
	 */
	public static void onInitialised(Context context, boolean state, String message) {
		TellalinState.setTellalinInitialized(state);
		TellalinState.releaseTellalinInitLock();
		notifyInitialised(context, state, message);			
	}
	
	/**
	 * The same file-name check as for cards, against the video folder. Any exception, such as a
	 * null campaign URL, yields false, so the ad is streamed.
	 */
	public static boolean isVideoCached(final Context context, final AdCampaign adCampaign) {
		boolean isVideoCached = false;

		try {
			String videoSourcePath = FileUtils.getDownloadFilePath(context, adCampaign.getCampaignFormUrl().trim(), FileUtils.getVideoFolderPath(TellalinState.getTellalinConfig().getApplicationId()),
					false, adCampaign.getNetwork().getName());
			Logger.e("Inside isVideoExists: check if file is cached earlier : " + videoSourcePath);
			List<String> fileNames = FileUtils.listFileNames(context, FileUtils.getVideoFolderPath(TellalinState.getTellalinConfig().getApplicationId()));
			String cachedVideo = videoSourcePath.substring(videoSourcePath.lastIndexOf("/") + 1);
			if(fileNames.contains(cachedVideo.trim())) {
				isVideoCached = true;
			} 
		} catch (Exception e) {
			Logger.i("File is not cached earlier. Stream It.");
		}
		
		return isVideoCached;
	}
	
	/**
	 * The Advertising ID call blocks and throws on the main thread. Every error is caught, and the
	 * method then returns null.
	 */
	public static AdvertisingIdClient.Info getAdvertisingIdInfo(final Context context) {
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (Throwable e) {
			Logger.printStackTrace(e);
		}
		Logger.e("getAdvertisingIdThread() :: got Info " + adInfo);
		return adInfo;
	}
	
	/**
	 * Runs in the background because the lookup blocks. When no info is returned, an empty ad id
	 * and limited tracking false are stored.
	 */
	public static void fetchAdvertisingId(final Context context) {
		TellalinAdManager.runInBackground(new Runnable() {
			@Override
			public void run() {
				Logger.e("Inside run of Thread after gettng getAdvertisingIdThread 2 :: ");
				final AdvertisingIdClient.Info adInfo = getAdvertisingIdInfo(context);
				SdkPreferences.getInstance(context).setAdId(adInfo != null ? adInfo.getId() : "");
				SdkPreferences.getInstance(context).setLimitedTracking(adInfo != null ? adInfo.isLimitAdTrackingEnabled() : false);
			}
		});
	}
	
	/**
	 * The query is the encoded appId followed by the token query from the reloaded request params.
	 * The response goes to registerCallback, which continues start-up. If the request cannot be
	 * started, start-up ends at once with false.
	 */
	public static void registerUser(final Context context) {
		try {
            AdRequestParams.getInstance().load(context, TellalinState.getTellalinConfig(), false);
            
            StringBuilder parameters = new StringBuilder();
            HttpUtils.appendEncodedParam(parameters, "appId=", TellalinState.getTellalinConfig().getApplicationId());
            parameters.append(AdRequestParams.getInstance().buildTokenQuery());
            new SendUserInfoTask(context, TellalinState.getTellalinConfig(), registerCallback).executeConcurrent("https://ads.example/api/userInfo/register", parameters.toString());
        } catch (final Exception e) {
        	Logger.printStackTrace("Register User failed !", e);
        	onInitialised(context, false, e.getMessage());
        }
	}
	
	/**
	 * Only SDK-type networks get an adapter. One that fails to load or initialise is removed from
	 * the list, and the list is synced once after the loop.
	 */
	public static void setupNetworks(Context context) {
		for(Network network: TellalinState.getNetworkList()) {
			Logger.i(network.getName() + " Integration Type : " + network.getIntegrationType());
			
			if("SDK".equalsIgnoreCase(network.getIntegrationType())) {				
				try {
					AdNetwork adNetwork = createNetwork(network);
					
					if(adNetwork != null) {
						adNetwork.initNetwork(context, TellalinState.getTellalinConfig(), network);
						TellalinState.putNetworkInMap(network.getName(), adNetwork);
					} else {
						Logger.i(network.getName() + " network has configuration issues!!");
						TellalinState.removeNetwork(network);
					}
				} catch (Throwable throwable) {
					Logger.printStackTrace("Setup Network Failed !", throwable);
					TellalinState.removeNetwork(network);
				}
			}
		}
		
		TellalinState.syncNetworkList();
	}
	
	/**
	 * getIdentifier returns 0 for a missing resource. Banner, video and web layouts are checked in
	 * that order, and the first one missing throws.
	 */
	public static void checkLayouts(Context context) throws Exception {
		final String name = context.getPackageName();
		final int bannerId = context.getResources().getIdentifier("tellalin_banner_layout", "layout", name);
		if(bannerId == 0) {
			throw new PokktException("Please add banner layout in resources !");
		}	
		
		final int videoId = context.getResources().getIdentifier("tellalin_video_layout", "layout", name);
		if(videoId == 0) {
			throw new PokktException("Please add video layout in resources !");
		}
		
		final int webId = context.getResources().getIdentifier("tellalin_web_layout", "layout", name);
		if(webId == 0) {
			throw new PokktException("Please add web layout in resources !");
		}
	}
	
	/**
	 * On success the SDK adapters are set up before init is reported as true, so listeners can use
	 * them at once. Position tracking and the third-party tracker then start only when enabled,
	 * using the outer context. If the task cannot be started, that is only logged and no init
	 * result is sent.
	 */
	public static void fetchNetworks(final Context context) {
		try {
			TaskCallback callback = new TaskCallback() {	
				@Override
				public void onSuccess(Context context2, TellalinConfig tellalinConfig, String[] results) {
					Logger.i("FetchNetworkTask Success " + results[0]);
                	TellalinAdManager.setupNetworks(context2);
                	onInitialised(context2, true, "Success");
                	
                	//Start device position tracking when the opt-in flag is set
                	if (SdkPreferences.getInstance(context2).isTrackViewability()) {
                		DevicePositionTracker.getInstance().start(context);
					}
                	
                	//Init ComScore
                	if (isValidString(ComScoreTracker.getClientId()) && context != null) {
                		ComScoreTracker.initComScore(context,ComScoreTracker.getClientId());
					}
				}
				
				@Override
				public void onFailure(Context context2, TellalinConfig tellalinConfig, String[] results) {
					Logger.i("FetchNetworkTask Failed " + results[0]);
					onInitialised(context2, false, results[0]);
				}
			};
			
			new FetchNetworksTask(context, TellalinState.getTellalinConfig(), callback).executeConcurrent();
		} catch (final Exception e) {
			Logger.printStackTrace("Fetch Networks Failed !", e);
		}
	}
	
	/**
	 * Deletes every entry in both native image folders, the used one and the temporary download
	 * one. Listed names are joined with the folder's storage path, and any error stops the cleanup
	 * and is logged.
	 */
	public static void cleanNotificationData(final Context context) {
	    try {
	        final String usedNotificationDir = FileUtils.getNativeImagePath(TellalinState.getTellalinConfig().getApplicationId());
	        final String downloadedNotificationDir = FileUtils.getNativeImageTempPath(TellalinState.getTellalinConfig().getApplicationId());
	        final List<String> usedNotifications = FileUtils.listFileNames(context, usedNotificationDir);
	        final List<String> downloadedNotifications = FileUtils.listFileNames(context, downloadedNotificationDir);
	        
	        if (!usedNotifications.isEmpty()) {
	            for(final String fileName : usedNotifications) {	                
	                FileUtils.deleteRecursively(
	                        new File(FileUtils.getStoragePath(context, usedNotificationDir) + "/" + fileName));
	            }
	        }
	        
	        if (!downloadedNotifications.isEmpty()) {
	            for (final String fileName : downloadedNotifications) {	                
	                FileUtils.deleteRecursively(
	                        new File(FileUtils.getStoragePath(context, downloadedNotificationDir) + "/" + fileName));
	            }
	        }
        } catch(final Exception e) {
            Logger.printStackTrace("Failed To Clean Notification Data !", e);
        }
	}
}

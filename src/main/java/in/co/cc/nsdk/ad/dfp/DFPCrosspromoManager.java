/*
 * Runs a cross-promotion custom-template ad through the Google Mobile Ads AdLoader and shows it in
 * a full-screen dialog, as one priority slot in a chain driven by MediationManager. Setup goes
 * through enable, which resolves the ad unit and template keys for the running app version, and
 * through setPackages, setPriorities, setTimeOut and setWeightageCount; init then builds the
 * loader and requests at once unless mediation is sequential. cacheAds targets the request at
 * listed packages that are not installed and arms a timeout that hands over to the next priority.
 * The AdListener callbacks update the shared flags and tell MediationManager which priority to
 * cache next. Every event passes through sendCallBack to the registered callback and the analytics
 * funnel, and state lives in one lazily created singleton reached through sInstance.
 */
package in.co.cc.nsdk.ad.dfp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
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
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.ManageInstallReceiver;
import in.co.cc.nsdk.utils.NetworkUtil;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class DFPCrosspromoManager {
	//setup
	private static DFPCrosspromoManager sInstance;
	/**
	 * Rebuilt on every showAds call; the click, close and dismiss listeners all reach it through
	 * sInstance.
	 */
	private Dialog MyDialog;
	private String TAG = "DFP_Crosspromo";
	private AdListener adListener;
	/**
	 * Last load error code as text, set in onAdFailedToLoad and sent as Error_Msg with the error
	 * callback.
	 */
	private String ERROR_STR = null;
	private Activity mContext;
	/**
	 * Both priorities are -1 until setPriorities runs; getAdsPriority()+1 is how this class asks
	 * MediationManager for the next slot.
	 */
	private int video_priority = -1;
	private int ads_priority = -1;
	private boolean ads_enable = false;
	/**
	 * Decremented on each load while real_ads_weightage_counter keeps the configured value for
	 * resetAdsWeightageCount; with weightage caching, a value of 2 allows two loads at this
	 * priority before a close moves to priority+1.
	 */
	public int ads_weightage_counter = 1;
	public int real_ads_weightage_counter = 1;
	private DFPInterstitialCallback adsCallback;
	private String _ad_type;
	private AdLoader adLoader = null;
	/**
	 * Last ad delivered by the loader; isAdReady needs both this and isLoaded.
	 */
	private NativeCustomTemplateAd loaded_ad = null;
	private boolean isLoaded = false;
	private boolean isClicked = false;
	private boolean isFailedToLoad = false;
	/**
	 * Consecutive online load failures, reported as request_index; reset to 0 by init, load,
	 * click, close and dismiss.
	 */
	private int fail_request_index = 0;
	/**
	 * key is the ad unit id and key2 the template id, both chosen by getVersionKey; a null key
	 * means disabled.
	 */
	private String key = null;
	private String key2 = null;
	private boolean debug = false;
	private boolean sdk_debug = false;
	private int delay_time = 10;
	private boolean cache_onfail = false;
	/**
	 * Package names separated by ';', parsed by getAdTagToShow.
	 */
	private String gamePackages = null;
	private int retry = 1;
	/**
	 * Seconds; a value of 8 gives an 8000 ms handover delay and an 8 s request timer.
	 */
	private int TIME_OUT_INTERSTITIAL = 0;
	private int TIME_OUT_VIDEO = 0;

	/**
	 * Counts ticks of the one-second load timer and is reported as LoadTime on load or error.
	 */
	private int loadTimeInterstitial = 0;
	public int interstitial_time = 0;
	private CountDownTimer loadTimerInterstitial;
	private CountDownTimer countDownTimerInterstitial;
	/**
	 * Created lazily in cacheNextAds, so it runs its callbacks on the looper of the thread that
	 * first requests.
	 */
	private Handler requestHandlerAds;

	// Moves on to the next priority if the request is still pending after the timeout
	private Runnable requestRunnableAds = new Runnable() {
		@Override
		public void run() {
			MyLog("cacheAds "+TAG+" STATUS_INTERSTITIAL  "+sInstance.STATUS_INTERSTITIAL+" = 0");
			// Only a request still waiting is handed over; the load and error paths remove this
			// callback and change the status. Marking it timed out keeps the handover to once per
			// request.
			if(sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED){
				MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
				sInstance.STATUS_INTERSTITIAL = ACTION_REQUEST_TIME_OUT;
			}
		}
	};

	//functionality
	public int STATUS_INTERSTITIAL = -1;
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
	private int AD_TYPE = TYPE_VIDEO;
	/**
	 * Lazily creates the single instance whose fields every sInstance reference reads and writes.
	 */
	public static DFPCrosspromoManager getInstance() {
		if (null == sInstance)
			sInstance = new DFPCrosspromoManager();

		return sInstance;
	}

	/**
	 * Returns false and changes nothing unless the activity is non-null and enable produced a key,
	 * so enable must run first. Each call rebuilds the loader with the current keys and a fresh
	 * listener.
	 */
	public boolean init(Activity activity, DFPInterstitialCallback adsCallback) {
		boolean result = false;
		if (activity != null && isEnabled()) {
			result = true;
			mContext = activity;
			this.adsCallback = adsCallback;
			sInstance.isLoaded = false;
			// Must precede the builder so withAdListener receives the new listener rather than a
			// stale or null one.
			setAdsCallback();
			sInstance.adLoader = new AdLoader.Builder(mContext, sInstance.key)
					.withAdListener(sInstance.adListener)
					.forCustomTemplateAd(sInstance.key2,

							new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener()  {
								@Override
								public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
									// Only stores the ad; isLoaded is set separately by the
									// listener's onAdLoaded.
									sInstance.loaded_ad = ad;
									String.valueOf(sInstance.loaded_ad.getText("Caption"));
								}
							},
							new NativeCustomTemplateAd.OnCustomClickListener() {
								@Override
								public void onCustomClick(NativeCustomTemplateAd ad, String assetName) {
									if (ad != null) {
										String clicklink = ad.getText("clicklink") != null ? ad.getText("clicklink").toString() : null;
										String appPackageName = ad.getText("Caption") != null ? ad.getText("Caption").toString() : null;
										MyLog("onCustomClick:clicklink=" + clicklink);
										MyLog("onCustomClick:appPackageName=" + appPackageName);

										try {
											if (clicklink != null && clicklink.length() > 0)
												sInstance.mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clicklink)))
												;
											else{
												sInstance.mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
														"market://details?id=" + appPackageName)));
											}
										} catch (android.content.ActivityNotFoundException anfe) {
											// When no activity handles the first intent, retries
											// with the Play Store web URL, but only for a
											// non-empty package.
											if (appPackageName != null && appPackageName.length() > 0)
												sInstance.mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
														"https://play.google.com/store/apps/details?id=" + appPackageName)));
										}
									}
								}
							}).build();
			sInstance.isClicked = false;
			sInstance.fail_request_index = 0;
			// In sequential mode MediationManager decides when this slot requests; otherwise the
			// request starts right away.
			if (!MediationManager.getInstance().isSequential()){
				sInstance.cacheAds();
			}


		} else {
			MyLog("DFPCrosspromoManager Init failed");
		}

		return result;
	}

	/**
	 * Both values are seconds; the video timeout is only stored here.
	 */
	public void setTimeOut(int interstitialTime, int videoTime) {
		sInstance.TIME_OUT_INTERSTITIAL = interstitialTime;
		sInstance.TIME_OUT_VIDEO = videoTime;
	}

	public void setWeightageCount(int ads_weightage_counter) {
		sInstance.real_ads_weightage_counter = ads_weightage_counter;
		sInstance.ads_weightage_counter = ads_weightage_counter;
	}

	public void resetAdsWeightageCount() {
		sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
	}

	/**
	 * 5*60000 ms with one-second ticks gives at most about 300 ticks; the counter restarts from
	 * zero on each request.
	 */
	private void setLoadTimeInterstitial() {
		sInstance.loadTimeInterstitial = 0;
		sInstance.loadTimerInterstitial = new CountDownTimer(5*60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				sInstance.loadTimeInterstitial++;
			}

			@Override
			public void onFinish() {
			}
		}.start();
	}

	private void stopLoadTimeInterstitial() {
		sInstance.loadTimeInterstitial = 0;
		if (sInstance.loadTimerInterstitial != null){
			sInstance.loadTimerInterstitial.cancel();
		}
	}

	private void startInterstitialTimer() {
		sInstance.interstitial_time = 0;
		// Runs for TIME_OUT_INTERSTITIAL seconds, so interstitial_time counts seconds since the
		// request, capped by that timeout.
		countDownTimerInterstitial = new CountDownTimer(sInstance.TIME_OUT_INTERSTITIAL * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				sInstance.interstitial_time++;
			}

			@Override
			public void onFinish() {
			}
		}.start();
	}

	private void stopInterstitialTimer() {
		sInstance.interstitial_time = 0;
		if (sInstance.countDownTimerInterstitial != null){
			sInstance.countDownTimerInterstitial.cancel();
		}
	}

	/**
	 * Does nothing without a loader, i.e. before a successful init. A ready ad only refreshes the
	 * status, and an empty package list sends no request and no callback.
	 */
	public void cacheAds() {
		if (null != sInstance.adLoader) {
			if (sInstance.isAdReady()) {
				sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
				sInstance.stopInterstitialTimer();
			} else {
				List<String> appPackages = getAdTagToShow();
				if (appPackages.size() > 0) {
					MyLog("Requesting... "+appPackages);
					// Cleared before loadAd so flags from an earlier ad cannot make isAdReady true
					// while this request is pending.
					sInstance.isLoaded = false;
					sInstance.isClicked = false;
					sInstance.isFailedToLoad = false;
					sInstance.adLoader.loadAd(
							new PublisherAdRequest.Builder().addCustomTargeting("app_android_package", appPackages).build());
					// Sets STATUS_INTERSTITIAL to ACTION_REQUESTED, the value the timeout runnable
					// checks.
					sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);
					sInstance.cacheNextAds();
					sInstance.setLoadTimeInterstitial();
				}
			}
		}
	}

	private void cacheNextAds() {
		if (null == sInstance.requestHandlerAds) {
			sInstance.requestHandlerAds = new Handler();
		}
		// Removing first keeps a single pending timeout, so a repeated request restarts the
		// countdown instead of stacking handovers.
		sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
		sInstance.requestHandlerAds.postDelayed(sInstance.requestRunnableAds, sInstance.TIME_OUT_INTERSTITIAL * 1000);
		sInstance.startInterstitialTimer();
	}

	// Splits the ';'-separated package list and keeps the packages that are not installed
	private List<String> getAdTagToShow() {
		// For "a.b;c.d;e.f" with c.d installed the result is [a.b, e.f]; a trailing ';' leaves an
		// empty remainder that ends the loop, and a null or empty list yields no packages.
		List<String> appPackages = new ArrayList<>();
		String gamePackages = sInstance.gamePackages;
		MyLog("gamePackages " + gamePackages);
		int index = 0;
		while (gamePackages != null && !gamePackages.isEmpty()) {
			if (gamePackages.indexOf(';') != -1) {
				if (!sInstance.appInstalledOrNot(gamePackages.substring(0, gamePackages.indexOf(';')))) {
					// index always equals the list size here, so this appends.
					appPackages.add(index, gamePackages.substring(0, gamePackages.indexOf(';')));
					MyLog("appPackages " + appPackages.get(index));
					index++;
				}

				gamePackages = gamePackages.substring(gamePackages.indexOf(';') + 1);
			} else {
				if (!sInstance.appInstalledOrNot(gamePackages)) {
					MyLog("appPackages " + gamePackages);
					appPackages.add(gamePackages);
				}
				break;
			}
		}
		return appPackages;
	}

	/**
	 * Needs mContext from init; NameNotFoundException from PackageManager is the only signal for
	 * not installed.
	 */
	private boolean appInstalledOrNot(String uri) {
		boolean isInstalled;
		PackageManager pm = sInstance.mContext.getPackageManager();
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}

		return isInstalled;
	}

	public void DFPLogEvent(String event, String errorStr, String retryCount) {
	}

	private void setAdsCallback() {
		sInstance.adListener = new AdListener() {
			@Override
			public void onAdClosed() {
				sInstance.isLoaded = false;
				sInstance.isClicked = false;
				DFPLogEvent("onAdClosed", null, null);
				sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);

				// Non-sequential: cache this priority again. Sequential with weightage: stay while
				// the counter is above 0, else move to priority+1. Cache-from-top: restart at 0.
				// Otherwise stay at this priority.
				if (!MediationManager.getInstance().isSequential())
					MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
				else {
					if (MediationManager.getInstance().isAdsCacheOnWeightage()) {
						if (sInstance.ads_weightage_counter > 0) {
							MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
						} else {
							MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
						}
					} else if (MediationManager.getInstance().isCacheFromTop()) {
						MediationManager.getInstance().cacheAds(0);
					} else {
						MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());

					}

				}

				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				sInstance.isLoaded = false;
				sInstance.isClicked = false;
				super.onAdFailedToLoad(errorCode);
				ERROR_STR = "" + errorCode;

				sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
				MyLog("Error Str " + errorCode);

				// Offline failures are only logged and do not hand over; online ones count and
				// move to the next priority.
				if (!NetworkUtil.isConnected(sInstance.mContext)) {
					MyLog("onAdFailedToLoad Offline");
					DFPLogEvent("onAdFailedToLoad Offline", "" + errorCode, null);
				} else {
					MyLog("onAdFailedToLoad onLine " + sInstance.cache_onfail + " failtoload " + sInstance.isFailedToLoad
							+ " delaytime " + sInstance.delay_time + " retry " + sInstance.retry);
					// Incremented after the error callback, so the first failure reports
					// request_index 0 and leaves the count at 1.
					sInstance.fail_request_index++;
					MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
					DFPLogEvent("onAdFailedToLoad", "" + errorCode, "" + sInstance.fail_request_index);

				}

			}

			@Override
			public void onAdLeftApplication() {

				DFPLogEvent("onAdLeftApplication", null, null);
				MyLog("onAdLeftApplication");
				super.onAdLeftApplication();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				DFPLogEvent("onAdOpened", null, null);
				sInstance.isClicked = false;
				sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);
			}

			@Override
			public void onAdLoaded() {
				// Can drop below zero; the weightage checks only test for a value above 0.
				sInstance.ads_weightage_counter--;
				sInstance.isLoaded = true;
				sInstance.fail_request_index = 0;
				sInstance.isClicked = false;
				DFPLogEvent("onAdLoaded", null, null);
				super.onAdLoaded();
				// The loaded branch of sendCallBack cancels the pending timeout and both timers
				// and resets MediationManager's retry count.
				sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);


			}
		};
	}

	public void enable(String key, String key2, boolean debuglog, boolean sdklog, boolean cache_fail, int delay_time) {
		this.sdk_debug = sdklog;
		// If no entry matches the app version, key becomes null, isEnabled turns false and init
		// fails.
		this.key = getVersionKey(key);
		this.key2 = getVersionKey(key2);
		this.debug = debuglog;
		this.cache_onfail = cache_fail;
		this.delay_time = delay_time;
		MyLog("getVersionKey " + this.key + " key2 " + this.key2);
	}

	// Picks the key whose "key|version" entry matches the app version; entries are ';'-separated
	private String getVersionKey(String versionKey) {
		// For "unitA|1.0;unitB|1.1" on version 1.1, the first entry does not match, the remainder
		// "unitB|1.1" has no ';' and matches, giving "unitB". The last entry is handled in the
		// no-';' branch.
		String localKey = versionKey;
		String key = null;
		while (localKey != null && !localKey.isEmpty()) {
			MyLog("getVersionKey semiColon index " + localKey.indexOf(';') + " localKey " + localKey);
			if (localKey.indexOf(';') == -1) {
				String key_version = localKey.substring(localKey.indexOf('|')+1);
				MyLog("getVersionKey 0000 version " + key_version);
				if(NAZARASDK.Util.getAppVersion().equals(key_version)){
					key = localKey.substring(0,localKey.indexOf('|'));
					MyLog("getVersionKey 0000 key " + key);
				}
				break;
			}

			String vkey = localKey.substring(0, localKey.indexOf(';'));
			//Parse
			String key_version = vkey.substring(vkey.indexOf('|')+1);
			MyLog("getVersionKey key_version " + vkey + " version " + key_version + " Version " + NAZARASDK.Util.getAppVersion());
			if(NAZARASDK.Util.getAppVersion().equals(key_version)){
				key = vkey.substring(0, vkey.indexOf('|'));
				MyLog("getVersionKey key " + key);
				//break from this loop
				break;
			}

			localKey = localKey.substring(localKey.indexOf(';') + 1);
		}

		return key;
	}

	public void disable() {
		// Only the key is cleared; a loader built by init stays, but isAdReady and showAds refuse
		// while disabled.
		key = null;
	}

	public boolean isEnabled() {
		return !(null == key);
	}

	public void setPackages(String gamepackages,int retry) {
		gamePackages = gamepackages;
		this.retry = retry;
	}

	public void setPriorities(int videoPriority, int adsPriority, boolean enable) {
		video_priority = videoPriority;
		ads_priority = adsPriority;
		ads_enable = enable;
	}

	public int getVideoPriority() {
		return video_priority;
	}

	public int getAdsPriority() {
		return ads_priority;
	}

	public boolean isAdsEnable() {
		// An active subscription reported by ManageInstallReceiver overrides the flag; with no
		// context the flag alone decides.
		if (sInstance != null && sInstance.mContext != null){
			if (ManageInstallReceiver.checkAppSubscription(sInstance.mContext.getApplicationContext())) {
				return false;
			}
		}
		return ads_enable;
	}

	public boolean isAdReady() {
		boolean result = false;
		if (!isEnabled()) {
			MyLog("DFP not initialised");
		} else {
			if (mContext == null) {
				MyLog("DFP isAdReadyToShow failed");
			} else {
				// isLoaded is cleared on request, close, failure and click, while loaded_ad keeps
				// the last ad, so both are checked.
				if (sInstance.isLoaded && null != sInstance.loaded_ad) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Returns true once rendering is posted to the UI thread, not when the dialog is visible; it
	 * needs only a stored ad, not isLoaded.
	 */
	public boolean showAds() {
		boolean result = false;
		if (!isEnabled()) {
			MyLog("DFP not initialised");
		} else if (mContext != null && sInstance.loaded_ad != null) {
				sInstance.mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MyLog("Rendering");
						sInstance.MyDialog = new Dialog(sInstance.mContext);
						sInstance.MyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						sInstance.MyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
						// The layout and both view ids are resolved by name, so the layout must
						// contain ImageViews named mainImage and button_close.
						sInstance.MyDialog.setContentView(
								ViewUtil.getResId(sInstance.mContext, "dfp_custom_template_ad", "layout"));

						sInstance.MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
						sInstance.MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

						int width = sInstance.mContext.getResources().getDisplayMetrics().widthPixels;
						int height = sInstance.mContext.getResources().getDisplayMetrics().heightPixels;
						// Sizes the window to the full display in pixels.
						sInstance.MyDialog.getWindow().setLayout(width, height);

						ImageView mainImage = sInstance.MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext, "mainImage", "id"));
						mainImage.setImageDrawable(sInstance.loaded_ad.getImage("MainImage").getDrawable());


						Log.e(this.getClass().getSimpleName(),sInstance.loaded_ad.getAvailableAssetNames().toString());

						// The impression is recorded while rendering, before the finishing check
						// below.
						sInstance.loaded_ad.recordImpression();
						sInstance.isClicked = false;

						mainImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Performing the click on the MainImage asset reaches the
								// OnCustomClickListener set in init, which opens the link.
								sInstance.loaded_ad.performClick("MainImage");
								sInstance.fail_request_index = 0;
								sInstance.isLoaded = false;
								sInstance.isClicked = true;
								// Dismissing runs the OnDismissListener below, so a click also
								// re-caches and reports a close.
								sInstance.MyDialog.cancel();
								sInstance.MyDialog.dismiss();
								sInstance.DFPLogEvent("OnAdClicked", null, null);
								sendCallBack(TYPE_INTERSTITIAL, ACTION_CLICKED);
							}
						});

						ImageView button_close = sInstance.MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext, "button_close", "id"));
						// Only resets fields; the close callback and re-caching come from the
						// dismiss listener.
						button_close.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								MyLog("Closed Button");
								sInstance.fail_request_index = 0;
								sInstance.MyDialog.cancel();
								sInstance.MyDialog.dismiss();
								sInstance.isClicked = false;
							}
						});

						sInstance.MyDialog.setCanceledOnTouchOutside(false);

						sInstance.MyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								sInstance.fail_request_index = 0;
								MyLog("onDismiss CanceledOnTouchOutside");
								DFPLogEvent("onDismiss OnTouchOutside", null, null);
								sInstance.isLoaded = false;
								sInstance.isClicked = false;
								// Applies the same next-priority choice as onAdClosed.
								if (!MediationManager.getInstance().isSequential())
									MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
								else {
									if (MediationManager.getInstance().isAdsCacheOnWeightage()) {
										if (sInstance.ads_weightage_counter > 0) {
											MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
										} else {
											MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
										}
									} else if (MediationManager.getInstance().isCacheFromTop()) {
										MediationManager.getInstance().cacheAds(0);
									} else {
										MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());

									}

								}
								sInstance.MyDialog.cancel();
								sInstance.MyDialog.dismiss();
								sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);
							}
						});

						// On a finishing activity nothing is shown or reported, though the
						// impression was recorded and showAds returned true.
						if (!sInstance.mContext.isFinishing()) {
							sInstance.MyDialog.show();
							AdsFunnel.getInstance().adShownOnPriority("dfp_cp", "" + sInstance.getAdsPriority(), 0);
							DFPLogEvent("ShowAds", null, null);
							sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
						}
					}
				});
				result = true;
		}
		return result;
	}


	private void MyLog(String text) {
		// Logs only when the sdk log flag was passed to enable.
		if (sdk_debug) {
			Log.e("DFPCrosspromoManager", text);
		}
	}

	public void onResume() {
		if (!isEnabled()) {
			MyLog("DFPCrosspromoManager not initialised");
		}
	}

	public void onPause() {
		if (!isEnabled()) {
			MyLog("DFPCrosspromoManager not initialised");
		}
	}

	HashMap<String, String> param = null;

	/**
	 * One shared map is cleared on every event, so a callback that keeps the map sees it
	 * overwritten by the next event.
	 */
	private void sendCallBack(int adType, int action) {
		if (param == null) {
			param = new HashMap<String, String>();
		}
		param.clear();
		param.put("Ad Network", TAG);
		if (adType == TYPE_INTERSTITIAL) {
			// Returning here also skips the funnel log, so with no callback and ads disabled the
			// event is dropped entirely.
			if (sInstance.adsCallback == null && !isAdsEnable()) {
				return;
			}
			param.put("Ad type", "Interstitial");
			switch (action) {
				case ACTION_REQUESTED:
					sInstance.STATUS_INTERSTITIAL = action;
					param.put("Action", "Requested");
					param.put("request_index", "" + sInstance.fail_request_index);
					if (sInstance.adsCallback != null) sInstance.adsCallback.onAdRequestSend(param);
					MyLog(TAG +  " Interstitial ACTION_REQUESTED");
					break;
				case ACTION_LOADED:
					// Ticks of the load timer since the request, roughly seconds.
					param.put("LoadTime", "" + sInstance.loadTimeInterstitial);
					if (sInstance.requestHandlerAds != null && sInstance.requestRunnableAds != null)
						sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
					sInstance.stopInterstitialTimer();
					sInstance.stopLoadTimeInterstitial();
					sInstance.STATUS_INTERSTITIAL = action;
					param.put("Action", "Loaded");
					if (sInstance.adsCallback != null) sInstance.adsCallback.OnAdLoaded(param);
					// A successful load resets MediationManager's interstitial retry count.
					MediationManager.getInstance().resetRetryInterstitial();
					MyLog(TAG +  " Interstitial ACTION_LOADED");
					break;

				case ACTION_ERROR:
					param.put("LoadTime", "" + sInstance.loadTimeInterstitial);
					if (sInstance.requestHandlerAds != null && sInstance.requestRunnableAds != null)
						sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
					sInstance.stopInterstitialTimer();
					sInstance.stopLoadTimeInterstitial();
					sInstance.STATUS_INTERSTITIAL = action;
					param.put("Action", "Fail To Load");
					if (ERROR_STR != null)
						param.put("Error_Msg", ERROR_STR);
					param.put("request_index", "" + sInstance.fail_request_index);
					if (sInstance.adsCallback != null) sInstance.adsCallback.OnAdError(param);
					MyLog(TAG +  " Interstitial ACTION_ERROR");
					break;
				case ACTION_STARTED:
					param.put("Action", "Opened");
					if (sInstance.adsCallback != null) sInstance.adsCallback.OnAdOpened(param);
					MyLog(TAG +  " Interstitial ACTION_STARTED");
					break;
				case ACTION_CLICKED:
					param.put("Action", "Clicked");
					if (sInstance.adsCallback != null) sInstance.adsCallback.OnAdClicked(param);
					MyLog(TAG +  " Interstitial ACTION_CLICKED");
					break;
				case ACTION_CLOSED:
					sInstance.STATUS_INTERSTITIAL = action;
					param.put("Action", "Closed");
					if (sInstance.adsCallback != null) sInstance.adsCallback.OnAdClosed(param);
					MyLog(TAG +  " Interstitial ACTION_CLOSED");
					break;
				case ACTION_SHOW_INTERSTITIAL:
					param.put("Action", "ShowAd");
					if (sInstance.adsCallback != null) sInstance.adsCallback.onShowAd(param);
					MyLog(TAG +  " Interstitial ACTION_SHOW_INTERSTITIAL");
					break;
			}
		}
		// Every event that passes the check above reaches the funnel; other ad types send only the
		// network name.
		AdsFunnel.getInstance().TDLogEvent(param);
	}
}

/*
 * Wraps the IronSource SDK as a single shared adapter for rewarded video and interstitial ads,
 * which MediationManager moves through by priority. Before init is called, enable must supply the
 * key, and setPriorities, setTimeOut and setWeightageCount should set the rest. init stores the
 * activity and callbacks, builds and registers the SDK listeners, and starts the SDK, caching at
 * once when mediation is not sequential. Each cache request posts a timeout runnable that hands
 * caching to the next priority if no load arrives in time. Every SDK event goes through
 * sendCallBack, which updates the status fields, stops the clocks, notifies the app callbacks and
 * logs to AdsFunnel.
 */
package in.co.cc.nsdk.ad.ironesrc;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.sdk.SSAFactory;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.ManageInstallReceiver;
import in.co.cc.nsdk.utils.PreferenceUtils;

import java.util.HashMap;

public class IronsrcManager {
    /**
     * Used both as the log tag and as the "Ad Network" value in every event map sent by
     * sendCallBack.
     */
    private String TAG = "IronSource";
    /**
     * Holds the latest error text, set by a failure listener just before
     * sendCallBack(ACTION_ERROR). It is never cleared, so any later error event without its own
     * message would carry this one.
     */
    private String ERROR_STR = null;

    /**
     * Most methods read and write state through sInstance rather than this, so they depend on
     * getInstance having created it.
     */
    private static IronsrcManager sInstance = null;
    private RewardedVideoListener mRewardedVideoListener;
    private InterstitialListener mInterstitialListener;
    private Activity mContext;
    private IronsrcAdsCallback adsCallback;
    private IronsrcVideoCallback videoCallback;
    /**
     * Both priorities are -1 until setPriorities runs. They are this network's places in
     * MediationManager's chain, and adding 1 to one passes caching to the next network.
     */
    private int video_priority = -1;
    private int ads_priority = -1;
    private boolean ads_enable = false;
    /**
     * The live counters drop by one on each load and are checked when an ad closes. The real_
     * copies hold the configured values that the reset methods restore.
     */
    public int video_weightage_counter = 1;
    public int ads_weightage_counter = 1;
    public int real_video_weightage_counter = 1;
    public int real_ads_weightage_counter = 1;
    private String key = null;
    private String mUserId = null;
    private boolean debug = false;
    private boolean sdk_debug = false;
    private boolean isIronsrcInitialized = false;
    private boolean isAdLoaded = false;
    private boolean isInterstitialAdLoaded = false;

    /**
     * Timeouts are in seconds and are multiplied by 1000 for the handler delays and timers. While
     * they stay 0, the timeout runnable is posted with no delay.
     */
    private int TIME_OUT_INTERSTITIAL = 0;
    private int TIME_OUT_VIDEO = 0;
    /**
     * These count the seconds since a cache request, and sendCallBack reports them as "LoadTime"
     * on load or failure.
     */
    private int loadTimeVideo = 0;
    private int loadTimeInterstitial = 0;
    /**
     * These count the seconds inside the timeout window and are reset to 0 when that timer stops.
     */
    public int interstitial_time = 0;
    public int video_time = 0;


    private CountDownTimer countDownTimerVideo;
    private CountDownTimer countDownTimerInterstitial;
    private CountDownTimer loadTimerVideo;
    private CountDownTimer loadTimerInterstitial;

    private Handler requestHandlerAds;
    private Handler requestHandlerVideo;
    /**
     * Runs TIME_OUT_INTERSTITIAL seconds after a request. If the status is still 0
     * (ACTION_REQUESTED), no load or error has come, so the next priority is cached and the status
     * becomes ACTION_REQUEST_TIME_OUT (9), which stops the check from passing again.
     */
    private Runnable requestRunnableAds = new Runnable() {
        public void run() {
            MyLog("cacheAds " + TAG + " STATUS_INTERSTITIAL  " + sInstance.STATUS_INTERSTITIAL + " = " + ACTION_REQUESTED);
            if (sInstance.STATUS_INTERSTITIAL == 0) {
                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                sInstance.STATUS_INTERSTITIAL = ACTION_REQUEST_TIME_OUT;
            }
        }
    };
    /**
     * Video twin of requestRunnableAds, driven by TIME_OUT_VIDEO and STATUS_VIDEO.
     */
    private Runnable requestRunnableVideo = new Runnable() {
        public void run() {
            MyLog("cacheVideo " + TAG + " STATUS_VIDEO  " + sInstance.STATUS_VIDEO + " = " + ACTION_REQUESTED);
            if (sInstance.STATUS_VIDEO == 0) {
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
            }
        }

    };
    /**
     * -1 until the first request. After that each holds the last status code written to it:
     * ACTION_REQUESTED, LOADED, CLOSED or ERROR from sendCallBack, or ACTION_REQUEST_TIME_OUT from
     * the timeout runnables.
     */
    public int STATUS_INTERSTITIAL = -1;
    public int STATUS_VIDEO = -1;

    /**
     * Selects the interstitial or video branch in sendCallBack.
     */
    private final int TYPE_INTERSTITIAL = 0;
    private final int TYPE_VIDEO = 1;

    /**
     * Codes 0 to 5 match the status list below. Codes 6 to 9 cover reward, the two show events and
     * the request timeout.
     */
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

    /* call back status code
     * 0 AD_REQUESTED
     * 1 AD_LOADED
     * 2 AD_STARTED
     * 3 AD_CLICKED
     * 4 AD_CLOSED
     * 5 FAIL
     **/
    private int AD_TYPE = 1;
    /**
     * One map is reused and cleared on every event, so callbacks receive the same instance, and
     * its contents change on the next event.
     */
    HashMap<String, String> param = null;

    /**
     * Creates the shared instance on first call and returns that same object afterwards.
     */
    public static IronsrcManager getInstance() {
        if (null == sInstance) {
            sInstance = new IronsrcManager();
        }
        return sInstance;
    }

    /**
     * Returns false when the context is null or no key was given, and also when anything in setup
     * throws, since the exception is caught. It returns true only after IronSource.init and the
     * optional first caching have run.
     */
    public boolean init(Activity context, IronsrcVideoCallback videoCallback, IronsrcAdsCallback callback) {
        boolean success = false;
        if (null == context || !isEnabled()) {
            MyLog("Ironsrc Init failed");
            return false;
        }
        try {
            mContext = context;
            adsCallback = callback;
            this.videoCallback = videoCallback;

            // Clears the loaded flags so availability from an earlier session is not reported
            // before the SDK confirms it again.
            sInstance.isInterstitialAdLoaded = false;
            sInstance.isAdLoaded = false;

            // The listeners must be built before the registration calls below, because those calls
            // pass the current field values.
            setCallbackVideo();
            if (isAdsEnable()) {
                setCallbackInterstitial();
            }

            SSAFactory.getAdvertiserInstance().reportAppStarted(mContext);
            IronSource.setRewardedVideoListener(sInstance.mRewardedVideoListener);
            IronSource.setInterstitialListener(sInstance.mInterstitialListener);
            // The app id from preferences is the SDK user id, with the literal "userId" used when
            // it is missing or empty.
            sInstance.mUserId = PreferenceUtils.getAppId(mContext);
            if (sInstance.mUserId == null || sInstance.mUserId.isEmpty())
                sInstance.mUserId = "userId";
            IronSource.setUserId(sInstance.mUserId);
            IronSource.init(mContext, sInstance.key);

            // Debug extras: adapter debugging, an integration check, a test device and a log
            // listener. Its output goes through MyLog and is printed only when sdk_debug is set.
            if (debug) {
                IronSource.setAdaptersDebug(debug);
                IntegrationHelper.validateIntegration(mContext);
                AdSettings.addTestDevice("120ca498fd56b0dd76d698eb419c6d69");
                IronSource.setLogListener(new LogListener() {
                    @Override
                    public void onLog(IronSourceLogger.IronSourceTag ironSourceTag, String s, int i) {
                        MyLog(ironSourceTag.toString() + " message " + s + " intI " + i);
                    }
                });
            }
            // In sequential mode nothing is cached here. Caching waits until MediationManager
            // calls cacheVideo or cacheAds for this network's turn.
            if (!MediationManager.getInstance().isSequential()) {
                sInstance.cacheVideo();
            }
            if (isAdsEnable() && !MediationManager.getInstance().isSequential()) {
                sInstance.cacheAds();
            }

            MyLog("Ironsrc*********************************************************************key " + sInstance.key + " " + mUserId);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Both values are in seconds and are read when the next request is armed, so calls after a
     * request do not change its pending timeout.
     */
    public void setTimeOut(int intersetial_timeout, int video_timeout) {
        sInstance.TIME_OUT_INTERSTITIAL = intersetial_timeout;
        sInstance.TIME_OUT_VIDEO = video_timeout;
    }

    /**
     * Sets both the live counters and the values they reset to. For example, a video weightage of
     * 2 gives: first load, counter 1, close re-caches this priority; second load, counter 0, close
     * moves to priority + 1.
     */
    public void setWeightageCount(int video_weightage, int ads_weightage) {
        sInstance.real_video_weightage_counter = video_weightage;
        sInstance.real_ads_weightage_counter = ads_weightage;
        sInstance.video_weightage_counter = video_weightage;
        sInstance.ads_weightage_counter = ads_weightage;
    }

    /**
     * Restores the live video counter to the value from setWeightageCount.
     */
    public void resetVideoWeightageCount() {
        sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
    }

    /**
     * Restores the live interstitial counter to the value from setWeightageCount.
     */
    public void resetAdsWeightageCount() {
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }

    /**
     * Counts seconds from a video request. The timer ends at 300000 ms, so the count stops at
     * about 300 even if no load ever comes.
     */
    private void setLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        sInstance.loadTimerVideo = new CountDownTimer(300000, 1000) {
            public void onTick(long millisUntilFinished) {
                sInstance.loadTimeVideo++;
            }

            public void onFinish() {

            }
        }.start();

    }

    /**
     * Resets the count to 0. sendCallBack reads loadTimeVideo before calling this so the reported
     * time is kept.
     */
    private void stopLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        if (sInstance.loadTimerVideo != null)
            sInstance.loadTimerVideo.cancel();
    }

    /**
     * Interstitial twin of setLoadTimeVideo, also capped at about 300 seconds.
     */
    private void setLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = 0;
        sInstance.loadTimerInterstitial = new CountDownTimer(300000, 1000) {
            public void onTick(long millisUntilFinished) {
                sInstance.loadTimeInterstitial++;
            }

            public void onFinish() {

            }
        }.start();

    }

    /**
     * Resets and cancels the interstitial load clock after sendCallBack has read it.
     */
    private void stopLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = 0;
        if (sInstance.loadTimerInterstitial != null)
            sInstance.loadTimerInterstitial.cancel();

    }

    /**
     * Runs for TIME_OUT_VIDEO seconds, so video_time rises to about the timeout. With a timeout of
     * 0 it finishes at once.
     */
    private void startVideoTimer() {
        sInstance.video_time = 0;
        sInstance.countDownTimerVideo = new CountDownTimer(sInstance.TIME_OUT_VIDEO * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                sInstance.video_time++;
            }

            public void onFinish() {

            }
        }.start();

    }

    /**
     * Zeroes video_time and cancels the timer if one was ever started.
     */
    private void stopVideoTimer() {
        sInstance.video_time = 0;
        if (sInstance.countDownTimerVideo != null)
            sInstance.countDownTimerVideo.cancel();
    }

    /**
     * Interstitial twin of startVideoTimer, lasting TIME_OUT_INTERSTITIAL seconds.
     */
    private void startInterstitialTimer() {
        sInstance.interstitial_time = 0;
        sInstance.countDownTimerInterstitial = new CountDownTimer(sInstance.TIME_OUT_INTERSTITIAL * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                sInstance.interstitial_time++;
            }

            public void onFinish() {

            }
        }.start();

    }

    /**
     * Zeroes interstitial_time and cancels the timer if one was ever started.
     */
    private void stopInterstitialTimer() {
        sInstance.interstitial_time = 0;
        if (sInstance.countDownTimerInterstitial != null)
            sInstance.countDownTimerInterstitial.cancel();
    }

    /**
     * If the SDK already has a video, marks it loaded and stops the timeout clock, without firing
     * a callback. Otherwise, while isIronsrcInitialized is false, it reports a request, arms the
     * timeout and starts the load clock. No load call is made here, and the result comes back
     * through onRewardedVideoAvailabilityChanged.
     */
    public void cacheVideo() {
        boolean is_Loaded = sInstance.isVideoAvailable();
        if (is_Loaded) {
            sInstance.STATUS_VIDEO = ACTION_LOADED;
            sInstance.stopVideoTimer();
        } else {
            String status = sInstance.key;
            if (!sInstance.isIronsrcInitialized) {
                // sendCallBack sets STATUS_VIDEO to 0 here, which is the value the timeout
                // runnable checks for.
                sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);
                sInstance.STATUS_VIDEO = ACTION_REQUESTED;
                sInstance.cacheNextVideo();
                sInstance.setLoadTimeVideo();
            } else {
                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
            }
        }
    }

    /**
     * Does nothing when ads are disabled or a subscription is active. A ready interstitial is only
     * marked loaded. Otherwise the load is posted one second later on a Handler bound to the
     * calling thread's looper.
     */
    public void cacheAds() {
        if (isAdsEnable()) {
            boolean is_Loaded = sInstance.isAdReady();
            if (is_Loaded) {
                sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
                sInstance.stopInterstitialTimer();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IronSource.loadInterstitial();
                    }
                }, 1000);
                // The request is reported and timed right away, so the one-second load delay
                // counts toward the timeout and the load time.
                sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);
                sInstance.cacheNextAds();
                sInstance.setLoadTimeInterstitial();
            }
        }


    }

    /**
     * Removing any pending runnable first keeps a single timeout armed, so a new request restarts
     * the countdown instead of adding a second one.
     */
    private void cacheNextAds() {
        if (sInstance.requestHandlerAds == null) {
            sInstance.requestHandlerAds = new Handler();
        }
        sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
        sInstance.requestHandlerAds.postDelayed(sInstance.requestRunnableAds, sInstance.TIME_OUT_INTERSTITIAL * 1000);
        sInstance.startInterstitialTimer();
    }

    /**
     * Video twin of cacheNextAds. The handler is created lazily on the thread of the first
     * request.
     */
    private void cacheNextVideo() {
        if (sInstance.requestHandlerVideo == null) {
            sInstance.requestHandlerVideo = new Handler();
        }
        sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
        sInstance.requestHandlerVideo.postDelayed(sInstance.requestRunnableVideo, sInstance.TIME_OUT_VIDEO * 1000);
        sInstance.startVideoTimer();

    }

    /**
     * Builds the rewarded video listener that forwards IronSource events to the video callback
     * and to the mediation manager.
     **/
    private void setCallbackVideo() {
        // Each load, failure and close event below also tells MediationManager which priority to
        // cache next.
        sInstance.mRewardedVideoListener = new RewardedVideoListener() {

            @Override
            public void onRewardedVideoAdOpened() {
                MyLog("onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Picks what to cache after a close. Non-sequential mode re-caches this priority.
                // Weightage mode stays here while the counter is above 0, otherwise it moves to
                // priority + 1. Cache-from-top restarts at 0, and any other mode re-caches this
                // priority.
                sInstance.isAdLoaded = false;
                sendCallBack(TYPE_VIDEO, ACTION_CLOSED);
                if (!MediationManager.getInstance().isSequential()) {
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                } else if (MediationManager.getInstance().isVideoCacheOnWeightage()) {
                    if (sInstance.video_weightage_counter > 0) {
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                    } else {
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    }
                } else if (MediationManager.getInstance().isCacheFromTop()) {
                    MediationManager.getInstance().cacheVideo(0);
                } else {
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                }

                MyLog("onRewardedVideoAdClosed");
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean value) {
                // The flag follows the SDK's report. When true, it uses up one weightage unit and
                // reports a load. When false, it reports an error and passes caching to the next
                // priority.
                sInstance.isAdLoaded = value;
                if (value) {
                    sInstance.video_weightage_counter--;
                    sendCallBack(TYPE_VIDEO, ACTION_LOADED);
                } else {
                    ERROR_STR = "onVideoAvailabilityChanged " + value;
                    sendCallBack(TYPE_VIDEO, ACTION_ERROR);
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                }
                MyLog("onRewardedVideoAvailabilityChanged " + value);
            }

            @Override
            public void onRewardedVideoAdStarted() {
                sendCallBack(TYPE_VIDEO, ACTION_STARTED);
                MyLog("onRewardedVideoAdStarted");
            }

            @Override
            public void onRewardedVideoAdEnded() {
                MyLog("onRewardedVideoAdEnded");
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // A rewarded video cannot be shown twice, so the flag is cleared before the reward
                // is reported.
                sInstance.isAdLoaded = false;
                sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
                MyLog("onRewardedVideoAdRewarded");

            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                // Treated like a load failure: it clears the flag, reports the SDK message and
                // moves to the next priority.
                sInstance.isAdLoaded = false;
                ERROR_STR = "onRewardedVideoShowFail " + ironSourceError.getErrorMessage();
                sendCallBack(TYPE_VIDEO, ACTION_ERROR);
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                MyLog("onRewardedVideoAdShowFailed " + ironSourceError.getErrorMessage() + " " + ironSourceError.getErrorCode());
            }
        };
    }

    /**
     * Check whether a rewarded video is available
     *
     * @return true if a rewarded video is available otherwise false
     */
    public boolean isVideoAvailable() {
        // Asks the SDK directly rather than using the isAdLoaded flag. It returns false when there
        // is no key or init never stored an activity.
        boolean isReady = false;
        if (!isEnabled()) {
            MyLog("Ironsrc not initialised");
        } else if (null == mContext) {
            MyLog("Ironsrc isAdReadyToShow failed");
        } else {
            isReady = IronSource.isRewardedVideoAvailable();
        }
        return isReady;
    }

    /**
     * Show the rewarded video on the UI thread
     */
    public void showVideo() {
        if (!isEnabled()) {
            MyLog("Ironsrc not initialised");
        } else {
            // The SDK show call runs on the activity's UI thread, and the show event and AdsFunnel
            // priority record follow it in the same runnable.
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    IronSource.showRewardedVideo();
                    sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);
                    AdsFunnel.getInstance().adShownOnPriority("ironsrc", "" + sInstance.getVideoPriority(), AdsFunnel.getInstance().TYPE_VIDEO);
                }
            });
        }
    }


    /**
     * Check status of AdReadyToShow
     *
     * @param context
     * @param placementName the name of the add placemet
     * @param AD_TYPE
     * @return true if a rewarded video is loaded otherwise false
     */
    public boolean isAdReadyToShow(Activity context, String placementName, int AD_TYPE) {
        // Answers from the isAdLoaded flag kept by the video listener, not from the SDK.
        // placementName and AD_TYPE do not change the result.
        boolean isReady = false;
        if (!isEnabled()) {
            MyLog("Ironsrc not initialised");
        } else if (null == context) {
            MyLog("Ironsrc isAdReadyToShow failed");
        } else {
            MyLog("isAdReadyTOoShow =====  isAdReadyToShow " + sInstance.isAdLoaded);
            isReady = sInstance.isAdLoaded;
        }
        return isReady;
    }

    public boolean isAdReady() {
        // Returns false whenever ads are disabled, including when isAdsEnable detects a
        // subscription.
        boolean is_ready = false;
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("Ironsrc not initialised");
        } else {
            if (null == mContext) {
                MyLog("Ironsrc isAdReadyToShow failed");
            } else {
                is_ready = IronSource.isInterstitialReady();
            }
        }
        return is_ready;
    }

    public void showAd() {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("Ironsrc not initialised");
        } else {
            // Shows on the UI thread and records the interstitial priority in AdsFunnel. The open
            // and show events come later through the interstitial listener.
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    IronSource.showInterstitial();
                    AdsFunnel.getInstance().adShownOnPriority("ironsrc", "" + sInstance.getAdsPriority(), AdsFunnel.getInstance().TYPE_INTERSTITIAL);

                }
            });

        }

    }

    private void setCallbackInterstitial() {
        // Load events use up a weightage unit, while failures and show errors pass caching to
        // priority + 1. Close uses the same priority rules as the video listener.
        sInstance.mInterstitialListener = new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                sInstance.isInterstitialAdLoaded = true;
                sInstance.ads_weightage_counter--;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);
                MyLog("onInterstitialAdReady");
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                sInstance.isInterstitialAdLoaded = false;
                ERROR_STR = "onInterstitialLoadFailed " + ironSourceError.getErrorMessage();
                sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                MyLog("onInterstitialAdLoadFailed " + ironSourceError.getErrorMessage() + " " + ironSourceError.getErrorCode());
            }

            @Override
            public void onInterstitialAdOpened() {
                // Opening, clicking, closing or failing all clear the loaded flag, since a shown
                // interstitial cannot be shown again.
                sInstance.isInterstitialAdLoaded = false;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);
                MyLog("onInterstitialAdOpened");
            }

            @Override
            public void onInterstitialAdClosed() {
                sInstance.isInterstitialAdLoaded = false;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);
                if (!MediationManager.getInstance().isSequential()) {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                } else if (MediationManager.getInstance().isAdsCacheOnWeightage()) {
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

                MyLog("onInterstitialAdClosed");
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
                MyLog("onInterstitialAdShowSucceeded");
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                sInstance.isInterstitialAdLoaded = false;
                ERROR_STR = "onInterstitialShowFailed " + ironSourceError.getErrorMessage();
                sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                MyLog("onInterstitialAdShowFailed");
            }

            @Override
            public void onInterstitialAdClicked() {
                sInstance.isInterstitialAdLoaded = false;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLICKED);
                MyLog("onInterstitialAdClicked");
            }
        };
    }

    /**
     * A non-null key is the only thing that makes isEnabled true. sdk_debug controls MyLog output
     * and debug controls the extra SDK checks in init.
     */
    public void enable(String key, boolean isDebug, boolean isSdkDebug) {
        this.key = key;
        this.debug = isDebug;
        this.sdk_debug = isSdkDebug;
    }

    /**
     * Clearing the key makes isEnabled false, so init, show and lifecycle forwarding then only
     * log. The SDK itself is not shut down here.
     */
    public void disable() {
        key = null;
    }

    /**
     * Sets this network's place in both chains and whether it serves interstitials at all.
     */
    public void setPriorities(int videoPriority, int adsPriority, boolean adsEnable) {
        this.video_priority = videoPriority;
        this.ads_priority = adsPriority;
        this.ads_enable = adsEnable;
    }

    public int getVideoPriority() {
        return video_priority;
    }

    public int getAdsPriority() {
        return ads_priority;
    }

    public boolean isAdsEnable() {
        // An active app subscription, once init has stored an activity, turns interstitials off
        // whatever setPriorities set. Before init only ads_enable decides.
        if (sInstance != null && sInstance.mContext != null && ManageInstallReceiver.checkAppSubscription(sInstance.mContext.getApplicationContext())) {
            return false;
        }

        return ads_enable;
    }

    public boolean isEnabled() {
        return key != null;
    }

    /**
     * Logs at error level, and only when sdk_debug was set through enable.
     */
    private void MyLog(String msg) {
        if (sdk_debug)
            Log.e(TAG, msg);
    }

    /**
     * Forwards lifecycle only when a key is set and init stored an activity.
     */
    public void onResume() {
        if (!isEnabled()) {
            MyLog("Ironsrc not initialised");
        } else if (sInstance != null && sInstance.mContext != null) {
            IronSource.onResume(sInstance.mContext);
        }
    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("Ironsrc not initialised");
        } else if (sInstance != null && sInstance.mContext != null) {
            IronSource.onPause(sInstance.mContext);
        }
    }

    /**
     * Builds the event map, notifies the matching callback and logs the map to AdsFunnel. If the
     * callback for that type is null, it returns before anything is logged.
     */
    private void sendCallBack(int type, int action) {
        if (param == null) {
            param = new HashMap<>();
        }
        param.clear();
        param.put("Ad Network", TAG);
        if (type == TYPE_INTERSTITIAL) {
            if (sInstance.adsCallback == null) {
                return;
            }
            param.put("Ad type", "Interstitial");

            switch (action) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Requested");
                    sInstance.adsCallback.onInterstitialRequestSend(param);
                    MyLog(TAG + " Interstitial ACTION_REQUESTED");

                    break;
                case ACTION_LOADED:
                    // The load time is read before stopLoadTimeInterstitial resets it to 0.
                    // Removing the timeout runnable stops a late timeout from moving mediation on
                    // after this load.
                    param.put("LoadTime", "" + loadTimeInterstitial);
                    if (sInstance.requestHandlerAds != null && sInstance.requestRunnableAds != null)
                        sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);

                    sInstance.stopInterstitialTimer();
                    sInstance.stopLoadTimeInterstitial();
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Loaded");
                    sInstance.adsCallback.onInterstitialReady(param);
                    // A successful load clears MediationManager's interstitial retry state.
                    MediationManager.getInstance().resetRetryInterstitial();
                    MyLog(TAG + " Interstitial ACTION_LOADED");

                    break;

                case ACTION_STARTED:
                    param.put("Action", "Opened");
                    sInstance.adsCallback.onInterstitialOpen(param);
                    MyLog(TAG + " Interstitial ACTION_STARTED");

                    break;

                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    sInstance.adsCallback.onInterstitialClick(param);
                    MyLog(TAG + " Interstitial ACTION_CLICKED");

                    break;

                case ACTION_CLOSED:
                    param.put("Action", "Closed");
                    sInstance.adsCallback.onInterstitialClose(param);
                    sInstance.STATUS_INTERSTITIAL = action;
                    MyLog(TAG + " Interstitial ACTION_CLOSED");

                    break;

                case ACTION_ERROR:
                    // Error handling mirrors the load case: it keeps the load time, disarms the
                    // timeout and stops both clocks. The message is added only if one was set.
                    param.put("LoadTime", "" + loadTimeInterstitial);
                    if (sInstance.requestHandlerAds != null && sInstance.requestRunnableAds != null)
                        sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);

                    sInstance.stopInterstitialTimer();
                    sInstance.stopLoadTimeInterstitial();
                    param.put("Action", "Fail To Load");
                    if (null != ERROR_STR) {
                        param.put("Error_Msg", ERROR_STR);
                    }
                    sInstance.adsCallback.onInterstitialLoadFailed(param);
                    sInstance.STATUS_INTERSTITIAL = action;
                    MyLog(TAG + " Interstitial ACTION_ERROR " + ERROR_STR);
                    break;

                case ACTION_SHOW_INTERSTITIAL:
                    param.put("Action", "ShowAd");
                    sInstance.adsCallback.onInterstitialShowAd(param);
                    MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;
            }

        } else if (type == TYPE_VIDEO) {
            if (sInstance.videoCallback == null)
                return;
            param.put("Ad type", "Video");

            switch (action) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Requested");
                    sInstance.videoCallback.onRewardedVideoRequestSend(param);
                    MyLog(TAG + " Rewarded Video ACTION_REQUESTED");
                    break;
                // Same order as the interstitial load: read the load time, disarm the timeout,
                // stop the clocks, then notify with availability true.
                case ACTION_LOADED:
                    param.put("LoadTime", "" + loadTimeVideo);
                    if (sInstance.requestHandlerVideo != null && sInstance.requestRunnableVideo != null)
                        sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);

                    sInstance.stopVideoTimer();
                    sInstance.stopLoadTimeVideo();
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Loaded");
                    sInstance.videoCallback.onVideoAvailabilityChanged(param, true);
                    MediationManager.getInstance().resetRetryVideo();
                    MyLog(TAG + " Video ACTION_LOADED");
                    break;

                case ACTION_STARTED:
                    param.put("Action", "Started");
                    sInstance.videoCallback.onVideoStart(param);
                    MyLog(TAG + " Video ACTION_STARTED");

                    break;

                // Video clicks reach no app callback and are only logged here and in AdsFunnel.
                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    MyLog(TAG + " Video ACTION_CLICKED");

                    break;

                case ACTION_CLOSED:
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Closed");
                    sInstance.videoCallback.onRewardedVideoAdClosed(param);
                    MyLog(TAG + " Rewarded Video ACTION_CLOSED");

                    break;

                // It reports unavailability through the same callback as a load, with false, and
                // adds the stored error message if one exists.
                case ACTION_ERROR:
                    param.put("LoadTime", "" + loadTimeVideo);
                    if (sInstance.requestHandlerVideo != null && sInstance.requestRunnableVideo != null)
                        sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);

                    sInstance.stopVideoTimer();
                    sInstance.stopLoadTimeVideo();

                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Fail to Load");
                    if (null != ERROR_STR) {
                        param.put("Error_Msg", ERROR_STR);
                    }
                    sInstance.videoCallback.onVideoAvailabilityChanged(param, false);
                    MyLog(TAG + " Video ACTION_ERROR " + ERROR_STR);
                    break;
                case ACTION_GRATIFY:
                    param.put("Action", "Gratified");
                    sInstance.videoCallback.onRewardedVideoAdRewarded(param);
                    MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
                    break;
                case ACTION_SHOW_VIDEO:
                    param.put("Action", "ShowVideo");
                    sInstance.videoCallback.onShowRewardedVideo(param);
                    MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
                    break;
            }
        }
        // Every event that reaches here is logged. An action with no case for its type still
        // produces a map with only the network and type.
        AdsFunnel.getInstance().TDLogEvent(param);
    }

}

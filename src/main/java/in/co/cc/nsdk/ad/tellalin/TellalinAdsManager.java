/*
 * Wraps the TellalinManager SDK as one network in a mediated ad waterfall, with a rewarded video
 * slot and an interstitial slot. enable() stores keys and priorities, and init() registers the SDK
 * delegates once; when the SDK reports success, the init delegate builds the two AdConfig objects
 * and, unless mediation is sequential, starts caching. Each cache request arms a timeout runnable
 * and second counters. SDK delegate events are matched to a slot by AdConfig equality and passed
 * through sendCallBack, which updates STATUS_VIDEO or STATUS_INTERSTITIAL, stops the timers,
 * notifies the app callbacks and logs to AdsFunnel. On failure, timeout or close, MediationManager
 * is asked to cache at this network's priority, the next one, or index 0, and all state sits on
 * the singleton sInstance plus static fields.
 */
package in.co.cc.nsdk.ad.tellalin;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.delegates.AdDelegate;
import com.app.pokktsdk.delegates.TellalinInitDelegate;
import com.app.pokktsdk.enums.AdFormat;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.model.appconfig.Param;
import in.co.cc.nsdk.utils.ManageInstallReceiver;

import java.util.HashMap;

/**
 * Singleton whose methods mostly read and write through sInstance rather than this, so the
 * runnables and delegates below assume getInstance() has already created it.
 */
public class TellalinAdsManager {
    /**
     * Created lazily by getInstance() and never replaced afterwards.
     */
    private static TellalinAdsManager sInstance = null;
    private String TAG = "Tellalin";
    private Activity mContext;
    /**
     * Failure text for the most recent error; it is set right before each ACTION_ERROR callback
     * and attached as Error_Msg, and both slots share it.
     */
    private String ERROR_STR = null;
    private TellalinAdsCallback adsCallback;
    private TellalinVideoCallback videoCallback;
    private TellalinInitDelegate initDelegate;
    private AdDelegate pListener;
    /**
     * Static, so once it is non-null it survives init() calls and disable(), and the SDK setup
     * block in init() is skipped from then on.
     */
    private static TellalinConfig tellalinConfig;
    /**
     * Created only in the init delegate after the SDK reports success, then used as identity to
     * route delegate events to a slot; while either is null, its cache method forwards to the next
     * network instead of requesting.
     */
    private AdConfig videoAdConfig, interstitialAdConfig;
    /**
     * This network's index in the video waterfall, set by setPriorities(); getVideoPriority() + 1
     * is the next network on fallback.
     */
    private int video_priority = -1;

    /**
     * The real_ values keep the configured counts and the working counters drop by one on each
     * successful caching. For example, with setWeightageCount(3, 2) the video counter goes 3 to 2
     * on the first load, and onAdClosed in weightage mode keeps recaching here while it is above
     * 0, then moves on after the third load.
     */
    public int video_weightage_counter = 1, ads_weightage_counter = 1, real_video_weightage_counter = 1, real_ads_weightage_counter = 1;
    /**
     * Static slot readiness flags: set true on caching completed, and false on caching failure, on
     * close and at each init().
     */
    public static boolean isVideoLoaded = false, isAdLoaded = false;
    private String key = null, key2 = null;
    private boolean debug = false, sdk_debug = false;
    /**
     * Unlike video_priority, this comes from enable() rather than setPriorities().
     */
    private int ads_priority = -1;
    /**
     * Chooses which SDK event yields the video gratify callback: -1 uses onAdGratified, -10 uses
     * onAdCompleted, and any other value produces none.
     */
    private int test_gratify = -1;
    private boolean ads_enable = false;
    /**
     * Timeouts are in seconds; the loadTime counters count seconds since the latest request and
     * are reported as LoadTime.
     */
    private int TIME_OUT_INTERSTITIAL = 0, TIME_OUT_VIDEO = 0, loadTimeVideo = 0, loadTimeInterstitial = 0;
    public int interstitial_time = 0;
    public int video_time = 0;
    /**
     * Created on first use with new Handler(), so they are bound to the Looper of the thread that
     * first caches each slot.
     */
    private Handler requestHandlerAds, requestHandlerVideo;
    private CountDownTimer countDownTimerVideo, countDownTimerInterstitial, loadTimerVideo, loadTimerInterstitial;
    // If the request is still pending after the timeout, hand over to the next network in the mediation order
    private Runnable requestRunnableAds = new Runnable() {
        @Override
        public void run() {
            MyLog("cacheAds " + TAG + " STATUS_INTERSTITIAL  " + sInstance.STATUS_INTERSTITIAL + " = " + sInstance.ACTION_REQUESTED);
            // The fallback fires only while the request is still pending; a load or error in the
            // meantime has already changed the status and removed this runnable.
            if (sInstance.STATUS_INTERSTITIAL == sInstance.ACTION_REQUESTED) {
                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                // Marks the slot as timed out so the status no longer reads as requested.
                sInstance.STATUS_INTERSTITIAL = sInstance.ACTION_REQUEST_TIME_OUT;
            }
        }
    };
    /**
     * Video counterpart of the interstitial timeout: hands off to the next video network if the
     * request is still pending when the delay runs out.
     */
    private Runnable requestRunnableVideo = new Runnable() {
        @Override
        public void run() {
            MyLog("cacheVideo " + TAG + " STATUS_VIDEO  " + sInstance.STATUS_VIDEO + " = " + sInstance.ACTION_REQUESTED);
            if (sInstance.STATUS_VIDEO == sInstance.ACTION_REQUESTED) {
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                sInstance.STATUS_VIDEO = sInstance.ACTION_REQUEST_TIME_OUT;
            }
        }
    };

    public static TellalinAdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new TellalinAdsManager();
        }
        return sInstance;
    }

    /**
     * Fails when context is null or enable() has not set an app ID. tellalinConfig is static, so the
     * SDK is initialised and the delegates are registered only on the first successful call. Later
     * calls only swap the activity and callbacks and clear both loaded flags, so availability
     * reads false until the next caching completes.
     */
    public boolean init(Activity context, TellalinVideoCallback videocallback, TellalinAdsCallback adsCallback) {
        if (context == null || !isEnabled()) {
            MyLog("Tellalin Init failed");
            return false;
        }
        try {
            this.mContext = context;
            this.videoCallback = videocallback;
            this.adsCallback = adsCallback;
            MyLog("*********************************************************************key " + sInstance.key);
            this.isAdLoaded = false;
            this.isVideoLoaded = false;
            if (tellalinConfig == null) {
                tellalinConfig = new TellalinConfig();
                tellalinConfig.setApplicationId(sInstance.key);
                tellalinConfig.setSecurityKey(sInstance.key2);
                tellalinConfig.setThirdPartyUserId("123456");
                if (debug)
                    TellalinManager.setDebug(context, true);
                // The delegates are built and registered before initTellalin, so the init result and
                // caching events have a receiver.
                pokktinitListener();
                setCallback();
                TellalinManager.setInitDelegate(sInstance.initDelegate);
                TellalinManager.setAdDelegate(sInstance.pListener);
                TellalinManager.initTellalin(context, tellalinConfig);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Values are seconds and are read at each request; with 0 the timeout runnable is posted
     * without delay and can hand off before the SDK answers.
     */
    public void setTimeOut(int TIME_OUT_INTERSTITIAL, int TIME_OUT_VIDEO) {
        sInstance.TIME_OUT_INTERSTITIAL = TIME_OUT_INTERSTITIAL;
        sInstance.TIME_OUT_VIDEO = TIME_OUT_VIDEO;
    }

    /**
     * Sets both the stored and working counts, so counting restarts from the new values at once.
     */
    public void setWeightageCount(int video, int ads) {
        sInstance.real_video_weightage_counter = video;
        sInstance.real_ads_weightage_counter = ads;
        sInstance.video_weightage_counter = video;
        sInstance.ads_weightage_counter = ads;
    }

    public void resetVideoWeightageCount() {
        sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
    }

    public void resetAdsWeightageCount() {
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }

    /**
     * Counts one per second for up to 300 seconds (300000 ms in 1000 ms ticks), so LoadTime stops
     * growing near 300.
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
     * Resets the count, so any reader must take loadTimeVideo before calling this.
     */
    private void stopLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        if (sInstance.loadTimerVideo != null) {
            sInstance.loadTimerVideo.cancel();
        }
    }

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

    private void stopLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = 0;
        if (sInstance.loadTimerInterstitial != null) {
            sInstance.loadTimerInterstitial.cancel();
        }
    }

    /**
     * video_time climbs by one per second until TIME_OUT_VIDEO elapses; for example a timeout of
     * 15 gives a 15000 ms timer.
     */
    private void startVideoTimer() {
        sInstance.video_time = 0;
        countDownTimerVideo = new CountDownTimer(sInstance.TIME_OUT_VIDEO * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                sInstance.video_time++;
            }

            public void onFinish() {

            }
        }.start();
    }

    private void stopVideoTimer() {
        sInstance.video_time = 0;
        if (sInstance.countDownTimerVideo != null) {
            sInstance.countDownTimerVideo.cancel();
        }
    }

    private void startInterstitialTimer() {
        sInstance.interstitial_time = 0;
        countDownTimerInterstitial = new CountDownTimer(sInstance.TIME_OUT_INTERSTITIAL * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                sInstance.interstitial_time++;
            }

            public void onFinish() {

            }
        }.start();
    }

    private void stopInterstitialTimer() {
        sInstance.interstitial_time = 0;
        if (sInstance.countDownTimerInterstitial != null) {
            sInstance.countDownTimerInterstitial.cancel();
        }
    }

    /**
     * If the SDK already holds a video, it only marks the slot loaded without a new request.
     * Otherwise it requests, reports ACTION_REQUESTED, arms the timeout and starts the load
     * counter. With a context but no videoAdConfig, it forwards to the next network; with neither
     * a context nor a config, nothing happens.
     */
    public void cacheVideo() {
        if (sInstance.mContext != null && sInstance.videoAdConfig != null) {
            if (sInstance.isVideoAvailable()) {
                sInstance.STATUS_VIDEO = sInstance.ACTION_LOADED;
                sInstance.stopVideoTimer();
                return;
            }
            TellalinManager.cacheAd(mContext, videoAdConfig);
            // Must run before cacheNextVideo so STATUS_VIDEO already reads ACTION_REQUESTED when
            // the timeout runnable checks it.
            sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);
            sInstance.cacheNextVideo();
            sInstance.setLoadTimeVideo();
        }
        // Reached also after a request is sent, but only forwards when the SDK has not produced a
        // config.
        if (sInstance.videoAdConfig == null) {
            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
        }
    }

    /**
     * Interstitial counterpart of cacheVideo; isAdReady() also returns false when ads are
     * disabled, so a disabled slot goes on to request if a config exists.
     */
    public void cacheAds() {
        if (sInstance.mContext != null && sInstance.interstitialAdConfig != null) {
            if (sInstance.isAdReady()) {
                sInstance.STATUS_INTERSTITIAL = sInstance.ACTION_LOADED;
                sInstance.stopInterstitialTimer();
                return;
            }
            TellalinManager.cacheAd(mContext, interstitialAdConfig);
            sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);
            sInstance.cacheNextAds();
            sInstance.setLoadTimeInterstitial();
        }
        if (sInstance.interstitialAdConfig == null) {
            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
        }
    }

    /**
     * Removing first keeps at most one pending timeout for the slot, so re-requesting restarts the
     * window; for example TIME_OUT_INTERSTITIAL 10 posts with 10000 ms.
     */
    private void cacheNextAds() {
        if (sInstance.requestHandlerAds == null)
            sInstance.requestHandlerAds = new Handler();
        sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
        sInstance.requestHandlerAds.postDelayed(sInstance.requestRunnableAds, ((sInstance.TIME_OUT_INTERSTITIAL * 1000)));
        sInstance.startInterstitialTimer();
    }

    private void cacheNextVideo() {
        if (sInstance.requestHandlerVideo == null)
            sInstance.requestHandlerVideo = new Handler();
        sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
        sInstance.requestHandlerVideo.postDelayed(sInstance.requestRunnableVideo, ((sInstance.TIME_OUT_VIDEO * 1000)));
        sInstance.startVideoTimer();
    }

    /**
     * On a failed init no configs are created, so later cacheVideo and cacheAds calls forward
     * straight to the next network. In sequential mode, caching waits for MediationManager to call
     * cacheVideo or cacheAds.
     */
    private void pokktinitListener() {
        sInstance.initDelegate = new TellalinInitDelegate() {
            @Override
            public void onTellalinInitialised(boolean success, String messages) {
                if (success) {
                    sInstance.videoAdConfig = new AdConfig("screen", true);
                    sInstance.videoAdConfig.setShouldAllowSkip(false);
                    sInstance.videoAdConfig.setDefaultSkipTime(10);
                    sInstance.videoAdConfig.setBackButtonDisabled(true);
                    sInstance.videoAdConfig.setAdFormat(AdFormat.VIDEO);
                    if (!MediationManager.getInstance().isSequential()) {
                        sInstance.cacheVideo();
                    }
                    // isAdsEnable() is false when the subscription check passes, so
                    // interstitialAdConfig then stays null.
                    if (isAdsEnable()) {
                        sInstance.interstitialAdConfig = new AdConfig("screen", false);
                        sInstance.interstitialAdConfig.setAdFormat(AdFormat.INTERSTITIAL);
                        if (!MediationManager.getInstance().isSequential()) {
                            sInstance.cacheAds();
                        }
                    }
                }
            }
        };
    }

    private void setCallback() {
        // Each event is routed by equals() against the two configs; an event matching neither is
        // ignored.
        sInstance.pListener = new AdDelegate() {
            @Override
            public void onAdCachingCompleted(AdConfig adConfig, final float value) {
                if (adConfig.equals(videoAdConfig)) {
                    isVideoLoaded = true;
                    // Feeds the weightage decision made when the ad closes.
                    sInstance.video_weightage_counter--;
                    sendCallBack(TYPE_VIDEO, ACTION_LOADED);
                } else if (adConfig.equals(interstitialAdConfig)) {
                    isAdLoaded = true;
                    sInstance.ads_weightage_counter--;
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);
                }
            }

            @Override
            public void onAdCachingFailed(AdConfig adConfig, final String message) {
                MyLog("onAdCachingFailed " + message);
                // Records the message, reports the error (which also cancels the timeout) and
                // moves the slot to the next network.
                if (adConfig.equals(interstitialAdConfig)) {
                    isAdLoaded = false;
                    ERROR_STR = message;
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                } else if (adConfig.equals(videoAdConfig)) {
                    isVideoLoaded = false;
                    ERROR_STR = message;
                    sendCallBack(TYPE_VIDEO, ACTION_ERROR);
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                }
            }

            @Override
            public void onAdClosed(AdConfig adConfig, boolean completed) {
                MyLog("onAdCachingFailed " + completed);
                // Chooses where to recache after an interstitial closes. Outside sequential mode
                // it uses the same priority. In sequential weightage mode it stays while the
                // counter is above 0 and otherwise takes priority + 1; with cache-from-top it
                // restarts at index 0; in any other case it uses the same priority.
                if (adConfig.equals(interstitialAdConfig)) {
                    isAdLoaded = false;
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);
                    if (!MediationManager.getInstance().isSequential()) {
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                    } else {
                        if (MediationManager.getInstance().isAdsCacheOnWeightage()) {
                            if (sInstance.ads_weightage_counter > 0)
                                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                            else
                                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                        } else if (MediationManager.getInstance().isCacheFromTop()) {
                            MediationManager.getInstance().cacheAds(0);
                        } else {
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                        }
                    }
                } else if (adConfig.equals(videoAdConfig)) {
                    // Same routing as the interstitial branch, using the video counter and video
                    // priority.
                    isVideoLoaded = false;
                    sendCallBack(TYPE_VIDEO, ACTION_CLOSED);
                    if (!MediationManager.getInstance().isSequential()) {
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                    } else {
                        if (MediationManager.getInstance().isVideoCacheOnWeightage()) {
                            if (sInstance.video_weightage_counter > 0)
                                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                            else
                                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                        } else if (MediationManager.getInstance().isCacheFromTop()) {
                            MediationManager.getInstance().cacheVideo(0);
                        } else {
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                        }
                    }
                }
            }

            @Override
            public void onAdCompleted(AdConfig adConfig) {
                // Only the -10 setting gratifies on completion, so with -1 a completed video does
                // not double-report.
                if (adConfig.equals(videoAdConfig) && sInstance.test_gratify == -10) {
                    sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
                }
            }

            @Override
            public void onAdDisplayed(AdConfig adConfig) {
                // Displayed maps to ACTION_STARTED, which reaches onAdDisplayed for video and
                // onAdOpened for interstitial.
                if (adConfig.equals(videoAdConfig)) {
                    sendCallBack(TYPE_VIDEO, ACTION_STARTED);
                } else if (adConfig.equals(interstitialAdConfig)) {
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);
                }
            }

            @Override
            public void onAdGratified(AdConfig adConfig, float value) {
                if (adConfig.equals(videoAdConfig) && sInstance.test_gratify == -1) {
                    sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
                }
            }

            @Override
            public void onAdSkipped(AdConfig adConfig) {
                MyLog("onAdSkipped");
            }

            @Override
            public void onAdAvailabilityStatus(AdConfig adConfig, final boolean status) {
                // Only a false status is acted on, and it is handled like a caching failure with
                // fallback to the next network; a true status is ignored.
                if (!status) {
                    if (adConfig.equals(videoAdConfig)) {
                        ERROR_STR = "onAdAvailabilityStatus " + status;
                        sendCallBack(TYPE_VIDEO, ACTION_ERROR);
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    } else if (adConfig.equals(interstitialAdConfig)) {
                        ERROR_STR = "onAdAvailabilityStatus " + status;
                        sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    }
                }
            }
        };
    }

    /**
     * Requires enable() and a context but, unlike isAdReady(), not isAdsEnable(); the answer is
     * the static flag set by the delegate.
     */
    public boolean isVideoAvailable() {
        if (!isEnabled()) {
            MyLog("Tellalin not initialised");
            return false;
        }
        if (mContext == null) {
            MyLog("Tellalin isAdReadyToShow failed");
            return false;
        }
        MyLog("isAdReadyTOoShow =====  isAdReadyToShow " + sInstance.isAdLoaded);
        return sInstance.isVideoLoaded;
    }

    /**
     * Does not consult isVideoLoaded; the show request goes to the SDK whatever the cached state.
     */
    public void showVideo() {
        if (!isEnabled()) {
            MyLog("Tellalin not initialised");
            return;
        }
        if (mContext == null)
            return;
        MyLog("Tellalin showVideo");
        // Runs on the UI thread; the ShowVideo callback goes out before the SDK show call, and
        // AdsFunnel records the priority with 1 here where showAd passes 0.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);
                TellalinManager.showAd(mContext, videoAdConfig);
                AdsFunnel.getInstance().adShownOnPriority("tellalin", sInstance.getVideoPriority() + "", 1);
            }
        });
    }

    /**
     * Requires enable(), isAdsEnable() and a context before returning the static interstitial
     * flag.
     */
    public boolean isAdReady() {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("TELLALIN not initialised");
            return false;
        }
        if (mContext == null) {
            MyLog("TELLALIN isAdReadyToShow failed");
            return false;
        }
        MyLog("isAdReadyTOoShow =====  isAdReadyToShow " + sInstance.isAdLoaded);
        return sInstance.isAdLoaded;
    }

    /**
     * Interstitial counterpart of showVideo, with an added isAdsEnable() gate.
     */
    public void showAd() {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("TELLALIN not initialised");
            return;
        }
        if (mContext == null)
            return;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
                TellalinManager.showAd(mContext, interstitialAdConfig);
                AdsFunnel.getInstance().adShownOnPriority("tellalin", sInstance.getAdsPriority() + "", 0);
            }
        });
    }

    /**
     * A non-null appID is what makes isEnabled() true; video priority is not set here but through
     * setPriorities().
     */
    public void enable(String appID, String secretKey, Param id, boolean debug, int ads_priority, int test_gratify, boolean ads_enable, boolean sdk_debug) {
        this.key = appID;
        this.key2 = secretKey;
        this.debug = debug;
        this.ads_priority = ads_priority;
        this.test_gratify = test_gratify;
        this.ads_enable = ads_enable;
        this.sdk_debug = sdk_debug;
    }

    /**
     * Clears only the key: availability, show and later init() calls fail, but the static config
     * stays, so a later enable() and init() does not set up the SDK again.
     */
    public void disable() {
        this.key = null;
    }

    public boolean isEnabled() {
        return key != null;
    }

    /**
     * Before init() there is no context, so the subscription check is skipped and the configured
     * flag alone decides.
     */
    public boolean isAdsEnable() {
        if (sInstance != null && sInstance.mContext != null && ManageInstallReceiver.checkAppSubscription(sInstance.mContext.getApplicationContext())) {
            return false;
        }
        return ads_enable;
    }

    public void setPriorities(int video) {
        this.video_priority = video;
    }

    public int getVideoPriority() {
        return video_priority;
    }

    public int getAdsPriority() {
        return ads_priority;
    }

    /**
     * Logs at error level only when sdk_debug was passed to enable().
     */
    private void MyLog(String value) {
        if (sdk_debug)
            Log.e("TellalinAdManager", "=====" + value);
    }

    /**
     * Lifecycle hooks only check enablement and log; nothing is forwarded to the SDK.
     */
    public void onResume() {
        if (!isEnabled()) {
            MyLog("Tellalin not initialised");
            return;
        }
    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("Tellalin not initialised");
            return;
        }
    }

    /**
     * ACTION codes double as the values stored in STATUS_VIDEO and STATUS_INTERSTITIAL, which is
     * how the timeout runnables compare against ACTION_REQUESTED.
     */
    private static final int TYPE_INTERSTITIAL = 0;
    private static final int TYPE_VIDEO = 1;
    private static final int ACTION_REQUESTED = 0;
    private static final int ACTION_LOADED = 1;
    private static final int ACTION_STARTED = 2;
    private static final int ACTION_CLICKED = 3;
    private static final int ACTION_CLOSED = 4;
    private static final int ACTION_ERROR = 5;
    private static final int ACTION_GRATIFY = 6;
    private static final int ACTION_SHOW_VIDEO = 7;
    private static final int ACTION_SHOW_INTERSTITIAL = 8;
    private static final int ACTION_REQUEST_TIME_OUT = 9;
    /**
     * -1 until the first request; afterwards it holds the last of requested, loaded, closed, error
     * or timeout for the slot.
     */
    public int STATUS_INTERSTITIAL = -1;
    public int STATUS_VIDEO = -1;
    private int AD_TYPE = TYPE_VIDEO;
    /**
     * One map reused for every event and cleared each time, so any receiver keeping the reference
     * sees it change on the next event.
     */
    HashMap<String, String> param = null;

    /**
     * Turns a slot event into status updates, timer cleanup, an app callback and an AdsFunnel log.
     * It returns early, skipping the AdsFunnel log as well, when the slot's callback is null.
     */
    private void sendCallBack(int TYPE, int ACTION) {
        if (param == null) {
            param = new HashMap<>();
        }
        param.clear();
        param.put("Ad Network", TAG);
        if (TYPE == TYPE_INTERSTITIAL) {
            if (sInstance.adsCallback == null) {
                return;
            }
            param.put("Ad type", "Interstitial");
            switch (ACTION) {
                case ACTION_REQUESTED:
                    // Status is set before the app callback so a timeout check sees the request as
                    // pending.
                    sInstance.STATUS_INTERSTITIAL = ACTION;
                    param.put("Action", "Requested");
                    sInstance.adsCallback.onAdRequestSend(param);
                    MyLog(TAG + " Interstitial ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    // LoadTime is read before stopLoadTimeInterstitial resets it to 0; a load
                    // after four ticks reports "4".
                    param.put("LoadTime", sInstance.loadTimeInterstitial + "");
                    // Cancels the timeout so a completed load does not also hand the slot to the
                    // next network.
                    if (sInstance.requestHandlerAds != null && sInstance.requestRunnableAds != null) {
                        sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
                    }
                    sInstance.stopInterstitialTimer();
                    sInstance.stopLoadTimeInterstitial();
                    sInstance.STATUS_INTERSTITIAL = ACTION;
                    param.put("Action", "Loaded");
                    sInstance.adsCallback.onAdLoaded(param);
                    // A successful load clears MediationManager's interstitial retry state.
                    MediationManager.getInstance().resetRetryInterstitial();
                    MyLog(TAG + " Interstitial ACTION_LOADED");
                    break;
                case ACTION_STARTED:
                    param.put("Action", "Opened");
                    sInstance.adsCallback.onAdOpened(param);
                    MyLog(TAG + " Interstitial ACTION_STARTED");
                    break;
                // Clicks reach only the log and AdsFunnel, with no app callback.
                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    MyLog(TAG + " Interstitial ACTION_CLICKED");
                    break;
                case ACTION_CLOSED:
                    sInstance.STATUS_INTERSTITIAL = ACTION;
                    param.put("Action", "Closed");
                    sInstance.adsCallback.onAdClosed(param);
                    MyLog(TAG + " Interstitial ACTION_CLOSED");
                    break;
                case ACTION_ERROR:
                    // Uses the same ordering as the loaded case: elapsed time is read and the
                    // timeout cancelled before counters reset, so the failure does not trigger a
                    // second fallback.
                    param.put("LoadTime", sInstance.loadTimeInterstitial + "");
                    if (sInstance.requestHandlerAds != null && sInstance.requestRunnableAds != null) {
                        sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
                    }
                    sInstance.stopInterstitialTimer();
                    sInstance.stopLoadTimeInterstitial();
                    sInstance.STATUS_INTERSTITIAL = ACTION;
                    param.put("Action", "Fail To Load");
                    if (ERROR_STR != null)
                        param.put("Error_Msg", ERROR_STR);
                    sInstance.adsCallback.onAdFailedToLoad(param);
                    MyLog(TAG + " Interstitial ACTION_ERROR");
                    break;
                // These actions mean nothing for interstitials; they still reach the AdsFunnel log
                // carrying only network and type.
                case ACTION_GRATIFY:
                    break;
                case ACTION_SHOW_INTERSTITIAL:
                    param.put("Action", "ShowAd");
                    sInstance.adsCallback.onShowAd(param);
                    MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;
                case ACTION_SHOW_VIDEO:
                    break;
                case ACTION_REQUEST_TIME_OUT:
                    break;
            }
        } else if (TYPE == TYPE_VIDEO) {
            if (sInstance.videoCallback == null) {
                return;
            }
            param.put("Ad type", "Video");
            // Video mirror of the interstitial switch, with gratify and ShowVideo mapped to their
            // own callbacks.
            switch (ACTION) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_VIDEO = ACTION;
                    param.put("Action", "Requested");
                    sInstance.videoCallback.onTellalinVideoRequestSend(param);
                    MyLog(TAG + " Rewarded Video ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    // Read before stopLoadTimeVideo zeroes the counter.
                    param.put("LoadTime", sInstance.loadTimeVideo + "");
                    if (sInstance.requestHandlerVideo != null && sInstance.requestRunnableVideo != null) {
                        sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
                    }
                    sInstance.stopVideoTimer();
                    sInstance.stopLoadTimeVideo();
                    sInstance.STATUS_VIDEO = ACTION;
                    param.put("Action", "Loaded");
                    sInstance.videoCallback.onAdCachingCompleted(param);
                    // A successful load clears MediationManager's video retry state.
                    MediationManager.getInstance().resetRetryVideo();
                    MyLog(TAG + " Video ACTION_LOADED");
                    break;
                case ACTION_STARTED:
                    param.put("Action", "Started");
                    sInstance.videoCallback.onAdDisplayed(param);
                    MyLog(TAG + " Video ACTION_STARTED");
                    break;
                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    MyLog(TAG + " Video ACTION_CLICKED");
                    break;
                case ACTION_CLOSED:
                    sInstance.STATUS_VIDEO = ACTION;
                    param.put("Action", "Closed");
                    sInstance.videoCallback.onAdClosed(param);
                    MyLog(TAG + " Rewarded Video ACTION_CLOSED");
                    break;
                case ACTION_ERROR:
                    // Read before the counter is stopped and zeroed, just as on a successful load.
                    param.put("LoadTime", sInstance.loadTimeVideo + "");
                    if (sInstance.requestHandlerVideo != null && sInstance.requestRunnableVideo != null) {
                        sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
                    }
                    sInstance.stopVideoTimer();
                    sInstance.stopLoadTimeVideo();
                    sInstance.STATUS_VIDEO = ACTION;
                    param.put("Action", "Fail to Load");
                    if (ERROR_STR != null)
                        param.put("Error_Msg", ERROR_STR);
                    sInstance.videoCallback.onAdCachingFailed(param);
                    MyLog(TAG + " Video ACTION_ERROR");
                    break;
                case ACTION_GRATIFY:
                    param.put("Action", "Gratified");
                    sInstance.videoCallback.onAdGratified(param);
                    MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
                    break;
                case ACTION_SHOW_VIDEO:
                    param.put("Action", "ShowVideo");
                    sInstance.videoCallback.onTellalinShowVideo(param);
                    MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
                    break;
                case ACTION_SHOW_INTERSTITIAL:
                    break;
                case ACTION_REQUEST_TIME_OUT:
                    break;
            }
        }
        // Every event that passes the callback check is logged here, including the ones with no
        // app callback.
        AdsFunnel.getInstance().TDLogEvent(param);
    }
}

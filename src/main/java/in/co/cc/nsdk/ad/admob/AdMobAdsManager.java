/*
 * Wraps the Google Mobile Ads SDK to preload and show interstitial and rewarded video ads. It
 * reports every lifecycle event to the host callbacks and to AdsFunnel, and asks MediationManager
 * which network priority to cache next. Callers must call enable() (which sets the unit keys that
 * isEnabled() tests) and setPriorities() before init(), because init() only builds the
 * interstitial when isAdsEnable() is true. cacheAds()/cacheVideo() start a load and arm a timeout
 * runnable. SDK listener events then flow through sendCallBack(), which updates
 * STATUS_INTERSTITIAL/STATUS_VIDEO, cancels the timeouts and forwards to the callbacks. The static
 * loaded flags and the singleton's fields are shared by all of these paths.
 */
package in.co.cc.nsdk.ad.admob;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.ManageInstallReceiver;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

public class AdMobAdsManager {

    /**
     * Most methods reach fields through sInstance rather than this, so they act on the object
     * handed out by getInstance().
     */
    private static AdMobAdsManager sInstance;
    private AdMobVideoCallback videoCallback;
    private AdMobAdsCallback adsCallback;
    private String TAG = "AdMob";
    /**
     * Static Activity set only by init(); it is used to run show() on the UI thread, to gate
     * readiness checks and to run the subscription check in isAdsEnable().
     */
    private static Activity mContext;
    private RewardedVideoAd mRewardedVideoAd;
    private RewardedVideoAdListener mRewardedVideoAdListener;
    private InterstitialAd mInterstitialAd;
    /**
     * Holds the last failure text for both ad types; the failure listeners set it just before
     * sendCallBack(ACTION_ERROR), which copies it into Error_Msg.
     */
    private String ERROR_STR = null;
    /**
     * Stays -1 until setPriorities(); failures and timeouts ask MediationManager for this value
     * plus one, e.g. priority 2 leads to cacheVideo(3).
     */
    private int video_priority = -1;
    private int ads_priority = -1;
    private boolean ads_enable = false;

    private AdRequest adRequest;

    /**
     * Working counters are decremented on each successful load, while the real_* copies keep the
     * configured value that the reset methods restore; e.g. setWeightageCount(2, 1) lets two video
     * loads stay on this network before a close moves to the next priority.
     */
    public int video_weightage_counter = 1;
    public int ads_weightage_counter = 1;
    public int real_video_weightage_counter = 1;
    public int real_ads_weightage_counter = 1;

    /**
     * Static readiness flags read by isAdReady()/isVideoAvailable(); the load listeners set them
     * true, and close, failure, reward and leaving the app clear them.
     */
    public static boolean isAdLoaded = false;
    public static boolean isVideoLoaded = false;
    private AdListener mAdListener;

    private String key = null;
    private String key2 = null;
    private boolean debug = false;
    private boolean sdk_debug = false;

    /**
     * Timeouts are in seconds and multiplied by 1000 for postDelayed and CountDownTimer; left at
     * 0, the timeout runnable is posted with no delay.
     */
    private int TIME_OUT_INTERSTITIAL = 0;
    private int TIME_OUT_VIDEO = 0;
    /**
     * Seconds elapsed since the last load request, counted by a 300-second ticker and reported as
     * LoadTime on load or failure.
     */
    private int loadTimeVideo = 0;
    private int loadTimeInterstitial = 0;
    private CountDownTimer loadTimerVideo;
    private CountDownTimer loadTimerInterstitial;

    /**
     * Seconds elapsed inside the current timeout window; these counters are public so other
     * classes can read them.
     */
    public int interstitial_time = 0;
    public int video_time = 0;


    private CountDownTimer countDownTimerVideo;
    private CountDownTimer countDownTimerInterstitial;

    /**
     * Created on first call and returned on every later call.
     */
    public static AdMobAdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdMobAdsManager();
        }
        return sInstance;
    }

    /**
     * Returns true when a context is given, a key is set and no exception occurs. The setup block
     * is guarded by mInterstitialAd being null, so once an interstitial exists, later calls only
     * swap the Activity. When ads are disabled no interstitial is created, so the block runs again
     * on each call.
     */
    public boolean init(Activity context, AdMobVideoCallback videoCallback, AdMobAdsCallback adsCallback) {
        boolean status = false;
        if (context != null && isEnabled()) {
            try {

                // Assigned before isAdsEnable() below, which needs mContext for the subscription
                // check.
                mContext = context;
                if (sInstance.mInterstitialAd == null) {
                    this.videoCallback = videoCallback;
                    this.adsCallback = adsCallback;
                    MyLog("ADMOB*********************************************************************key " + sInstance.key);
                    isAdLoaded = false;
                    isVideoLoaded = false;
                    // One request object is built here and reused by every interstitial and
                    // rewarded load.
                    sInstance.adRequest = new AdRequest.Builder().build();

                    if (isAdsEnable()) {
                        // Creates mAdListener, which setAdListener below attaches to the
                        // interstitial.
                        setCallback();
                        sInstance.mInterstitialAd = new InterstitialAd(context);
                        sInstance.mInterstitialAd.setAdUnitId(sInstance.key);
                        // In non-sequential mode this network preloads at once; in sequential mode
                        // MediationManager decides when to call cacheAds()/cacheVideo().
                        if (!MediationManager.getInstance().isSequential()) {
                            sInstance.cacheAds();
                        }
                        sInstance.mInterstitialAd.setAdListener(sInstance.mAdListener);
                    }
                    // Must run before setRewardedVideoAdListener below so the listener field is
                    // not null.
                    setCallbackVideo();
                    sInstance.mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
                    sInstance.mRewardedVideoAd.setRewardedVideoAdListener(mRewardedVideoAdListener);
                    if (!MediationManager.getInstance().isSequential()) {
                        sInstance.cacheVideo();
                    }
                }

                status = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            MyLog("ADMOB Init failed");
        }
        return status;
    }

    /**
     * Maps rewarded video SDK events onto sendCallBack actions. The close and failure handlers
     * also choose which priority MediationManager should cache next.
     */
    private void setCallbackVideo() {
        mRewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                isVideoLoaded = true;
                // Feeds the weightage branch in onRewardedVideoAdClosed; the counter can go below
                // zero, which still counts as exhausted.
                sInstance.video_weightage_counter--;
                sendCallBack(TYPE_VIDEO, ACTION_LOADED);
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
                sendCallBack(TYPE_VIDEO, ACTION_STARTED);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                isVideoLoaded = false;

                sendCallBack(TYPE_VIDEO, ACTION_CLOSED);

                // Non-sequential mode reloads this network. In weightage mode it stays while the
                // counter is above 0, otherwise it moves to priority + 1 (e.g. priority 1 with
                // counter 0 caches 2). In plain sequential mode it restarts from 0 or stays,
                // depending on isCacheFromTop().
                if (!MediationManager.getInstance().isSequential()) {
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                } else {
                    if (MediationManager.getInstance().isVideoCacheOnWeightage()) {
                        if (sInstance.video_weightage_counter > 0) {
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                        } else {
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                        }
                    } else {
                        if (MediationManager.getInstance().isCacheFromTop()) {
                            MediationManager.getInstance().cacheVideo(0);
                        } else {
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                        }

                    }
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Cleared on reward so isVideoAvailable() reports false before the close event
                // arrives.
                isVideoLoaded = false;
                sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                MyLog("AdMob onRewardedVideoAdLeftApplication");
                isVideoLoaded = false;
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                isVideoLoaded = false;
                ERROR_STR = "onRewardedVideoAdFailedToLoad " + i;
                sendCallBack(TYPE_VIDEO, ACTION_ERROR);
                // Failure escalates to the next priority in every mode; sendCallBack above has
                // already removed the pending timeout runnable, so the timeout does not escalate a
                // second time.
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
            }
        };

    }

    /**
     * Interstitial counterpart of setCallbackVideo, with the same next-priority rules on close and
     * failure.
     */
    private void setCallback() {
        sInstance.mAdListener = new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);

                // Cleared after sendCallBack, so the host's onAdClosed still sees isAdLoaded as
                // true.
                isAdLoaded = false;
                if (!MediationManager.getInstance().isSequential()) {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                } else {
                    if (MediationManager.getInstance().isAdsCacheOnWeightage()) {
                        if (sInstance.ads_weightage_counter > 0) {
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                        } else {
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                        }
                    } else {
                        if (MediationManager.getInstance().isCacheFromTop()) {
                            MediationManager.getInstance().cacheAds(0);
                        } else {
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                        }
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                isAdLoaded = false;
                ERROR_STR = "onAdFailedToLoad " + i;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
                // A load failure always moves MediationManager to the next priority, whatever the
                // caching mode.
                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                MyLog("AdMob onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isAdLoaded = true;
                // Counts this load against the weightage budget that onAdClosed checks.
                sInstance.ads_weightage_counter--;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);
            }

        };
    }

    /**
     * Both values are seconds; they take effect on the next cacheAds()/cacheVideo() call.
     */
    public void setTimeOut(int timeout_interstitial, int timeout_video) {
        sInstance.TIME_OUT_INTERSTITIAL = timeout_interstitial;
        sInstance.TIME_OUT_VIDEO = timeout_video;
    }

    /**
     * Sets both the working counters and the values that
     * resetVideoWeightageCount()/resetAdsWeightageCount() restore.
     */
    public void setWeightageCount(int video_weightage_counter, int ads_weightage_counter) {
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

    // Moves on to the next priority network when a request is still pending after the timeout
    private Handler requestHandlerAds;
    /**
     * Escalates only if the status is still REQUESTED, i.e. neither loaded nor failed; e.g. with a
     * 10-second timeout and no answer, it calls cacheAds(priority + 1) and marks the status
     * REQUEST_TIME_OUT. A later onAdLoaded can still overwrite that status with LOADED.
     */
    private Runnable requestRunnableAds = new Runnable() {
        @Override
        public void run() {
            MyLog("cacheAds " + TAG + " STATUS_INTERSTITIAL  " + sInstance.STATUS_INTERSTITIAL + " = " + ACTION_REQUESTED);
            if (sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED) {
                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                sInstance.STATUS_INTERSTITIAL = ACTION_REQUEST_TIME_OUT;
            }
        }
    };

    /**
     * Created lazily in cacheNextVideo(), so it binds to the Looper of the thread that first
     * requests a video.
     */
    private Handler requestHandlerVideo;
    private Runnable requestRunnableVideo = new Runnable() {
        @Override
        public void run() {
            MyLog("cacheVideo " + TAG + " STATUS_VIDEO  " + sInstance.STATUS_VIDEO + " = " + ACTION_REQUESTED);
            if (sInstance.STATUS_VIDEO == ACTION_REQUESTED) {
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
            }
        }
    };
    /**
     * Hold ACTION_* codes for the current request; -1 means nothing has been requested yet.
     */
    public int STATUS_INTERSTITIAL = -1;
    public int STATUS_VIDEO = -1;

    /**
     * Starts a fresh 300-second ticker that adds one per second, so the count stops growing at
     * about 300.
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
     * Resets the count to zero; sendCallBack reads loadTimeVideo before calling this.
     */
    private void stopLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        if (sInstance.loadTimerVideo != null) {
            sInstance.loadTimerVideo.cancel();
        }
    }

    /**
     * Interstitial version of the 300-second load ticker.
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

    private void stopLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = 0;
        if (sInstance.loadTimerInterstitial != null) {
            sInstance.loadTimerInterstitial.cancel();
        }
    }

    /**
     * Ticks once per second for TIME_OUT_VIDEO seconds; with a timeout of 0 it never ticks.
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

    /**
     * Resets video_time and cancels the ticker if one was started.
     */
    private void stopVideoTimer() {
        sInstance.video_time = 0;
        if (sInstance.countDownTimerVideo != null) {
            sInstance.countDownTimerVideo.cancel();
        }
    }

    /**
     * Interstitial version of the timeout-window ticker, running for TIME_OUT_INTERSTITIAL
     * seconds.
     */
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
     * Does nothing until init() has created the rewarded ad. If a video is already loaded, it only
     * marks the status LOADED. Otherwise it loads key2, and sendCallBack sets STATUS_VIDEO to
     * REQUESTED before the timeout is armed, so the runnable can detect a stalled request.
     */
    public void cacheVideo() {

        if (sInstance.mRewardedVideoAd != null) {

            if (sInstance.isVideoAvailable()) {
                sInstance.STATUS_VIDEO = sInstance.ACTION_LOADED;
                sInstance.stopVideoTimer();
            } else {
                sInstance.mRewardedVideoAd.loadAd(sInstance.key2, sInstance.adRequest);
                sInstance.sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_REQUESTED);
                sInstance.cacheNextVideo();
                sInstance.setLoadTimeVideo();
            }
        }
    }

    /**
     * Same flow for the interstitial, which loads the unit id set from key in init().
     */
    public void cacheAds() {

        if (sInstance.mInterstitialAd != null) {

            if (sInstance.isAdReady()) {
                sInstance.STATUS_INTERSTITIAL = sInstance.ACTION_LOADED;
                sInstance.stopInterstitialTimer();
            } else {
                sInstance.mInterstitialAd.loadAd(sInstance.adRequest);
                sInstance.sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_REQUESTED);
                sInstance.cacheNextAds();
                sInstance.setLoadTimeInterstitial();
            }
        }
    }

    /**
     * removeCallbacks first, so repeated requests leave only one pending timeout.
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
     * Replaces any pending video timeout with a new one of TIME_OUT_VIDEO seconds and restarts
     * video_time.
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
     * Unlike isAdReady(), this ignores isAdsEnable(), so the subscription check does not hide
     * videos.
     */
    public boolean isVideoAvailable() {
        boolean isReady = false;
        if (!isEnabled()) {
            MyLog("ADMOB not initialised");
        } else if (mContext == null) {
            NLog.e("ADMOB isAdReadyToShow failed");
        } else {
            isReady = isVideoLoaded;
        }
        return isReady;
    }

    /**
     * Reports false whenever ads are disabled or a subscription is detected, even if an
     * interstitial has loaded.
     */
    public boolean isAdReady() {
        boolean isReady = false;
        if (isEnabled() && isAdsEnable()) {
            if (mContext == null) {
                MyLog("ADMOB isAdReadyToShow failed");
            } else {
                MyLog("isAdReadyTOoShow =====  isAdReadyToShow " + isAdLoaded);
                isReady = isAdLoaded;
            }
        } else {
            MyLog("ADMOB not initialised");
        }
        return isReady;
    }

    /**
     * Shows on the given Activity's UI thread without checking readiness; unlike showAd(), it
     * sends no ShowAd event and records nothing in AdsFunnel.
     */
    public void showMIDAd(Activity context, final String zoneId) {
        if (isEnabled() && isAdsEnable()) {
            if (context != null) {
                MyLog("ADMobAdsManager showVideo");
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sInstance.mInterstitialAd.show();
                    }
                });
            }
        } else {
            MyLog("ADMOB not initialised");
        }
    }

    /**
     * Readiness is not checked here. After show() it emits the ShowAd event and records the
     * priority that served the ad in AdsFunnel.
     */
    public void showAd() {
        if (isEnabled() && isAdsEnable()) {
            if (mContext != null) {
                MyLog("ADMobAdsManager show Interstitial");
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sInstance.mInterstitialAd.show();
                        sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
                        AdsFunnel.getInstance().adShownOnPriority("admob", "" + sInstance.getAdsPriority(), AdsFunnel.getInstance().TYPE_INTERSTITIAL);

                    }
                });
            }
        } else {
            MyLog("ADMOB not initialised");
        }
    }

    /**
     * Checks only isEnabled(), not isAdsEnable(), and does not check whether a video is loaded.
     */
    public void showMIDVideo() {
        if (!isEnabled()) {
            MyLog("ADMOB not initialised");
        } else {
            if (mContext != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sInstance.mRewardedVideoAd.show();
                        sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);
                        AdsFunnel.getInstance().adShownOnPriority("admob", "" + sInstance.getVideoPriority(), AdsFunnel.getInstance().TYPE_VIDEO);
                    }
                });
            }
        }
    }

    /**
     * key is both the interstitial unit id and the on switch that isEnabled() tests; key2 is the
     * rewarded unit id; sdk_debug controls MyLog.
     */
    public void enable(String key, String key2, boolean debug, boolean sdk_debug) {
        this.key = key;
        this.key2 = key2;
        this.debug = debug;
        this.sdk_debug = sdk_debug;
    }

    /**
     * Only clears key, which turns isEnabled() false; ad objects already built by init() remain.
     */
    public void disable() {
        key = null;
    }

    /**
     * Must be called before init(), because ads_enable decides whether init() builds the
     * interstitial.
     */
    public void setPriorities(int video_priority, int ads_priority, boolean ads_enable) {
        this.video_priority = video_priority;
        this.ads_priority = ads_priority;
        this.ads_enable = ads_enable;
    }

    public int getVideoPriority() {
        return this.video_priority;
    }

    public int getAdsPriority() {
        return this.ads_priority;
    }

    /**
     * An app subscription overrides the configured flag, but only after init() has set mContext;
     * before that the configured value is returned.
     */
    public boolean isAdsEnable() {
        if ((sInstance != null) && (mContext != null)) {
            if (ManageInstallReceiver.checkAppSubscription(mContext.getApplicationContext())) {
                return false;
            }
        }
        return this.ads_enable;
    }

    public boolean isEnabled() {
        boolean isEnabled = true;
        if (key == null) isEnabled = false;

        return isEnabled;
    }

    /**
     * Logs at error level, and only when sdk_debug was passed to enable().
     */
    private void MyLog(String message) {
        if (sdk_debug)
            Log.e(TAG, message);
    }


    /**
     * Only logs when not enabled; no SDK lifecycle call is made.
     */
    public void onResume() {
        if (!isEnabled()) {
            MyLog("AdMob not initialised");
        }
    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("AdMob not initialised");
        }
    }

    /**
     * One map is reused for every event, and sendCallBack clears it before filling it.
     */
    HashMap<String, String> param = null;
    private final int TYPE_INTERSTITIAL = 0;
    private final int TYPE_VIDEO = 1;
    /**
     * ACTION_* codes double as the STATUS_* values; REQUEST_TIME_OUT is set only by the timeout
     * runnables.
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

    private int AD_TYPE = TYPE_VIDEO;

    /**
     * Fills param with the network, ad type and action, updates status and timers for the action,
     * forwards to the matching host callback, and then logs the map to AdsFunnel. CLICKED only
     * logs, and an action with no case for its type logs just the network and type.
     */
    private void sendCallBack(int type, int action) {
        if (param == null) {
            param = new HashMap<>();
        }
        param.clear();
        param.put("Ad Network", TAG);
        if (type == TYPE_INTERSTITIAL) {
            // Returning here also skips the status update and timer cancellation, so without a
            // callback STATUS_INTERSTITIAL never becomes REQUESTED and the timeout never
            // escalates.
            if (sInstance.adsCallback == null) return;
            param.put("Ad type", "Interstitial");
            switch (action) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Requested");
                    sInstance.adsCallback.onAdRequestSend(param);
                    MyLog(TAG + " Interstitial ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    // Read before stopLoadTimeInterstitial() zeroes it; e.g. a load after four
                    // ticks reports "4".
                    param.put("LoadTime", "" + loadTimeInterstitial);
                    // Cancels the pending timeout so a successful load is not followed by
                    // escalation.
                    if (sInstance.requestHandlerAds != null && sInstance.requestRunnableAds != null) {
                        sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
                    }
                    sInstance.stopInterstitialTimer();
                    sInstance.stopLoadTimeInterstitial();
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Loaded");
                    sInstance.adsCallback.onAdLoaded(param);
                    MediationManager.getInstance().resetRetryInterstitial();
                    MyLog(TAG + " Interstitial ACTION_LOADED");
                    break;
                case ACTION_STARTED:
                    param.put("Action", "Opened");
                    sInstance.adsCallback.onAdOpened(param);
                    MyLog(TAG + " Interstitial ACTION_STARTED");
                    break;
                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    MyLog(TAG + " Interstitial ACTION_CLICKED");
                    break;
                case ACTION_CLOSED:
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Closed");
                    sInstance.adsCallback.onAdClosed(param);
                    MyLog(TAG + " Interstitial ACTION_CLOSED");
                    break;
                case ACTION_ERROR:
                    // A failure records the elapsed time and stops the same timers as a load, so
                    // the listener's own escalation replaces the timeout's.
                    param.put("LoadTime", "" + loadTimeInterstitial);
                    if (sInstance.requestHandlerAds != null && sInstance.requestRunnableAds != null) {
                        sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
                    }
                    sInstance.stopInterstitialTimer();
                    sInstance.stopLoadTimeInterstitial();
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Fail To Load");
                    if (ERROR_STR != null) {
                        param.put("Error_Msg", ERROR_STR);
                    }
                    sInstance.adsCallback.onAdFailedToLoad(param);
                    MyLog(TAG + " Interstitial ACTION_ERROR");
                    break;
                case ACTION_SHOW_INTERSTITIAL:
                    param.put("Action", "ShowAd");
                    sInstance.adsCallback.onShowAd(param);
                    MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;
            }
        } else if (type == TYPE_VIDEO) {
            // Same rule as the interstitial branch: with no video callback, status and timers are
            // left untouched.
            if (sInstance.videoCallback == null) return;
            param.put("Ad type", "Video");
            switch (action) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Requested");
                    sInstance.videoCallback.onRewardedVideoRequestSend(param);
                    MyLog(TAG + " Rewarded Video ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    // Read before stopLoadTimeVideo() resets the count to zero.
                    param.put("LoadTime", "" + loadTimeVideo);
                    if (sInstance.requestHandlerVideo != null && sInstance.requestRunnableVideo != null) {
                        sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
                    }
                    sInstance.stopVideoTimer();
                    sInstance.stopLoadTimeVideo();
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Loaded");
                    sInstance.videoCallback.onRewardedVideoAdLoaded(param);
                    MediationManager.getInstance().resetRetryVideo();
                    MyLog(TAG + " Video ACTION_LOADED");
                    break;
                case ACTION_STARTED:
                    param.put("Action", "Started");
                    sInstance.videoCallback.onRewardedVideoStarted(param);
                    MyLog(TAG + " Video ACTION_STARTED");
                    break;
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
                case ACTION_ERROR:
                    // Records the elapsed time and cancels the timeout before the failure listener
                    // moves to the next priority.
                    param.put("LoadTime", "" + loadTimeVideo);
                    if (sInstance.requestHandlerVideo != null && sInstance.requestRunnableVideo != null) {
                        sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
                    }
                    sInstance.stopVideoTimer();
                    sInstance.stopLoadTimeVideo();
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Fail to Load");
                    if (ERROR_STR != null) {
                        param.put("Error_Msg", ERROR_STR);
                    }
                    sInstance.videoCallback.onRewardedVideoAdFailedToLoad(param);
                    MyLog(TAG + " Video ACTION_ERROR");
                    break;
                case ACTION_GRATIFY:
                    param.put("Action", "Gratified");
                    sInstance.videoCallback.onRewarded(param);
                    MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
                    break;
                case ACTION_SHOW_VIDEO:
                    param.put("Action", "ShowVideo");
                    sInstance.videoCallback.onShowRewardedVideo(param);
                    MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
                    break;
            }
        }
        // Reached for every event of a type whose host callback is set.
        AdsFunnel.getInstance().TDLogEvent(param);
    }
}

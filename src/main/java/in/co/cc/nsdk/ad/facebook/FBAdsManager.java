/*
 * Runs one ad network's rewarded video and interstitial ads as one step in a mediation chain.
 * enable supplies the placement key, and then init builds both ad objects with their listeners.
 * When mediation is not sequential, init starts loading at once; otherwise MediationManager later
 * calls cacheVideo or cacheAds. Each request posts a timeout runnable and starts second counters;
 * a request still pending at timeout, a load error or a closed ad hands control back to
 * MediationManager with a priority index. Every listener event goes through sendCallBack, which
 * updates the public STATUS fields, stops timers, notifies the app callback and logs a funnel
 * event.
 */
package in.co.cc.nsdk.ad.facebook;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.ManageInstallReceiver;

import java.util.HashMap;

/**
 * Most members read and write state through sInstance rather than this, so the object from
 * getInstance() is the one whose state matters.
 */
public class FBAdsManager {
    private static FBAdsManager sInstance;

    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd interstitialAd;

    private Activity mContext;
    private FBVideoCallback videoCallback;


    /**
     * Network label placed under "Ad Network" in every event map and passed to AdsFunnel as the
     * network name.
     */
    private String TAG = "AudianceNetwork";

    /**
     * Last error text from either listener. It is assigned just before ACTION_ERROR is sent and is
     * not cleared afterwards, so it is only meaningful inside that event.
     */
    private String ERROR_STR = null;
    /**
     * Positions of this network in the mediation order, -1 until setPriorities runs. Timeout and
     * error paths request index + 1, and close paths usually request the same index again.
     */
    private int video_priority = -1;
    private int ads_priority = -1;

    private boolean ads_enable = false;


    /**
     * Placement id for both ad objects. isEnabled only tests that this is non-null, so enable must
     * run before init, and disable turns every public entry point into a no-op.
     */
    private String key = null;
    private String mUserId = null;
    private boolean debug = false;
    private boolean sdk_debug = false;

    /**
     * Set true only by the listeners' onAdLoaded, and cleared on error, close, completion, display
     * or click.
     */
    private boolean isAdLoaded = false;
    private boolean isInterstitialAdLoaded = false;


    private RewardedVideoAdListener rewardedVideoAdListener;
    private InterstitialAdListener interstitialAdListener;
    private FBAdsCallback adsCallback;

    /**
     * Created lazily with the no-argument Handler constructor, so they bind to the Looper of the
     * thread that first caches; that thread must have one, such as the main thread.
     */
    private Handler requestHandlerAds, requestHandlerVideo;

    /**
     * Measure how long a load takes, reported as "LoadTime" in the loaded and error events.
     */
    private CountDownTimer loadTimerVideo, loadTimerInterstitial;

    /**
     * Timeouts are in seconds and default to 0, so setTimeOut should be called before caching.
     * With 0, the timeout runnable is posted with no delay and fires on the next message-loop pass
     * unless a load or error has already removed it.
     */
    private int TIME_OUT_INTERSTITIAL = 0, TIME_OUT_VIDEO = 0, loadTimeVideo = 0, loadTimeInterstitial = 0;

    /**
     * Seconds counted since the current request, limited to the timeout window; they are reset to
     * 0 when the request ends.
     */
    public int interstitial_time = 0, video_time = 0;

    // If the interstitial request is still pending after the timeout, move on to the next priority
    private Runnable requestRunnableAds = new Runnable() {
        public void run() {

            MyLog("cacheAds " + TAG + " STATUS_INTERSTITIAL  " + sInstance.STATUS_INTERSTITIAL + " = " + ACTION_REQUESTED);
            // A load or error event removes this runnable first, so it only acts on a request that
            // got no answer. For example, with ads_priority 2 it asks MediationManager to cache
            // index 3. The status then becomes ACTION_REQUEST_TIME_OUT so a later run does
            // nothing, although a late load can still set ACTION_LOADED.
            if (sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED) {
                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                sInstance.STATUS_INTERSTITIAL = ACTION_REQUEST_TIME_OUT;
            }

        }
    };

    // If the video request is still pending after the timeout, move on to the next priority
    private Runnable requestRunnableVideo = new Runnable() {
        public void run() {
            MyLog("cacheVideo " + TAG + " STATUS_VIDEO  " + sInstance.STATUS_VIDEO + " = " + ACTION_REQUESTED);

            // Same rule as the interstitial timeout: with video_priority 1, a silent request leads
            // to cacheVideo(2).
            if (sInstance.STATUS_VIDEO == ACTION_REQUESTED) {
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
            }

        }
    };

    /**
     * Hold the last ACTION_* code recorded for each ad type, and -1 before any request. Apart from
     * cacheVideo and cacheAds marking ACTION_LOADED and cacheVideo marking ACTION_REQUESTED, they
     * are set inside sendCallBack, which returns early when the matching callback is null.
     */
    public int STATUS_INTERSTITIAL = -1, STATUS_VIDEO = -1;
    /* actions event */
    private final int TYPE_INTERSTITIAL = 0,
            TYPE_VIDEO = 1,
            ACTION_REQUESTED = 0,
            ACTION_LOADED = 1,
            ACTION_STARTED = 2,
            ACTION_CLICKED = 3,
            ACTION_CLOSED = 4,
            ACTION_ERROR = 5,
            ACTION_GRATIFY = 6,
            ACTION_SHOW_VIDEO = 7,
            ACTION_SHOW_INTERSTITIAL = 8,
            ACTION_REQUEST_TIME_OUT = 9;

    private int AD_TYPE = TYPE_VIDEO;

    /**
     * A single map reused for every event. Callbacks receive the same object each time, and it is
     * cleared on the next event, so a receiver must copy it to keep the values.
     */
    HashMap<String, String> param = null;

    public FBAdsManager() {

    }

    /**
     * Creates the single instance lazily, with no locking. It must run before any other member,
     * because those members dereference sInstance.
     */
    public static FBAdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new FBAdsManager();
        }
        return sInstance;
    }

    /**
     * Returns false without side effects when the activity is null or enable has not supplied a
     * key. On success it returns true; if construction throws, it returns false with the activity
     * and callbacks already stored.
     */
    public boolean init(Activity a, FBVideoCallback callback, FBAdsCallback callback_ads) {
        if (a != null && isEnabled()) {
            boolean value = false;
            try {
                //video
                value = false;
                mContext = a;
                adsCallback = callback_ads;
                videoCallback = callback;


                // The listener must exist before the ad object is built, because setAdListener is
                // handed the field's current value.
                setCallbackVideo();

                sInstance.rewardedVideoAd = new RewardedVideoAd(sInstance.mContext, sInstance.key);
                sInstance.rewardedVideoAd.setAdListener(sInstance.rewardedVideoAdListener);

                // The user id passed to enable goes into the reward data attached to every video
                // load.
                RewardData rewardData = new RewardData(sInstance.mUserId, "YOUR_REWARD");
                sInstance.rewardedVideoAd.setRewardData(rewardData);

                // In sequential mode nothing is requested here; MediationManager decides when this
                // network's turn comes.
                if (!MediationManager.getInstance().isSequential()) {
                    sInstance.cacheVideo();
                }

                //interstitial
                if (isAdsEnable()) {
                    // The interstitial object is only built when ads are enabled and the
                    // subscription check does not suppress them, so cacheAds and showAd rely on
                    // the same isAdsEnable gate.
                    setCallbackInterstitial();

                    sInstance.interstitialAd = new InterstitialAd(sInstance.mContext, sInstance.key);
                    sInstance.interstitialAd.setAdListener(sInstance.interstitialAdListener);

                    if (!MediationManager.getInstance().isSequential()) {
                        sInstance.cacheAds();
                    }
                }

                MyLog("Facebook*********************************************************************key " + sInstance.key + " " + mUserId);
                // The loaded flags are cleared after any cache call; the ad library reports loads
                // through the listeners, which set the flags to true.
                sInstance.isInterstitialAdLoaded = false;
                sInstance.isAdLoaded = false;

                value = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return value;
        } else {
            MyLog("AudianceNetwork Init failed");
            return false;
        }
    }

    /**
     * Both values are seconds and are multiplied by 1000 wherever they are used as delays or timer
     * lengths.
     */
    public void setTimeOut(int time_out_interstitial, int time_out_video) {
        sInstance.TIME_OUT_INTERSTITIAL = time_out_interstitial;
        sInstance.TIME_OUT_VIDEO = time_out_video;
    }

    /**
     * Each tick adds one, roughly once per second, for at most 5 * 60 * 1000 = 300000 ms, so a
     * load that never ends stops counting at about 300.
     */
    private void setLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        sInstance.loadTimerVideo = new CountDownTimer(5 * 60 * 1000, 1000) {
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long arg0) {
                sInstance.loadTimeVideo++;
            }
        }.start();
    }

    /**
     * Zeroes the counter and cancels the timer. sendCallBack reads the count into "LoadTime"
     * before calling this, so the order matters there.
     */
    private void stopLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;

        if (sInstance.loadTimerVideo != null) {
            sInstance.loadTimerVideo.cancel();
        }
    }

    private void setLoadTimeInterstitial() {

        sInstance.loadTimeInterstitial = 0;
        sInstance.loadTimerInterstitial = new CountDownTimer(5 * 60 * 1000, 1000) {
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long arg0) {
                sInstance.loadTimeInterstitial++;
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
     * Counts seconds only for the length of the timeout window. For example, TIME_OUT_VIDEO 10
     * gives a 10000 ms timer, so video_time stops near 10.
     */
    private void startVideoTimer() {
        sInstance.video_time = 0;
        sInstance.countDownTimerVideo = new CountDownTimer(sInstance.TIME_OUT_VIDEO * 1000, 1000) {
            @Override
            public void onFinish() {

            }

            @Override
            public void onTick(long arg0) {
                sInstance.video_time++;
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
        sInstance.countDownTimerInterstitial = new CountDownTimer(sInstance.TIME_OUT_INTERSTITIAL * 1000, 1000) {
            @Override
            public void onFinish() {

            }

            @Override
            public void onTick(long arg0) {
                sInstance.interstitial_time++;
            }
        }.start();
    }

    private void stopInterstitialTimer() {
        sInstance.interstitial_time = 0;
        if (sInstance.countDownTimerInterstitial != null) {
            sInstance.countDownTimerInterstitial.cancel();
        }
    }

    private CountDownTimer countDownTimerVideo;
    private CountDownTimer countDownTimerInterstitial;

    /**
     * If a video is already loaded, the request only records ACTION_LOADED and stops the timeout
     * counter, without a new load. Otherwise it starts a load, reports the request, arms the
     * timeout runnable and starts the load clock.
     */
    public void cacheVideo() {
        if (sInstance.isVideoAvailable()) {
            sInstance.STATUS_VIDEO = ACTION_LOADED;
            sInstance.stopVideoTimer();
        } else {
            sInstance.rewardedVideoAd.loadAd();
            sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);
            // This sets the status directly, so the timeout runnable sees ACTION_REQUESTED even
            // when no video callback is registered.
            sInstance.STATUS_VIDEO = ACTION_REQUESTED;

            sInstance.cacheNextVideo();
            sInstance.setLoadTimeVideo();
        }
    }

    /**
     * Does nothing when ads are disabled or suppressed, because the interstitial object is only
     * built under the same condition.
     */
    public void cacheAds() {

        //interstitial

        if (isAdsEnable()) {
            if (sInstance.isAdReady()) {
                sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
                sInstance.stopInterstitialTimer();
            } else {
                sInstance.interstitialAd.loadAd();
                // Unlike cacheVideo, the interstitial status is recorded only inside sendCallBack,
                // so it depends on an ads callback being registered.
                sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);

                sInstance.cacheNextAds();
                sInstance.setLoadTimeInterstitial();
            }
        }
    }

    /**
     * Removes any pending runnable before posting, so at most one interstitial timeout is pending
     * per request.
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
     * Video counterpart of cacheNextAds, using TIME_OUT_VIDEO and its own handler.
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
     * Builds the video listener that init attaches. Every event goes through sendCallBack, and
     * errors and closes also pass control to MediationManager.
     */
    private void setCallbackVideo() {

        sInstance.rewardedVideoAdListener = new RewardedVideoAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                sInstance.isAdLoaded = true;
                sendCallBack(TYPE_VIDEO, ACTION_LOADED);
            }

            @Override
            public void onAdClicked(Ad ad) {
                sendCallBack(TYPE_VIDEO, ACTION_CLICKED);
            }

            @Override
            public void onError(Ad ad, AdError err) {
                sInstance.isAdLoaded = false;
                ERROR_STR = err.getErrorMessage();

                sendCallBack(TYPE_VIDEO, ACTION_ERROR);
                // On a failed load the next network is asked: video_priority 0 leads to
                // cacheVideo(1).
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
            }

            @Override
            public void onRewardedVideoClosed() {
                sInstance.isAdLoaded = false;
                sendCallBack(TYPE_VIDEO, ACTION_CLOSED);

                // The same index is re-requested in every case except sequential mode with
                // cache-from-top and no weightage, which restarts the chain at index 0.
                if (!MediationManager.getInstance().isSequential()) {
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                } else {
                    if (MediationManager.getInstance().isVideoCacheOnWeightage()) {
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                    } else if (MediationManager.getInstance().isCacheFromTop()) {
                        MediationManager.getInstance().cacheVideo(0);
                    } else {
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                    }
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                // A completed video counts as consumed, so the flag is cleared and the reward
                // event is sent before the close event.
                sInstance.isAdLoaded = false;
                sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                sendCallBack(TYPE_VIDEO, ACTION_STARTED);
            }
        };
    }

    /**
     * Reports the loaded flag, or false when no key is set.
     */
    public boolean isVideoAvailable() {

        if (!isEnabled()) {
            MyLog("AudianceNetwork not initialised");
            return false;
        } else {
            return sInstance.isAdLoaded;
        }
    }

    /**
     * Does not check isVideoAvailable; callers should. It needs init to have stored an activity,
     * because the show runs on that activity's UI thread.
     */
    public void showVideo() {

        if (!isEnabled()) {
            MyLog("AudianceNetwork not initialised");
        } else {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sInstance.rewardedVideoAd.show();
                    sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);
                    // The priority is sent to the funnel as a decimal string, for example "2".
                    AdsFunnel.getInstance().adShownOnPriority(TAG, sInstance.getVideoPriority() + "", TYPE_VIDEO);
                }
            });
        }

    }

    /**
     * Of its arguments, only the activity is checked, for null. The answer is the rewarded-video
     * loaded flag.
     */
    public boolean isAdReadyToShow(Activity a, String adZoneId, int adZoneType) {

        if (!isEnabled()) {
            MyLog("AudianceNetwork not initialised");
            return false;
        } else if (a == null) {
            MyLog("AudianceNetwork isAdReadyToShow failed");
            return false;
        } else {
            MyLog("isAdReadyTOoShow =====  isAdReadyToShow " + sInstance.isAdLoaded);
            return sInstance.isAdLoaded;
        }
    }

    /**
     * Returns false before init because mContext is still null, and also when ads are disabled or
     * suppressed.
     */
    public boolean isAdReady() {

        if (!isEnabled() || !isAdsEnable()) {
            MyLog("AudianceNetwork not initialised");
            return false;
        } else if (mContext == null) {
            MyLog("AudianceNetwork isAdReadyToShow failed");
            return false;
        } else {
            return sInstance.isInterstitialAdLoaded;
        }
    }

    /**
     * Like showVideo, it skips the readiness check and relies on init having built the
     * interstitial object.
     */
    public void showAd() {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("AudianceNetwork not initialised");
        } else {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sInstance.interstitialAd.show();
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
                    AdsFunnel.getInstance().adShownOnPriority(TAG, sInstance.getAdsPriority() + "", TYPE_INTERSTITIAL);
                }
            });
        }

    }

    /**
     * The interstitial listener follows the same pattern as the video one. Display and click also
     * clear the loaded flag, so isAdReady is false once an ad has been shown.
     */
    private void setCallbackInterstitial() {

        sInstance.interstitialAdListener = new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError err) {
                sInstance.isInterstitialAdLoaded = false;
                ERROR_STR = err.getErrorMessage();

                sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
                // For example, ads_priority 1 leads to cacheAds(2).
                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                sInstance.isInterstitialAdLoaded = false;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);

                // Mirrors the video close rules, using the ads weightage flag: only cache-from-top
                // without weightage restarts at index 0.
                if (!MediationManager.getInstance().isSequential()) {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                } else {
                    if (MediationManager.getInstance().isAdsCacheOnWeightage()) {
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                    } else if (MediationManager.getInstance().isCacheFromTop()) {
                        MediationManager.getInstance().cacheAds(0);
                    } else {
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                    }
                }
            }


            @Override
            public void onInterstitialDisplayed(Ad ad) {
                sInstance.isInterstitialAdLoaded = false;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                sInstance.isInterstitialAdLoaded = true;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);
            }


            @Override
            public void onAdClicked(Ad ad) {
                sInstance.isInterstitialAdLoaded = false;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLICKED);
            }
        };
    }

    /**
     * Must be called before init. A null key leaves the manager disabled, and sdk_debug controls
     * MyLog output.
     */
    public void enable(String key, String user_id, boolean debug, boolean sdk_debug) {
        this.key = key;
        this.mUserId = user_id;
        this.debug = debug;
        this.sdk_debug = sdk_debug;

    }

    /**
     * Clears only the key. Ad objects, listeners and timers stay as they were.
     */
    public void disable() {
        this.key = null;
    }

    /**
     * Stores the mediation indexes used for fallbacks and funnel events, and the switch that gates
     * interstitials.
     */
    public void setPriorities(int video, int ads, boolean ads_enable) {
        this.video_priority = video;
        this.ads_priority = ads;
        this.ads_enable = ads_enable;

    }

    public int getVideoPriority() {
        return this.video_priority;
    }

    public int getAdsPriority() {
        return this.ads_priority;
    }

    /**
     * Once an activity is known, a positive subscription check overrides the flag. Before init,
     * the result is just ads_enable.
     */
    public boolean isAdsEnable() {
        if ((sInstance != null) && (sInstance.mContext != null) && ManageInstallReceiver.checkAppSubscription(sInstance.mContext.getApplicationContext())) {
            //if no ads paid users
            return false;
        } else {
            return this.ads_enable;
        }
    }

    public boolean isEnabled() {
        return this.key != null;
    }

    /**
     * Writes at error level so messages stand out, and only when sdk_debug was set in enable.
     */
    private void MyLog(String mLog) {
        if (this.sdk_debug) {
            Log.e("AudianceNetwork", mLog);
        }
    }

    /**
     * Only logs when disabled; an enabled manager does nothing here.
     */
    public void onResume() {
        if (!isEnabled()) {
            MyLog("AudianceNetwork not initialised");
            return;
        }

    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("AudianceNetwork not initialised");
            return;
        }

    }

    /**
     * Destroys only the interstitial object; the rewarded video object is left alone.
     */
    public void onDestroy() {
        if (sInstance != null && sInstance.interstitialAd != null) {
            sInstance.interstitialAd.destroy();
        }
    }

    /**
     * Central dispatcher. It refills the shared map, and for load and error events it records
     * "LoadTime" before stopping the clocks. It then updates the status, calls the matching app
     * callback and finally logs the map to the funnel.
     */
    private void sendCallBack(int type, int id) {

        if (param == null) {
            param = new HashMap<>();
        }

        param.clear();
        param.put("Ad Network", TAG);

        if (type == TYPE_INTERSTITIAL) {

            // With no ads callback it returns before the status update and the funnel log, so
            // those only happen while a callback is registered.
            if (sInstance.adsCallback == null) {
                return;
            }

            param.put("Ad type", "Interstitial");
            switch (id) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_INTERSTITIAL = id;

                    param.put("Action", "Requested");
                    sInstance.adsCallback.onInterstitialRequestSend(param);
                    MyLog(TAG + " Interstitial ACTION_REQUESTED");

                    break;
                case ACTION_LOADED:

                    // "LoadTime" must be read before stopLoadTimeInterstitial resets the counter
                    // to 0.
                    param.put("LoadTime", loadTimeInterstitial + "");
                    // Cancelling the pending timeout here means a request answered in time never
                    // triggers the next priority.
                    if (sInstance.requestHandlerAds != null && sInstance.requestRunnableAds != null) {
                        sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
                    }
                    sInstance.stopInterstitialTimer();
                    sInstance.stopLoadTimeInterstitial();
                    sInstance.STATUS_INTERSTITIAL = id;


                    param.put("Action", "Loaded");
                    sInstance.adsCallback.onInterstitialReady(param);

                    // A successful load resets MediationManager's interstitial retry state.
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
                    sInstance.STATUS_INTERSTITIAL = id;
                    MyLog(TAG + " Interstitial ACTION_CLOSED");
                    break;

                case ACTION_ERROR:

                    // Errors report load time, cancel the timeout and stop the counters, just like
                    // loads, so a failure is handed on once through the listener rather than again
                    // by the timeout.
                    param.put("LoadTime", loadTimeInterstitial + "");

                    if (sInstance.requestHandlerAds != null && sInstance.requestRunnableAds != null) {
                        sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
                    }
                    sInstance.stopInterstitialTimer();
                    sInstance.stopLoadTimeInterstitial();
                    param.put("Action", "Fail To Load");

                    // The message key is only added when some error text has been recorded.
                    if (ERROR_STR != null) {
                        param.put("Error_Msg", ERROR_STR);
                    }

                    sInstance.adsCallback.onInterstitialLoadFailed(param);
                    sInstance.STATUS_INTERSTITIAL = id;
                    MyLog(TAG + " Interstitial ACTION_ERROR " + ERROR_STR);
                    break;

                case ACTION_SHOW_INTERSTITIAL:
                    param.put("Action", "ShowAd");
                    sInstance.adsCallback.onInterstitialShowAd(param);
                    MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;

                // No callback is made for a timeout code, but the funnel still logs the map with
                // just the network and ad type.
                case ACTION_REQUEST_TIME_OUT:
                    break;

                default:
                    break;
            }

        } else if (type == TYPE_VIDEO) {
            // The same early return applies to video events without a video callback.
            if (sInstance.videoCallback == null) {
                return;
            }
            param.put("Ad type", "Video");
            switch (id) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_VIDEO = id;


                    param.put("Action", "Requested");
                    sInstance.videoCallback.onRewardedVideoRequestSend(param);
                    MyLog(TAG + " Rewarded Video ACTION_REQUESTED");

                    break;
                case ACTION_LOADED:
                    param.put("LoadTime", loadTimeVideo + "");
                    if (sInstance.requestHandlerVideo != null && sInstance.requestRunnableVideo != null) {
                        sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
                    }
                    sInstance.stopVideoTimer();
                    sInstance.stopLoadTimeVideo();

                    sInstance.STATUS_VIDEO = id;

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
                // A video click reaches no app callback; it only appears in the funnel log.
                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    MyLog(TAG + " Video ACTION_CLICKED");
                    break;
                case ACTION_CLOSED:
                    sInstance.STATUS_VIDEO = id;
                    param.put("Action", "Closed");
                    sInstance.videoCallback.onRewardedVideoAdClosed(param);
                    MyLog(TAG + " Rewarded Video ACTION_CLOSED");
                    break;
                case ACTION_GRATIFY:
                    param.put("Action", "Gratified");
                    sInstance.videoCallback.onRewardedVideoAdRewarded(param);
                    MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
                    break;
                case ACTION_ERROR:
                    param.put("LoadTime", loadTimeVideo + "");

                    if (sInstance.requestHandlerVideo != null && sInstance.requestRunnableVideo != null) {
                        sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
                    }
                    sInstance.stopVideoTimer();
                    sInstance.stopLoadTimeVideo();
                    sInstance.STATUS_VIDEO = id;

                    param.put("Action", "Fail to Load");

                    if (ERROR_STR != null) {
                        param.put("Error_Msg", ERROR_STR);
                    }

                    // Availability changes are reported through one method: true on load and false
                    // here on failure.
                    sInstance.videoCallback.onVideoAvailabilityChanged(param, false);
                    MyLog(TAG + " Video ACTION_ERROR");
                    break;
                case ACTION_SHOW_VIDEO:
                    param.put("Action", "ShowVideo");
                    sInstance.videoCallback.onShowRewardedVideo(param);
                    MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
                    break;
                case ACTION_REQUEST_TIME_OUT:
                    break;
                default:
                    break;
            }

        }

        //To send user funnel events (adrequested, adloaded, adshown)
        AdsFunnel.getInstance().TDLogEvent(param);
    }

}

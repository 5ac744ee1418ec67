/*
 * Wraps the AppNext rewarded video and interstitial ad objects behind one shared instance, turns
 * their SDK events into host callbacks and funnel log events, and hands control back to
 * MediationManager to choose which network to cache next by priority. Configuration goes first
 * (enable, setPriorities, setSkippable, setTimeOut, setWeightageCount), then init builds both ad
 * objects and attaches their listeners. cacheVideo and cacheAds request a load and arm a timeout
 * runnable; if no load or error arrives in time, the next priority is asked to cache instead.
 * Every SDK listener funnels into sendCallBack, which updates the STATUS fields, cancels the
 * timers and notifies the host.
 */
package in.co.cc.nsdk.ad.appnext;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.ManageInstallReceiver;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

public class AppNextManager {
    /**
     * Created on the first getInstance call; callbacks, runnables and timers all read and write
     * state through this reference, so calls are expected on the instance getInstance returns.
     */
    private static AppNextManager sInstance;
    private String TAG = "AppNext";
    private AppNextVideoCallback videoCallback;
    private AppNextAdsCallback adsCallback;
    private RewardedVideo rewarded_ad;
    /**
     * Both ad types share this field; each adError listener overwrites it just before sendCallBack
     * copies it into Error_Msg.
     */
    private String ERROR_STR = null;
    private Interstitial interstitial_Ad;
    /**
     * Both priorities stay -1 until setPriorities runs. They are reported to the funnel, and
     * adding 1 asks MediationManager for the next entry, e.g. video priority 2 timing out leads to
     * cacheVideo(3).
     */
    private int video_priority = -1;
    private int ads_priority = -1;
    private boolean ads_enable = false;
    /**
     * The working counters drop by one on each successful load, and real_* keeps the configured
     * value for the reset methods. With setWeightageCount(2, 1), two video loads bring
     * video_weightage_counter to 0, so the next sequential close in weightage mode moves to
     * priority + 1.
     */
    public int video_weightage_counter = 1;
    public int ads_weightage_counter = 1;
    public int real_video_weightage_counter = 1;
    public int real_ads_weightage_counter = 1;
    private Activity mContext;
    /**
     * key holds the rewarded placement and key2 the interstitial placement (see enable). A
     * non-null key is what isEnabled tests.
     */
    private String key = null;
    private String key2 = null;
    private boolean sdk_debug = false;
    private boolean skippable = false;
    private boolean backKeyEnable = false;
    private String video_length = "default";
    private String interstitial_length = "static";
    private String postback = null;
    private String interstitial_postback = null;
    private boolean isVideoLoaded = false;
    private boolean isAdLoaded = false;
    /**
     * Both timeouts are in seconds and are multiplied by 1000 for postDelayed and CountDownTimer.
     * With the default 0, the timeout runnable runs on the next looper pass after the request.
     */
    private int TIME_OUT_INTERSTITIAL = 0;
    private int TIME_OUT_VIDEO = 0;
    /**
     * These count up roughly once per second from the load request, through a five-minute
     * CountDownTimer. They are reported as LoadTime on load or error and then reset to 0.
     */
    private int loadTimeVideo = 0;
    private int loadTimeInterstitial = 0;
    private CountDownTimer loadTimerVideo;
    private CountDownTimer loadTimerInterstitial;

    private Handler requestHandlerAds;
    private Handler requestHandlerVideo;

    /**
     * Elapsed seconds of the current request-timeout window. Each counter is reset when its window
     * stops.
     */
    public int interstitial_time = 0;
    public int video_time = 0;
    private CountDownTimer countDownTimerVideo;
    private CountDownTimer countDownTimerInterstitial;

    /**
     * Posted TIME_OUT_INTERSTITIAL seconds after a load request. A load or error removes it first.
     * If the status is still REQUESTED when it runs, the interstitial request goes to the next
     * priority, and the status becomes REQUEST_TIME_OUT, so a later run of this runnable cannot
     * escalate twice.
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
     * This is the video counterpart of requestRunnableAds. For example, with video priority 0 and
     * TIME_OUT_VIDEO 5, no answer within five seconds leads to cacheVideo(1).
     */
    private Runnable requestRunnableVideo = new Runnable() {
        @Override
        public void run() {
            MyLog("cacheVideo" + " " + TAG + " STATUS_VIDEO  " + sInstance.STATUS_VIDEO + " = " + ACTION_REQUESTED);
            if (sInstance.STATUS_VIDEO == ACTION_REQUESTED) {
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
            }
        }
    };

    /**
     * Each holds the last lifecycle code written by sendCallBack or cacheVideo/cacheAds:
     * REQUESTED, LOADED, CLOSED, ERROR or REQUEST_TIME_OUT. Started, clicked, shown and gratified
     * events leave it unchanged, and -1 means no request has been made yet.
     */
    public int STATUS_INTERSTITIAL = -1;
    public int STATUS_VIDEO = -1;

    private final int TYPE_INTERSTITIAL = 0;
    private final int TYPE_VIDEO = 1;

    /**
     * Action codes are shared by both ad types. They also serve as switch case labels and as the
     * values stored in STATUS_INTERSTITIAL and STATUS_VIDEO.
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

    public static AppNextManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppNextManager();
        }

        return sInstance;
    }

    /**
     * Returns false without storing anything when the activity is null or enable has not set a
     * video key. Otherwise it stores the activity and both callbacks, builds the rewarded video,
     * and builds the interstitial only when isAdsEnable holds. When MediationManager is not
     * sequential, it starts caching both types at once; in sequential mode, loading waits for a
     * later cacheVideo or cacheAds call.
     */
    public boolean init(final Activity context, final AppNextVideoCallback videoCallback, final AppNextAdsCallback adsCallback) {
        boolean success = true;

        if (context == null || !isEnabled()) {

            MyLog("AppNextManager Init failed");
            success = false;

            return false;
        }

        mContext = context;
        this.videoCallback = videoCallback;
        this.adsCallback = adsCallback;

        // Clears the ready flags, so a repeated init does not report an ad from the earlier setup
        // as available.
        sInstance.isVideoLoaded = false;
        sInstance.isAdLoaded = false;

        //Init AppNext
        Appnext.init(mContext);

        //Init Reward video
        sInstance.rewarded_ad = new RewardedVideo(sInstance.mContext, sInstance.key);
        // Listeners are attached right after construction. The first loadAd happens later in
        // cacheVideo, so the loaded event cannot arrive before a listener exists.
        setVideoCallback();

        sInstance.rewarded_ad.setProgressType("clock");
        sInstance.rewarded_ad.setPostback(postback);
        sInstance.rewarded_ad.setProgressColor("#ffffff");
        // Skippability, back-key handling and video length come from setSkippable. They are
        // applied only here, so setSkippable must be called before init to take effect.
        sInstance.rewarded_ad.setBackButtonCanClose(getBackKeyEnable());
        sInstance.rewarded_ad.setMute(false);
        sInstance.rewarded_ad.setShowClose(getSkippable());
        sInstance.rewarded_ad.setVideoLength(video_length);
        if (sdk_debug)
            MyLog("Reward Video PlacementIDs " + sInstance.rewarded_ad.getPlacementID());

        // Applies the postback again only when one is configured and non-empty. The call above
        // passes whatever value is stored.
        if (postback != null && !postback.isEmpty()) {
            MyLog("===== Rewarded Video PostBack " + postback);
            sInstance.rewarded_ad.setPostback(postback);
        }

        sInstance.rewarded_ad.setOrientation("not_set");
        if (!MediationManager.getInstance().isSequential())
            sInstance.cacheVideo();
        MyLog("===== AppNext Video init" + " key " + sInstance.key + " " + "key2 " + sInstance.key2);

        //Init Interstitial
        if (sInstance.isAdsEnable()) {

            sInstance.interstitial_Ad = new Interstitial(sInstance.mContext, sInstance.key2);

            sInstance.interstitial_Ad.setSkipText("Skip");
            sInstance.interstitial_Ad.setBackButtonCanClose(getBackKeyEnable());
            sInstance.interstitial_Ad.setAutoPlay(true);
            sInstance.interstitial_Ad.setMute(false);
            sInstance.interstitial_Ad.setCreativeType(interstitial_length);
            sInstance.interstitial_Ad.setOrientation("automatic");

            if (interstitial_postback != null && !interstitial_postback.isEmpty()) {
                MyLog("===== interstitial setPostback " + interstitial_postback);
                sInstance.interstitial_Ad.setPostback(interstitial_postback);
            }

            if (!MediationManager.getInstance().isSequential())
                sInstance.cacheAds();

            if (sdk_debug)
                MyLog("Interstitial PlacementIDs " + sInstance.interstitial_Ad.getPlacementID());

            // This runs after cacheAds is scheduled, but cacheAds waits one second before calling
            // loadAd, so these listeners are in place first.
            setCallback();

            MyLog("===== AppNext interstitial init");
        }

        return success;
    }

    /**
     * Both values are seconds. They are read when each request is armed, so a change affects only
     * later requests.
     */
    public void setTimeOut(int timeout_interstitial, int timeout_video) {
        sInstance.TIME_OUT_INTERSTITIAL = timeout_interstitial;
        sInstance.TIME_OUT_VIDEO = timeout_video;
    }

    /**
     * Sets both the working counters and the values that resetVideoWeightageCount and
     * resetAdsWeightageCount restore.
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

    /**
     * Restarts the video load-time count from 0 with a new five-minute timer, which ticks
     * loadTimeVideo once per second.
     */
    private void setLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;

        sInstance.loadTimerVideo = new CountDownTimer(300000, 1000) {
            public void onTick(long millisUntilFinished) {
                sInstance.loadTimeVideo = sInstance.loadTimeVideo + 1;
            }

            public void onFinish() {

            }
        };

        sInstance.loadTimerVideo.start();
    }

    /**
     * Zeroes the count before cancelling. sendCallBack reads LoadTime before it calls this method.
     */
    private void stopLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;

        if (sInstance.loadTimerVideo != null)
            sInstance.loadTimerVideo.cancel();
    }

    private void setLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = 0;

        sInstance.loadTimerInterstitial = new CountDownTimer(300000, 1000) {
            public void onTick(long millisUntilFinished) {
                sInstance.loadTimeInterstitial = sInstance.loadTimeInterstitial + 1;
            }

            public void onFinish() {

            }
        };

        sInstance.loadTimerInterstitial.start();
    }

    private void stopLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = 0;

        if (sInstance.loadTimerInterstitial != null)
            sInstance.loadTimerInterstitial.cancel();
    }

    /**
     * Counts video_time up once per second for TIME_OUT_VIDEO seconds. It runs next to
     * requestRunnableVideo, which acts when the same window ends.
     */
    private void startVideoTimer() {
        sInstance.video_time = 0;
        countDownTimerVideo = new CountDownTimer(sInstance.TIME_OUT_VIDEO * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                sInstance.video_time = sInstance.video_time + 1;
            }

            public void onFinish() {
            }
        }.start();
    }

    private void stopVideoTimer() {
        sInstance.video_time = 0;
        if (sInstance.countDownTimerVideo != null)
            sInstance.countDownTimerVideo.cancel();
    }

    private void startInterstitialTimer() {
        sInstance.interstitial_time = 0;
        countDownTimerInterstitial = new CountDownTimer(sInstance.TIME_OUT_INTERSTITIAL * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                sInstance.interstitial_time = sInstance.interstitial_time + 1;
            }

            public void onFinish() {
            }
        }.start();
    }

    private void stopInterstitialTimer() {
        sInstance.interstitial_time = 0;
        if (sInstance.countDownTimerInterstitial != null)
            sInstance.countDownTimerInterstitial.cancel();
    }

    /**
     * Uses a Handler for the calling thread, which on Android needs a Looper, and waits one
     * second. If a video is already loaded, only the status and timeout counter are updated and no
     * host callback fires. Otherwise the steps run in order: the load is requested, REQUESTED is
     * reported so STATUS_VIDEO is set before the timeout runnable can check it, the timeout is
     * armed and the load clock starts.
     */
    public void cacheVideo() {//cache an ad - cache doesn't mean show
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Does nothing until init has created the rewarded ad object.
                if (sInstance.rewarded_ad != null) {
                    if (sInstance.isVideoAvailable()) {
                        sInstance.STATUS_VIDEO = ACTION_LOADED;
                        sInstance.stopVideoTimer();
                    } else {
                        sInstance.rewarded_ad.loadAd();

                        sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);

                        sInstance.cacheNextVideo();
                        sInstance.setLoadTimeVideo();
                    }
                }
            }
        }, 1000);
    }

    /**
     * This is the interstitial counterpart of cacheVideo, with the same one-second delay and the
     * same order of steps. It does nothing when no interstitial was built, for example when ads
     * are disabled or subscribed.
     */
    public void cacheAds() {//cache an ad - cache doesn't mean show
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sInstance.interstitial_Ad != null) {
                    if (sInstance.isAdReady()) {
                        sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
                        sInstance.stopInterstitialTimer();
                    } else {
                        sInstance.interstitial_Ad.loadAd();
                        sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);

                        sInstance.cacheNextAds();
                        sInstance.setLoadTimeInterstitial();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Removes any pending timeout first, so only one escalation is ever queued per ad type. A
     * repeated cacheAds call restarts the countdown instead of adding a second one.
     */
    private void cacheNextAds() {
        if (sInstance.requestHandlerAds == null) {
            sInstance.requestHandlerAds = new Handler();
        }

        sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
        sInstance.requestHandlerAds.postDelayed(sInstance.requestRunnableAds, sInstance.TIME_OUT_INTERSTITIAL * 1000);

        sInstance.startInterstitialTimer();
    }

    private void cacheNextVideo() {
        if (sInstance.requestHandlerVideo == null) {
            sInstance.requestHandlerVideo = new Handler();
        }

        sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
        sInstance.requestHandlerVideo.postDelayed(sInstance.requestRunnableVideo, sInstance.TIME_OUT_VIDEO * 1000);

        sInstance.startVideoTimer();
    }

    /**
     * Wires each rewarded video SDK event to sendCallBack and to the follow-up caching decision.
     * Each ready, closed, error or ended event keeps isVideoLoaded in step with what the SDK
     * holds.
     */
    private void setVideoCallback() {
        sInstance.rewarded_ad.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded() {//this method will be called when the rewarded video was loaded - and is ready to be shown.
                sInstance.isVideoLoaded = true;

                // This decrement is what the weightage branch in onAdClosed reads to decide
                // whether this network keeps its turn.
                sInstance.video_weightage_counter--;

                sendCallBack(TYPE_VIDEO, ACTION_LOADED);
            }
        });

        sInstance.rewarded_ad.setOnAdOpenedCallback(new OnAdOpened() {
            @Override
            public void adOpened() {
                sendCallBack(TYPE_VIDEO, ACTION_STARTED);
            }
        });

        sInstance.rewarded_ad.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
                sendCallBack(TYPE_VIDEO, ACTION_CLICKED);
            }
        });

        sInstance.rewarded_ad.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                sInstance.isVideoLoaded = false;

                sendCallBack(TYPE_VIDEO, ACTION_CLOSED);

                // After a close, the next network to cache depends on the mode. Non-sequential
                // mode reloads the same priority. Sequential weightage mode stays on this priority
                // while the counter is positive and otherwise moves to priority + 1.
                // Cache-from-top mode restarts at 0. Anything else reloads this priority.
                if (!MediationManager.getInstance().isSequential())
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                else {
                    if (MediationManager.getInstance().isVideoCacheOnWeightage()) {
                        if (sInstance.video_weightage_counter > 0) {
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                        } else {
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                        }
                    } else if (MediationManager.getInstance().isCacheFromTop()) {
                        MediationManager.getInstance().cacheVideo(0);
                    } else
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                }
            }
        });

        sInstance.rewarded_ad.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
                sInstance.isVideoLoaded = false;
                ERROR_STR = error;
                sendCallBack(TYPE_VIDEO, ACTION_ERROR);
                // An error always hands over to the next priority, whatever the sequential or
                // weightage settings.
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
            }
        });

        sInstance.rewarded_ad.setOnVideoEndedCallback(new OnVideoEnded() {
            @Override
            public void videoEnded() {
                // The video has finished playing, so nothing is left to show until the next load.
                // The gratify event is what the host receives as OnVideoEnded.
                sInstance.isVideoLoaded = false;

                sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
            }
        });
    }

    /**
     * Mirrors setVideoCallback for the interstitial, using ads_weightage_counter and cacheAds.
     * There is no ended or gratify event here.
     */
    private void setCallback() {
        sInstance.interstitial_Ad.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded() {//this method will be called when the ad was loaded - and is ready to be shown.
                sInstance.isAdLoaded = true;

                sInstance.ads_weightage_counter--;

                sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);
            }
        });

        sInstance.interstitial_Ad.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLICKED);
            }
        });

        sInstance.interstitial_Ad.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                sInstance.isAdLoaded = false;

                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);

                // The routing is the same as the video close handler. For example, in sequential
                // weightage mode with ads priority 1 and the counter at 0, cacheAds(2) is
                // requested.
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
                    } else
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                }
            }
        });

        sInstance.interstitial_Ad.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
                sInstance.isAdLoaded = false;
                ERROR_STR = error;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
            }
        });

        sInstance.interstitial_Ad.setOnAdOpenedCallback(new OnAdOpened() {
            @Override
            public void adOpened() {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);
            }
        });
    }

    /**
     * Runs on the UI thread and does nothing when no activity was stored. It does not check
     * isVideoAvailable itself, so callers check that first. The shown event and the funnel record
     * carry the current video priority as a string.
     */
    public void showVideo() {
        if (!isEnabled()) {
            NLog.e("AppNextManager not initialised");
            return;
        }

        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sInstance.rewarded_ad.showAd();
                    sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);

                    //For Ad Funnel Tracking
                    AdsFunnel.getInstance().adShownOnPriority("appnext", sInstance.getVideoPriority() + "", AdsFunnel.getInstance().TYPE_VIDEO);

                }
            });
        }
    }

    /**
     * Reports the flag set by the loaded listener and cleared by close, error or video end.
     * Returns false when no key is set.
     */
    public boolean isVideoAvailable() {
        if (!isEnabled()) {

            MyLog("AppNextManager Init failed");

            return false;
        }

        return sInstance.isVideoLoaded;
    }

    /**
     * Requires both a video key and isAdsEnable. Since isAdsEnable is evaluated at show time, a
     * subscription detected after init also blocks showing.
     */
    public void showAd() {
        if (!isEnabled() || !isAdsEnable()) {
            NLog.e("AppNextManager not initialised");
            return;
        }

        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitial_Ad.showAd();
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);

                    //For Ad Funnel Tracking
                    AdsFunnel.getInstance().adShownOnPriority("appnext", sInstance.getAdsPriority() + "", AdsFunnel.getInstance().TYPE_INTERSTITIAL);
                }
            });
        }
    }

    public boolean isAdReady() {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("AppNextManager Init failed");
            return false;
        }

        return sInstance.isAdLoaded;
    }

    /**
     * Stores video_key as the rewarded placement and interstitial_key as the interstitial
     * placement, and keeps sdk_debug for MyLog. isEnabled becomes true only when video_key is
     * non-null.
     */
    public void enable(String key, String key2, boolean debug, boolean sdk_debug, String video_key, String interstitial_key) {
        this.key = video_key;
        this.key2 = interstitial_key;
        this.sdk_debug = sdk_debug;
    }

    /**
     * Clearing the video key makes isEnabled false, so the show, availability and lifecycle
     * methods return early. Ad objects that were already built are kept.
     */
    public void disable() {
        key = null;
    }

    public boolean isEnabled() {
        return (key != null);
    }

    /**
     * Must run before init, because init reads ads_enable through isAdsEnable to decide whether to
     * build the interstitial. The priorities are read later at each caching decision.
     */
    public void setPriorities(int video_priority, int ads_priority, boolean ads_enable) {
        this.video_priority = video_priority;
        this.ads_priority = ads_priority;
        this.ads_enable = ads_enable;
    }

    public void setSkippable(boolean skippable, boolean backKeyEnable, String video_length, String interstitial_length, String postback, String interstitial_postback) {
        this.skippable = skippable;
        this.backKeyEnable = backKeyEnable;

        this.video_length = video_length;
        this.interstitial_length = interstitial_length;

        this.postback = postback;
        this.interstitial_postback = interstitial_postback;
    }

    private boolean getSkippable() {
        return this.skippable;
    }

    private boolean getBackKeyEnable() {
        return this.backKeyEnable;
    }

    public int getVideoPriority() {

        return video_priority;
    }

    public int getAdsPriority() {

        return ads_priority;
    }

    /**
     * Once an activity is stored, a positive subscription check overrides ads_enable and returns
     * false. Before init, only ads_enable decides.
     */
    public boolean isAdsEnable() {
        if (sInstance != null && sInstance.mContext != null)
            if (ManageInstallReceiver.checkAppSubscription(sInstance.mContext.getApplicationContext()))
                return false;

        return this.ads_enable;
    }

    /**
     * Logs only when sdk_debug was passed to enable, and uses the error log level for every
     * message.
     */
    private void MyLog(String msg) {
        if (sdk_debug)
            Log.e(TAG, "=====" + msg);
    }

    /**
     * Checks only that a key is set. No AppNext call is made on resume or pause.
     */
    public void onResume() {
        if (!isEnabled()) {
            MyLog("AppNext not initialised");
            return;
        }

        if (mContext != null) {

        }

    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("AppNext not initialised");
            return;
        }

        if (mContext != null) {

        }
    }

    /**
     * A single map is cleared and refilled for every event and passed to the callbacks and the
     * funnel. A receiver that keeps the reference will see later events' contents.
     */
    HashMap<String, String> param = null;

    /**
     * Converts an ad type and action code into a host callback. The REQUESTED, LOADED, CLOSED and
     * ERROR actions also write the STATUS field. LOADED and ERROR additionally cancel the pending
     * timeout runnable and both timers, so no escalation follows an answered request. Unknown
     * action codes skip the switch but are still logged.
     */
    private void sendCallBack(int type, int action) {
        if (param == null)
            param = new HashMap<>();
        param.clear();

        param.put("Ad Network", TAG);

        if (type == TYPE_INTERSTITIAL) {
            // This returns whenever there is no ads callback, as the video branch does when
            // videoCallback is null. In that case no status change or funnel event happens.
            if (sInstance.adsCallback == null)
                return;

            param.put("Ad type", "Interstitial");
            switch (action) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Requested");
                    sInstance.adsCallback.onAdRequestSend(param);
                    MyLog(TAG + " Interstitial ACTION_REQUESTED");

                    break;

                case ACTION_LOADED:
                    // LoadTime is copied before stopLoadTimeInterstitial zeroes the counter.
                    // Reversing these steps would always report 0.
                    param.put("LoadTime", "" + sInstance.loadTimeInterstitial);

                    if (sInstance.requestHandlerAds != null && sInstance.requestRunnableAds != null) {
                        sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
                    }

                    sInstance.stopInterstitialTimer();
                    sInstance.stopLoadTimeInterstitial();

                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Loaded");
                    sInstance.adsCallback.OnAdLoaded(param);

                    //Reset Counter
                    MediationManager.getInstance().resetRetryInterstitial();

                    MyLog(TAG + " Interstitial ACTION_LOADED");

                    break;

                case ACTION_STARTED:
                    param.put("Action", "Opened");
                    sInstance.adsCallback.OnAdOpened(param);
                    MyLog(TAG + " Interstitial ACTION_STARTED");

                    break;

                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    sInstance.adsCallback.OnAdClicked(param);
                    MyLog(TAG + " Interstitial ACTION_CLICKED");

                    break;

                case ACTION_CLOSED:
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Closed");
                    sInstance.adsCallback.OnAdClosed(param);
                    MyLog(TAG + " Interstitial ACTION_CLOSED");

                    break;

                case ACTION_ERROR:
                    param.put("LoadTime", "" + sInstance.loadTimeInterstitial);

                    if (sInstance.requestHandlerAds != null && sInstance.requestRunnableAds != null) {
                        sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
                    }

                    sInstance.stopInterstitialTimer();
                    sInstance.stopLoadTimeInterstitial();

                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Fail To Load");
                    // Error_Msg is added only when the SDK supplied a non-null message.
                    if (ERROR_STR != null)
                        param.put("Error_Msg", ERROR_STR);

                    sInstance.adsCallback.OnAdError(param);
                    MyLog(TAG + " Interstitial ACTION_ERROR");
                    break;

                case ACTION_SHOW_INTERSTITIAL:
                    param.put("Action", "ShowAd");
                    sInstance.adsCallback.onShowAd(param);
                    MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;
            }
        } else if (type == TYPE_VIDEO) {
            // If no video callback was supplied to init, the video event is dropped before any
            // status change or funnel log.
            if (sInstance.videoCallback == null)
                return;

            param.put("Ad type", "Video");
            switch (action) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Requested");
                    sInstance.videoCallback.onAdRequestSend(param);
                    MyLog(TAG + " Rewarded Video ACTION_REQUESTED");

                    break;

                case ACTION_LOADED:
                    // As with the interstitial, the elapsed load seconds are read before the
                    // timers are stopped and reset.
                    param.put("LoadTime", "" + sInstance.loadTimeVideo);

                    if (sInstance.requestHandlerVideo != null && sInstance.requestRunnableVideo != null) {
                        sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
                    }

                    sInstance.stopVideoTimer();
                    sInstance.stopLoadTimeVideo();

                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Loaded");
                    sInstance.videoCallback.OnAdLoaded(param);

                    //Reset Counter
                    MediationManager.getInstance().resetRetryVideo();

                    MyLog(TAG + " Video ACTION_LOADED");

                    break;

                case ACTION_STARTED:
                    param.put("Action", "Started");
                    sInstance.videoCallback.OnAdOpened(param);
                    MyLog(TAG + " Video ACTION_STARTED");
                    break;

                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    sInstance.videoCallback.OnAdClicked(param);
                    MyLog(TAG + " Video ACTION_CLICKED");
                    break;

                case ACTION_CLOSED:
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Closed");
                    sInstance.videoCallback.OnAdClosed(param);
                    MyLog(TAG + " Rewarded Video ACTION_CLOSED");
                    break;

                case ACTION_ERROR:
                    param.put("LoadTime", "" + sInstance.loadTimeVideo);

                    if (sInstance.requestHandlerVideo != null && sInstance.requestRunnableVideo != null) {
                        sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
                    }

                    sInstance.stopVideoTimer();
                    sInstance.stopLoadTimeVideo();

                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Fail to Load");
                    if (ERROR_STR != null)
                        param.put("Error_Msg", ERROR_STR);
                    sInstance.videoCallback.OnAdError(param);
                    MyLog(TAG + " Video ACTION_ERROR");

                    break;

                case ACTION_GRATIFY:
                    param.put("Action", "Gratified");
                    // The host learns about a completed rewarded view here, as a "Gratified"
                    // action passed to OnVideoEnded.
                    sInstance.videoCallback.OnVideoEnded(param);
                    MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
                    break;

                case ACTION_SHOW_VIDEO:
                    param.put("Action", "ShowVideo");
                    param.put("Ad type", "Video");
                    sInstance.videoCallback.onShowVideo(param);
                    MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");

                    break;
            }
        }

        // Every event that was not dropped for a missing callback is logged to the funnel. An
        // unrecognised type reaches here with only the Ad Network entry.
        AdsFunnel.getInstance().TDLogEvent(param);
    }

}

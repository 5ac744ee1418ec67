/*
 * Manages Unity Ads rewarded video as one network in a mediation chain: a single shared instance
 * records the context, callback and key, builds the SDK listener, and starts loading. Each request
 * arms a timeout and a load-time clock. SDK events go through sendCallBack, which updates
 * STATUS_VIDEO, stops the clocks, fills one reused map, hands it to UnityAdsCallback and logs it
 * to AdsFunnel. After a failure, a timeout or a finished video, MediationManager is asked to cache
 * at this priority, the next one or the top. Call enable before init, because isEnabled gates
 * every method, and create the instance through getInstance, since the methods act on sInstance.
 */
package in.co.cc.nsdk.ad.unity;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;

import java.util.HashMap;

public class UnityAdsManager {
    private static UnityAdsManager sInstance;
    private String TAG = "UnityAds";
    /**
     * Set when any placement reports ready, and cleared on finish or error. isVideoAvailable
     * returns it.
     */
    public static boolean isAdLoaded = false;
    /**
     * Holds the message from the most recent SDK error, which sendCallBack adds as Error_Msg.
     */
    private String ERROR_STR = null;
    private int video_priority = -1;
    private int ads_priority = -1;
    /**
     * Counts down once per rewardedVideo load. In sequential weightage mode a positive count keeps
     * reloading this network. For example, with a count of 2, the first finish recaches here
     * (count 1) and the second moves to priority+1 (count 0).
     */
    public int video_weightage_counter = 1;
    /**
     * The configured weightage, which resetVideoWeightageCount copies back into
     * video_weightage_counter.
     */
    public int real_video_weightage_counter = 1;
    private Activity mContext;
    private String key = null;
    private boolean debug = false;
    private boolean sdk_debug = false;
    private UnityAdsCallback videoCallback;
    /**
     * Timeouts in seconds, which startVideoTimer multiplies by 1000.
     */
    private int TIME_OUT_INTERSTITIAL = 0, TIME_OUT_VIDEO = 0;
    /**
     * Approximate seconds since the last request, reported as LoadTime on load or error.
     */
    private int loadTimeVideo = 0;
    private CountDownTimer loadTimerVideo;
    /**
     * Approximate seconds elapsed within the TIME_OUT_VIDEO window.
     */
    public int video_time = 0;
    private CountDownTimer countDownTimerVideo;
    private UnityAds unityAds;

    private IUnityAdsListener iUnityAdsListener;

    // Falls through to the next network if the request is still pending after the timeout
    private Runnable requestRunnableVideo = new Runnable() {
        @Override
        public void run() {
            MyLog("cacheVideo " + TAG + " STATUS_VIDEO  " + sInstance.STATUS_VIDEO + " = 0");
            // Acts only while the request is still unanswered, because the loaded, error and
            // closed events change STATUS_VIDEO. Setting it to timed out stops a second
            // fall-through for the same request.
            if (sInstance.STATUS_VIDEO == ACTION_REQUESTED) {
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
            }
        }
    };

    private Handler requestHandlerVideo;

    /**
     * Holds the last ACTION_* value recorded by sendCallBack (Requested, Loaded, Closed or Error)
     * or by cacheVideo, or ACTION_REQUEST_TIME_OUT from the watchdog. It starts at -1.
     */
    public int STATUS_VIDEO = -1;
    /**
     * Equals TYPE_VIDEO, so events sent with AD_TYPE are reported as video events.
     */
    private int AD_TYPE = 1;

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


    public UnityAdsManager() {
    }

    public static UnityAdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new UnityAdsManager();
        }
        return sInstance;
    }

    /**
     * Returns false when the context is null, no key is set, or setup throws.
     */
    public boolean init(Activity context, final UnityAdsCallback _callback) {
        boolean flag = false;
        if (context != null && isEnabled()) {
            try {
                mContext = context;
                // Callback and listener setup happen only on the first successful call. Later
                // calls just replace the context and still return true.
                if (unityAds == null) {

                    videoCallback = _callback;
                    setCallback();

                    MyLog("UnityAds*********************************************************************key " + sInstance.key);
                    sInstance.isAdLoaded = false;
                    sInstance.unityAds = new UnityAds();
                    // In sequential mode MediationManager decides when this network loads, so
                    // caching starts here only otherwise.
                    if (!MediationManager.getInstance().isSequential()) {
                        sInstance.cacheVideo();
                    }
                }
                flag = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MyLog("UnityAds Init failed");
        }
        return flag;
    }

    public void setTimeOut(int interstitial, int video) {
        sInstance.TIME_OUT_INTERSTITIAL = interstitial;
        sInstance.TIME_OUT_VIDEO = video;
    }

    private void setLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        // Runs for at most five minutes, ticking about once a second, so LoadTime stops growing
        // near 300.
        sInstance.loadTimerVideo = new CountDownTimer(5 * 60 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                sInstance.loadTimeVideo++;
            }

            public void onFinish() {
            }
        };
        // A new timer replaces the reference, so stopLoadTimeVideo can cancel only the latest one.
        sInstance.loadTimerVideo.start();
    }

    private void stopLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        if (sInstance.loadTimerVideo != null)
            sInstance.loadTimerVideo.cancel();
    }

    private void startVideoTimer() {
        sInstance.video_time = 0;
        // With the default timeout of zero the timer has no span, so video_time stays near zero.
        countDownTimerVideo = new CountDownTimer(sInstance.TIME_OUT_VIDEO * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                sInstance.video_time++;
            }

            public void onFinish() {
            }
        };
        countDownTimerVideo.start();
    }

    private void stopVideoTimer() {
        sInstance.video_time = 0;
        if (sInstance.countDownTimerVideo != null)
            sInstance.countDownTimerVideo.cancel();
    }

    /**
     * Has three outcomes. An uninitialized SDK is initialized, reported as Requested, and gets the
     * watchdog and load clock. An SDK that is ready is marked loaded silently. An initialized SDK
     * with nothing ready passes straight to the next priority.
     */
    public void cacheVideo() {
        if (sInstance.unityAds != null) {
            if (!sInstance.unityAds.isInitialized()) {
                if (debug) {
                    // The debug flag picks the SDK's debug overload of initialize and turns on its
                    // debug mode.
                    sInstance.unityAds.initialize(mContext, sInstance.key, sInstance.iUnityAdsListener, true);
                    sInstance.unityAds.setDebugMode(debug);
                } else {
                    sInstance.unityAds.initialize(mContext, sInstance.key, sInstance.iUnityAdsListener);
                }
                sendCallBack(AD_TYPE, ACTION_REQUESTED);
                sInstance.cacheNextVideo();
                sInstance.setLoadTimeVideo();
            } else if (sInstance.isVideoAvailable()) {
                sInstance.STATUS_VIDEO = sInstance.ACTION_LOADED;
                sInstance.stopVideoTimer();
                sInstance.stopLoadTimeVideo();
            } else {
                // Skips this network for now instead of waiting for a ready event.
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
            }
        }
    }

    private void cacheNextVideo() {
        if (sInstance.requestHandlerVideo == null) {
            // The no-argument Handler binds to the calling thread's Looper, so the first call must
            // come from a thread that has one.
            sInstance.requestHandlerVideo = new Handler();
        }
        // Removing the pending runnable first keeps only one timeout armed when requests repeat.
        sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
        // REQUEST_TIMEOUT is read as seconds.
        sInstance.requestHandlerVideo.postDelayed(sInstance.requestRunnableVideo, MediationManager.getInstance().REQUEST_TIMEOUT * 1000);
        sInstance.startVideoTimer();
    }

    private void setCallback() {
        sInstance.iUnityAdsListener = new IUnityAdsListener() {

            @Override
            public void onUnityAdsReady(String s) {
                sInstance.isAdLoaded = true;
                // Other placements set isAdLoaded but do not count toward weightage or report a
                // load.
                if (s.equals("rewardedVideo")) {
                    sInstance.video_weightage_counter--;
                    sendCallBack(TYPE_VIDEO, ACTION_LOADED);
                }
            }

            @Override
            public void onUnityAdsStart(String s) {
                sendCallBack(TYPE_VIDEO, ACTION_STARTED);
            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                sInstance.isAdLoaded = false;
                // A completed view is reported as gratified. An error is reported and passed to
                // the next network. Any other finish state is reported as closed.
                if (finishState == UnityAds.FinishState.COMPLETED) {
                    sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
                } else if (finishState == UnityAds.FinishState.ERROR) {
                    ERROR_STR = s;
                    sendCallBack(TYPE_VIDEO, ACTION_ERROR);
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                } else {
                    sendCallBack(TYPE_VIDEO, ACTION_CLOSED);
                }

                // After an error, the next priority was already requested above, so recaching is
                // skipped here.
                if (finishState != UnityAds.FinishState.ERROR) {
                    if (!MediationManager.getInstance().isSequential()) {
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                    } else {
                        if (MediationManager.getInstance().isVideoCacheOnWeightage()) {
                            if (sInstance.video_weightage_counter > 0) {
                                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                            } else {
                                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                            }
                        } else if (MediationManager.getInstance().isCacheFromTop()) {
                            // Cache-from-top restarts the chain at priority 0.
                            MediationManager.getInstance().cacheVideo(0);
                        } else {
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                        }
                    }
                }

                // Reported after every finish, including errors, so STATUS_VIDEO returns to
                // Requested and the load clock restarts. The timeout runnable is not re-armed
                // here.
                sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);

                sInstance.setLoadTimeVideo();
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                sInstance.isAdLoaded = false;
                ERROR_STR = s;
                sendCallBack(AD_TYPE, ACTION_ERROR);
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
            }

        };
    }

    /**
     * Returns false when disabled or before init has stored a context. Otherwise it returns
     * isAdLoaded.
     */
    public boolean isVideoAvailable() {
        boolean flag = false;
        if (!isEnabled()) {
            MyLog("UnityAds not initialised");
        } else {
            if (mContext == null) {
                MyLog("UnityAds isAdReadyToShow failed");
            } else {
                MyLog("isAdReadyTOoShow =====  isAdReadyToShow " + sInstance.isAdLoaded);
                return sInstance.isAdLoaded;
            }
        }
        return flag;
    }

    /**
     * Does not check isVideoAvailable, so callers should check it first.
     */
    public void showVideo() {
        if (!isEnabled()) {
            MyLog("UnityAds not initialised");
        } else {
            if (mContext != null) {

                MyLog("UnityAdsHelper showVideo");
                // The SDK show call and the callbacks run on the UI thread of the stored activity.
                mContext.runOnUiThread(new Runnable() {
                    public void run() {

                        UnityAds.show(mContext);
                        sendCallBack(AD_TYPE, ACTION_SHOW_VIDEO);

                        //Log for adShown on priority
                        AdsFunnel.getInstance().adShownOnPriority("unityads", "" + sInstance.getVideoPriority(), 1);
                    }
                });

            }
        }
    }

    /**
     * Any non-null key enables the manager.
     */
    public void enable(String key, boolean debug, boolean sdk_debug) {
        this.key = key;
        this.debug = debug;
        this.sdk_debug = sdk_debug;
    }

    /**
     * Passing true clears the key, which disables the manager. Passing false leaves it unchanged.
     */
    public void setIsFromMediation(boolean fromMediation) {
        if (fromMediation) {
            key = null;
        }
    }

    public void setWeightageCount(int count) {
        sInstance.real_video_weightage_counter = count;
        sInstance.video_weightage_counter = count;
    }

    public void resetVideoWeightageCount() {
        sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
    }

    public void disable() {
        key = null;
    }

    public boolean isEnabled() {
        return (key != null);
    }

    /**
     * video_priority is this network's place in the mediation order. Fall-through requests
     * priority+1.
     */
    public void setPriorities(int video_priority, int ads_priority) {
        this.video_priority = video_priority;
        this.ads_priority = ads_priority;
    }

    public int getVideoPriority() {
        return video_priority;
    }

    /**
     * Logs only when sdk_debug was set through enable.
     */
    public void MyLog(String string) {
        if (sdk_debug)
            Log.e("UnitAds", string);
    }

    /**
     * Does nothing when enabled. When disabled it only logs.
     */
    public void onResume() {
        if (!isEnabled()) {
            MyLog("UnityAds not initialised");
        } else {
        }
    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("UnityAds not initialised");
        } else {
        }
    }

    /**
     * One map is reused for every event and cleared at the start of each call, so callbacks that
     * keep its contents must copy them.
     */
    HashMap<String, String> param =null;
    private void sendCallBack(int ad_type, int action) {
        if(param == null) {
           param = new HashMap<String, String>();
        }

        param.clear();
        param.put("Ad Network", TAG);
        // Only video events reach the callback. Any other type logs a map that holds just the
        // network name.
        if (ad_type == TYPE_VIDEO) {
            if (sInstance.videoCallback == null)
                return;
            param.put("Ad type", "Video");
            switch (action) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Requested");
                    sInstance.videoCallback.onUnityAdsRequestSend(param);
                    MyLog(TAG + " Rewarded Video ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    param.put("LoadTime", "" + sInstance.loadTimeVideo);
                    sInstance.STATUS_VIDEO = action;
                    // Cancels the pending timeout so a late watchdog cannot skip a network that
                    // already loaded.
                    if (sInstance.requestHandlerVideo != null && sInstance.requestRunnableVideo != null) {
                        sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
                    }
                    sInstance.stopVideoTimer();
                    sInstance.stopLoadTimeVideo();
                    param.put("Action", "Loaded");
                    sInstance.videoCallback.onUnityAdsReady(param);
                    // Clears MediationManager's video retry state after a successful load.
                    MediationManager.getInstance().resetRetryVideo();
                    MyLog(TAG + " Video ACTION_LOADED");
                    break;
                case ACTION_STARTED:
                    param.put("Action", "Started");
                    sInstance.videoCallback.onUnityAdsStart(param);
                    MyLog(TAG + " Video ACTION_STARTED");
                    break;
                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    MyLog(TAG + " Video ACTION_CLICKED");
                    break;
                case ACTION_CLOSED:
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Closed");
                    sInstance.videoCallback.onUnityAdsClosed(param);
                    MyLog(TAG + " Rewarded Video ACTION_CLOSED");
                    break;
                case ACTION_ERROR:
                    param.put("LoadTime", "" + sInstance.loadTimeVideo);
                    sInstance.STATUS_VIDEO = action;
                    // Cancels the timeout because the caller already moves on to the next priority
                    // after an error.
                    if (sInstance.requestHandlerVideo != null && sInstance.requestRunnableVideo != null) {
                        sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
                    }
                    sInstance.stopVideoTimer();
                    sInstance.stopLoadTimeVideo();
                    param.put("Action", "Fail to Load");
                    if (ERROR_STR != null)
                        param.put("Error_Msg", ERROR_STR);
                    sInstance.videoCallback.onUnityAdsError(param);
                    MyLog(TAG + " Video ACTION_ERROR");
                    break;
                case ACTION_GRATIFY:
                    param.put("Action", "Gratified");
                    sInstance.videoCallback.onUnityAdsFinish(param);
                    MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
                    break;
                case ACTION_SHOW_VIDEO:
                    param.put("Action", "ShowVideo");
                    sInstance.videoCallback.onUnityAdsShow(param);
                    MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
                    break;
                default:
                    break;
            }
        }

        // Every event that gets past the early return is logged, including actions that have no
        // listener call.
        AdsFunnel.getInstance().TDLogEvent(param);
    }

}

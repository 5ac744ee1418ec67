/*
 * Runs a Fyber offer wall as one video slot in a mediation chain. enable stores the keys, and a
 * non-null key is what counts as enabled. init starts the SDK and, when mediation is not
 * sequential, requests an offer wall at once. The RequestCallback built in setCallback receives
 * each result: it stores the returned Intent, or on failure asks MediationManager to cache the
 * next priority. showVideo launches that Intent for a result, and onActivityResult, which the host
 * must forward, clears the loaded flag and re-caches. Each event passes through sendCallBack,
 * which updates STATUS_VIDEO, stops timers, notifies the listener and logs the event map.
 */
package in.co.cc.nsdk.ad.fyber;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.utils.FyberLogger;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;

import java.util.HashMap;

public class FyberOfferWallManager {
    private static FyberOfferWallManager sInstance;
    /**
     * Static and shared across instances. It is set true only in onAdAvailable and cleared on
     * init, on both failure paths and when the wall returns a result. isVideoAvailable returns it.
     */
    public static boolean isAdLoaded = false;
    private String TAG = "FyberOW";
    private Activity mContext;
    private FyberOfferWallCallback videoCallback;


    private Intent offerWallIntent = null;
    /**
     * showVideo launches the wall with this code, and onActivityResult acts only on results
     * carrying the same code.
     */
    private int OFFER_WALL_REQUEST_CODE = 2207;
    private RequestCallback requestCallback;
    /**
     * Set just before each ACTION_ERROR send, either to a fixed text or to the SDK's error
     * description. sendCallBack adds it as Error_Msg when it is non-null.
     */
    private String ERROR_STR = null;

    /**
     * App key passed to Fyber.with; isEnabled is true exactly while this is non-null. key2 is
     * passed as the security token.
     */
    private String key = null;
    private String key2 = null;

    private boolean  debug = false;
    private boolean  sdk_debug = false;
    /**
     * Length in seconds of countDownTimerVideo, set through setTimeOut; 0 gives a timer with no
     * ticks.
     */
    private int     TIME_OUT_VIDEO = 0;
    /**
     * Seconds counted since the last request, reported as LoadTime in the loaded and error events.
     */
    private int loadTimeVideo = 0;
    private CountDownTimer loadTimerVideo, countDownTimerVideo;
    public int video_time = 0;

    private Handler requestHandlerVideo;

    // Falls back to the next priority if the video request is still pending after the timeout
    private Runnable requestRunnableVideo = new Runnable() {
        @Override
        public void run() {

            MyLog("cacheVideo " + TAG + " STATUS_VIDEO  " + sInstance.STATUS_VIDEO + " = " + ACTION_REQUESTED);
            // The loaded and error paths both change STATUS_VIDEO and remove this runnable, so a
            // status still at ACTION_REQUESTED means no answer has come. Setting
            // ACTION_REQUEST_TIME_OUT afterwards keeps a late run from falling back a second time.
            // For example, at priority 2 a timeout calls cacheVideo(3).
            if(sInstance.STATUS_VIDEO == ACTION_REQUESTED){
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
            }
        }
    };


    /**
     * Stays -1 until setPriorities is called; in that case the fallbacks request priority 0.
     */
    private int video_priority = -1;

    public FyberOfferWallManager() {

    }

    /**
     * Lazily creates the shared instance. Most methods read and write fields through sInstance
     * rather than this, so the instance must come from here.
     */
    public static FyberOfferWallManager getInstance() {
        if (sInstance == null) {
            sInstance = new FyberOfferWallManager();
        }
        return sInstance;
    }

    /**
     * initialise the object of Fyber
     * use its objects to set callbacks
     * @param mContext the activity
     */
    public boolean init(Activity mContext, FyberOfferWallCallback videoCallback) {
        // Returns false and changes nothing when there is no activity or enable has not been
        // called.
        if (mContext == null || !isEnabled()) {
            MyLog("Fyber Init failed");
            return false;
        }

        try {
            this.mContext = mContext;
            this.videoCallback = videoCallback;

            // Must run before any cacheVideo call, because cacheVideo hands
            // sInstance.requestCallback to the requester.
            setCallback();

            // debug turns on the Fyber SDK's own logging, while sdk_debug only controls MyLog.
            if(debug){
                FyberLogger.enableLogging(debug);
            }

            Fyber.with(sInstance.key, sInstance.mContext)
                    .withUserId(NAZARASDK.Util.getUserId())
                    .withSecurityToken(sInstance.key2)
                    .start();

            MyLog("FyberOfferWall*********************************************************************key " + sInstance.key);


            isAdLoaded = false;
            // In sequential mode, MediationManager decides when this network's cacheVideo runs, so
            // init does not request.
            if(!MediationManager.getInstance().isSequential()) {
                sInstance.cacheVideo();
            }

            return true;
        } catch (Exception e) {
            // Something went wrong with Fyber initialisation
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Only the video timeout is kept; the interstitial value is ignored.
     */
    public void setTimeOut(int timeout_interstitial, int timeout_video){
        sInstance.TIME_OUT_VIDEO = timeout_video;
    }


    private void setLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        // Ticks once a second for at most 5 minutes, so LoadTime tops out near 300.
        sInstance.loadTimerVideo = new CountDownTimer((5 * 60 * 1000), 1000) {

            public void onTick(long millisUntilFinished) {
                sInstance.loadTimeVideo++;
            }

            public void onFinish() {
            }
        }.start();

    }

    private void stopLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        if (sInstance.loadTimerVideo != null)
            sInstance.loadTimerVideo.cancel();
    }


    private void startVideoTimer() {
        sInstance.video_time = 0;

        // The duration is TIME_OUT_VIDEO seconds; for example, 30 gives a 30000 ms timer and up to
        // about 30 ticks of video_time.
        countDownTimerVideo = new CountDownTimer((sInstance.TIME_OUT_VIDEO * 1000), 1000) {
            public void onTick(long millisUntilFinished) {
                sInstance.video_time++;
            }

            public void onFinish() {
            }
        }.start();
    }

    private void stopVideoTimer() {
        sInstance.video_time = 0;
        if (sInstance.countDownTimerVideo != null) sInstance.countDownTimerVideo.cancel();
    }


    /**
     * The steps run in this order: send the request, record ACTION_REQUESTED through sendCallBack,
     * arm the fallback timeout, then start counting load time.
     */
    public void cacheVideo(){
        MyLog("cacheVideo");
        OfferWallRequester.create(sInstance.requestCallback).request(sInstance.mContext);
        sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);
        sInstance.cacheNextVideo();
        sInstance.setLoadTimeVideo();
    }

    private void cacheNextVideo(){
        if (sInstance.requestHandlerVideo == null) sInstance.requestHandlerVideo = new Handler();

        // Removing any earlier post first means repeated requests leave only one pending fallback.
        // REQUEST_TIMEOUT is in seconds; for example, 10 becomes 10000 ms.
        sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
        sInstance.requestHandlerVideo.postDelayed(sInstance.requestRunnableVideo, MediationManager.getInstance().REQUEST_TIMEOUT*1000);

        sInstance.startVideoTimer();
    }

    private void setCallback(){
        sInstance.requestCallback = new RequestCallback() {
            @Override
            public void onAdAvailable(Intent intent) {
                // offers are available
                // store the returned Intent and use it to start the OfferWallActivity when required
                isAdLoaded = true;
                sInstance.offerWallIntent = intent;
                sendCallBack(TYPE_VIDEO, ACTION_LOADED);



                MyLog("Offers are available");
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                // no offers
                isAdLoaded = false;
                sInstance.offerWallIntent = null;
                ERROR_STR = "No ad available";
                sendCallBack(TYPE_VIDEO, ACTION_ERROR);
                // Moves mediation to the next priority at once. The preceding ACTION_ERROR send
                // has already removed the timeout runnable, so no second fallback fires.
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                MyLog("No ad available");
            }

            @Override
            public void onRequestError(RequestError requestError) {
                // something went wrong with the request
                isAdLoaded = false;
                sInstance.offerWallIntent = null;
                ERROR_STR = requestError.getDescription();
                sendCallBack(TYPE_VIDEO, ACTION_ERROR);
                // Handled the same way as onAdNotAvailable, except that the error text comes from
                // the SDK.
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                MyLog("Something went wrong with the request: " + requestError.getDescription());
            }
        };
    }


    /**
     * Returns false when the manager is not enabled or has no activity; otherwise it returns the
     * shared loaded flag.
     */
    public boolean isVideoAvailable() {

        if (!isEnabled()) {
            MyLog("FyberOW not initialised");
            return false;
        } else if (mContext == null ) {
            MyLog("FyberOW isAdReadyToShow failed");
            return false;
        } else {

            MyLog("isAdReadyTOoShow =====  isAdReadyToShow " + isAdLoaded);
            return isAdLoaded;
        }
    }


    public void showVideo() {
        if (!isEnabled()) {
            MyLog("FyberOW not initialised");

        } else if (mContext != null) {


            MyLog("FyberOW showVideo");
            // The launch is posted to the UI thread. The show event and the funnel record, with
            // network "fyber" and the priority as a string, are sent right after
            // startActivityForResult.
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    sInstance.mContext.startActivityForResult(sInstance.offerWallIntent, sInstance.OFFER_WALL_REQUEST_CODE);
                    sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);
                    AdsFunnel.getInstance().adShownOnPriority("fyber", sInstance.getVideoPriority()+"", 1);
                }
            });
        }
    }


    /**
     * The host activity must forward its results here. Closing the wall is reported as a gratify
     * event (onFyberOWFinish), not as closed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isEnabled() || mContext == null) {
            MyLog("FyberOW not initialised");
            return;
        }
        if (requestCode == sInstance.OFFER_WALL_REQUEST_CODE) {
            // offer wall was closed
            // now we can make another request, to see if there are more ads available
            isAdLoaded = false;
            sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
            // Only the sequential cache-from-top case restarts at priority 0; each other branch
            // re-caches this network's own priority.
            if(!MediationManager.getInstance().isSequential()) {
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
            } else {
                if(MediationManager.getInstance().isVideoCacheOnWeightage()){
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                } else if(MediationManager.getInstance().isCacheFromTop()){
                    MediationManager.getInstance().cacheVideo(0);
                } else {
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                }
            }
        }
    }

    /**
     * Only stores the settings; the SDK is not started until init runs.
     */
    public void enable(String key, String key2, boolean debug, boolean sdk_debug) {
        this.key = key;
        this.key2 = key2;
        this.debug = debug;
        this.sdk_debug = sdk_debug;
    }

    /**
     * Clearing the key makes isEnabled false, so later calls log and return. Other state,
     * including isAdLoaded, is left as it was.
     */
    public void disable() {
        key = null;
    }



    public boolean isEnabled() {
        return key != null;
    }



    /**
     * Sets the position used for funnel records and for the fallback requests, which use priority
     * + 1.
     */
    public void setPriorities(int video_priority){
        this.video_priority = video_priority;
    }

    //get the priority of video
    public int getVideoPriority(){
        return this.video_priority;
    }

    public void MyLog(String str) {
        if(sdk_debug) {
            Log.e("FyberOfferWallManager",str);
        }
    }



    /**
     * Beyond the enabled check, onResume and onPause do no other work.
     */
    public void onResume() {
        if(!isEnabled()) {
            MyLog("FyberOfferWall not initialised");
            return;
        }
    }

    public void onPause() {
        if(!isEnabled()) {
            MyLog("FyberOfferWall not initialised");
            return;
        }
    }

    private final int TYPE_INTERSTITIAL = 0;
    private final int TYPE_VIDEO = 1;

    /**
     * A single map is cleared and refilled on each call, so a listener holding a reference sees it
     * change on the next event. With no listener set, the method returns before any status change,
     * timer cleanup or TDLogEvent. A type other than TYPE_VIDEO logs a map holding only the
     * network name.
     */
    private void sendCallBack(int ad_type, int action) {
        if(param == null) {
            param = new HashMap<String, String>();
        }

        param.clear();
        param.put("Ad Network", TAG);

        switch (ad_type){
            case TYPE_VIDEO:
                if(sInstance.videoCallback == null) {
                    return;
                }
                param.put("Ad type", "Video");

                switch (action) {
                    case ACTION_REQUESTED:
                        sInstance.STATUS_VIDEO = ACTION_REQUESTED;
                        param.put("Action", "Requested");
                        sInstance.videoCallback.onFyberOWRequestSend(param);
                        MyLog(TAG + " Rewarded Video ACTION_REQUESTED");
                        break;

                    // Started and clicked only tag the map and log, without a listener call or
                    // status change.
                    case ACTION_STARTED:
                        param.put("Action", "Started");
                        MyLog(TAG + " Video ACTION_STARTED");

                        break;

                    case ACTION_CLICKED:
                        param.put("Action", "Clicked");
                        MyLog(TAG + " Video ACTION_CLICKED");

                        break;

                    case ACTION_CLOSED:
                        sInstance.STATUS_VIDEO = ACTION_CLOSED;
                        param.put("Action", "Closed");
                        sInstance.videoCallback.onFyberOWClosed(param);
                        MyLog(TAG + " Rewarded Video ACTION_CLOSED");
                        break;

                    case ACTION_GRATIFY:
                        param.put("Action", "Gratified");
                        sInstance.videoCallback.onFyberOWFinish(param);
                        MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
                        break;

                    case ACTION_SHOW_VIDEO:
                        param.put("Action", "ShowVideo");
                        sInstance.videoCallback.onFyberOWShow(param);
                        MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
                        break;
                    case ACTION_LOADED:
                        // LoadTime is read before stopLoadTimeVideo resets the counter to 0.
                        param.put("LoadTime", sInstance.loadTimeVideo + "");
                        sInstance.STATUS_VIDEO = ACTION_LOADED;
                        if(sInstance.requestHandlerVideo != null && sInstance.requestRunnableVideo != null)
                            sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
                        sInstance.stopVideoTimer();
                        sInstance.stopLoadTimeVideo();
                        param.put("Action", "Loaded");
                        sInstance.videoCallback.onFyberOWReady(param);
                        // Tells mediation that a load succeeded, so its video retry state starts
                        // over.
                        MediationManager.getInstance().resetRetryVideo();

                        MyLog(TAG + " Video ACTION_LOADED");
                        break;
                    case ACTION_ERROR:
                        // Read before stopLoadTimeVideo resets the counter, as in the loaded case.
                        param.put("LoadTime", sInstance.loadTimeVideo + "");
                        sInstance.STATUS_VIDEO = ACTION_ERROR;
                        if(sInstance.requestHandlerVideo != null && sInstance.requestRunnableVideo != null)
                            sInstance.requestHandlerVideo.removeCallbacks(sInstance.requestRunnableVideo);
                        sInstance.stopVideoTimer();
                        sInstance.stopLoadTimeVideo();
                        param.put("Action", "Fail to Load");
                        if(ERROR_STR != null) param.put("Error_Msg", ERROR_STR);
                        sInstance.videoCallback.onFyberOWError(param);
                        MyLog(TAG + " Video ACTION_ERROR");
                        break;
                }
                break;

        }
        AdsFunnel.getInstance().TDLogEvent(param);

    }

    HashMap<String, String> param = null;


    /**
     * Action codes recorded in STATUS_VIDEO. ACTION_REQUEST_TIME_OUT is set only by the timeout
     * runnable, and ACTION_SHOW_INTERSTITIAL has no case in sendCallBack.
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

    private int AD_TYPE = 1;


    /**
     * Starts at -1 before the first request, then holds the last action code recorded.
     */
    public int STATUS_VIDEO = -1;
}

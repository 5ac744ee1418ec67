/*
 * Requests, pre-caches and plays one VAST video ad at a time. loadAd checks its guard flags,
 * builds a JSON request from user, device, location and app data, and submits it to a shared
 * executor. mNetworkListener parses the reply and, on success, either downloads the picked media
 * file into a private cache directory through VideoCacheTask or goes straight to playing from the
 * response. The flags isRequestInProcess, isVideoAlreadyLoaded and isAdLoaded, plus the
 * block-countdown counter, are shared by the network callback, the cache task and runnables posted
 * to the main thread through mHandler, and most listener callbacks are delivered from those
 * runnables. Callers are expected to call loadAd, wait for onAdReady or onResponseReceived, then
 * call showVideoAd, and finally destroy to stop location updates and prune old cache files.
 */
package com.zalteza.zapr.videosdk;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zalteza.zapr.basesdk.AdStatusListener;
import com.zalteza.zapr.basesdk.Constants;
import com.zalteza.zapr.basesdk.LocationManager;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.model.LocationValue;
import com.zalteza.zapr.basesdk.model.UserInfo;
import com.zalteza.zapr.basesdk.net.GenericHttpRequest;
import com.zalteza.zapr.basesdk.net.GenericHttpResponse;
import com.zalteza.zapr.basesdk.net.NetworkError;
import com.zalteza.zapr.basesdk.net.NetworkRequestListener;
import com.zalteza.zapr.basesdk.net.NetworkRequestWorker;
import com.zalteza.zapr.basesdk.net.RequestPoolExecutor;
import com.zalteza.zapr.videosdk.net.VideoAdError;
import com.zalteza.zapr.videosdk.net.VideoAdResponse;
import com.zalteza.zapr.videosdk.net.VideoAdResponseParser;
import com.zalteza.zapr.videosdk.util.AdCacheHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nexage.sourcekit.util.DefaultMediaPicker;
import org.nexage.sourcekit.util.VASTLog;
import org.nexage.sourcekit.vast.VASTPlayer;
import org.nexage.sourcekit.vast.model.VASTModel;
import org.nexage.sourcekit.vast.processor.VASTMediaPicker;
import org.nexage.sourcekit.vast.processor.VASTProcessor;

public class ZaprVideoAd {
    private static final String TAG = ZaprVideoAd.class.getSimpleName();

    /**
     * Name passed to Context.getDir in VideoCacheTask, so cached media lives in the app's private
     * internal storage.
     */
    private static final String CACHE_DIR = "z_ads_cache";
    /**
     * Connect timeout for the media download, 10 000 ms; the read timeout below allows 300 000 ms.
     */
    private static final int PRE_CACHE_CONNECT_TIMEOUT = 10 * 1000;

    //5 min
    private static final int PRE_CACHE_READ_TIMEOUT = 5 * 60 * 1000;
    /**
     * Static, so all instances share it. clearCache keeps this many entries, and a server response
     * with a positive cacheSize overwrites it; for example, cacheSize 8 makes later clearCache
     * calls keep 8.
     */
    private static int VIDEO_AD_CACHE_SIZE = 5;

    private Context mContext;
    private String adUnitId;
    /**
     * Default endpoint. loadAd replaces it when the on-device property video_ad_server_url is
     * present, and setAdServerUrl can change it at any time before the request is built.
     */
    private String adServerBaseUrl = "https://adserver.example/video";
    private VASTPlayer mVastPlayer;
    private boolean useInAppBrowser = true;
    private boolean locationDetectionEnabled = true;
    private boolean isRequestForPermissionsEnabled = true;
    private boolean deviceIdDetection = true;
    private boolean isTestModeEnabled = false;
    private LocationManager mLocationManager;
    private String userAgent;
    /**
     * -1 means unset, because formAdRequestJson sends maxduration only when it is above 0.
     */
    private int maxDuration = -1;
    /**
     * -1 means unset. minduration is sent when it is 0 or more, so setting 0 does send it.
     */
    private int minDuration = -1;
    private boolean blockSkippableAds = false;
    private ViewGroup mAdContainer;
    private UserInfo userInfo;
    /**
     * True once a playable ad is ready, and showVideoAd refuses to play while it is false. The
     * success callback sets it, cacheVideoAdInternal clears it, and the cache task's completion
     * sets it again, so with pre-caching on it stays true only once the media file is on disk.
     */
    private boolean isAdLoaded = false;
    /**
     * Gate for cacheVideoAdInternal. A successful response sets it, and each loadAd and destroy
     * clear it, so a cache attempt without a fresh response does nothing.
     */
    private boolean isResponseReceived = false;
    private boolean isVideoPlayerCloseButtonEnabled = false;
    private boolean isPreCachingEnabled = true;
    /**
     * When true, showVideoAd returns at once and the loaded flag is left false after a response,
     * so loadAd can be called again without showing.
     */
    private boolean mIsZaprVastDisabled;
    /**
     * Last parsed server reply. VideoCacheTask rewrites its adm and cachedVideoFileUrl, and
     * showVideoAd plays from it.
     */
    private VideoAdResponse mVideoAdResponse;
    /**
     * Bound to the main looper, so state changes and listener calls from network and background
     * threads run on the UI thread.
     */
    private Handler mHandler;
    /**
     * isVideoAlreadyLoaded blocks loadAd until the ad is dismissed or fails; isRequestInProcess
     * blocks it while a request or cache task is in flight. Both are atomic because the network
     * callback and the main thread both touch them.
     */
    private AtomicBoolean isVideoAlreadyLoaded, isRequestInProcess;
    private ZaprVideoAdEventListener mListener;
    private Log.LOG_LEVEL mOnDeviceLogLevel = Log.LOG_LEVEL.none;
    /**
     * Read once in initialize; loadAd consults it on every call.
     */
    private Map<String, String> mOnDeviceCustomProperties = null;

    /**
     * Seconds left before loadAd accepts a new request. The error paths set it, the countdown
     * timer decrements it, and a successful response zeroes it.
     */
    private AtomicInteger timeToBlockRequest;
    /**
     * Block length in seconds after the server returns error code 1001, 1007 or 1009.
     */
    private int mAdRequestBlockTimeInSec = 10;
    /**
     * Block length in seconds after a transport-level network error reported by the request
     * worker.
     */
    private int mAdRequestBlockTimeForNwErrorInSec = 3;
    private CountDownTimer mCountDownTimerBlockAdRequest;
    private AdStatusListener mAdStatusListener;

    public ZaprVideoAd(Context context) {
        initialize(context);
    }

    /**
     * Creates the atomic flags and the main-thread handler, fetches the user agent, and starts an
     * advertising id lookup so the id may be cached before the first request. It also reads
     * on-device properties; a log_level entry is converted and stored here but is only applied
     * when loadAd runs.
     */
    private void initialize(Context context) {
        mContext = context;
        isVideoAlreadyLoaded = new AtomicBoolean();
        isRequestInProcess = new AtomicBoolean();
        timeToBlockRequest = new AtomicInteger();
        mHandler = new Handler(Looper.getMainLooper());
        userAgent = Util.fetchUserAgent(mContext);
        Util.requestAdvertisingIdInfo(mContext);

        mOnDeviceCustomProperties = Log.getOnDeviceCustomProperties(mContext);
        if (null != mOnDeviceCustomProperties && mOnDeviceCustomProperties.containsKey("log_level")) {
            mOnDeviceLogLevel = Log.getLogLevelValueForString(mOnDeviceCustomProperties.get("log_level"));
        }
    }

    public void setAdUnitId(String adUnitId) {
        // Null or empty ids are ignored and leave the previous value in place; others are stored
        // trimmed, so "  abc " becomes "abc".
        if (!TextUtils.isEmpty(adUnitId))
            this.adUnitId = adUnitId.trim();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isPreCachingEnabled() {
        return isPreCachingEnabled;
    }

    public void setPreCachingEnabled(boolean preCachingEnabled) {
        isPreCachingEnabled = preCachingEnabled;
    }

    public boolean isTestModeEnabled() {
        return isTestModeEnabled;
    }

    public void setTestModeEnabled(boolean isTestModeEnabled) {
        this.isTestModeEnabled = isTestModeEnabled;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    /**
     * Passed to the VAST player each time showVideoAd builds one, so it takes effect at the next
     * show.
     */
    public void enableVideoAdCloseButton(boolean shouldEnable) {
        isVideoPlayerCloseButtonEnabled = shouldEnable;
    }

    public boolean isBlockingSkippableAds() {
        return blockSkippableAds;
    }

    public void setBlockSkippableAds(boolean blockSkippableAds) {
        this.blockSkippableAds = blockSkippableAds;
    }

    /**
     * With no listener, a loaded ad is shown automatically as soon as it is ready, instead of
     * waiting for showVideoAd.
     */
    public void setZaprVideoAdEventListener(ZaprVideoAdEventListener listener) {
        mListener = listener;
    }

    /**
     * Receives adAlreadyLoaded from loadAd and adRequestBlocked with the block length in seconds
     * from the error paths.
     */
    public void setAdStatusListener(AdStatusListener adStatusListener) {
        this.mAdStatusListener = adStatusListener;
    }

    /**
     * Both values are seconds and apply the next time a block starts; a countdown already running
     * keeps its length.
     */
    public void setAdRequestBlockTimes(int adRequestBlockTimeInSecForSucess, int adRequestBlockTimeInSecForNwError) {
        mAdRequestBlockTimeInSec = adRequestBlockTimeInSecForSucess;
        mAdRequestBlockTimeForNwErrorInSec = adRequestBlockTimeInSecForNwError;
    }

    /**
     * Checks its guards in order: a request in flight, then an ad already loaded but not yet
     * dismissed or failed, then a running block. Each guard only logs and returns, with no
     * listener error; the loaded case also tells the status listener.
     */
    public void loadAd() {
        if (isRequestInProcess.get()) {
            android.util.Log.w(TAG, "Request is already in process");
        } else if (isVideoAlreadyLoaded.get()) {
            if (mAdStatusListener != null) {
                mAdStatusListener.adAlreadyLoaded();
            }
            android.util.Log.w(TAG, "Video ad already loaded, use showVideoAd() api before requesting new ad!");
        } else if (timeToBlockRequest.get() > 0) {
            android.util.Log.w(TAG, "Try requesting for video ad after " + timeToBlockRequest.get() + " sec");
        } else {
            // Set before validation so a repeat call is refused; every failure path below clears
            // it again.
            isRequestInProcess.compareAndSet(false, true);

            // onDevice logs
            if (mOnDeviceLogLevel != Log.LOG_LEVEL.none) {
                Log.setLogLevel(mOnDeviceLogLevel);
            }

            // On-device properties can redirect the server URL and force test mode. Test mode is
            // only switched on here, never off: test_ads "TRUE" enables it, and "false" leaves the
            // previous setting.
            if (null != mOnDeviceCustomProperties) {
                if (mOnDeviceCustomProperties.containsKey("video_ad_server_url")) {
                    setAdServerUrl(mOnDeviceCustomProperties.get("video_ad_server_url"));
                }

                if (mOnDeviceCustomProperties.containsKey("test_ads")) {
                    String testMode = mOnDeviceCustomProperties.get("test_ads");
                    if (!TextUtils.isEmpty(testMode) && testMode.equalsIgnoreCase("true")) {
                        setTestModeEnabled(true);
                    }
                }
            }

            // Only adUnitId is mandatory. On failure both guard flags are cleared, and error 1004
            // is reported only when a listener is set.
            if (!validateParams()) {
                isVideoAlreadyLoaded.compareAndSet(true, false);
                isRequestInProcess.compareAndSet(true, false);
                if (mListener != null) {
                    mListener.onVideoAdError(1004, "Mandatory parameters are missing!");
                    Log.e(TAG, "Mandatory parameters are missing!");
                }
            } else {
                // The permission list only ever holds coarse location here, and it is empty when
                // location detection is off.
                if (isRequestForPermissionsEnabled) {
                    ArrayList<String> requiredPermissions = new ArrayList<String>();

                    if (isLocationDetectionEnabled()) {
                        requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }

                    Util.requestPermissions(mContext, requiredPermissions);
                }

                //start location listeners
                if (isLocationDetectionEnabled()) {
                    // The location manager is created lazily and reused; if detection is turned
                    // off later, an existing manager is stopped instead.
                    if (null == mLocationManager) {
                        mLocationManager = new LocationManager(mContext);
                    }
                    mLocationManager.requestLocation();
                } else if (null != mLocationManager) {
                    mLocationManager.stopLocationManager();
                }

                //fetch device advertisingId in background
                Util.requestAdvertisingIdInfo(mContext);

                // Reset so that showVideoAd and cacheVideoAdInternal cannot act on the previous
                // response while this one is pending.
                isAdLoaded = false;
                isResponseReceived = false;
                makeVideoAdRequest();
            }
        }
    }

    /**
     * Builds a POST request with JSON headers and the body from formAdRequestJson, then hands a
     * NetworkRequestWorker to the shared executor; the reply arrives at mNetworkListener. If the
     * executor is shut down, nothing is submitted and no callback follows.
     */
    private void makeVideoAdRequest() {
        GenericHttpRequest request = new GenericHttpRequest();

        request.requestBaseUrl = adServerBaseUrl;
        request.httpMethod = "POST";

        request.addRequestHeader("User-Agent", userAgent);
        request.addRequestHeader("Content-Type", "application/json");
        request.addRequestHeader("Accept", "application/json");

        JSONObject jsonObject = formAdRequestJson();
        // The body is left unset only if building returned null.
        if (null != jsonObject && null != jsonObject.toString()) {
            request.postData = jsonObject.toString();
        }

        // Initialize ad request with the executor
        ScheduledThreadPoolExecutor executor =
                (ScheduledThreadPoolExecutor) RequestPoolExecutor.getExecutor();
        NetworkRequestWorker adRequestTask = new NetworkRequestWorker(
                request, mNetworkListener);

        // Add the task to the executor.
        if (!executor.isShutdown()) {
            Log.i(TAG, "Making Ad Request: Method: " + request.httpMethod
                    + " URL: " + request.getCompleteRequestUrl());

            if (TextUtils.equals(request.httpMethod, "POST")) {
                Log.d(TAG, "Request POST data: " + request.postData);
            }
            executor.submit(adRequestTask);
        }
    }

    /**
     * Runs on the thread that finished the request. Flag resets and listener calls are posted to
     * mHandler. On success, isAdLoaded and isResponseReceived are set directly, so
     * cacheVideoAdInternal, which runs next on this same thread, sees isResponseReceived.
     */
    private NetworkRequestListener mNetworkListener = new NetworkRequestListener() {
        @Override
        public void onNetworkRequestComplete(final GenericHttpResponse response,
                                             final GenericHttpRequest originalHttpRequest) {

            // Only a non-null body whose content type contains application/json is parsed;
            // anything else, including a null response, ends in error 1005.
            if (response != null
                    && response.responseData != null
                    && !TextUtils.isEmpty(response.contentType) && response.contentType.contains("application/json")) {

                mVideoAdResponse = VideoAdResponseParser.parseVideoAdResponse(response);

                // A reply the parser cannot turn into a response is reported as 1006, with both
                // guard flags cleared.
                if (mVideoAdResponse == null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isVideoAlreadyLoaded.compareAndSet(true, false);
                            isRequestInProcess.compareAndSet(true, false);
                            if (mListener != null) {
                                mListener.onVideoAdError(1006,
                                        "Error in response parsing");
                            }
                        }
                    });
                } else if (mVideoAdResponse.errorCode >= 0) {
                    // A non-negative errorCode in the reply is a server-side refusal, so a
                    // successful reply must carry a negative code. An empty description falls back
                    // to a generic message.
                    final String errorMsg = TextUtils.isEmpty(mVideoAdResponse.errorDesc) ? "Unable to serve ad" : mVideoAdResponse.errorDesc;

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isVideoAlreadyLoaded.compareAndSet(true, false);
                            isRequestInProcess.compareAndSet(true, false);
                            // Only these three codes start a block, lasting
                            // mAdRequestBlockTimeInSec (10 s by default); other codes are reported
                            // without blocking.
                            if(mVideoAdResponse.errorCode == 1001
                                    || mVideoAdResponse.errorCode == 1009
                                    || mVideoAdResponse.errorCode == 1007) {
                                timeToBlockRequest.set(mAdRequestBlockTimeInSec);
                                blockAdRequest(timeToBlockRequest.get());
                                if(mAdStatusListener != null) {
                                    mAdStatusListener.adRequestBlocked(mAdRequestBlockTimeInSec);
                                }
                            }
                            if (mListener != null) {
                                mListener.onVideoAdError(mVideoAdResponse.errorCode, errorMsg);
                            }
                        }
                    });
                } else {
                    isAdLoaded = true;
                    isResponseReceived = true;

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isRequestInProcess.compareAndSet(true, false);

                            // With the built-in player disabled, the loaded flag is cleared so
                            // loadAd stays open. Otherwise it is set, and loadAd refuses until the
                            // ad is dismissed or fails.
                            if (mIsZaprVastDisabled) {
                                isVideoAlreadyLoaded.compareAndSet(true, false);
                            } else {
                                isVideoAlreadyLoaded.compareAndSet(false, true);
                            }

                            // A successful response ends any running block early.
                            resetTimeToBlockAdRequest();

                            if (mListener != null) {
                                mListener.onResponseReceived(mVideoAdResponse);
                            }
                        }
                    });

                    // With pre-caching on, the media download starts right away and onAdReady
                    // follows from the cache task. Otherwise the ad plays from the response, and
                    // it is shown automatically only when no listener is registered.
                    if (isPreCachingEnabled) {
                        cacheVideoAdInternal();
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null == mListener && isAdLoaded) {
                                    showVideoAd();
                                }
                            }
                        });
                    }
                }

            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "Invalid Video Ad Response received");
                        isVideoAlreadyLoaded.compareAndSet(true, false);
                        isRequestInProcess.compareAndSet(true, false);

                        if (mListener != null) {
                            mListener.onVideoAdError(1005, "Invalid response received");
                        }
                    }
                });
            }
        }

        @Override
        public void onNetworkErrorOccurred(final NetworkError error,
                                           final GenericHttpRequest originalHttpRequest) {
            // A network error always blocks for mAdRequestBlockTimeForNwErrorInSec (3 s by
            // default), clears isAdLoaded, and passes the worker's own code and message to the
            // listener.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    isAdLoaded = false;
                    isVideoAlreadyLoaded.compareAndSet(true, false);
                    isRequestInProcess.compareAndSet(true, false);
                    timeToBlockRequest.set(mAdRequestBlockTimeForNwErrorInSec);
                    blockAdRequest(timeToBlockRequest.get());
                    if(mAdStatusListener != null) {
                        mAdStatusListener.adRequestBlocked(mAdRequestBlockTimeForNwErrorInSec);
                    }
                    if (mListener != null) {
                        mListener.onVideoAdError(error.errorCode, error.errorMessage);
                    }
                }
            });
        }
    };

    /**
     * Reports isAdLoaded, which with pre-caching on turns true only after the media file is
     * cached.
     */
    public boolean isVideoAdLoaded() {
        return isAdLoaded;
    }

    /**
     * Builds a fresh VASTPlayer on each call, bridges its events to the listener on the main
     * thread, then loads it with the response markup and cached file path. Playback starts only
     * when the player reports vastReady.
     */
    public void showVideoAd() {
        if (mIsZaprVastDisabled) {
            android.util.Log.w(TAG, "Zapr vast ad player is disabled, set disableZaprVastAdPlayer(false) to enable.");
            return;
        }

        if (isAdLoaded) {
            // Player logging follows the SDK log level at the moment of showing.
            VASTLog.setLoggingLevel(getVastPlayerLogLevel());
            mVastPlayer = new VASTPlayer(mContext, new VASTPlayer.VASTPlayerListener() {
                @Override
                public void vastReady() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mVastPlayer.play();
                            if (mListener != null) {
                                mListener.onVideoAdStarted();
                            }
                        }
                    });
                }

                @Override
                public void vastError(final int errorCode) {
                    // Clears both guard flags so loadAd can run again, but leaves isAdLoaded as it
                    // was. The player's code is translated by mapVastPlayerError before it reaches
                    // the listener.
                    isVideoAlreadyLoaded.compareAndSet(true, false);
                    isRequestInProcess.compareAndSet(true, false);

                    if (mListener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                VideoAdError error = mapVastPlayerError(errorCode);
                                mListener.onVideoAdError(error.errorCode, error.errorMessage);
                            }

                        });
                    }
                }

                @Override
                public void vastClick() {
                    if (mListener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onVideoAdClicked();
                            }
                        });
                    }
                }

                @Override
                public void vastComplete() {
                    if (mListener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onVideoAdFinished();
                            }
                        });
                    }
                }

                @Override
                public void vastDismiss() {
                    // Clearing all three flags means the same response cannot be shown twice; a
                    // new loadAd is needed.
                    isRequestInProcess.compareAndSet(true, false);
                    isVideoAlreadyLoaded.compareAndSet(true, false);
                    isAdLoaded = false;
                    if (mListener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onVideoPlayerClosed();
                            }
                        });
                    }
                }
            });

            mVastPlayer.setUseInAppBrowser(useInAppBrowser);
            mVastPlayer.enableVideoAdCloseButton(isVideoPlayerCloseButtonEnabled);
            // cachedVideoFileUrl is filled by VideoCacheTask. When caching succeeded, adm has
            // already had the remote media URL swapped for the local path.
            mVastPlayer.loadVideoWithData(mVideoAdResponse.adm, mVideoAdResponse.cachedVideoFileUrl);
        } else {
            Log.e(TAG, "Ad is not yet loaded. You can call showVideoAd() only after receiving onAdReady() callback");
        }
    }

    /**
     * Get vast player log level based on Zapr sdk log level
     *
     * @return vast player log level
     */
    private VASTLog.LOG_LEVEL getVastPlayerLogLevel() {
        // Starts at error, so any SDK level without a case below also maps to error; warn maps to
        // the player's warning level.
        VASTLog.LOG_LEVEL level = VASTLog.LOG_LEVEL.error;
        switch (Log.getLogLevel()) {
            case verbose:
                level = VASTLog.LOG_LEVEL.verbose;
                break;
            case debug:
                level = VASTLog.LOG_LEVEL.debug;
                break;
            case info:
                level = VASTLog.LOG_LEVEL.info;
                break;
            case warn:
                level = VASTLog.LOG_LEVEL.warning;
                break;
            case error:
                level = VASTLog.LOG_LEVEL.error;
                break;
            case none:
                level = VASTLog.LOG_LEVEL.none;
                break;
        }

        return level;
    }

    /**
     * Only stores the container, and only when an ad is loaded; otherwise it logs and leaves
     * mAdContainer unchanged.
     */
    private void showVideoAd(ViewGroup adContainer) {
        if (isAdLoaded) {
            mAdContainer = adContainer;
        } else {
            Log.e(TAG, "Ad is not yet loaded. You can call showVideoAd() only after receiving onAdReady() callback");
        }
    }

    /**
     * Collapses player error codes onto SDK codes. For example, 3 becomes 1006, 7 becomes 1013,
     * and any code outside 1 to 7, such as 9, becomes 1000.
     */
    private VideoAdError mapVastPlayerError(int playerError) {
        VideoAdError error = new VideoAdError();

        switch (playerError) {
            case 1:
                error.errorCode = 1002;
                error.errorMessage = "Network problem while fetching VAST video ad";
                break;

            case 2:
            case 3:
            case 4:
            case 5:
                error.errorCode = 1006;
                error.errorMessage = "Error while parsing video ad VAST XML";
                break;

            case 6:
                error.errorCode = 1012;
                error.errorMessage = "VAST wrapper limit exceeded";
                break;

            case 7:
                error.errorCode = 1013;
                error.errorMessage = "Error in video playback while showing video ad";
                break;

            default:
                error.errorCode = 1000;
                error.errorMessage = "Error while playing video ad";
        }

        return error;
    }

    public void setUseInAppBrowser(boolean useInAppBrowser) {
        this.useInAppBrowser = useInAppBrowser;
    }

    public boolean isUseInAppBrowser() {
        return useInAppBrowser;
    }

    public void setLocationDetectionEnabled(boolean locationDetectionEnabled) {
        this.locationDetectionEnabled = locationDetectionEnabled;
    }

    public boolean isLocationDetectionEnabled() {
        return locationDetectionEnabled;
    }

    /**
     * When disabled, loadAd skips asking for permissions but still starts location updates if
     * detection is on.
     */
    public void setRequestForPermissionsEnabled(boolean enable) {
        isRequestForPermissionsEnabled = enable;
    }

    public void setDeviceIdDetectionEnabled(boolean deviceIdDetection) {
        this.deviceIdDetection = deviceIdDetection;
    }

    public boolean isDeviceIdDetectionEnabled() {
        return deviceIdDetection;
    }

    public String getAdServerUrl() {
        return adServerBaseUrl;
    }

    /**
     * Stores the value as given, without checks. loadAd overwrites it when the on-device property
     * is present.
     */
    public void setAdServerUrl(String adServerUrl) {
        adServerBaseUrl = adServerUrl;
    }

    /**
     * Returns false only when adUnitId is null or empty, logging how to set it.
     */
    private boolean validateParams() {
        boolean validParams = true;
        if (TextUtils.isEmpty(adUnitId)) {
            validParams = false;
            Log.e(TAG, "Mandatory parameter AdUnitId is not set. Use zaprVideoAd.setAdUnitId() to set adUnitId before calling loadAd()");
        }
        return validParams;
    }

    /**
     * Stops location updates and any block countdown, and clears isResponseReceived so a later
     * cacheVideoAd does nothing. It then prunes the disk cache to VIDEO_AD_CACHE_SIZE entries. The
     * guard flags are left as they are.
     */
    public void destroy() {
        if (mLocationManager != null) {
            mLocationManager.stopLocationManager();
        }
        try {
            if (mCountDownTimerBlockAdRequest != null) {
                mCountDownTimerBlockAdRequest.cancel();
                mCountDownTimerBlockAdRequest = null;
            }
        } catch(Exception e) {
            Log.w(TAG, "Error while stopping CountDownTimerBlockAdRequest");
        }
        isResponseReceived = false;
        clearCache();
    }

    /**
     * Assembles the bid request from current settings and device data. A JSONException or
     * NullPointerException stops filling at that point, and the partly built object is still
     * returned with whatever was added before the failure.
     */
    private JSONObject formAdRequestJson() {

        JSONObject bidReqJsonObj = null;
        try {
            bidReqJsonObj = new JSONObject();
            // A new random id is generated for every request.
            bidReqJsonObj.put("id", UUID.randomUUID().toString());
            if (isTestModeEnabled()) {
                bidReqJsonObj.put("test", 1);
            }

            //ext object
            JSONObject extJsonObj = new JSONObject();
            extJsonObj.put("adunitid", adUnitId);
            extJsonObj.put("ts", Util.getCurrentTimestamp());
            extJsonObj.put("adf", Constants.AD_FORMAT.video.name());
            bidReqJsonObj.putOpt("ext", extJsonObj);

            //userInfo object
            if (null != userInfo) {
                JSONObject userJsonObject = new JSONObject();
                if (!TextUtils.isEmpty(userInfo.getGender())) {
                    userJsonObject.put("gender", userInfo.getGender());
                }
                // Years up to 1920 are treated as unset, so 0 and 1920 are omitted and 1921 is
                // sent. The user object is still sent, possibly empty, whenever userInfo is set.
                if (userInfo.getYob() > 1920) {
                    userJsonObject.put("yob", userInfo.getYob());
                }

                bidReqJsonObj.put("user", userJsonObject);
            }

            //device object
            JSONObject deviceJsonObject = new JSONObject();

            String advertisingId = Util.getAdvtIdFromCache(mContext);
            boolean doNotTrack = Util.getDoNotTrackStatus(mContext);

            if (!TextUtils.isEmpty(advertisingId)) {
                deviceJsonObject.put("ifa", advertisingId);
            }
            // lmt is only ever sent as 1; when tracking is allowed, the key is absent.
            if (doNotTrack) {
                deviceJsonObject.put("lmt", 1);
            }

            if (isDeviceIdDetectionEnabled()) {
                String androidId = Util.getSha1HashedAndroidId(mContext);
                if (!TextUtils.isEmpty(androidId)) {
                    deviceJsonObject.put("dpidsha1", androidId);
                }
            }

            JSONObject deviceGeoObj = new JSONObject();

            deviceGeoObj.put("country", Util.getDeviceCounty(mContext));

            //Append location params only if location detection is enabled
            if (isLocationDetectionEnabled() && mLocationManager != null) {
                // Location is read only when detection is on and loadAd has created the manager; a
                // null location leaves geo with the country only.
                LocationValue location = mLocationManager.getLocation(mContext);
                if (location != null) {
                    deviceGeoObj.put("lat", location.latitude);
                    deviceGeoObj.put("lon", location.longitude);
                    deviceGeoObj.put("type", 1);

                    JSONObject geoExtObj = new JSONObject();

                    // Age in whole seconds, truncated: a fix taken 90 500 ms ago gives 90.
                    long locationAgeInSec = (System.currentTimeMillis() - location.timestamp) / 1000;
                    geoExtObj.put("loc_age", locationAgeInSec);

                    deviceGeoObj.put("ext", geoExtObj);
                }
            }

            deviceJsonObject.put("geo", deviceGeoObj);

            deviceJsonObject.put("connectiontype", Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.CONNECTION_TYPE));
            if (!TextUtils.isEmpty(String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.CARRIER)))) {
                deviceJsonObject.put("carrier", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.CARRIER)));
            }

            deviceJsonObject.put("osv", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.OS_VERSION)));

            deviceJsonObject.put("ppi", Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.PPI_SCREEN_DENSITY));

            deviceJsonObject.put("w", ((Integer) Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.SCREEN_WIDTH)).intValue());

            deviceJsonObject.put("h", ((Integer) Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.SCREEN_HEIGHT)).intValue());

            deviceJsonObject.put("hwv", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.HARDWARE_VERSION)));

            deviceJsonObject.put("make", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.MAKE)));

            deviceJsonObject.put("model", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.MODEL)));

            deviceJsonObject.put("osv", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.OS_VERSION)));

            deviceJsonObject.put("language", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.LANGUAGE)));

            deviceJsonObject.put("ua", userAgent);

            JSONObject deviceExtObj = new JSONObject();
            deviceExtObj.put("osName", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.OS)));
            deviceJsonObject.put("ext", deviceExtObj);

            bidReqJsonObj.put("device", deviceJsonObject);

            //app object
            JSONObject appJsonObj = new JSONObject();
            appJsonObj.put("name", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.APP_NAME)));
            appJsonObj.put("ver", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.APP_VERSION)));
            appJsonObj.put("bundle", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.APP_BUNDLE)));
            bidReqJsonObj.put("app", appJsonObj);

            //impression object
            JSONArray impJsonArray = new JSONArray();
            JSONObject impressionJsonObj = new JSONObject();
            // Fixed version string sent with every impression.
            impressionJsonObj.put("displaymanagerver", "1.11.5");
            JSONObject videoJsonObj = new JSONObject();

            if (getMaxDuration() > 0) {
                videoJsonObj.put("maxduration", getMaxDuration());
            }

            if (getMinDuration() >= 0) {
                videoJsonObj.put("minduration", getMinDuration());
            }
            // The battr array is present only when skippable ads are blocked; otherwise the key is
            // omitted.
            if (isBlockingSkippableAds()) {
                JSONArray battrArray = new JSONArray();
                battrArray.put(16);
                videoJsonObj.put("battr", battrArray);
            }
            // Fixed list of accepted containers sent with every request, regardless of device
            // support.
            JSONArray videoMimes = new JSONArray(Arrays.asList(new String[]{"video/mp4", "video/webm", "video/3gpp",
                    "video/matroska", "video/mp2t"}));
            videoJsonObj.put("mimes", videoMimes);

            impressionJsonObj.put("video", videoJsonObj);

            impJsonArray.put(impressionJsonObj);

            bidReqJsonObj.put("imp", impJsonArray);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "Error while creating ad request JSON");
            Log.printStackTrace(e);
        }

        return bidReqJsonObj;
    }

    /**
     * Manual caching for when automatic pre-caching is off; with pre-caching on, this does nothing
     * because the network callback has already started caching. The AsyncTask runs
     * cacheVideoAdInternal, which in turn does nothing unless a successful response arrived since
     * the last loadAd.
     */
    public void cacheVideoAd() {
        if (!isPreCachingEnabled) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    cacheVideoAdInternal();
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Parses the VAST markup, lets the default media picker choose a file, and starts
     * VideoCacheTask on its URL. isAdLoaded is dropped to false first, so showVideoAd refuses
     * until the download finishes.
     */
    private void cacheVideoAdInternal() {
        if (isResponseReceived) {
            isAdLoaded = false;
            // A positive server cacheSize replaces the static limit for all instances; 0 or less
            // keeps the current one.
            if (mVideoAdResponse.cacheSize > 0) {
                VIDEO_AD_CACHE_SIZE = mVideoAdResponse.cacheSize;
                Log.v(TAG, "Pre cache : Setting video ad cache size : " + VIDEO_AD_CACHE_SIZE);
            }

            //VAST parsing
            VASTMediaPicker mediaPicker = new DefaultMediaPicker(mContext);
            VASTProcessor processor = new VASTProcessor(mediaPicker);

            int result = processor.process(mVideoAdResponse.adm);

            // A process result of 0 is the success case; any other result reports 1006 and clears
            // both guard flags.
            if (result == 0) {
                // success -- content is available
                VASTModel vastModel = processor.getModel();
                String mediaUrl = vastModel.getPickedMediaFileURL();

                VideoCacheTask vr = new VideoCacheTask();
                vr.execute(mediaUrl);

            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isVideoAlreadyLoaded.compareAndSet(true, false);
                        isRequestInProcess.compareAndSet(true, false);
                        if (mListener != null) {
                            mListener.onVideoAdError(1006, "Error while parsing VAST XML");
                            Log.e(TAG, "Error while parsing VAST XML");
                        }
                    }
                });
            }
        }
    }

    /**
     * Deletes children first because File.delete fails on a non-empty directory; a failed delete
     * only skips the log line.
     */
    private void deleteRecursive(File file) {
        if (file.isDirectory())
            for (File child : file.listFiles())
                deleteRecursive(child);

        boolean isDeleted = file.delete();

        if (isDeleted) {
            Log.v(TAG, "Pre cache : Cleared cache file : " + file.getAbsolutePath());
        }
    }

    /**
     * Keeps the first VIDEO_AD_CACHE_SIZE entries in the order AdCacheHelper returns them and
     * evicts the rest from disk and from the cache database. Example: 7 entries with a limit of 5
     * delete entries 6 and 7, while 5 or fewer entries leave everything.
     */
    private void clearCache() {
        Log.d(TAG, "Clearing video ad Pre cache stale files (if any)");

        AdCacheHelper adCacheHelper = new AdCacheHelper(mContext.getApplicationContext());
        LinkedHashMap<String, Long> allCacheEntries = adCacheHelper.getAllCacheEntries();
        // The read helper is closed before any deletion, and a separate helper is opened for the
        // database update.
        adCacheHelper.close();
        if (null != allCacheEntries && allCacheEntries.size() > VIDEO_AD_CACHE_SIZE) {
            Set<Map.Entry<String, Long>> entrySet = allCacheEntries.entrySet();
            List<String> cacheKeysToBeEvicted = new ArrayList<>();

            int i = 0;
            for (Map.Entry me : entrySet) {
                i++;
                if (i > VIDEO_AD_CACHE_SIZE) {

                    String cacheKey = (String) me.getKey();
                    cacheKeysToBeEvicted.add(cacheKey);
                    // A failure on one file is logged and the loop continues, and that key is
                    // still removed from the database.
                    try {
                        File adsCacheDir = new File(cacheKey);
                        deleteRecursive(adsCacheDir);
                    } catch (Exception e) {
                        Log.w(TAG, "Error while clearing cached video ad files");
                    }
                }
            }

            if (cacheKeysToBeEvicted.size() > 0) {
                Log.d(TAG, "Deleting cache entries from Ad Cache DB");
                AdCacheHelper adCacheHelper1 = new AdCacheHelper(mContext.getApplicationContext());
                adCacheHelper1.deleteCacheEntries(cacheKeysToBeEvicted);
                adCacheHelper1.close();
            }
        }
    }

    /**
     * Lets the host app play the ad itself: showVideoAd becomes a no-op, and the loaded flag is
     * not set after a response, so loadAd is not blocked.
     */
    public void disableZaprVastAdPlayer(boolean isZaprVastDisabled) {
        mIsZaprVastDisabled = isZaprVastDisabled;
    }

    /**
     * Downloads the picked media URL into the private cache directory and returns the local
     * absolute path, or null on any failure. onPostExecute then rewrites the response to point at
     * that path.
     */
    private class VideoCacheTask extends AsyncTask<String, Integer, String> {

        /**
         * Kept so onPostExecute can replace this exact string in the VAST markup.
         */
        String originalVideoUrl = null;

        @Override
        protected String doInBackground(String... sUrl) {
            String localUrl = null;
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            File file = null;

            AdCacheHelper adCacheHelper = new AdCacheHelper(mContext.getApplicationContext());
            try {
                String adCacheDir = null;
                // With no context or an empty URL, nothing is attempted and null is returned,
                // which ends in error 1014.
                if (null != mContext && null != sUrl && sUrl.length > 0 && !TextUtils.isEmpty(sUrl[0])) {
                    originalVideoUrl = sUrl[0];
                    File adsCacheDir = mContext.getDir(CACHE_DIR, Context.MODE_PRIVATE); //Creating an internal dir;
                    if (!adsCacheDir.exists()) {
                        adsCacheDir.mkdirs();
                    }

                    // The file name is derived from the URL by a hash helper, so the same URL maps
                    // to the same file and later loads can reuse it.
                    String cacheFileName = Util.convertStringToSha1Hash(originalVideoUrl);
                    file = new File(adsCacheDir, cacheFileName);
                    adCacheDir = file.getAbsolutePath();
                    localUrl = file.getAbsolutePath();

                    // A file over 1000 bytes counts as a hit: its entry timestamp is refreshed and
                    // no download is made. A missing or smaller file is downloaded again.
                    if (file.exists() && file.length() > 1000L) {
                        adCacheHelper.updateCacheEntry(adCacheDir, System.currentTimeMillis());
                        Log.v(TAG, "Pre caching : Cache hit : Using cached file : " + localUrl + " for url : " + originalVideoUrl);
                    } else {
                        // The old database entry is removed before downloading, so a failed
                        // download leaves no record.
                        adCacheHelper.deleteCacheEntry(adCacheDir);

                        Log.v(TAG, "Pre caching of video ad started : " + originalVideoUrl);
                        URL url = new URL(originalVideoUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setReadTimeout(PRE_CACHE_READ_TIMEOUT);
                        connection.setConnectTimeout(PRE_CACHE_CONNECT_TIMEOUT);

                        // expect HTTP 200 OK, so we don't mistakenly save error report
                        int responseCode = connection.getResponseCode();

                        // Only a 200 reply is saved; a 404, for example, makes the result null,
                        // and the finally block removes the file.
                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            localUrl = null;
                            Log.e(TAG, "Pre caching of video ad failed!");
                        } else {
                            input = connection.getInputStream();
                            output = new FileOutputStream(file);

                            // Copies in 4096-byte chunks until read returns -1.
                            byte data[] = new byte[4096];
                            int count;
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }
                            input.close();
                            output.close();
                            connection.disconnect();
                            // The cache timestamp is recorded only after the whole file has been
                            // written.
                            adCacheHelper.updateCacheEntry(adCacheDir, System.currentTimeMillis());
                            Log.d(TAG, "Pre caching of video ad complete : " + localUrl);
                        }
                    }
                }
            } catch (IOException e) {
                localUrl = null;
                Log.printStackTrace(e);
            } finally {
                // After an exception mid-copy the streams are still open, so they are closed here
                // before the partial file is deleted.
                if (localUrl == null && input != null && output != null) {
                    try {
                        input.close();
                        output.close();
                    } catch (IOException e) {
                        Log.printStackTrace(e);
                    }

                    try {
                        if (file.delete()) {
                            Log.i(TAG, "Pre Cache : Removed corrupt cache file");
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "Error while removing corrupt cache file.");
                    }
                }

                // Any failure with a known file path deletes the file, which covers a non-200
                // reply and an exception before the streams opened.
                if (localUrl == null && file != null) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        Log.w(TAG, "Error while deleting empty cache file");
                    }
                }
            }
            if (null != adCacheHelper) {
                adCacheHelper.close();
            }
            return localUrl;
        }

        @Override
        protected void onPostExecute(final String cachedVideoUrl) {
            super.onPostExecute(cachedVideoUrl);
            if (TextUtils.isEmpty(cachedVideoUrl)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isVideoAlreadyLoaded.compareAndSet(true, false);
                        isRequestInProcess.compareAndSet(true, false);
                        if (mListener != null) {
                            mListener.onVideoAdError(1014, "Error while caching video ad");
                        }
                    }
                });
            } else {
                try {
                    // Literal replacement: the URL may contain regex metacharacters
                    mVideoAdResponse.adm = mVideoAdResponse.adm.replace(originalVideoUrl, cachedVideoUrl);
                    mVideoAdResponse.cachedVideoFileUrl = cachedVideoUrl;
                    Log.v(TAG, "Pre caching : Replacing video URL with cached URL in VAST : " + cachedVideoUrl);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isAdLoaded = true;
                            isRequestInProcess.compareAndSet(true, false);

                            if (mIsZaprVastDisabled) {
                                isVideoAlreadyLoaded.compareAndSet(true, false);
                            } else {
                                isVideoAlreadyLoaded.compareAndSet(false, true);
                            }

                            if (mListener != null) {
                                mListener.onAdReady(mVideoAdResponse, mVideoAdResponse.adm);
                            } else {
                                showVideoAd();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Runs on the main thread, so the listener is called directly here rather than
                    // through mHandler.
                    isVideoAlreadyLoaded.compareAndSet(true, false);
                    isRequestInProcess.compareAndSet(true, false);
                    if (mListener != null) {
                        mListener.onVideoAdError(1000, "Error while caching video ad");
                    }
                }
            }
        }
    }

    /**
     * Cancels any running countdown first, so only one timer decrements timeToBlockRequest. For 10
     * seconds the timer runs 10 000 ms and ticks about once per second, plus once more at finish,
     * each step subtracting 1. loadAd only checks whether the counter is above 0.
     */
    private void blockAdRequest(int seconds) {

        try {
            if (mCountDownTimerBlockAdRequest != null) {
                mCountDownTimerBlockAdRequest.cancel();
                mCountDownTimerBlockAdRequest = null;
            }

            mCountDownTimerBlockAdRequest = new CountDownTimer(seconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    timeToBlockRequest.decrementAndGet();
                }

                @Override
                public void onFinish() {
                    timeToBlockRequest.decrementAndGet();
                }
            };

            mCountDownTimerBlockAdRequest.start();
        } catch (Exception ex) {
            Log.e(TAG, "Error in processing blockAdRequest()");
            Log.printStackTrace(ex);
        }
    }

    /**
     * Acts only when a timer exists: it zeroes the counter and cancels the timer, so loadAd is
     * allowed at once.
     */
    private void resetTimeToBlockAdRequest() {
        try {
            if (mCountDownTimerBlockAdRequest != null) {
                timeToBlockRequest.set(0);
                mCountDownTimerBlockAdRequest.cancel();
                mCountDownTimerBlockAdRequest = null;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error in processing resetTimeToBlockAdRequest()");
            Log.printStackTrace(ex);
        }
    }
}

/*
 * Connects the MobVista native-ad SDK to the NSDK mediation layer as one shared instance, turning
 * a single native campaign into a full-screen dialog ad. The host calls enable, setPriorities and
 * setTimeOut, then init, which starts the SDK and builds the native handler in loadNative.
 * cacheAds requests an ad and arms a timeout; the listener set in loadNative fetches the campaign
 * image, and isAdReady turns true once that image is cached. showAd displays the dialog, and
 * closing it lets onAdClosed pick which mediation priority loads next. Each step reports through
 * sendCallBack, which tracks the interstitial status and forwards events to the callback and the
 * funnel log.
 */
package in.co.cc.nsdk.ad.mobvista;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.OnImageLoadListener;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.mobvista_util.ImageLoadTask;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.model.appconfig.Param;
import in.co.cc.nsdk.utils.ManageInstallReceiver;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad manager for MobVista.
 * <p/>
 * This class manages Ad flow and provides all the interfaces needed to communicate
 * with MobVista and NSDK.
 */

public class MobVistaManager {
    // Singleton instance of MobVistaManager class.
    private static MobVistaManager sInstance;

    /**
     * Activity supplied to init. It is needed for the dialog, for UI-thread posting and for the
     * subscription check in isEnabled, so most methods expect init to have run first.
     */
    private Activity mContext;
    /**
     * Receiver of publisher events. It is set only on the first successful init; while it is null,
     * sendCallBack reports nothing for interstitials.
     */
    private MobVistaCallback adsCallback;

    private MobVistaSDK sdk;
    private String TAG = "MobVista";
    private String ERROR_STR = null;
    /**
     * Stays -1 until setPriorities runs. Timeout and failure paths ask mediation to cache this
     * value plus one.
     */
    private int ads_priority = -1;
    private boolean ads_enable = false;
    /**
     * Working copy of the weightage count. Each onAdLoaded subtracts one, and onAdClosed moves on
     * to the next priority once it reaches zero.
     */
    public int ads_weightage_counter = 1;
    /**
     * Value that resetAdsWeightageCount copies back into the working counter.
     */
    public int real_ads_weightage_counter = 1;

    // Campaign unique ID for your Placement
    static String unit_id = null;
    /**
     * Static, so the image loaded for the current campaign is shared by every reference to the
     * class. A non-null value is one of the two conditions isAdReady checks.
     */
    private static Drawable cachedDrawable;
    /**
     * Writes the static field through an instance method. showInDialoguePopup passes null after a
     * show so that the same image is not shown twice.
     */
    public void setCachedDrawable(Drawable cachedDrawable) {
        this.cachedDrawable = cachedDrawable;
    }
    /**
     * Writes the static campaign that the dialog reads for its views, icon and app name.
     */
    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }

    /**
     * Set true only when a campaign image loads with a non-null drawable. getCampaign clears it,
     * which the dialog calls while wiring its views.
     */
    private static boolean isAdReadyToShow=false;
    // Current campaign

    private static Campaign campaign;

    /**
     * Credential pair passed to the SDK configuration. A null key makes isEnabled return false.
     */
    private String key = null, key1 = null;
    private boolean debug = false;
    private boolean sdk_debug = false;

    private CountDownTimer loadTimerInterstitial, countDownTimerInterstitial;
    private MvNativeHandler nativeHandle;
    private Handler requestHandlerAds;
    /**
     * Timeouts are in seconds; later code multiplies them by 1000. With TIME_OUT_INTERSTITIAL of
     * 0, the request-timeout check runs almost at once and the interstitial timer ends
     * immediately.
     */
    private int TIME_OUT_INTERSTITIAL = 0, TIME_OUT_VIDEO = 0, loadTimeInterstitial = 0;
    /**
     * Counts whole seconds since the last request, driven by the interstitial countdown timer.
     */
    public int interstitial_time = 0;

    // Status Interstitial
    public int STATUS_INTERSTITIAL = -1;

    // Ad types
    private final int TYPE_INTERSTITIAL = 0;
    private final int TYPE_VIDEO = 1;
    // Action Interstitial
    private final int ACTION_REQUESTED = 0, ACTION_LOADED = 1, ACTION_STARTED = 2,
            ACTION_CLICKED = 3, ACTION_CLOSED = 4, ACTION_ERROR = 5,
            ACTION_GRATIFY = 6, ACTION_SHOW_VIDEO = 7, ACTION_SHOW_INTERSTITIAL = 8,
            ACTION_REQUEST_TIME_OUT = 9;

    private int AD_TYPE = TYPE_VIDEO;
    /**
     * One map reused for every event. sendCallBack clears it each time, so receivers should copy
     * anything they keep.
     */
    HashMap<String, String> param = null;

    public static Drawable getCachedDrawable() {
        return cachedDrawable;
    }

    /**
     * Request timeout check, posted by cacheNextAds TIME_OUT_INTERSTITIAL seconds after a request.
     * The LOADED and ERROR callbacks remove it, so it acts only if neither arrives in time.
     */
    private Runnable requestRunnableAds = new Runnable() {
        @Override
        public void run() {
            MyLog("cacheAds " + TAG + " STATUS_INTERSTITIAL  " + sInstance.STATUS_INTERSTITIAL + " = 0");
            // The status is still REQUESTED only when no load or error event has arrived. In that
            // case mediation moves to the next priority, and the status becomes TIME_OUT so the
            // same request is not escalated twice.
            if (sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED) {
                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                sInstance.STATUS_INTERSTITIAL = ACTION_REQUEST_TIME_OUT;
            }
        }
    };

    /**
     * Instance method for Singleton class.
     */
    public static MobVistaManager getInstance() {
        // Lazily creates the single instance. Many members read fields through sInstance, so this
        // must run before they are used.
        if (sInstance == null) {
            sInstance = new MobVistaManager();
        }

        return sInstance;
    }

    /**
     * init method.
     * This method must be called by application before calling any other methods and
     * after setting all parameters needed for initialization. This can be achieved by
     * calling MobVistaManager#enable method.
     */
    public boolean init(Activity context, MobVistaCallback callback) {
        boolean initiated = false;
        // isEnabled needs a key from enable, so init fails and returns false until enable has run.
        if (context == null || !isEnabled()) {
            MyLog("MobVistaManager Init failed");
        } else {
            MyLog("MobVistaManager INIT *****************************");
            try {
                mContext = context;
                // The SDK is created only once. A later init still replaces mContext but keeps the
                // first callback and returns false.
                if (sInstance.sdk == null) {
                    adsCallback = callback;
                    sdk = MobVistaSDKFactory.getMobVistaSDK();
                    Map<String, String> map = sdk.getMVConfigurationMap(sInstance.key, sInstance.key1);
                    sdk.init(map, mContext);
                    // Builds the native handler right after SDK init. In non-sequential mediation
                    // this also starts the first request.
                    sInstance.loadNative();
                    initiated = true;
                    MyLog("*********************************************************************key " + sInstance.key);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return initiated;
    }

    /**
     * This method takes ADs time out as argument and set the ADs time out for
     * Interstitial and Video ADs.
     */
    public void setTimeOut(int timeout, int videotimeout) {
        // Both values are in seconds.
        sInstance.TIME_OUT_INTERSTITIAL = timeout;
        sInstance.TIME_OUT_VIDEO = videotimeout;
    }

    /**
     * Sets both the working counter and its reset value. For example, a count of 3 lets three
     * loads stay on this priority before onAdClosed moves on.
     */
    public void setWeightageCount(int count) {
        sInstance.real_ads_weightage_counter = count;
        sInstance.ads_weightage_counter = count;
    }

    /**
     * Resetting ads weightage counter
     */
    public void resetAdsWeightageCount() {
        // Restores the working counter so that weightage counting starts over.
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }

    /**
     * set Load Time count
     */
    private void setLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = 0;
        // Runs for at most 300 seconds with one-second ticks, so loadTimeInterstitial counts
        // elapsed seconds up to about 300. The count is reported as LoadTime on the load or error
        // event.
        sInstance.loadTimerInterstitial = new CountDownTimer(300000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                sInstance.loadTimeInterstitial = sInstance.loadTimeInterstitial + 1;
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Stop Load Time count
     */
    private void stopLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = 0;
        if (sInstance.loadTimerInterstitial != null) {
            sInstance.loadTimerInterstitial.cancel();
        }
    }

    /**
     * Start interstitial time count
     */
    private void startInterstitialTimer() {
        sInstance.interstitial_time = 0;
        // Length follows the configured timeout. For example, a 10-second timeout gives 10000 ms
        // and about ten ticks of interstitial_time.
        countDownTimerInterstitial = new CountDownTimer(sInstance.TIME_OUT_INTERSTITIAL * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sInstance.interstitial_time = sInstance.interstitial_time + 1;
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Stop interstitial time count
     */
    private void stopInterstitialTimer() {
        sInstance.interstitial_time = 0;
        if (sInstance.countDownTimerInterstitial != null) {
            sInstance.countDownTimerInterstitial.cancel();
        }
    }

    /**
     * This method is used to cacheThe AD
     */
    public void cacheAds() {
        // Does nothing until loadNative has created the handler.
        if (nativeHandle!=null){

            // An image is already cached, so the status is marked LOADED without a new request. No
            // callback is sent on this path.
            if (sInstance.isAdReady()) {
                sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
                sInstance.stopInterstitialTimer();
            }
            else {
                nativeHandle.load();
                // sendCallBack sets STATUS_INTERSTITIAL to REQUESTED, and only when a callback is
                // registered. That must happen before cacheNextAds schedules the timeout check,
                // because the check acts only on that status.
                sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);
                sInstance.cacheNextAds();
                sInstance.setLoadTimeInterstitial();
            }
        }
    }


    /**
     * Schedules the request time-out check and starts the interstitial timer.
     */
    private void cacheNextAds() {
        // The Handler is created on first use with the current thread's looper. Earlier pending
        // checks are removed so that only one timeout is outstanding.
        if (sInstance.requestHandlerAds == null) {
            sInstance.requestHandlerAds = new Handler();
        }
        sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);

        // For example, a TIME_OUT_INTERSTITIAL of 10 posts the check after 10000 ms.
        sInstance.requestHandlerAds.postDelayed(sInstance.requestRunnableAds, (sInstance.TIME_OUT_INTERSTITIAL * 1000));
        sInstance.startInterstitialTimer();
    }

    /**
     * This method used to check for Ads readiness.
     */
    public boolean isAdReady() {
        boolean isReady = false;
        if (!isEnabled()) {
            MyLog("MobVistaManager not initialised");
        } else if (mContext == null) {
            MyLog("MobVistaManager isAdReadyToShow failed");
        } else {
            // Ready requires both the flag and the cached image, and both are set together in
            // loadSuccess. After a show, the flag is cleared by getCampaign and the image by
            // showInDialoguePopup, so a new load is needed.
            if(isAdReadyToShow==true && getCachedDrawable()!=null){
                return true;
            }
        }
        return isReady;
    }

    /**
     * This method is used to show Ad.
     */
    public void showAd(){
        if (!isEnabled()) {
            MyLog("MobVistaManager not initialised");
        } else {
            MyLog("MobVistaManager show Interstitial");
            // The dialog must be built on the UI thread, so the callback, dialog and funnel log
            // all run there in that order.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
                    sInstance.showInDialoguePopup();
                    // Records a shown ad under the current mediation priority.
                    AdsFunnel.getInstance().adShownOnPriority("mobvista", "" + sInstance.getAdsPriority(), 0);
                }
            });
        }
    }

    /**
     * Builds and shows the ad dialog. It expects a cached drawable and a campaign, so callers
     * should check isAdReady first. Layout and view ids are looked up by name at runtime.
     */
    public void showInDialoguePopup(){
        final Dialog MyDialog = new Dialog(sInstance.mContext);

        MyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int layoutId= ViewUtil.getResId(sInstance.mContext,"mobvista_mul_template_ad_content2","layout");

        MyDialog.setContentView(layoutId);


        //--- This line makes the dialog transparent
        MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The dialog takes 90% of each screen dimension. For example, a 1080x1920 display gives
        // 972x1728 after truncation to int.
        int width= (int) ((sInstance.mContext.getResources().getDisplayMetrics().widthPixels)*0.9);
        int height= (int) ((sInstance.mContext.getResources().getDisplayMetrics().heightPixels)*0.9);
        //-- Set size
        MyDialog.getWindow().setLayout(width, height);


        //-- Set Ad Image
        ImageView image =(ImageView) MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext, "imageView_campaign", "id"));
        // Shows a new drawable made from the cached one's constant state, so the cache can be
        // cleared right after without affecting the view.
        Drawable d = sInstance.getCachedDrawable().getConstantState().newDrawable();
        image.setImageDrawable(d);
        // Clearing the cache makes isAdReady false until another image loads.
        sInstance.setCachedDrawable(null);
        //---

        //-- Set Close Image
        ImageView button_close =(ImageView) MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext, "button_close", "id"));
        // Dialog.cancel also dismisses the dialog, so the dismiss listener below still runs
        // onAdClosed. Outside touches are disabled, so this button closes the ad.
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyDialog.cancel();
            }
        });
        MyDialog.setCanceledOnTouchOutside(false);
        // Every way the dialog can be dismissed goes through onAdClosed, which reports the close
        // and starts the next mediation request.
        MyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onAdClosed();
            }
        });
        //---

        //-- Attach ClickListner for ad click

        sInstance.nativeHandle.registerView(image, getCampaign());

        Button button_install =(Button) MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext, "button_install", "id"));
        // Registers both the image and the install button with the SDK, so a tap on either
        // triggers the SDK's click handling and the onAdClick listener. The getCampaign calls also
        // clear the ready flag.
        sInstance.nativeHandle.registerView(button_install, getCampaign());
        ImageView iv_icon = (ImageView) MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext, "iv_icon", "id"));
        iv_icon.setVisibility(View.GONE);
        // The icon stays hidden unless the async load returns a non-null drawable, so a failed
        // icon fetch leaves no empty space.
        ImageLoadTask imageLoadTask = new ImageLoadTask(campaign.getIconUrl()) {
            @Override
            public void onRecived(Drawable drawable) {
                if (drawable != null) {
                    ((ImageView) MyDialog.findViewById(ViewUtil
                            .getResId(sInstance.mContext, "iv_icon", "id")))
                            .setVisibility(View.VISIBLE);
                    ((ImageView) MyDialog.findViewById(ViewUtil
                            .getResId(sInstance.mContext, "iv_icon", "id")))
                            .setImageDrawable(drawable);
                }

            }
        };
        imageLoadTask.execute();

        TextView tv_cname = (TextView) MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext, "tv_cname", "id"));
        // The campaign's app name is shown as the ad title.
        tv_cname.setText(getCampaign().getAppName().toString());

        MyDialog.show();
    }


    // Returns the current campaign and marks the ad as no longer ready to show
    public static Campaign getCampaign(){
        // Clears the ready flag only when a campaign exists, but leaves the campaign itself in
        // place for the remaining dialog views.
        if(campaign!=null){
            isAdReadyToShow=false;
            return campaign;
        }
        return null;
    }

    /**
     * Preload native Ad and store in cache
     */
    private static void preloadNative() {
        // Asks the SDK to preload one more ad for the same unit id with its images, so a later
        // request can be served sooner.
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("layout_type", 0);
        properties.put("unit_id", unit_id);
        properties.put("isPreloadImg", true);
        properties.put("ad_num", 1);
        sdk.preload(properties);
    }

    /**
     * Loading AD from MobVista
     */
    public void loadNative(){
        // Sets up one handler for the unit id with one ad per request. Its listeners drive status,
        // callbacks and the fallback to the next mediation priority.
        Map<String, Object> properties = MvNativeHandler.getNativeProperties(unit_id);
        properties.put("ad_num", 1);
        nativeHandle = new MvNativeHandler(properties, sInstance.mContext);
        nativeHandle.setAdListener(new MvNativeHandler.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int template) {
                // Counts loads toward the weightage limit. For example, with a count of 3, the
                // third load brings it to 0, and the next close caches priority plus one.
                sInstance.ads_weightage_counter--;
                // LOADED is reported as soon as campaigns arrive, before the image is fetched, so
                // isAdReady can stay false for a while after this event.
                sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);
                if (campaigns != null && campaigns.size() > 0) {
                    campaign = campaigns.get(0);
                    // Only the first campaign is used. Its image load decides readiness; a null
                    // drawable on success leaves the ad not ready without any fallback.
                    campaign.loadImageUrlAsyncWithBlock(new OnImageLoadListener() {
                        @Override
                        public void loadSuccess(Drawable drawable, int type) {
                                sInstance.MyLog("loadSuccess " + type);
                            if (drawable != null) {
                                 sInstance.MyLog("loadSuccess drawable != null " + type);
                                setCachedDrawable(drawable);
                                isAdReadyToShow=true;
                            }
                        }

                        @Override
                        public void loadError(String error) {
                             sInstance.MyLog("Load Error " + error);
                            // When the image fails, mediation moves on to the next priority.
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                        }
                    });
                }
          // Preloading runs on every load event, even one with no campaigns.
          preloadNative();
           sInstance.MyLog("onAdLoaded");
            }

            @Override
            public void onAdLoadError(String message) {
            sInstance.MyLog("onAdLoadError" + message);
                // The message is kept so the ERROR event can include it. It stays set after later
                // successes and is reused if a later error has no new message.
                ERROR_STR = message;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
            }

            @Override
            public void onAdClick(Campaign campaign) {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLICKED);
              sInstance.MyLog("onAdClick");

            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {
                sInstance.MyLog("onAdFramesLoaded");
            }
        });
        nativeHandle.setTrackingListener(new MvNativeHandler.NativeTrackingListener() {
            @Override
            public void onStartRedirection(Campaign campaign, String s) {
               sInstance.MyLog("onStartRedirection");
            }

            @Override
            public void onRedirectionFailed(Campaign campaign, String s) {
               sInstance.MyLog("onRedirectionFailed");
            }

            @Override
            public void onFinishRedirection(Campaign campaign, String s) {
               sInstance.MyLog("onFinishRedirection");
            }

            @Override
            public void onDownloadStart(Campaign campaign) {
               sInstance.MyLog("onDownloadStart");

            }

            @Override
            public void onDownloadFinish(Campaign campaign) {
               sInstance.MyLog("onDownloadFinish");

            }

            @Override
            public void onDownloadProgress(int i) {
              sInstance.MyLog("onDownloadProgress progress" + i);
            }

            @Override
            public boolean onInterceptDefaultLoadingDialog() {
                sInstance.MyLog("onInterceptDefaultLoadingDialog");
                return false;
            }

            @Override
            public void onShowLoading(Campaign campaign) {
                sInstance.MyLog("onShowLoading");

            }

            @Override
            public void onDismissLoading(Campaign campaign) {
               sInstance.MyLog("onDismissLoading");
            }
        });

        // In non-sequential mediation, a request starts as soon as the handler exists; otherwise
        // MediationManager decides when cacheAds runs.
        if (!MediationManager.getInstance().isSequential()) {
            sInstance.cacheAds();
        }

    }

    /**
     * Reports the close, then chooses the next mediation priority to cache, based on mediation
     * mode and weightage.
     */
    public void onAdClosed(){
        sInstance.MyLog("onAdClosed");
        sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);
        if (!MediationManager.getInstance().isSequential()) {
            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
        } else if (MediationManager.getInstance().isAdsCacheOnWeightage()) {
            // With weightage on, this network keeps serving while its counter is positive and then
            // hands over to the next priority.
            if (sInstance.ads_weightage_counter > 0) {
                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
            } else {
                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
            }
        } else if (MediationManager.getInstance().isCacheFromTop()) {
            // Cache-from-top mode restarts mediation at priority 0.
            MediationManager.getInstance().cacheAds(0);
        } else {
            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
        }
    }

    /**
     * Releases the native handler if one was created.
     */
    public void onDestroy() {
        if(nativeHandle!=null){
            nativeHandle.release();
        }
    }

    /**
     * To enable MobVista Ad from NSDK.
     */
    public void enable(String key, String key1, Param param, boolean debug,boolean sdk_debug) {
        // Stores configuration only. The zone id becomes the unit id used by loadNative and
        // preloadNative, and init still has to run afterwards.
        this.key = key;
        this.key1 = key1;
        unit_id=param.zoneid_int;
        this.debug = debug;
        this.sdk_debug = sdk_debug;
    }

    /**
     * To disable MobVista from NSDK.
     */
    public void disable() {
        // Clearing the key makes isEnabled return false, which blocks init, isAdReady and showAd.
        key = null;
        key1 = null;
        unit_id = null;
    }

    /**
     * To check MobVista is ready to use.
     */
    public boolean isEnabled() {
        // Returns true only when the key is set and the subscription check does not pass. For
        // example, before init the context is null, so a set key alone gives true; once a context
        // exists and the check returns true, the result is false.
        return !((sInstance != null && sInstance.mContext != null
                && ManageInstallReceiver.checkAppSubscription(sInstance.mContext.getApplicationContext()))
                || key == null);
    }

    /**
     * Method needed to set order and ads status for MobVista in MediationManager.
     *
     * @param ads_priority
     * @param ads_enable
     */
    public void setPriorities(int ads_priority, boolean ads_enable) {
        // Priority is this network's place in the mediation order, used to pick the next priority
        // on timeout, error and close.
        this.ads_priority = ads_priority;
        this.ads_enable = ads_enable;
    }

    /**
     * For getting MobVista orders if order invalid it returns -1;
     */
    public int getAdsPriority() {
        return ads_priority;
    }

    /**
     * For getting Ads status from ADs order.
     */
    public boolean isAdsEnable() {
        return ads_enable;
    }

    /**
     * Dev Logger
     *
     * @param msg
     */
    private void MyLog(String msg) {
        // Only sdk_debug turns logging on, and messages are logged at error level.
        if (sdk_debug) {
            Log.e("MobVista", msg);
        }
    }

    /**
     * onResume
     */
    public void onResume() {
        // Only logs when disabled. The lifecycle hooks make no SDK calls.
        if (!isEnabled()) {
            MyLog("MobVista not initialised");
        }
    }

    /**
     * onPause
     */
    public void onPause() {
        if (!isEnabled()) {
            MyLog("MobVista not initialised");
        }
    }

    /**
     * To send call backs to the publisher
     *
     * @param TYPE     Type of AD , {@link #TYPE_INTERSTITIAL} or {@link #TYPE_VIDEO}
     * @param Status   Status of AD, {@link #ACTION_REQUESTED},
     *                 {@link #ACTION_LOADED},
     *                 {@link #ACTION_STARTED},
     *                 {@link #ACTION_CLICKED},
     *                 {@link #ACTION_CLOSED},
     *                 {@link #ACTION_ERROR},
     *                 {@link #ACTION_GRATIFY}, {@link #ACTION_SHOW_VIDEO},
     *                 {@link #ACTION_SHOW_INTERSTITIAL}
     *                 or {@link #ACTION_REQUEST_TIME_OUT}
     */
    private void sendCallBack(int TYPE, int Status) {

        // Builds the event map, updates STATUS_INTERSTITIAL for requested, loaded, error and
        // closed events, calls the matching callback method, and sends the map to the funnel log.
        // Non-interstitial types reach the funnel with only the network entry.
        if (param == null) {
            param = new HashMap<String, String>();
        }
        param.clear();
        param.put("Ad Network", TAG);

        if (TYPE == TYPE_INTERSTITIAL) {

            // With no callback, nothing is logged to the funnel and the status is not updated.
            if (sInstance.adsCallback == null) {
                return;
            }
            param.put("Ad type", "Interstitial");
            switch (Status) {

                case ACTION_REQUESTED:
                    // Recording REQUESTED here is what arms the timeout check posted right after
                    // by cacheNextAds.
                    sInstance.STATUS_INTERSTITIAL = Status;
                    param.put("Action", "Requested");
                    sInstance.adsCallback.onAdRequestSend(param);
                    MyLog(TAG + " Interstitial ACTION_REQUESTED");
                    break;

                case ACTION_STARTED:
                    param.put("Action", "Opened");
                    MyLog(TAG + " Interstitial ACTION_STARTED");
                    break;

                case ACTION_LOADED:
                    // LoadTime is read before stopLoadTimeInterstitial resets the counter; the
                    // reverse order would always report 0.
                    param.put("LoadTime", "" + sInstance.loadTimeInterstitial);
                    // Cancelling the pending timeout check keeps it from sending mediation to the
                    // next priority after a load has succeeded.
                    if (sInstance.requestHandlerAds != null && sInstance.requestRunnableAds != null) {
                        sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
                    }
                    sInstance.stopInterstitialTimer();
                    sInstance.stopLoadTimeInterstitial();
                    sInstance.STATUS_INTERSTITIAL = Status;
                    param.put("Action", "Loaded");
                    sInstance.adsCallback.onAdLoaded(param);
                    // A successful load resets the mediation retry count for interstitials.
                    MediationManager.getInstance().resetRetryInterstitial();
                    MyLog(TAG + " Interstitial ACTION_LOADED");
                    break;

                case ACTION_ERROR:
                    param.put("LoadTime", "" + sInstance.loadTimeInterstitial);
                    if (sInstance.requestHandlerAds != null && sInstance.requestRunnableAds != null) {
                        sInstance.requestHandlerAds.removeCallbacks(sInstance.requestRunnableAds);
                    }
                    sInstance.stopInterstitialTimer();
                    sInstance.stopLoadTimeInterstitial();
                    sInstance.STATUS_INTERSTITIAL = Status;
                    param.put("Action", "Fail To Load");
                    // The message from the most recent load error is added when one exists.
                    if (ERROR_STR != null) {
                        param.put("Error_Msg", ERROR_STR);
                    }
                    sInstance.adsCallback.onAdLoadError(param);
                    MyLog(TAG + " Interstitial ACTION_ERROR");
                    break;

                case ACTION_CLOSED:
                    sInstance.STATUS_INTERSTITIAL = Status;
                    param.put("Action", "Closed");
                    sInstance.adsCallback.onAdClosed(param);
                    MyLog(TAG + " Interstitial ACTION_CLOSED");
                    break;

                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    sInstance.adsCallback.onAdClick(param);
                    MyLog(TAG + " Interstitial ACTION_CLICKED");
                    break;

                case ACTION_SHOW_INTERSTITIAL:
                    param.put("Action", "ShowAd");
                    sInstance.adsCallback.onShowAd(param);
                    MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;

                default:
                    break;
            }

        }
        // Runs for every event type, including ACTION_STARTED and the default case, which only log
        // and call no callback method.
        AdsFunnel.getInstance().TDLogEvent(param);
    }
}

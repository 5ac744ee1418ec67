/*
 * Routes rewarded-video and interstitial requests across several ad network managers in order of
 * their configured priority. init registers each enabled network with AdsFunnel. It then starts
 * each network through its NAZARASDK.Mediation facade, with adapters that forward its events to
 * one shared VideoCallback and InterstitialCallback, and in sequential mode it builds the priority
 * maps and schedules the first caching. The two priority maps, keyed by the priority number as a
 * string, drive cacheVideo, cacheAds, showVideo and showInterstitial, which try networks from key
 * "0" upward. All state lives on the singleton from getInstance, and the query, cache and show
 * methods do nothing until init has stored an Activity.
 */
package in.co.cc.nsdk.ad.mediation;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.admob.AdMobAdsCallback;
import in.co.cc.nsdk.ad.admob.AdMobAdsManager;
import in.co.cc.nsdk.ad.admob.AdMobVideoCallback;
import in.co.cc.nsdk.ad.appnext.AppNextAdsCallback;
import in.co.cc.nsdk.ad.appnext.AppNextManager;
import in.co.cc.nsdk.ad.appnext.AppNextVideoCallback;
import in.co.cc.nsdk.ad.dfp.DFPAdsManager;
import in.co.cc.nsdk.ad.dfp.DFPCrosspromoManager;
import in.co.cc.nsdk.ad.dfp.DFPErrorListener;
import in.co.cc.nsdk.ad.dfp.DFPHTMLManager;
import in.co.cc.nsdk.ad.dfp.DFPInterstitialCallback;
import in.co.cc.nsdk.ad.dfp.DFPManager;
import in.co.cc.nsdk.ad.dfp.DFPVideoCallback;
import in.co.cc.nsdk.ad.ironesrc.IronsrcAdsCallback;
import in.co.cc.nsdk.ad.ironesrc.IronsrcManager;
import in.co.cc.nsdk.ad.ironesrc.IronsrcVideoCallback;
import in.co.cc.nsdk.ad.mobvista.MobVistaCallback;
import in.co.cc.nsdk.ad.mobvista.MobVistaManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.ad.tellalin.TellalinAdsCallback;
import in.co.cc.nsdk.ad.tellalin.TellalinAdsManager;
import in.co.cc.nsdk.ad.tellalin.TellalinVideoCallback;
import in.co.cc.nsdk.ad.unity.UnityAdsCallback;
import in.co.cc.nsdk.ad.unity.UnityAdsManager;
import in.co.cc.nsdk.ad.zapr.ZaprAdsCallback;
import in.co.cc.nsdk.ad.zapr.ZaprAdsManager;
import in.co.cc.nsdk.ad.zapr.ZaprVideoCallback;
import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

/**
 * Several methods read and write through sInstance rather than this, so they assume the object
 * they run on is the one handed out by getInstance.
 */
public class MediationManager {

    /**
     * Created lazily by getInstance. setSequentialData, the reset methods and the cache methods
     * dereference it directly, so getInstance has to have run before them.
     */
    private static MediationManager sInstance;

    public int REQUEST_TIMEOUT = 20;
    /**
     * Activity passed to init. Each network's init receives it, and cacheVideo and cacheAds post
     * their network calls to its UI thread. isInitialized reports false while it is null, so every
     * query, cache and show call does nothing before init.
     */
    public Activity mContext;

    /**
     * Maps a video priority, as a decimal string such as "0", to a network tag such as "UNITYADS".
     * It stays null until setVideoPriorityHM runs, either from init in sequential mode or from the
     * first showVideo, and it is never rebuilt after that. Two networks with the same priority
     * share one key, so the later put wins and the map holds fewer entries than there are enabled
     * networks.
     */
    public HashMap<String, String> videoPriorityHM = null;
    /**
     * Same shape as videoPriorityHM but for interstitial sources. setAdsPriorityHM builds it once
     * from the networks that are both enabled and ads-enabled.
     */
    public HashMap<String, String> adsPriorityHM = null;

    public int activeVideoNetwork = 0;
    public int activeInterstitialNetwork = 0;

    /**
     * Set at the end of init and never cleared, and reported by checkMediationInit. It is set even
     * when no network is enabled.
     */
    private boolean isMediationInit = false;
    /**
     * When true, init builds both priority maps and schedules the first cache calls. init reads it
     * only once, so it takes effect only if setSequentialData runs before init.
     */
    private boolean sequential = false;
    /**
     * Exposed through isCacheFromTop. Nothing else in this class reads it.
     */
    private boolean cache_top_priority = false;

    /**
     * These two flags are only stored and returned by isVideoCacheOnWeightage and
     * isAdsCacheOnWeightage; no logic here branches on them.
     */
    private boolean video_cache_on_weightage = false;
    private boolean ads_cache_on_weightage = false;

    /**
     * Remaining passes over the video and interstitial priority lists. cacheVideo and cacheAds
     * lower these each time they are asked for a priority past the last entry. Once a counter
     * reaches 0, that cache method does nothing.
     */
    private int retryVideos = 5;
    private int retryInterstitial = 5;
    /**
     * Configured retry counts kept aside so that resetRetryVideo and resetRetryInterstitial can
     * refill the working counters. Both pairs start at 5 until setSequentialData overrides them.
     */
    private int localRetryVideos = 5;
    private int localRetryInterstitial = 5;

    /**
     * Creates the instance on the first call and returns the same object afterwards. Nothing
     * discards it, so state such as the priority maps and retry counters lasts as long as the
     * class stays loaded.
     */
    public static MediationManager getInstance() {
        if (sInstance == null) {
            sInstance = new MediationManager();
        }
        return sInstance;
    }

    /**
     * Every message is written at error level under the tag MediationManager, so these diagnostics
     * appear under any log filter that keeps errors.
     */
    private void MyLog(String msg) {
        Log.e("MediationManager", msg);
    }

    /**
     * Each retry value goes both into the working counter that the cache methods lower and into
     * the copy used by the reset methods. Calling this again therefore also refills the full retry
     * budget. It must run before init for the sequential flag to matter.
     */
    public void setSequentialData(boolean sequential, boolean cache_top_priority, boolean video_cache_on_weightage, boolean ads_cache_on_weightage, int retry_video, int retry_interstitial) {
        sInstance.sequential = sequential;
        sInstance.cache_top_priority = cache_top_priority;
        sInstance.video_cache_on_weightage = video_cache_on_weightage;
        sInstance.ads_cache_on_weightage = ads_cache_on_weightage;
        sInstance.retryVideos = retry_video;
        sInstance.retryInterstitial = retry_interstitial;

        sInstance.localRetryVideos = retry_video;
        sInstance.localRetryInterstitial = retry_interstitial;
        // The two retry counts are concatenated with no separator, so retry_video 5 and
        // retry_interstitial 3 log as "53".
        MyLog("setSequential " + sInstance.sequential + " " + sInstance.cache_top_priority+" "+sInstance.retryVideos+sInstance.retryInterstitial);
    }

    /**
     * Refills the video retry counter from the last value given to setSequentialData, or 5 by
     * default. cacheVideo can then walk the priority list again after its budget ran out.
     */
    public void resetRetryVideo() {
        sInstance.retryVideos = sInstance.localRetryVideos;
    }

    /**
     * Interstitial counterpart of resetRetryVideo; it refills the counter that cacheAds lowers at
     * each wrap-around.
     */
    public void resetRetryInterstitial() {
        sInstance.retryInterstitial = sInstance.localRetryInterstitial;
    }

    /**
     * init reads this to decide whether to build the priority maps and schedule caching.
     */
    public boolean isSequential() {
        return getInstance().sequential;
    }

    public boolean isCacheFromTop() {
        return sInstance.cache_top_priority;
    }

    public boolean isVideoCacheOnWeightage() {
        return sInstance.video_cache_on_weightage;
    }

    public boolean isAdsCacheOnWeightage() {
        return sInstance.ads_cache_on_weightage;
    }

    /**
     * Works in two passes over the enabled networks. First each network is registered with
     * AdsFunnel under a funnel name and its video and/or interstitial priority. Then each is
     * started with adapters that forward its events to the two callbacks. Either callback may be
     * null, because every adapter checks before forwarding. The Activity is stored first because
     * each init helper passes mContext to its network.
     */
    public void init(Activity context, VideoCallback videoCallback, InterstitialCallback interstitialCallback) {

        this.mContext = context;
        MyLog("===== init NSDK MediationManager");
        // MobVista is registered only as an interstitial source. It has no entry in the video
        // funnel or in the video priority map.
        if (MobVistaManager.getInstance().isEnabled() && MobVistaManager.getInstance().isAdsEnable()) {
            AdsFunnel.getInstance().setActiveInterstitialNetwork(MobVistaManager.getInstance().getAdsPriority(),
                    "mobvista");
        }
        // Tellalin, Zapr, Ironsrc and AppNext register as video sources whenever they are enabled,
        // and also as interstitial sources when their ads flag is set.
        if (TellalinAdsManager.getInstance().isEnabled()) {
            AdsFunnel.getInstance().setActiveVideoNetwork(TellalinAdsManager.getInstance().getVideoPriority(),
                    "tellalin");
            if (TellalinAdsManager.getInstance().isAdsEnable()) {
                AdsFunnel.getInstance().setActiveInterstitialNetwork(TellalinAdsManager.getInstance().getAdsPriority(),
                        "tellalin");
            }
        }
        // Unity Ads and DFP video are registered only as video sources.
        if (UnityAdsManager.getInstance().isEnabled()) {
            AdsFunnel.getInstance().setActiveVideoNetwork(UnityAdsManager.getInstance().getVideoPriority(),
                    "unityads");
        }
        if (ZaprAdsManager.getInstance().isEnabled()) {
            AdsFunnel.getInstance().setActiveVideoNetwork(ZaprAdsManager.getInstance().getVideoPriority(),
                    "zaprads");
            if (ZaprAdsManager.getInstance().isAdsEnable()) {
                AdsFunnel.getInstance().setActiveInterstitialNetwork(ZaprAdsManager.getInstance().getAdsPriority(),
                        "zaprads");
            }
        }
        if (IronsrcManager.getInstance().isEnabled()) {
            AdsFunnel.getInstance().setActiveVideoNetwork(IronsrcManager.getInstance().getVideoPriority(),
                    "ironsrc");
            if (IronsrcManager.getInstance().isAdsEnable()) {
                AdsFunnel.getInstance().setActiveInterstitialNetwork(IronsrcManager.getInstance().getAdsPriority(),
                        "ironsrc");
            }
        }
        // AdMob is registered here only for interstitials. Even so, initAdMob wires its video
        // adapter, and setVideoPriorityHM gives it a video entry when enabled.
        if (AdMobAdsManager.getInstance().isEnabled() && AdMobAdsManager.getInstance().isAdsEnable()) {
            AdsFunnel.getInstance().setActiveInterstitialNetwork(AdMobAdsManager.getInstance().getAdsPriority(),
                    "admob");
        }

        // DFP is split across four managers: DFPManager for video, and DFPAdsManager,
        // DFPCrosspromoManager and DFPHTMLManager for interstitials. Each is registered under its
        // own funnel name.
        if (DFPManager.getInstance().isEnabled()) {
            AdsFunnel.getInstance().setActiveVideoNetwork(DFPManager.getInstance().getVideoPriority(),
                    "dfp");
        }
        if (DFPAdsManager.getInstance().isEnabled() && DFPAdsManager.getInstance().isAdsEnable()) {
            AdsFunnel.getInstance().setActiveInterstitialNetwork(DFPAdsManager.getInstance().getAdsPriority(),
                    "dfp_ads");
        }
        if (DFPCrosspromoManager.getInstance().isEnabled() && DFPCrosspromoManager.getInstance().isAdsEnable()) {
            AdsFunnel.getInstance().setActiveInterstitialNetwork(DFPCrosspromoManager.getInstance().getAdsPriority(),
                    "dfp_cp");
        }
        if (DFPHTMLManager.getInstance().isEnabled() && DFPHTMLManager.getInstance().isAdsEnable()) {
            AdsFunnel.getInstance().setActiveInterstitialNetwork(DFPHTMLManager.getInstance().getAdsPriority(),
                    "dfp_html");
        }

        if (AppNextManager.getInstance().isEnabled()) {
            AdsFunnel.getInstance().setActiveVideoNetwork(AppNextManager.getInstance().getVideoPriority(),
                    "appnext");
            if (AppNextManager.getInstance().isAdsEnable()) {
                AdsFunnel.getInstance().setActiveInterstitialNetwork(AppNextManager.getInstance().getAdsPriority(),
                        "appnext");
            }
        }

        // Start-up follows registration in the same order. MobVista, Unity Ads and the four DFP
        // managers receive only the callback type they use; the remaining networks receive both.
        if (MobVistaManager.getInstance().isEnabled()) {
            initMobVista(interstitialCallback);
        }
        if (TellalinAdsManager.getInstance().isEnabled()) {
            initTellalin(videoCallback, interstitialCallback);
        }
        if (UnityAdsManager.getInstance().isEnabled()) {
            initUnityAds(videoCallback);
        }
        if (ZaprAdsManager.getInstance().isEnabled()) {
            initZapr(videoCallback, interstitialCallback);
        }
        if (IronsrcManager.getInstance().isEnabled()) {
            initIronsrc(videoCallback, interstitialCallback);
        }
        // AdMob is started whenever it is enabled, whatever its ads flag says, and it gets both
        // the video and the interstitial adapter.
        if (AdMobAdsManager.getInstance().isEnabled()) {
            initAdMob(videoCallback, interstitialCallback);
        }
        if (DFPManager.getInstance().isEnabled()) {
            initDFPVideo(videoCallback);
        }
        if (DFPAdsManager.getInstance().isEnabled()) {
            initDFPAds(interstitialCallback);
        }
        if (DFPCrosspromoManager.getInstance().isEnabled()) {
            initDFPCrosspromo(interstitialCallback);
        }
        if (DFPHTMLManager.getInstance().isEnabled()) {
            initDFPHTML(interstitialCallback);
        }
        if (AppNextManager.getInstance().isEnabled()) {
            initAppNext(videoCallback, interstitialCallback);
        }
        // This is set before the sequential step, so checkMediationInit already returns true while
        // the first cache calls are still pending.
        isMediationInit = true;
        // The maps are built from the enabled flags as they stand now. Later changes to those
        // flags go unseen, because both builders return early once their map exists.
        if (getInstance().isSequential()){
            getInstance().setVideoPriorityHM();
            getInstance().setAdsPriorityHM();

            // new Handler() attaches to the Looper of the calling thread, so init has to be called
            // from a thread that has one, usually the main thread. After 5000 ms the interstitial
            // walk starts at priority 0, then the video walk does.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getInstance().cacheAds(0);
                    getInstance().cacheVideo(0);
                }
            }, 5000);
        }
    }

    /**
     * Reports whether init has finished its registration and start-up steps. It says nothing about
     * whether any ad is loaded.
     */
    public boolean checkMediationInit() {
        return sInstance.isMediationInit;
    }

    /**
     * Returns true if any of seven video sources has a video ready. The check goes through the
     * NAZARASDK.Mediation facades and does not use the priority map, so it can be true before the
     * map exists. Before init it returns false, or throws in debug builds through isInitialized.
     */
    public boolean isVideoAvailable() {
        boolean flag = false;
        if (isInitialized()) {
            // The spot event is logged for the video funnel with type 1 before the check, so each
            // query is counted even when the answer is false.
            AdsFunnel.getInstance().adsSpotLogEvent(AdsFunnel.videoNetwork, 1);
            // The OR short-circuits, so sources after the first ready one are not queried.
            if (NAZARASDK.Mediation.AdMob.isVideoAvailable()
                    || NAZARASDK.Mediation.IronsrcAds.isVideoAvailable()
                    || NAZARASDK.Mediation.UnityAd.isVideoAvailable()
                    || NAZARASDK.Mediation.TellalinAd.isVideoAvailable()
                    || NAZARASDK.Mediation.ZaprAds.isVideoAvailable()
                    || NAZARASDK.Mediation.DFPVideo.isVideoAvailable()
                    || NAZARASDK.Mediation.AppNext.isVideoAvailable()) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Interstitial counterpart of isVideoAvailable. It logs a spot event with type 0 and returns
     * true if any of nine interstitial sources reports an ad ready, including MobVista and the
     * three DFP interstitial managers.
     */
    public boolean isAdReady() {
        boolean flag = false;
        if (isInitialized()) {
            AdsFunnel.getInstance().adsSpotLogEvent(AdsFunnel.interstitialNetwork, 0);
            if (NAZARASDK.Mediation.AdMob.isAdReady()
                    || NAZARASDK.Mediation.IronsrcAds.isAdReady()
                    || NAZARASDK.Mediation.ZaprAds.isAdReady()
                    || NAZARASDK.Mediation.MobVistaAd.isAdReady()
                    || NAZARASDK.Mediation.TellalinAd.isAdReady()
                    || NAZARASDK.Mediation.AppNext.isAdReady()
                    || NAZARASDK.Mediation.DFPAds.isAdReady()
                    || NAZARASDK.Mediation.DFPCrosspromo.isAdReady()
                    || NAZARASDK.Mediation.DFPHTML.isAdReady()
                    ) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Asks the network at the given video priority to cache an ad. Nothing happens until the video
     * map exists and has entries, and nothing happens once retryVideos has reached 0. The network
     * call runs later on the activity's UI thread, so this method returns before caching starts.
     */
    public void cacheVideo(final int priority) {
        if (sInstance.videoPriorityHM == null || sInstance.videoPriorityHM.size() <= 0) {
            MyLog("cacheVideo VideoHashMap Null of size 0");
            return;
        }

        // NLog.getCallerFileName puts the requesting file into the log, so each step of the walk
        // can be traced back to whoever asked for that priority.
        MyLog("cacheVideo VP " + priority + " vPHM " + sInstance.videoPriorityHM.size()+" "+sInstance.retryVideos+""+
                " Net "+sInstance.videoPriorityHM.get(""+priority)+" "+ NLog.getCallerFileName());

        // The null and size checks repeat the early return above. The conditions that decide the
        // outcome here are the context check inside isInitialized and the remaining retry budget.
        if (isInitialized() && sInstance.videoPriorityHM != null && sInstance.retryVideos > 0 && sInstance.videoPriorityHM.size() != 0) {
            // Past the last priority: use up one retry and start again from the top
            if (priority >= sInstance.videoPriorityHM.size()) {
                // Take three video networks and retryVideos 5. cacheVideo(3) lowers the counter to
                // 4, recursively caches priority 0, then resets every video weightage count.
                // Execution then carries on below and posts a runnable for key "3", which finds no
                // entry and returns. After five wrap-arounds the counter is 0, and later calls do
                // nothing until resetRetryVideo.
                sInstance.retryVideos--;
                getInstance().cacheVideo(0);
                getInstance().resetVideoWeightage();
            }
            // The priority is captured as a final value, but the map lookup happens inside the
            // runnable, so it sees the map as it is when the UI thread gets to it.
            sInstance.mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This covers both a priority past the end and a gap in the keys, for example
                    // networks at priorities 0 and 2 with nothing at 1.
                    if (sInstance.videoPriorityHM.get(priority + "") == null) {
                        return;
                    }
                    // The case strings must match exactly the tags written by setVideoPriorityHM.
                    // A tag with no matching case makes no call.
                    switch (sInstance.videoPriorityHM.get(priority + "")) {

                        case "TELLALIN":
                            TellalinAdsManager.getInstance().cacheVideo();
                            break;
                        case "ZAPR":
                            ZaprAdsManager.getInstance().cacheVideo();
                            break;
                        case "IRONSRC":
                            IronsrcManager.getInstance().cacheVideo();
                            break;
                        case "UNITYADS":
                            UnityAdsManager.getInstance().cacheVideo();
                            break;
                        case "ADMOB":
                            AdMobAdsManager.getInstance().cacheVideo();
                            break;
                        case "APPNEXT":
                            AppNextManager.getInstance().cacheVideo();
                            break;
                        case "DFP":
                            break;
                    }
                }
            });
        }
    }

    /**
     * Resets the per-network video weightage counters of all seven video managers, including DFP.
     * It runs each time the video walk wraps back to priority 0.
     */
    private void resetVideoWeightage() {
        TellalinAdsManager.getInstance().resetVideoWeightageCount();
        ZaprAdsManager.getInstance().resetVideoWeightageCount();
        UnityAdsManager.getInstance().resetVideoWeightageCount();
        IronsrcManager.getInstance().resetVideoWeightageCount();
        AdMobAdsManager.getInstance().resetVideoWeightageCount();
        AppNextManager.getInstance().resetVideoWeightageCount();
        DFPManager.getInstance().resetVideoWeightageCount();
    }

    /**
     * Interstitial version of cacheVideo, with the same guards: the ads map must exist and be
     * non-empty, the context must be set, and retryInterstitial must be above 0. The chosen
     * network's cacheAds runs later on the UI thread.
     */
    public void cacheAds(final int priority) {
        if (sInstance.adsPriorityHM == null || sInstance.adsPriorityHM.size() <= 0) {
            MyLog("cacheAds adsHashMap is Null or size 0");
            return;
        }

        MyLog("cacheAds P " + priority + " adsPHM " + sInstance.adsPriorityHM.size()+" "+sInstance.retryInterstitial+""+
                " Net "+sInstance.adsPriorityHM.get(""+priority)+" "+ NLog.getCallerFileName());

        if (isInitialized() && sInstance.adsPriorityHM != null && sInstance.retryInterstitial > 0 && sInstance.adsPriorityHM.size() != 0) {
            // Past the last priority: use up one retry and start again from the top
            if (priority >= sInstance.adsPriorityHM.size()) {
                // Unlike the video walk, the weightage counters are reset before the recursive
                // call here, so the network at priority 0 already sees fresh counters when it is
                // asked to cache.
                sInstance.retryInterstitial--;
                getInstance().resetAdsWeightage();
                getInstance().cacheAds(0);
            }
            sInstance.mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Returns without a call for a missing key, whether the priority ran past the
                    // end or no network holds that number.
                    if (sInstance.adsPriorityHM.get(priority+"") == null) {
                        return;
                    }

                    // The case strings must match exactly the tags written by setAdsPriorityHM.
                    switch (sInstance.adsPriorityHM.get(priority+"")) {
                        case "ZAPR":
                            ZaprAdsManager.getInstance().cacheAds();
                            break;
                        case "IRONSRC":
                            IronsrcManager.getInstance().cacheAds();
                            break;
                        case "MOBVISTA":
                            MobVistaManager.getInstance().cacheAds();
                            break;
                        case "ADMOB":
                            AdMobAdsManager.getInstance().cacheAds();
                            break;
                        case "TELLALIN":
                            TellalinAdsManager.getInstance().cacheAds();
                            break;
                        case "APPNEXT":
                            AppNextManager.getInstance().cacheAds();
                            break;
                        case "DFPCP":
                            DFPCrosspromoManager.getInstance().cacheAds();
                            break;
                        case "DFPADS":
                            break;
                        case "DFPHTML":
                            break;
                    }
                }
            });
        }
    }

    /**
     * Resets interstitial weightage counters on seven managers: the six non-DFP interstitial
     * sources and the DFP cross-promo manager. It runs on each wrap-around of the interstitial
     * walk.
     */
    private void resetAdsWeightage() {
        ZaprAdsManager.getInstance().resetAdsWeightageCount();
        IronsrcManager.getInstance().resetAdsWeightageCount();
        MobVistaManager.getInstance().resetAdsWeightageCount();
        AdMobAdsManager.getInstance().resetAdsWeightageCount();
        TellalinAdsManager.getInstance().resetAdsWeightageCount();
        AppNextManager.getInstance().resetAdsWeightageCount();
        DFPCrosspromoManager.getInstance().resetAdsWeightageCount();
    }

    /**
     * Builds the map only once. If it already exists, even empty, nothing is rebuilt, and an empty
     * map makes cacheAds return at once from then on. The puts run in a fixed order, so on equal
     * priorities the later network replaces the earlier one. For example, if Zapr and AdMob both
     * report 1, key "1" ends up as "ADMOB" and Zapr is never tried by the show or cache walks.
     */
    public void setAdsPriorityHM() {
        if (sInstance.adsPriorityHM == null) {
            sInstance.adsPriorityHM = new HashMap<>();
            if (ZaprAdsManager.getInstance().isEnabled() && ZaprAdsManager.getInstance().isAdsEnable()) {
                sInstance.adsPriorityHM.put(ZaprAdsManager.getInstance().getAdsPriority() + "", "ZAPR");
            }
            if (IronsrcManager.getInstance().isEnabled() && IronsrcManager.getInstance().isAdsEnable()) {
                sInstance.adsPriorityHM.put(IronsrcManager.getInstance().getAdsPriority() + "", "IRONSRC");
            }
            if (MobVistaManager.getInstance().isEnabled() && MobVistaManager.getInstance().isAdsEnable()) {
                sInstance.adsPriorityHM.put(MobVistaManager.getInstance().getAdsPriority() + "", "MOBVISTA");
            }
            if (AdMobAdsManager.getInstance().isEnabled() && AdMobAdsManager.getInstance().isAdsEnable()) {
                sInstance.adsPriorityHM.put(AdMobAdsManager.getInstance().getAdsPriority() + "", "ADMOB");
            }
            if (TellalinAdsManager.getInstance().isEnabled() && TellalinAdsManager.getInstance().isAdsEnable()) {
                sInstance.adsPriorityHM.put(TellalinAdsManager.getInstance().getAdsPriority() + "", "TELLALIN");
            }
            if (AppNextManager.getInstance().isEnabled() && AppNextManager.getInstance().isAdsEnable()) {
                sInstance.adsPriorityHM.put(AppNextManager.getInstance().getAdsPriority() + "", "APPNEXT");
            }
            if (DFPAdsManager.getInstance().isEnabled() && DFPAdsManager.getInstance().isAdsEnable()) {
                sInstance.adsPriorityHM.put(DFPAdsManager.getInstance().getAdsPriority() + "", "DFPADS");
            }
            if (DFPCrosspromoManager.getInstance().isEnabled() && DFPCrosspromoManager.getInstance().isAdsEnable()) {
                sInstance.adsPriorityHM.put(DFPCrosspromoManager.getInstance().getAdsPriority() + "", "DFPCP");
            }
            if (DFPHTMLManager.getInstance().isEnabled() && DFPHTMLManager.getInstance().isAdsEnable()) {
                sInstance.adsPriorityHM.put(DFPHTMLManager.getInstance().getAdsPriority() + "", "DFPHTML");
            }
        }
    }

    /**
     * Shows at most one interstitial: the first source, by ascending priority key, that reports
     * ready. First it logs a show event for the interstitial funnel, builds the ads map if init
     * did not, and logs each source's readiness and priority. If no source is ready, it returns
     * without raising any callback, so the caller gets no signal from this call alone.
     */
    public void showInterstitial() {
        if (isInitialized()) {
            AdsFunnel.getInstance().adsShowLogEvent(AdsFunnel.interstitialNetwork, 0);
            setAdsPriorityHM();
            MyLog("INTERSTITIAL " +
                    "ZAPR " + ZaprAdsManager.getInstance().isAdReady() + " " + ZaprAdsManager.getInstance().getAdsPriority() + "\n " +
                    "IRONSRC " + IronsrcManager.getInstance().isAdReady() + " " + IronsrcManager.getInstance().getAdsPriority() + "\n " +
                    "MOBVISTA " + MobVistaManager.getInstance().isAdReady() + " " + MobVistaManager.getInstance().getAdsPriority() + "\n " +
                    "ADMOB " + AdMobAdsManager.getInstance().isAdReady() + " " + AdMobAdsManager.getInstance().getAdsPriority() + "\n " +
                    "TELLALIN " + TellalinAdsManager.getInstance().isAdReady() + " " + TellalinAdsManager.getInstance().getAdsPriority() + "\n " +
                    "APPNEXT " + AppNextManager.getInstance().isAdReady() + " " + AppNextManager.getInstance().getAdsPriority() + "\n " +
                    "DFPADs " + DFPAdsManager.getInstance().isAdReady() + " " + DFPAdsManager.getInstance().getAdsPriority() + "\n " +
                    "DFPCrossP " + DFPCrosspromoManager.getInstance().isAdReady() + " " + DFPCrosspromoManager.getInstance().getAdsPriority() + "\n " +
                    "DFPHTML " + DFPHTMLManager.getInstance().isAdReady() + " " + DFPHTMLManager.getInstance().getAdsPriority()
            );
            // Only keys "0" to size-1 are visited. With three entries at priorities 1, 2 and 3,
            // key "0" is null and skipped, and the network at 3 is never reached. Every source is
            // tried only when the priorities run from 0 to n-1 without gaps.
            for (int i = 0; i < sInstance.adsPriorityHM.size(); i++) {
                System.out.println("===== Interstitial "+sInstance.adsPriorityHM.get(i+"")+" i "+i);
                if (sInstance.adsPriorityHM.get(i + "") == null){
                    continue;
                }

                // Each case checks readiness through the facade and returns right after asking
                // that source to show, so exactly one is shown. A source that is not ready breaks
                // out of the switch, and the loop moves on to the next priority.
                switch (sInstance.adsPriorityHM.get(i + "")) {
                    case "ZAPR":
                        if (NAZARASDK.Mediation.ZaprAds.isAdReady()) {
                            NAZARASDK.Mediation.ZaprAds.showAd();
                            return;
                        }
                        break;
                    case "IRONSRC":
                        if (NAZARASDK.Mediation.IronsrcAds.isAdReady()) {
                            NAZARASDK.Mediation.IronsrcAds.showAd();
                            return;
                        }
                        break;
                    case "MOBVISTA":
                        if (NAZARASDK.Mediation.MobVistaAd.isAdReady()) {
                            NAZARASDK.Mediation.MobVistaAd.showAd();
                            return;
                        }
                        break;
                    case "ADMOB":
                        if (NAZARASDK.Mediation.AdMob.isAdReady()) {
                            NAZARASDK.Mediation.AdMob.showAd();
                            return;
                        }
                        break;
                    case "TELLALIN":
                        if (NAZARASDK.Mediation.TellalinAd.isAdReady()) {
                            NAZARASDK.Mediation.TellalinAd.showAd();
                            return;
                        }
                        break;
                    case "APPNEXT":
                        if (NAZARASDK.Mediation.AppNext.isAdReady()) {
                            NAZARASDK.Mediation.AppNext.showAd();
                            return;
                        }
                        break;
                    case "DFPADS":
                        if (NAZARASDK.Mediation.DFPAds.isAdReady()) {
                            NAZARASDK.Mediation.DFPAds.showAds();
                            return;
                        }
                        break;
                    case "DFPCP":
                        if (NAZARASDK.Mediation.DFPCrosspromo.isAdReady()) {
                            NAZARASDK.Mediation.DFPCrosspromo.showAds();
                            return;
                        }
                        break;
                    case "DFPHTML":
                        if (NAZARASDK.Mediation.DFPHTML.isAdReady()) {
                            NAZARASDK.Mediation.DFPHTML.showAds();
                            return;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Video counterpart of setAdsPriorityHM, also built only once. Only the enabled flag is
     * checked, so every enabled video manager gets an entry, AdMob included. Equal priorities
     * collapse the same way: the network put later keeps the key.
     */
    public void setVideoPriorityHM() {
        if (sInstance.videoPriorityHM == null) {
            sInstance.videoPriorityHM = new HashMap<>();
            if (TellalinAdsManager.getInstance().isEnabled()) {
                sInstance.videoPriorityHM.put(TellalinAdsManager.getInstance().getVideoPriority() + "", "TELLALIN");
            }
            if (ZaprAdsManager.getInstance().isEnabled()) {
                sInstance.videoPriorityHM.put(ZaprAdsManager.getInstance().getVideoPriority() + "", "ZAPR");
            }
            if (IronsrcManager.getInstance().isEnabled()) {
                sInstance.videoPriorityHM.put(IronsrcManager.getInstance().getVideoPriority() + "", "IRONSRC");
            }
            if (UnityAdsManager.getInstance().isEnabled()) {
                sInstance.videoPriorityHM.put(UnityAdsManager.getInstance().getVideoPriority() + "", "UNITYADS");
            }
            if (AdMobAdsManager.getInstance().isEnabled()) {
                sInstance.videoPriorityHM.put(AdMobAdsManager.getInstance().getVideoPriority() + "", "ADMOB");
            }
            if (DFPManager.getInstance().isEnabled()) {
                sInstance.videoPriorityHM.put(DFPManager.getInstance().getVideoPriority() + "", "DFP");
            }
            if (AppNextManager.getInstance().isEnabled()) {
                sInstance.videoPriorityHM.put(AppNextManager.getInstance().getVideoPriority() + "", "APPNEXT");
            }
        }
    }

    /**
     * Shows the first ready video by ascending priority. Before that it logs a show event for the
     * video funnel with type 1 and builds the video map if needed. The status log leaves out DFP,
     * though DFP takes part in the walk. If nothing is ready, the call ends with no callback.
     */
    public void showVideo() {
        if (isInitialized()) {
            AdsFunnel.getInstance().adsShowLogEvent(AdsFunnel.videoNetwork, 1);
            setVideoPriorityHM();
            MyLog("Video "+
                    "TELLALIN "+TellalinAdsManager.getInstance().isVideoAvailable()+" "+TellalinAdsManager.getInstance().getVideoPriority()+"\n "+
                    "ZAPR "+ZaprAdsManager.getInstance().isVideoAvailable()+" "+ZaprAdsManager.getInstance().getVideoPriority()+"\n "+
                    "IRONSRC "+IronsrcManager.getInstance().isVideoAvailable()+" "+IronsrcManager.getInstance().getVideoPriority()+"\n "+
                    "UNITYADS "+UnityAdsManager.getInstance().isVideoAvailable()+" "+UnityAdsManager.getInstance().getVideoPriority()+"\n "+
                    "ADMOB "+AdMobAdsManager.getInstance().isVideoAvailable()+" "+AdMobAdsManager.getInstance().getVideoPriority()+"\n "+
                    "APPNEXT "+AppNextManager.getInstance().isVideoAvailable()+" "+AppNextManager.getInstance().getVideoPriority()
            );
            System.out.println("Hash Size "+sInstance.videoPriorityHM.size());
            // Same visiting rule as showInterstitial: only keys "0" to size-1 are read, so a
            // network is tried only if its priority lies in that range.
            for (int i = 0; i < sInstance.videoPriorityHM.size(); i++) {
                System.out.println("===== Videos "+sInstance.videoPriorityHM.get(i+"")+" i "+i);
                if (sInstance.videoPriorityHM.get(i + "") == null){
                    continue;
                }
                switch (sInstance.videoPriorityHM.get(i + "")) {
                    case "TELLALIN":
                        if (NAZARASDK.Mediation.TellalinAd.isVideoAvailable()) {
                            NAZARASDK.Mediation.TellalinAd.showVideo();
                            return;
                        }
                        break;
                    case "ZAPR":
                        if (NAZARASDK.Mediation.ZaprAds.isVideoAvailable()) {
                            NAZARASDK.Mediation.ZaprAds.showVideo();
                            return;
                        }
                        break;
                    case "IRONSRC":
                        if (NAZARASDK.Mediation.IronsrcAds.isVideoAvailable()) {
                            NAZARASDK.Mediation.IronsrcAds.showVideo();
                            return;
                        }
                        break;
                    case "UNITYADS":
                        if (NAZARASDK.Mediation.UnityAd.isVideoAvailable()) {
                            NAZARASDK.Mediation.UnityAd.showVideo();
                            return;
                        }
                        break;
                    case "ADMOB":
                        if (NAZARASDK.Mediation.AdMob.isVideoAvailable()) {
                            NAZARASDK.Mediation.AdMob.showVideo();
                            return;
                        }
                        break;
                    case "APPNEXT":
                        if (NAZARASDK.Mediation.AppNext.isVideoAvailable()) {
                            NAZARASDK.Mediation.AppNext.showVideo();
                            return;
                        }
                        break;
                    case "DFP":
                        if (NAZARASDK.Mediation.DFPVideo.isVideoAvailable()) {
                            // On a DFP playback error, fall back to the first other ready network
                            NAZARASDK.Mediation.DFPVideo.showVideo(new DFPErrorListener() {
                                @Override
                                public void onErrorReceived() {
                                    // The fallback restarts from priority 0 and has no DFP case,
                                    // so the DFP entry is passed over. If no other source is
                                    // ready, the error ends the request with nothing shown. This
                                    // loop's index is separate from the outer i.
                                    for(int i = 0; i < sInstance.videoPriorityHM.size(); i++){
                                        if (sInstance.videoPriorityHM.get(i + "") == null){
                                            continue;
                                        }
                                        switch (sInstance.videoPriorityHM.get(i + "")) {
                                            case "TELLALIN":
                                                if (NAZARASDK.Mediation.TellalinAd.isVideoAvailable()) {
                                                    NAZARASDK.Mediation.TellalinAd.showVideo();
                                                    return;
                                                }
                                                break;
                                            case "ZAPR":
                                                if (NAZARASDK.Mediation.ZaprAds.isVideoAvailable()) {
                                                    NAZARASDK.Mediation.ZaprAds.showVideo();
                                                    return;
                                                }
                                                break;
                                            case "IRONSRC":
                                                if (NAZARASDK.Mediation.IronsrcAds.isVideoAvailable()) {
                                                    NAZARASDK.Mediation.IronsrcAds.showVideo();
                                                    return;
                                                }
                                                break;
                                            case "UNITYADS":
                                                if (NAZARASDK.Mediation.UnityAd.isVideoAvailable()) {
                                                    NAZARASDK.Mediation.UnityAd.showVideo();
                                                    return;
                                                }
                                                break;
                                            case "ADMOB":
                                                if (NAZARASDK.Mediation.AdMob.isVideoAvailable()) {
                                                    NAZARASDK.Mediation.AdMob.showVideo();
                                                    return;
                                                }
                                                break;
                                            case "APPNEXT":
                                                if (NAZARASDK.Mediation.AppNext.isVideoAvailable()) {
                                                    NAZARASDK.Mediation.AppNext.showVideo();
                                                    return;
                                                }
                                                break;
                                        }
                                    }
                                }
                            });
                            // Records in the funnel that DFP served the video from priority i,
                            // with 1 marking video. It runs as soon as showVideo is handed to DFP,
                            // before any DFP error can trigger the fallback. No other branch in
                            // this walk records a served priority.
                            AdsFunnel.getInstance().adShownOnPriority("dfp", "" + i, 1);
                            return;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Maps MobVista's six interstitial events onto the shared InterstitialCallback one to one: the
     * load error becomes onErrorReceived and the click becomes onAdClicked. Each forward is
     * skipped when the callback is null, so passing null to init silences these events.
     */
    private void initMobVista(final InterstitialCallback callback) {
        NAZARASDK.Mediation.MobVistaAd.init(mContext, new MobVistaCallback() {
            @Override
            public void onShowAd(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onShowAd(ad);
                }
            }

            @Override
            public void onAdRequestSend(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdRequestSend(ad);
                }
            }

            @Override
            public void onAdLoaded(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdLoaded(ad);
                }
            }

            @Override
            public void onAdLoadError(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onErrorReceived(ad);
                }
            }

            @Override
            public void onAdClick(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdClicked(ad);
                }
            }

            @Override
            public void onAdClosed(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onClosed(ad);
                }
            }
        });
    }

    /**
     * Wires two adapters into the AdMob facade. On the video side, loaded becomes
     * onDownloadCompleted, started becomes onAdStarted, and the reward event becomes onAdFinished,
     * which is separate from onClosed. Interstitial events map by name, with opened going to
     * onAdOpened. Every event is logged at error level before it is forwarded.
     */
    private void initAdMob(final VideoCallback videoCallback,
                           final InterstitialCallback callback) {
        NAZARASDK.Mediation.AdMob.init(mContext, new AdMobVideoCallback() {
            @Override
            public void onShowRewardedVideo(HashMap<String, String> ad) {
                MyLog("AdMob Video onShowRewardedVideo");
                if (videoCallback != null) {
                    videoCallback.onShowVideo(ad);
                }
            }

            @Override
            public void onRewardedVideoRequestSend(HashMap<String, String> ad) {
                MyLog("AdMob Video onRewardedVideoRequestSend");
                if (videoCallback != null) {
                    videoCallback.onAdRequestSend(ad);
                }
            }

            @Override
            public void onRewardedVideoAdLoaded(HashMap<String, String> ad) {
                MyLog("AdMob Video onRewardedVideoAdLoaded");
                if (videoCallback != null) {
                    videoCallback.onDownloadCompleted(ad);
                }
            }

            @Override
            public void onRewardedVideoStarted(HashMap<String, String> ad) {
                MyLog("AdMob Video onRewardedVideoStarted");
                if (videoCallback != null) {
                    videoCallback.onAdStarted(ad);
                }
            }

            @Override
            public void onRewardedVideoAdClosed(HashMap<String, String> ad) {
                MyLog("AdMob Video onRewardedVideoAdClosed");
                if (videoCallback != null) {
                    videoCallback.onClosed(ad);
                }
            }

            @Override
            public void onRewarded(HashMap<String, String> ad) {
                MyLog("AdMob Video onRewarded");
                if (videoCallback != null) {
                    videoCallback.onAdFinished(ad);
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(HashMap<String, String> ad) {
                MyLog("AdMob Video onRewardedVideoAdFailedToLoad");
                if (videoCallback != null) {
                    videoCallback.onErrorReceived(ad);
                }
            }
        }, new AdMobAdsCallback() {
            @Override
            public void onShowAd(HashMap<String, String> ad) {
                MyLog("AdMob Interstitial onShowAd");
                if (callback != null) {
                    callback.onShowAd(ad);
                }
            }

            @Override
            public void onAdRequestSend(HashMap<String, String> ad) {
                MyLog("AdMob Interstitial onAdRequestSend");
                if (callback != null) {
                    callback.onAdRequestSend(ad);
                }
            }

            @Override
            public void onAdClosed(HashMap<String, String> ad) {
                MyLog("AdMob Interstitial onAdClosed");
                if (callback != null) {
                    callback.onClosed(ad);
                }
            }

            @Override
            public void onAdFailedToLoad(HashMap<String, String> ad) {
                MyLog("AdMob Interstitial onAdFailedToLoad");
                if (callback != null) {
                    callback.onErrorReceived(ad);
                }
            }

            @Override
            public void onAdOpened(HashMap<String, String> ad) {
                MyLog("AdMob Interstitial onAdOpened");
                if (callback != null) {
                    callback.onAdOpened(ad);
                }
            }

            @Override
            public void onAdLoaded(HashMap<String, String> ad) {
                MyLog("AdMob Interstitial onAdLoaded");
                if (callback != null) {
                    callback.onAdLoaded(ad);
                }
            }
        });
    }

    /**
     * AppNext adapters. On the video side, load maps to onDownloadCompleted, open to onAdStarted
     * and video end to onAdFinished. On the interstitial side, every event except skip-enable maps
     * by name.
     */
    private void initAppNext(final VideoCallback videoCallback,
                             final InterstitialCallback callback) {
        NAZARASDK.Mediation.AppNext.init(mContext, new AppNextVideoCallback() {
            @Override
            public void onShowVideo(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onShowVideo(ad);
                }
            }

            @Override
            public void onAdRequestSend(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onAdRequestSend(ad);
                }
            }

            @Override
            public void OnAdLoaded(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onDownloadCompleted(ad);
                }
            }

            @Override
            public void OnAdOpened(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onAdStarted(ad);
                }
            }

            // Video clicks are not forwarded. No source in this class passes a click to
            // VideoCallback.
            @Override
            public void OnAdClicked(HashMap<String, String> ad) {

            }

            @Override
            public void OnAdClosed(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onClosed(ad);
                }
            }

            @Override
            public void OnAdError(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onErrorReceived(ad);
                }
            }

            @Override
            public void OnVideoEnded(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onAdFinished(ad);
                }
            }
        }, new AppNextAdsCallback() {
            @Override
            public void onShowAd(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onShowAd(ad);
                }
            }

            @Override
            public void onAdRequestSend(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdRequestSend(ad);
                }
            }

            // Skip enablement is dropped, so InterstitialCallback receives nothing for it.
            @Override
            public void onSkipEnable(HashMap<String, String> ad) {

            }

            @Override
            public void OnAdLoaded(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdLoaded(ad);
                }
            }

            @Override
            public void OnAdClicked(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdClicked(ad);
                }
            }

            @Override
            public void OnAdClosed(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onClosed(ad);
                }
            }

            @Override
            public void OnAdError(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onErrorReceived(ad);
                }
            }

            @Override
            public void OnAdOpened(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdOpened(ad);
                }
            }
        });
    }

    /**
     * DFP video adapter: loaded maps to onDownloadCompleted and rewarded maps to onAdFinished. No
     * start event is forwarded, so onAdStarted is never raised for DFP video through this path.
     */
    private void initDFPVideo(final VideoCallback callback) {
        NAZARASDK.Mediation.DFPVideo.init(mContext, new DFPVideoCallback() {
            @Override
            public void onShowDFPVideo(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onShowVideo(ad);
                }
            }

            @Override
            public void onDFPVideoRequestSend(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdRequestSend(ad);
                }
            }

            @Override
            public void onDFPVideoClosed(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onClosed(ad);
                }
            }

            @Override
            public void onDFPVideoLoaded(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onDownloadCompleted(ad);
                }
            }

            @Override
            public void onDFPVideoRewarded(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdFinished(ad);
                }
            }

            @Override
            public void onDFPVideoErrorReceived(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onErrorReceived(ad);
                }
            }

        });
    }

    /**
     * The three DFP interstitial helpers build the same adapter around DFPInterstitialCallback.
     * They differ only in which facade receives it. Skip-enable is ignored, and the other events
     * forward by name.
     */
    private void initDFPAds(final InterstitialCallback callback) {
        NAZARASDK.Mediation.DFPAds.init(mContext, new DFPInterstitialCallback() {
            @Override
            public void onShowAd(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onShowAd(ad);
                }
            }

            @Override
            public void onAdRequestSend(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdRequestSend(ad);
                }
            }

            // Ignored, as in the AppNext interstitial adapter.
            @Override
            public void onSkipEnable(HashMap<String, String> ad) {

            }

            @Override
            public void OnAdLoaded(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdLoaded(ad);
                }
            }

            @Override
            public void OnAdClicked(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdClicked(ad);
                }
            }

            @Override
            public void OnAdClosed(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onClosed(ad);
                }
            }

            @Override
            public void OnAdError(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onErrorReceived(ad);
                }
            }

            @Override
            public void OnAdOpened(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdOpened(ad);
                }
            }
        });
    }

    /**
     * Same adapter as initDFPAds, handed to the cross-promo facade that cacheAds can also reach
     * through the "DFPCP" tag.
     */
    private void initDFPCrosspromo(final InterstitialCallback callback) {
        NAZARASDK.Mediation.DFPCrosspromo.init(mContext, new DFPInterstitialCallback() {
            @Override
            public void onShowAd(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onShowAd(ad);
                }
            }

            @Override
            public void onAdRequestSend(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdRequestSend(ad);
                }
            }

            @Override
            public void onSkipEnable(HashMap<String, String> ad) {

            }

            @Override
            public void OnAdLoaded(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdLoaded(ad);
                }
            }

            @Override
            public void OnAdClicked(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdClicked(ad);
                }
            }

            @Override
            public void OnAdClosed(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onClosed(ad);
                }
            }

            @Override
            public void OnAdError(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onErrorReceived(ad);
                }
            }

            @Override
            public void OnAdOpened(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdOpened(ad);
                }
            }
        });
    }

    /**
     * Same adapter again, this time for the HTML facade.
     */
    private void initDFPHTML(final InterstitialCallback callback) {
        NAZARASDK.Mediation.DFPHTML.init(mContext, new DFPInterstitialCallback() {
            @Override
            public void onShowAd(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onShowAd(ad);
                }
            }

            @Override
            public void onAdRequestSend(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdRequestSend(ad);
                }
            }

            @Override
            public void onSkipEnable(HashMap<String, String> ad) {

            }

            @Override
            public void OnAdLoaded(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdLoaded(ad);
                }
            }

            @Override
            public void OnAdClicked(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdClicked(ad);
                }
            }

            @Override
            public void OnAdClosed(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onClosed(ad);
                }
            }

            @Override
            public void OnAdError(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onErrorReceived(ad);
                }
            }

            @Override
            public void OnAdOpened(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdOpened(ad);
                }
            }
        });
    }


    /**
     * Unity Ads is video-only: ready maps to onDownloadCompleted, start to onAdStarted and finish
     * to onAdFinished. Every event except the show event is logged before forwarding.
     */
    private void initUnityAds(final VideoCallback callback) {
        NAZARASDK.Mediation.UnityAd.init(mContext, new UnityAdsCallback() {
            @Override
            public void onUnityAdsShow(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onShowVideo(ad);
                }
            }

            @Override
            public void onUnityAdsRequestSend(HashMap<String, String> ad) {
                MyLog("UnityAds onUnityAdsRequestSend");
                if (callback != null) {
                    callback.onAdRequestSend(ad);
                }
            }

            @Override
            public void onUnityAdsReady(HashMap<String, String> ad) {
                MyLog("UnityAds onUnityAdsReady");
                if (callback != null) {
                    callback.onDownloadCompleted(ad);
                }
            }

            @Override
            public void onUnityAdsStart(HashMap<String, String> ad) {
                MyLog("UnityAds onUnityAdsStart");
                if (callback != null) {
                    callback.onAdStarted(ad);
                }
            }

            @Override
            public void onUnityAdsClosed(HashMap<String, String> ad) {
                MyLog("UnityAds onUnityAdsClosed");
                if (callback != null) {
                    callback.onClosed(ad);
                }
            }

            @Override
            public void onUnityAdsFinish(HashMap<String, String> ad) {
                MyLog("UnityAds onUnityAdsFinish");
                if (callback != null) {
                    callback.onAdFinished(ad);
                }
            }

            @Override
            public void onUnityAdsError(HashMap<String, String> ad) {
                MyLog("UnityAds onUnityAdsError");
                if (callback != null) {
                    callback.onErrorReceived(ad);
                }
            }
        });
    }

    /**
     * Tellalin is the only video source here that reports skips. Completion and reward stay separate:
     * onAdCompleted is forwarded as onAdCompleted, and onAdGratified as onAdFinished.
     * Initialisation and availability status are only logged.
     */
    private void initTellalin(final VideoCallback videoCallback,
                           final InterstitialCallback callback) {
        NAZARASDK.Mediation.TellalinAd.init(mContext, new TellalinVideoCallback() {
            @Override
            public void onTellalinInitialised(HashMap<String, String> ad) {
                MyLog("TellalinAdsCallback onTellalinInitialised");
            }

            @Override
            public void onTellalinShowVideo(HashMap<String, String> ad) {
                MyLog("TellalinAdsCallback onTellalinShowVideo");
                if (videoCallback != null) {
                    videoCallback.onShowVideo(ad);
                }
            }

            @Override
            public void onTellalinVideoRequestSend(HashMap<String, String> ad) {
                MyLog("TellalinAdsCallback onTellalinVideoRequestSend");
                if (videoCallback != null) {
                    videoCallback.onAdRequestSend(ad);
                }
            }

            // The caching outcome is mapped onto the load and error pair the other networks use:
            // completed becomes onDownloadCompleted and failed becomes onErrorReceived.
            @Override
            public void onAdCachingCompleted(HashMap<String, String> ad) {
                MyLog("TellalinAdsCallback onAdCachingCompleted");
                if (videoCallback != null) {
                    videoCallback.onDownloadCompleted(ad);
                }
            }

            @Override
            public void onAdCachingFailed(HashMap<String, String> ad) {
                MyLog("TellalinAdsCallback onAdCachingFailed");
                if (videoCallback != null) {
                    videoCallback.onErrorReceived(ad);
                }
            }

            @Override
            public void onAdClosed(HashMap<String, String> ad) {
                MyLog("TellalinAdsCallback onAdClosed");
                if (videoCallback != null) {
                    videoCallback.onClosed(ad);
                }
            }

            @Override
            public void onAdCompleted(HashMap<String, String> ad) {
                MyLog("TellalinAdsCallback onAdCompleted");
                if (videoCallback != null) {
                    videoCallback.onAdCompleted(ad);
                }
            }

            // Displayed is this network's start signal, and callers see it as onAdStarted.
            @Override
            public void onAdDisplayed(HashMap<String, String> ad) {
                MyLog("TellalinAdsCallback onAdDisplayed");
                if (videoCallback != null) {
                    videoCallback.onAdStarted(ad);
                }
            }

            @Override
            public void onAdGratified(HashMap<String, String> ad) {
                MyLog("TellalinAdsCallback onAdGratified");
                if (videoCallback != null) {
                    videoCallback.onAdFinished(ad);
                }
            }

            @Override
            public void onAdSkipped(HashMap<String, String> ad) {
                MyLog("TellalinAdsCallback onAdSkipped");
                if (videoCallback != null) {
                    videoCallback.onAdSkipped(ad);
                }
            }

            @Override
            public void onAdAvailabilityStatus(HashMap<String, String> ad) {
                MyLog("TellalinAdsCallback onAdAvailabilityStatus");
            }

        }, new TellalinAdsCallback() {
            // The interstitial events forward by name, except that a failed load becomes
            // onErrorReceived.
            @Override
            public void onShowAd(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onShowAd(ad);
                }
            }

            @Override
            public void onAdRequestSend(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdRequestSend(ad);
                }
            }

            @Override
            public void onAdClosed(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onClosed(ad);
                }
            }

            @Override
            public void onAdFailedToLoad(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onErrorReceived(ad);
                }
            }

            @Override
            public void onAdOpened(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdOpened(ad);
                }
            }

            @Override
            public void onAdLoaded(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdLoaded(ad);
                }
            }
        });
    }

    /**
     * Zapr adapters. The video side has two end signals: player completed goes to onAdCompleted
     * and ad finished goes to onAdFinished. Ad ready maps to onDownloadCompleted, and video clicks
     * are dropped. On the interstitial side, the show request maps to onShowAd while the shown
     * event maps to onAdOpened.
     */
    private void initZapr(final VideoCallback videoCallback,
                          final InterstitialCallback callback) {
        NAZARASDK.Mediation.ZaprAds.init(mContext, new ZaprVideoCallback() {
            @Override
            public void onShowVideo(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onShowVideo(ad);
                }
            }

            @Override
            public void onVideoAdRequestSend(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onAdRequestSend(ad);
                }
            }

            @Override
            public void onVideoAdError(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onErrorReceived(ad);
                }
            }

            @Override
            public void onAdReady(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onDownloadCompleted(ad);
                }
            }

            @Override
            public void onVideoAdStarted(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onAdStarted(ad);
                }
            }

            @Override
            public void onVideoAdClicked(HashMap<String, String> ad) {

            }

            @Override
            public void onVideoAdFinished(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onAdFinished(ad);
                }
            }

            @Override
            public void onVideoPlayerClosed(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onClosed(ad);
                }
            }

            @Override
            public void onVideoPlayerCompleted(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onAdCompleted(ad);
                }
            }
        }, new ZaprAdsCallback() {
            // Unlike the video adapter, Zapr interstitial clicks are forwarded, as onAdClicked.
            @Override
            public void onShowInterstitialAd(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onShowAd(ad);
                }
            }

            @Override
            public void onInterstitialAdRequestSend(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdRequestSend(ad);
                }
            }

            @Override
            public void onInterstitialAdLoaded(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdLoaded(ad);
                }
            }

            @Override
            public void onInterstitialAdShown(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdOpened(ad);
                }
            }

            @Override
            public void onInterstitialAdClicked(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onAdClicked(ad);
                }
            }

            @Override
            public void onInterstitialAdClosed(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onClosed(ad);
                }
            }

            @Override
            public void onFailedToLoadInterstitialAd(HashMap<String, String> ad) {
                if (callback != null) {
                    callback.onErrorReceived(ad);
                }
            }
        });
    }

    /**
     * Ironsrc adapters. Video init failure and show failure both become onErrorReceived. So do
     * interstitial init, load and show failures, so callers cannot tell these apart from the
     * callback alone. Video end goes to onAdCompleted and the reward goes to onAdFinished.
     */
    private void initIronsrc(final VideoCallback videoCallback,
                             final InterstitialCallback interstitialCallback) {
        NAZARASDK.Mediation.IronsrcAds.init(mContext, new IronsrcVideoCallback() {
            @Override
            public void onShowRewardedVideo(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onShowVideo(ad);
                }
            }

            @Override
            public void onRewardedVideoRequestSend(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onAdRequestSend(ad);
                }
            }

            @Override
            public void onRewardedVideoInitFail(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onErrorReceived(ad);
                }
            }

            @Override
            public void onRewardedVideoAdClosed(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onClosed(ad);
                }
            }

            // Availability comes as one event with a flag. With canShow true it is reported as a
            // finished download; with canShow false it is reported as an error, so a video
            // becoming unavailable looks to callers like a load failure.
            @Override
            public void onVideoAvailabilityChanged(HashMap<String, String> ad, boolean canShow) {
                if (videoCallback != null) {
                    if (canShow) {
                        videoCallback.onDownloadCompleted(ad);
                    } else {
                        videoCallback.onErrorReceived(ad);
                    }
                }
            }

            @Override
            public void onVideoStart(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onAdStarted(ad);
                }
            }

            @Override
            public void onVideoEnd(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onAdCompleted(ad);
                }
            }

            @Override
            public void onRewardedVideoAdRewarded(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onAdFinished(ad);
                }
            }

            @Override
            public void onRewardedVideoShowFail(HashMap<String, String> ad) {
                if (videoCallback != null) {
                    videoCallback.onErrorReceived(ad);
                }
            }

        }, new IronsrcAdsCallback() {
            // The Ironsrc interstitial side has separate failure events for init, load and show,
            // and all three become onErrorReceived.
            @Override
            public void onInterstitialInitFailed(HashMap<String, String> ad) {
                if (interstitialCallback != null) {
                    interstitialCallback.onErrorReceived(ad);
                }
            }

            @Override
            public void onInterstitialShowAd(HashMap<String, String> ad) {
                if (interstitialCallback != null) {
                    interstitialCallback.onShowAd(ad);
                }
            }

            @Override
            public void onInterstitialRequestSend(HashMap<String, String> ad) {
                if (interstitialCallback != null) {
                    interstitialCallback.onAdRequestSend(ad);
                }
            }

            @Override
            public void onInterstitialReady(HashMap<String, String> ad) {
                if (interstitialCallback != null) {
                    interstitialCallback.onAdLoaded(ad);
                }
            }

            @Override
            public void onInterstitialLoadFailed(HashMap<String, String> ad) {
                if (interstitialCallback != null) {
                    interstitialCallback.onErrorReceived(ad);
                }
            }

            @Override
            public void onInterstitialOpen(HashMap<String, String> ad) {
                if (interstitialCallback != null) {
                    interstitialCallback.onAdOpened(ad);
                }
            }

            @Override
            public void onInterstitialClose(HashMap<String, String> ad) {
                if (interstitialCallback != null) {
                    interstitialCallback.onClosed(ad);
                }
            }

            @Override
            public void onInterstitialShowFailed(HashMap<String, String> ad) {
                if (interstitialCallback != null) {
                    interstitialCallback.onErrorReceived(ad);
                }
            }

            @Override
            public void onInterstitialClick(HashMap<String, String> ad) {
                if (interstitialCallback != null) {
                    interstitialCallback.onAdClicked(ad);
                }
            }
        });
    }

    private DFPErrorListener dfpErrorListener = new DFPErrorListener() {
        @Override
        public void onErrorReceived() {
            for(int i = 0; i < sInstance.adsPriorityHM.size(); i++){
                if (sInstance.adsPriorityHM.get(i) == null){
                    continue;
                }
                switch (sInstance.adsPriorityHM.get(i)) {
                    case "ZAPR":
                        if (NAZARASDK.Mediation.ZaprAds.isAdReady()) {
                            NAZARASDK.Mediation.ZaprAds.showAd();
                            return;
                        }
                        break;

                    case "IRONSRC":
                        if (NAZARASDK.Mediation.IronsrcAds.isAdReady()) {
                            NAZARASDK.Mediation.IronsrcAds.showAd();
                            return;
                        }
                        break;
                    case "MOBVISTA":
                        if (NAZARASDK.Mediation.MobVistaAd.isAdReady()) {
                            NAZARASDK.Mediation.MobVistaAd.showAd();
                            return;
                        }
                        break;
                    case "ADMOB":
                        if (NAZARASDK.Mediation.AdMob.isAdReady()) {
                            NAZARASDK.Mediation.AdMob.showAd();
                            return;
                        }
                        break;
                    case "TELLALIN":
                        if (NAZARASDK.Mediation.TellalinAd.isAdReady()) {
                            NAZARASDK.Mediation.TellalinAd.showAd();
                            return;
                        }
                        break;
                    case "APPNEXT":
                        if (NAZARASDK.Mediation.AppNext.isAdReady()) {
                            NAZARASDK.Mediation.AppNext.showAd();
                            return;
                        }
                        break;
                }
            }
        }
    };


    /**
     * Gate for every public query, cache and show method. Both sInstance and mContext must be set,
     * and only init sets mContext. Otherwise, when NordedexConstants.DEBUG is on, it throws
     * IllegalStateException, which turns a call made before init into an exception. In other
     * builds it logs through NLog and returns false, so the caller does nothing.
     */
    private boolean isInitialized() {
        if (sInstance != null && mContext != null) {
            return true;
        } else {
            if (NordedexConstants.DEBUG) {
                throw new IllegalStateException("Video ad not initialized");
            } else {
                NLog.e("Video ad initialized");
            }
            return false;
        }
    }

}

/*
 * Stores the app-config JSON response through SPManager, then reads the parsed SDKAppConfig back
 * and applies its settings to the SDK's ad, analytics, push, leaderboard and EvteNia modules.
 * saveAppConfig or updateAppConfig must run before reflectFromAppConfig, which applies only what
 * SPManager already holds. Each config section has its own process method, and null entries are
 * skipped throughout. Ad networks (when the incentive list is non-empty) and analytics are first
 * switched off, then switched on again only for entries marked enabled. Leaderboard entries are
 * not handed to a manager; they are copied into the shared static lTypes list.
 */
package in.co.cc.nsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.NordedexAd;
import in.co.cc.nsdk.ad.admob.AdMobAdsManager;
import in.co.cc.nsdk.ad.appnext.AppNextManager;
import in.co.cc.nsdk.ad.dfp.DFPAdsManager;
import in.co.cc.nsdk.ad.dfp.DFPCrosspromoManager;
import in.co.cc.nsdk.ad.dfp.DFPHTMLManager;
import in.co.cc.nsdk.ad.dfp.DFPManager;
import in.co.cc.nsdk.ad.ironesrc.IronsrcManager;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.mobvista.MobVistaManager;
import in.co.cc.nsdk.ad.tellalin.TellalinAdsManager;
import in.co.cc.nsdk.ad.unity.UnityAdsManager;
import in.co.cc.nsdk.ad.zapr.ZaprAdsManager;
import in.co.cc.nsdk.analytics.AnalyticsType;
import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.leaderboard.LeaderboardType;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.model.appconfig.Ad;
import in.co.cc.nsdk.model.appconfig.Analytic;
import in.co.cc.nsdk.model.appconfig.Incentive;
import in.co.cc.nsdk.model.appconfig.Leaderboard;
import in.co.cc.nsdk.model.appconfig.EvteNia;
import in.co.cc.nsdk.model.appconfig.Push;
import in.co.cc.nsdk.model.appconfig.SDKAppConfig;
import in.co.cc.nsdk.evtenia.EvteNiaManager;

import java.util.ArrayList;
import java.util.List;

public class AppConfigUtil {

    /**
     * Filled only by processLeaderboard. It stays null until a non-empty leaderboard list is
     * processed. It keeps its previous contents when a later config has no leaderboards, because
     * that case returns before the list is reassigned.
     */
    public static ArrayList<LeaderboardType> lTypes;

    /**
     * A null context or a null or empty response is logged, with no exception, and nothing is
     * stored. Otherwise the raw string goes to SPManager without being parsed here.
     */
    public static void saveAppConfig(Context c, String response) {
        if (c == null || TextUtils.isEmpty(response)) {
            NLog.e("saveAppConfig(), Context or response null");
            return;
        }
        SPManager.getInstance(c).saveAppConfig(response);
    }

    /**
     * Uses the same guard as saveAppConfig but sends the response to SPManager.updateAppConfig
     * instead.
     */
    public static void updateAppConfig(Context c, String response) {
        if (c == null || TextUtils.isEmpty(response)) {
            NLog.e("updateAppConfig(), Context or response null");
            return;
        }
        SPManager.getInstance(c).updateAppConfig(response);
    }

    /**
     * Reflect data from App Config to respective modules
     *
     * @param c context
     */
    public static void reflectFromAppConfig(Context c) {
        // When SPManager returns no config, nothing is touched and every module keeps its current
        // state.
        SDKAppConfig config = SPManager.getInstance(c).getAppConfig();
        if (config != null) {
            // Sections are applied one after another. Each method handles its own missing section,
            // so one absent section does not stop the others from being applied.
            processAd(c, config.ad);
            processAnalytics(config.analytics);
            processPush(c, config.push);
            processLeaderboard(config.leaderboard);
            processEvteNia(config.evtenia);
        }
    }

    /**
     * An absent section does nothing, so EvteNiaManager keeps whatever it was last given.
     */
    public static void processEvteNia(EvteNia evteNia) {
        if (evteNia != null) {
            // Enable and both keys are passed through unchecked, so a null key reaches
            // EvteNiaManager as it is.
            EvteNiaManager.getInstance().setEnable(evteNia.enable, evteNia.key, evteNia.key2);
        }
    }

    public static void processLeaderboard(List<Leaderboard> leaderboard) {
        if (leaderboard == null || leaderboard.size() < 1) {
            NLog.e("No leaderboard found");
            return;
        }
        // A fresh list replaces the old one on each non-empty input, so entries never pile up
        // across calls. Null items are skipped, so a list holding only nulls leaves lTypes empty
        // but not null.
        lTypes = new ArrayList<>();
        for (Leaderboard board : leaderboard) {
            if (board == null) continue;
            LeaderboardType aType = new LeaderboardType();
            aType.name = board.name;
            aType.id = board.id;
            aType.title = board.title;
            lTypes.add(aType);
        }
    }

    /**
     * Only non-null entries with enable set reach setPushState. A disabled entry is skipped and
     * does not switch that push type off.
     */
    private static void processPush(Context c, List<Push> push) {
        if (push == null || push.size() < 1) {
            NLog.e("No Push found");
            return;
        }

        for (Push p : push) {
            if (p != null && p.enable)
                setPushState(c, p);
        }
    }

    /**
     * Parsing of push type logic
     *
     * @param c context
     * @param p push config
     */
    private static void setPushState(Context c, Push p) {
        if (p == null) {
            NLog.e("Push null");
            return;
        }
        String name = p.name;
        if (TextUtils.isEmpty(name)) {
            NLog.e("Push name empty");
            return;
        }
        // The name is upper-cased before the lookup, so "gcm" is looked up as "GCM". A null from
        // getEnum is treated as an unknown name and only logged.
        NordedexConstants.PushName pushEnum = NordedexConstants.PushName.getEnum(name.toUpperCase());
        if (pushEnum == null) {
            NLog.e("Unknown Push name " + name);
            return;
        }
        switch (pushEnum) {
            case GCM:
                // GCM needs a sender id. Without one, the stored id is not deleted and nothing is
                // enabled.
                if (TextUtils.isEmpty(p.senderId)) {
                    NLog.e("push sender id empty");
                    return;
                }
                //To remove any stale GCM ID.
                SPManager.getInstance(c).deleteGCMId();
                NAZARASDK.Notification.enableGCMNotification(p.senderId);
                break;
            // Any other recognised PushName constant is only logged and has no effect.
            default:
                NLog.e("Push type not yet implemented" + name);
        }
    }

    private static void processAnalytics(List<Analytic> analytics) {
        // Analytics are disabled before the list is checked. A config with a missing or empty
        // analytics section therefore leaves analytics off instead of keeping the earlier ones.
        NAZARASDK.Analytics.disableAllAnalytics();
        if (analytics == null || analytics.size() < 1) {
            NLog.e("No Analytics found");
            return;
        }
        ArrayList<AnalyticsType> aTypes = new ArrayList<>();
        for (Analytic analytic : analytics) {
            // Disabled entries are dropped here, so aType.enable is always true for every type
            // that is passed on.
            if (analytic == null || !analytic.enable) {
                continue;
            }
            AnalyticsType aType = new AnalyticsType();
            aType.name = analytic.name;
            aType.enable = analytic.enable;
            aType.id = analytic.key;
            aType.TDdbName = analytic.databaseName;
            aType.TDtableName = analytic.tableName;
            aType.nsdk_events = analytic.nsdk_events;
            aType.game_events = analytic.game_events;
            aTypes.add(aType);
        }

        // enable is called only when at least one entry survived the filter. If none did,
        // analytics stay off from the first step.
        if (aTypes != null && aTypes.size() > 0) {
            NAZARASDK.Analytics.enable(aTypes);
        }
    }

    /**
     * Only the incentive list inside the ad section is read. A null ad section leaves every ad
     * manager as it was.
     */
    private static void processAd(Context c, Ad adConfig) {
        if (adConfig == null) {
            NLog.e("No TopLevel adconfig found");
            return;
        }
        processIndividual(adConfig.incentive);
    }

    /**
     * Disables all ad networks, then enables and configures each one listed in the incentive entries
     */
    private static void processIndividual(List<Incentive> incentive) {
        // A missing or empty list returns before the disable calls below, so the ad managers keep
        // their previous state. Only a non-empty list resets them.
        if (incentive == null || incentive.size() < 1) {
            NLog.e("No incentive found");
            return;
        }

        // Disabling first means a network that is missing from the new list, disabled in it, or
        // skipped below for an empty key stays off. Each network switches back on only through its
        // own branch.
        UnityAdsManager.getInstance().disable();
        ZaprAdsManager.getInstance().disable();
        TellalinAdsManager.getInstance().disable();
        IronsrcManager.getInstance().disable();
        AdMobAdsManager.getInstance().disable();
        MobVistaManager.getInstance().disable();
        DFPManager.getInstance().disable();
        AppNextManager.getInstance().disable();
        DFPCrosspromoManager.getInstance().disable();
        DFPHTMLManager.getInstance().disable();
        DFPAdsManager.getInstance().disable();

        // Names are matched against the NordedexAd.Incentive constants ignoring case. An unknown
        // name matches no branch and is skipped without logging. A repeated name runs the same
        // manager calls again with the later entry's values.
        for (Incentive i : incentive) {
            if (i == null || !i.enable)
                continue;
            if (NordedexAd.Incentive.sequential.toString().equalsIgnoreCase(i.name)) {
                // The sequential entry carries mediation settings rather than a network key, so it
                // is applied with no key check.
                MediationManager.getInstance().setSequentialData(i.sequential, i.cache_top_priority, i.video_cache_on_weightage,
                        i.ads_cache_on_weightage, i.retry_video, i.retry_interstitial);
            } else if (NordedexAd.Incentive.tellalin.toString().equalsIgnoreCase(i.name)) {
                String appId = i.key;
                String secretKey = i.key2;
                // Tellalin is the only network here that needs both key and key2. Either one empty
                // skips the entry.
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secretKey)) {
                    NLog.e("tellalin key null");
                    continue;
                }
                // In every branch, enable is called first and the priority, timeout, weightage and
                // other setters follow.
                TellalinAdsManager.getInstance().enable(appId, secretKey, i.param, i.test_ads,
                        i.ads_priority, i.test_gratify, i.interstitial, i.sdk_debug);
                TellalinAdsManager.getInstance().setPriorities(i.priority);
                TellalinAdsManager.getInstance().setTimeOut(i.timeout_interstitial, i.timeout_video);
                TellalinAdsManager.getInstance().setWeightageCount(i.video_weightage_count, i.ads_weightage_count);
                NLog.d("tellalin key set " + appId + " i.priority " + i.priority);
            } else if (NordedexAd.Incentive.unityads.toString().equalsIgnoreCase(i.name)) {
                String key = i.key;
                if (TextUtils.isEmpty(key)) {
                    NLog.e("UnityAds key null");
                    continue;
                }
                // UnityAds gets both priorities in one setter and only the video weightage count.
                // It is the only network given isFromMediation, and its key2 is not read.
                UnityAdsManager.getInstance().enable(i.key, i.test_ads, i.sdk_debug);
                UnityAdsManager.getInstance().setPriorities(i.priority, i.ads_priority);
                UnityAdsManager.getInstance().setTimeOut(i.timeout_interstitial, i.timeout_video);
                UnityAdsManager.getInstance().setIsFromMediation(i.isFromMediation);
                UnityAdsManager.getInstance().setWeightageCount(i.video_weightage_count);
                NLog.d("UnityAds key set " + key);
            } else if (NordedexAd.Incentive.zaprads.toString().equalsIgnoreCase(i.name)) {
                String key = i.key;
                if (TextUtils.isEmpty(key)) {
                    NLog.e("ZaprAds key null");
                    continue;
                }
                // Only key is required here. key2 is passed on as it is, even when empty.
                ZaprAdsManager.getInstance().enable(i.key, i.key2, i.test_ads, i.sdk_debug);
                ZaprAdsManager.getInstance().setPriorities(i.priority, i.ads_priority, i.interstitial);
                ZaprAdsManager.getInstance().setSkippable(i.skippable);
                ZaprAdsManager.getInstance().setTimeOut(i.timeout_interstitial, i.timeout_video);
                ZaprAdsManager.getInstance().setWeightageCount(i.video_weightage_count, i.ads_weightage_count);
                NLog.d("ZaprAds key set " + key);
            } else if (NordedexAd.Incentive.ironsrc.toString().equalsIgnoreCase(i.name)) {
                String key = i.key;
                if (TextUtils.isEmpty(key)) {
                    NLog.e("ironsrc key null");
                    continue;
                }
                IronsrcManager.getInstance().enable(i.key, i.test_ads, i.sdk_debug);
                IronsrcManager.getInstance().setPriorities(i.priority, i.ads_priority, i.interstitial);
                IronsrcManager.getInstance().setTimeOut(i.timeout_interstitial, i.timeout_video);
                IronsrcManager.getInstance().setWeightageCount(i.video_weightage_count, i.ads_weightage_count);
                NLog.d("ironsrc key set " + key);
            } else if (NordedexAd.Incentive.admob.toString().equalsIgnoreCase(i.name)) {
                String key = i.key;
                if (TextUtils.isEmpty(key)) {
                    NLog.e("admob key null");
                    continue;
                }
                AdMobAdsManager.getInstance().enable(i.key, i.key2, i.test_ads, i.sdk_debug);
                AdMobAdsManager.getInstance().setPriorities(i.priority, i.ads_priority, i.interstitial);
                AdMobAdsManager.getInstance().setTimeOut(i.timeout_interstitial, i.timeout_video);
                AdMobAdsManager.getInstance().setWeightageCount(i.video_weightage_count, i.ads_weightage_count);
                NLog.d("admob key set " + key);
            } else if (NordedexAd.Incentive.mobvista.toString().equalsIgnoreCase(i.name)) {
                String key = i.key;
                if (TextUtils.isEmpty(key)) {
                    NLog.e("mobvista key null");
                    continue;
                }
                MobVistaManager.getInstance().enable(i.key, i.key2, i.param, i.test_ads, i.sdk_debug);
                // MobVista's priorities leave out i.priority, and only the ads weightage count is
                // set.
                MobVistaManager.getInstance().setPriorities(i.ads_priority, i.interstitial);
                MobVistaManager.getInstance().setTimeOut(i.timeout_interstitial, i.timeout_video);
                MobVistaManager.getInstance().setWeightageCount(i.ads_weightage_count);
                NLog.d("mobvista key set " + key);
            } else if (NordedexAd.Incentive.dfp.toString().equalsIgnoreCase(i.name)) {
                String key = i.key;
                if (TextUtils.isEmpty(key)) {
                    NLog.e("dfp key null");
                    continue;
                }
                // No timeout setter is called for dfp, and only the video weightage count is
                // passed.
                DFPManager.getInstance().enable(i.key, i.test_ads, i.sdk_debug);
                DFPManager.getInstance().setPriorities(i.priority, i.ads_priority, i.interstitial);
                DFPManager.getInstance().setWeightageCount(i.video_weightage_count);
                NLog.d("***** dfp key set " + key);
            } else if (NordedexAd.Incentive.dfp_ads.toString().equalsIgnoreCase(i.name)) {
                String key = i.key;
                if (TextUtils.isEmpty(key)) {
                    NLog.e("dfp_ads key null");
                    continue;
                }
                DFPAdsManager.getInstance().enable(i.key, i.key2, i.test_ads, i.sdk_debug);
                DFPAdsManager.getInstance().setPriorities(i.priority, i.ads_priority, i.interstitial);
                // dfp_ads sets the package list and only the ads weightage count, with no timeout
                // setter.
                DFPAdsManager.getInstance().setPackages(i.packages);
                DFPAdsManager.getInstance().setWeightageCount(i.ads_weightage_count);
                NLog.d("***** dfp_ads key set " + key);
            } else if (NordedexAd.Incentive.dfp_cp.toString().equalsIgnoreCase(i.name)) {
                // Unlike every other branch, dfp_cp is keyed by key_version and key2_version. An
                // entry that sets only key is skipped as empty.
                String key = i.key_version;
                if (TextUtils.isEmpty(key)) {
                    NLog.e("dfp_cp key null");
                    continue;
                }
                // cache_onfail and delay_time go to enable, and retry is passed together with the
                // package list.
                DFPCrosspromoManager.getInstance().enable(i.key_version, i.key2_version,
                        i.test_ads, i.sdk_debug, i.cache_onfail, i.delay_time);
                DFPCrosspromoManager.getInstance().setPriorities(i.priority, i.ads_priority, i.interstitial);
                DFPCrosspromoManager.getInstance().setPackages(i.packages, i.retry);
                DFPCrosspromoManager.getInstance().setTimeOut(i.timeout_interstitial, i.timeout_video);
                DFPCrosspromoManager.getInstance().setWeightageCount(i.ads_weightage_count);
                NLog.d("***** dfp_cp key set " + key);
            } else if (NordedexAd.Incentive.dfp_html.toString().equalsIgnoreCase(i.name)) {
                String key = i.key;
                if (TextUtils.isEmpty(key)) {
                    NLog.e("dfp_html key null");
                    continue;
                }
                // dfp_html gets no timeout setter and only the ads weightage count.
                DFPHTMLManager.getInstance().enable(i.key, i.test_ads, i.sdk_debug);
                DFPHTMLManager.getInstance().setPriorities(i.priority, i.ads_priority, i.interstitial);
                DFPHTMLManager.getInstance().setWeightageCount(i.ads_weightage_count);
                NLog.d("***** dfp_html key set " + key);
            } else if (NordedexAd.Incentive.appnext.toString().equalsIgnoreCase(i.name)) {
                String key = i.key;
                if (TextUtils.isEmpty(key)) {
                    NLog.e("appnext key null");
                    continue;
                }
                // AppNext is the only branch that also passes separate video and interstitial
                // keys, plus back-key, length and postback settings.
                AppNextManager.getInstance().enable(i.key, i.key2, i.test_ads, i.sdk_debug, i.video_key, i.interstitial_key);
                AppNextManager.getInstance().setPriorities(i.priority, i.ads_priority, i.interstitial);
                AppNextManager.getInstance().setSkippable(i.skippable, i.back_key_enable, i.video_length, i.interstitial_length, i.postback, i.interstitial_postback);
                AppNextManager.getInstance().setTimeOut(i.timeout_interstitial, i.timeout_video);
                AppNextManager.getInstance().setWeightageCount(i.video_weightage_count, i.ads_weightage_count);
                NLog.d("***** appnext key set " + key + " i.skippable " + i.skippable + " back_key_enable " + i.back_key_enable + " " + i.video_length + " " + i.postback);
            }
        }
    }
}

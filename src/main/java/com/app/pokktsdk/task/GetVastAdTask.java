/*
 * Requests a VAST ad and maps it onto the campaign kept in TellalinState for the request's
 * AdConfig. runTask validates the access key and bundle name and expands the request URL. VastAd
 * then fetches and parses the response through a VastRequestAdapter. buildCampaign turns the
 * parsed ad into either a VPAID interstitial or a video with cards and analytics data. After that,
 * runTask deletes the offers named in TellalinState.expiredOffers, refreshes cached offer expiry
 * and resolves MOAT ad id macros via createTask. The request and adConfig fields are shared state
 * that runTask must assign before any helper runs.
 */
package com.app.pokktsdk.task;

import android.content.Context;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdRequestParams;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.TellalinEvents;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.AdInfo;
import com.app.pokktsdk.model.Card;
import com.app.pokktsdk.model.CalendarEvent;
import com.app.pokktsdk.model.ComScoreInfo;
import com.app.pokktsdk.model.NielsenInfo;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.CachedOfferIds;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.model.SdkPreferences;
import com.app.pokktsdk.util.ResponseParser;
import com.app.pokktsdk.util.UrlMacroExpander;
import com.app.pokktsdk.util.VastRequestAdapter;
import com.tellalin.VastAd.VastAd;
import com.tellalin.VastAd.VastLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Background task that requests a VAST ad for adInfos[0] and turns it into an AdCampaign. The
 * campaign is stored in TellalinState under its AdConfig, and the outcome is returned as a
 * TaskResult.
 */
public class GetVastAdTask extends BackgroundTask<AdInfo> {
    private AdConfig adConfig;
    private AdInfo request;

    public GetVastAdTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
        Logger.e("inside constructor of GetVastAdTask");
    }

    /**
     * Expands macros in the network's request URL. Both request and adConfig must already be
     * assigned, which runTask does before calling this.
     */
    private String buildRequestUrl(Context context) throws PokktException {
        if (this.request.isCached()) {
        }
        return UrlMacroExpander.replaceMacros(this.request.getNetwork().getRequestUrl(), context, this.adConfig, this.request);
    }

    // Replaces a MOAT ad id macro with its runtime value
    private String resolveMacro(Context context, String macro, String screenName) {
        // Each check sees the value left by the previous one. A PLACEMENT entry whose screen name
        // is "OS" therefore ends as "Android:" plus the OS version, and an unmatched value passes
        // through unchanged.
        if ("APP_NAME_VERSION".equalsIgnoreCase(macro)) {
            macro = AndroidDeviceInfo.getPackageName(context) + ":" + AndroidDeviceInfo.appVersion(context);
        }
        if ("PLACEMENT".equalsIgnoreCase(macro)) {
            // An invalid or empty screen name falls back to "TellalinManager".
            if (!TellalinAdManager.isValidString(screenName)) {
                screenName = "TellalinManager";
            }
            macro = screenName;
        }
        if ("SDK_VERSION".equalsIgnoreCase(macro)) {
            macro = "5.0";
        }
        return "OS".equalsIgnoreCase(macro) ? "Android:" + AndroidDeviceInfo.getOsVersion() : macro;
    }

    /**
     * Builds an AdCampaign from the parsed VastAd and stores it in TellalinState only at the very
     * end. Any exception therefore leaves the previously stored campaign as it was. A non-empty
     * interstitialCreative marks a VPAID ad with custom close and skips the media, card and extras
     * parsing. A missing ad id throws "Invalid offer id !".
     */
    private void buildCampaign(VastAd vastAd, String interstitialCreative) throws Exception {
        AdCampaign adCampaign = new AdCampaign();
        if (TellalinAdManager.isValidString(vastAd.getAdID())) {
            adCampaign.setOfferId(vastAd.getAdID());
            Logger.e("Current offer id: " + vastAd.getAdID());
            adCampaign.setNetwork(this.request.getNetwork());
            // The whole tracker map is copied onto the campaign; the loop only logs each URL under
            // each event key, trimmed.
            if (vastAd.getTrackers() != null && vastAd.getTrackers().size() > 0) {
                adCampaign.setTrackers(vastAd.getTrackers());
                Logger.logTracker("Trackers:Begin");
                for (String trackerKey : vastAd.getTrackers().keySet()) {
                    int i = 0;
                    while (i < vastAd.getTrackers().get(trackerKey).size()) {
                        Logger.logTracker("Trackers:" + trackerKey + ":" + vastAd.getTrackers().get(trackerKey).get(i).trim());
                        i++;
                    }
                }
                Logger.logTracker("Trackers:End");
            }
            // trim is called on the viewability action directly, so a null value throws and aborts
            // the build, leaving the stored campaign unchanged.
            adCampaign.setViewabilityAction(vastAd.getViewabilityAction().trim());
            // Shared static that runTask reads right after this build to delete cached offers.
            // Its value is a comma-separated list of offer ids.
            TellalinState.expiredOffers = vastAd.getInvalidCachedOfferIds();
            // A JS VPAID creative replaces all the video parsing below. The campaign then carries
            // only the creative, its base URL and the VPAID and custom close flags.
            if (TellalinAdManager.isValidString(interstitialCreative)) {
                adCampaign.setInterstitialCreative(interstitialCreative);
                adCampaign.setInterstitialBaseUrl(vastAd.getWebViewBaseUrl());
                adCampaign.setIsVPAIDAd(true);
                adCampaign.setCustomClose(true);
            } else if (vastAd.getMediaFiles() == null || vastAd.getMediaFiles().get(0) == null || !TellalinAdManager.isValidString(vastAd.getMediaFiles().get(0).getPath())) {
                throw new PokktException("No Campaign Available !");
            } else {
                adCampaign.setCampaignFormUrl(vastAd.getMediaFiles().get(0).getPath());
                adCampaign.setVideoClickUrl(vastAd.getClickThrough());
                // Cards without a valid URL are skipped entirely, so the campaign's card list can
                // be shorter than the parsed one.
                for (VastAd.Card card : vastAd.getCards()) {
                    String url = card.getUrl();
                    if (TellalinAdManager.isValidString(url)) {
                        Card campaignCard = new Card();
                        campaignCard.setUrl(url);
                        String id = card.getId();
                        // Card type 1 marks a start card and 2 an end card, matched
                        // case-insensitively. Any other id leaves the type at the Card default.
                        if ("startCard".equalsIgnoreCase(id)) {
                            campaignCard.setCardType(1);
                        } else if ("endCard".equalsIgnoreCase(id)) {
                            campaignCard.setCardType(2);
                        }
                        String creativeType = card.getCreativeType();
                        campaignCard.setCreativeType(creativeType);
                        campaignCard.setDuration(card.getDuration().getSeconds());
                        campaignCard.setClickThrough(card.getClickThrough());
                        if (TellalinAdManager.isValidString(card.getCustomData())) {
                            // Invalid custom data JSON throws out of buildCampaign, since this
                            // block has no local catch, and fails the whole task.
                            JSONObject customData = new JSONObject(card.getCustomData());
                            // Fallback URL and prefetch threshold are read only for end cards that
                            // have a creative type. Missing keys give "" and 100.
                            if (TellalinAdManager.isValidString(creativeType) && 2 == campaignCard.getCardType()) {
                                campaignCard.setFallbackUrl(customData.optString("fallback_url", "").trim());
                                campaignCard.setPrefetchThreshold(customData.optInt("prefetch_threshold", 100));
                            }
                            String dataType = customData.optString("type", "").trim();
                            // A custom data type of "calendar", in any case, attaches a
                            // CalendarEvent, and each missing field becomes an empty string.
                            if (TellalinAdManager.isValidString(dataType) && "calendar".equalsIgnoreCase(dataType)) {
                                CalendarEvent calendarEvent = new CalendarEvent();
                                calendarEvent.setTitle(customData.optString("title", "").trim());
                                calendarEvent.setDescription(customData.optString("description", "").trim());
                                calendarEvent.setFrequencyCount(customData.optString("frequency_count", "").trim());
                                calendarEvent.setFrequency(customData.optString("frequency", "").trim());
                                calendarEvent.setStartTime(customData.optString("start_time", "").trim());
                                calendarEvent.setEndTime(customData.optString("end_time", "").trim());
                                campaignCard.setCalendarEvent(calendarEvent);
                            }
                        }
                        // The card's own tracker map is filled in this order: parsed card trackers
                        // first, then the click and view tracking lists under the end card click
                        // and view event keys. Those two puts overwrite any same-named entries
                        // from putAll.
                        Map cardTrackers = campaignCard.getTrackers();
                        if (card.getTrackers() != null && card.getTrackers().size() > 0) {
                            cardTrackers.putAll(card.getTrackers());
                        }
                        if (card.getClickTracking() != null && card.getClickTracking().size() > 0) {
                            cardTrackers.put(TellalinEvents.VIDEO_EVENT_END_CARD_CLICK.getDescription(), card.getClickTracking());
                        }
                        if (card.getViewTracking() != null && card.getViewTracking().size() > 0) {
                            cardTrackers.put(TellalinEvents.VIDEO_EVENT_END_CARD_VIEW.getDescription(), card.getViewTracking());
                        }
                        campaignCard.setTrackers(cardTrackers);
                        if (cardTrackers.size() > 0) {
                            Logger.logTracker("Card Trackers:Begin");
                            // The casts assume every tracker value is a List of Strings; this loop
                            // only logs them.
                            for (String trackerKey : (Set<String>) cardTrackers.keySet()) {
                                for (int i = 0; i < ((List) cardTrackers.get(trackerKey)).size(); i++) {
                                    Logger.logTracker("Trackers:" + trackerKey + ":" + ((String) ((List) cardTrackers.get(trackerKey)).get(i)).trim());
                                }
                            }
                            Logger.logTracker("Card Trackers:End");
                        }
                        adCampaign.getCards().add(campaignCard);
                    }
                }
                // Duration is stored as the text form of a double; for example, 30.0 seconds
                // becomes "30.0".
                adCampaign.setVideoTime(Double.toString(vastAd.getDurationSeconds()));
                // The skip offset arrives in milliseconds and is stored in whole seconds by
                // integer division: 5500 becomes 5 and 500 becomes 0. An offset of 0 leaves skip
                // unset.
                int intValue = vastAd.getSkipOffsetMillis().intValue();
                if (intValue != 0) {
                    adCampaign.setSkip(intValue / 1000);
                }
                adCampaign.setVc(Double.toString(vastAd.getVc()));
                // MOAT data is used only when the analytics name is exactly "MOATANALYTICS",
                // case-sensitive. The parsed ad ids are kept only if the map is non-empty, and
                // createTask resolves their macros after the campaign is stored.
                if ("MOATANALYTICS".equals(vastAd.getAnalytics())) {
                    adCampaign.setMoatPartnerId(vastAd.getAnalyticsKey());
                    String analyticsData = vastAd.getAnalyticsData();
                    if (TellalinAdManager.isValidString(analyticsData)) {
                        Map<String, String> parseMoatData = ResponseParser.parseMoatData(analyticsData);
                        if (parseMoatData.size() > 0) {
                            adCampaign.setMoatAdIds(parseMoatData);
                        }
                    }
                } else {
                    Logger.i("MOAT data is Empty");
                }
                // Nielsen info needs all four of key, URL, CA and CI to be non-empty. Creative and
                // placement ids are copied whatever their value.
                if (TellalinAdManager.isValidString(vastAd.getNielsenKey()) && TellalinAdManager.isValidString(vastAd.getNielsenUrl()) && TellalinAdManager.isValidString(vastAd.getNielsenCA()) && TellalinAdManager.isValidString(vastAd.getNielsenCI())) {
                    NielsenInfo nielsenInfo = new NielsenInfo();
                    nielsenInfo.setCa(vastAd.getNielsenCA());
                    nielsenInfo.setCi(vastAd.getNielsenCI());
                    nielsenInfo.setKey(vastAd.getNielsenKey());
                    nielsenInfo.setUrl(vastAd.getNielsenUrl());
                    nielsenInfo.setCreativeId(vastAd.getNielsenCreativeId());
                    nielsenInfo.setPlacementId(vastAd.getNielsenPlacementId());
                    adCampaign.setNielsenInfo(nielsenInfo);
                }
                // comScore info needs all three ids. Errors here are logged and do not stop the
                // build.
                try {
                    String comscoreCreativeId = vastAd.getComscoreCreativeId();
                    String comscoreCampaignId = vastAd.getComscoreCampaignId();
                    String comscorePlacementId = vastAd.getComscorePlacementId();
                    if (TellalinAdManager.isValidString(comscoreCreativeId) && TellalinAdManager.isValidString(comscoreCampaignId) && TellalinAdManager.isValidString(comscorePlacementId)) {
                        ComScoreInfo comScoreInfo = new ComScoreInfo();
                        comScoreInfo.setCreativeId(comscoreCreativeId);
                        comScoreInfo.setCampaignId(comscoreCampaignId);
                        comScoreInfo.setPlacementId(comscorePlacementId);
                        adCampaign.setComScoreInfo(comScoreInfo);
                    }
                } catch (Exception e) {
                    Logger.printStackTrace("Couldn't parse comScore data", e);
                }
                // With no extra actions the campaign gets an empty list. A parse failure is logged
                // and leaves extra actions unset.
                try {
                    if (TellalinAdManager.isValidString(vastAd.getExtraActions())) {
                        adCampaign.setVideoExtraActions(ResponseParser.parseExtraTrackers(adCampaign.getOfferId(), vastAd.getExtraActions()));
                    } else {
                        adCampaign.setVideoExtraActions(new ArrayList());
                    }
                } catch (Exception e2) {
                    Logger.printStackTrace("Failed To Parse Actions !", e2);
                }
                // Gratification time is parsed as an int. A non-numeric value throws
                // NumberFormatException, which is not caught here and fails the task.
                if (TellalinAdManager.isValidString(vastAd.getGratificationTime())) {
                    adCampaign.setGratificationTime(Integer.parseInt(vastAd.getGratificationTime()));
                    adCampaign.setGratificationMessage(vastAd.getGratificationInfo());
                }
            }
            // Storing happens only after every step above has succeeded, on both the VPAID path
            // and the video path.
            TellalinState.setAdCampaign(this.adConfig, adCampaign);
            return;
        }
        throw new PokktException("Invalid offer id !");
    }

    /**
     * Replaces each MOAT ad id value with its resolved form and writes the map back. runTask calls
     * it only after confirming that a campaign is stored for adConfig.
     */
    private void createTask() {
        Map<String, String> moatAdIds = TellalinState.getAdCampaign(this.adConfig).getMoatAdIds();
        if (!moatAdIds.isEmpty()) {
            for (String key : moatAdIds.keySet()) {
                moatAdIds.put(key, resolveMacro(this.context, moatAdIds.get(key), this.adConfig.getScreenName()));
            }
        }
        TellalinState.getAdCampaign(this.adConfig).setMoatAdIds(moatAdIds);
    }

    @Override
    protected TaskResult runTask(AdInfo... adInfos) {
        TaskResult taskResult;
        try {
            TaskResult result = null;
            // A stored access key and the bundle name must both be non-empty before any request is
            // made.
            if (TellalinAdManager.isValidString(SdkPreferences.getInstance(this.context).getAccessKey().trim()) && TellalinAdManager.isValidString(AdRequestParams.getInstance().bundleName.trim())) {
                this.request = adInfos[0];
                this.adConfig = adInfos[0].getAdConfig();
                String buildRequestUrl = buildRequestUrl(this.context);
                Logger.d("GetVastAdTask request with Url :: " + buildRequestUrl);
                VastAd vastAd = new VastAd();
                // VAST library logging is switched on when SDK logging is on; nothing here
                // switches it off.
                if (Logger.getShouldLog()) {
                    VastLogger.setShouldLog(true);
                }
                // init performs the request and the parsing. An error code of 0 is treated as
                // success, and any other code yields "No ad from server".
                vastAd.init(buildRequestUrl, new VastRequestAdapter(this.context));
                if (vastAd.getErrorCode() == 0) {
                    // For a JS VPAID ad, the media string built with the stored VPAID background
                    // image becomes the interstitial creative. If it comes back empty,
                    // buildCampaign takes the video path instead.
                    if (vastAd.isJsVpaidPresent()) {
                        buildCampaign(vastAd, vastAd.getJsVpaidMedia(true, true, SdkPreferences.getInstance(this.context).getVpaidBackgroundImage()));
                    } else {
                        buildCampaign(vastAd, "");
                    }
                    // buildCampaign has just set expiredOffers, so the deletions reflect this
                    // response. For example, "a,b" deletes offers a and b for this adConfig.
                    if (TellalinAdManager.isValidString(TellalinState.expiredOffers)) {
                        Logger.e("Expired offers: " + TellalinState.expiredOffers);
                        for (String offerId : Arrays.asList(TellalinState.expiredOffers.split("\\,"))) {
                            TellalinAdManager.deleteVideoOffer(this.context, offerId, this.adConfig);
                        }
                    }
                    if (TellalinState.getAdCampaign(this.adConfig) == null) {
                        taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"No Ad Available !!"});
                    } else {
                        // Unlike the ad list task, this refreshes expiry days for cached and fresh
                        // requests alike.
                        CachedOfferIds.updateExpiryDays(this.context, this.adConfig);
                        createTask();
                        // Success carries an empty message, not the response body.
                        taskResult = new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{""});
                    }
                    result = taskResult;
                } else {
                    result = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"No ad from server"});
                }
                return result;
            }
            TaskResult failureResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"User not registered or unknown application!"});
            return failureResult;
        } catch (Exception e) {
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{e.getMessage()});
        }
    }
}

/*
 * Turns JSON server responses into SDK state. Campaign lists are filtered by installed package,
 * and a campaign response becomes a single AdCampaign stored in TellalinState for an AdConfig. A
 * mediation response becomes a list of Network objects, while transaction, notification and
 * key-value payloads become plain Java collections. parseCampaign, parseNetworks and
 * filterCampaigns also copy response-level settings into the shared SdkPreferences instance, so
 * calling them changes stored behaviour as a side effect. parseCampaign takes a Network whose
 * network type and ad format decide which campaign fields are required or read, and it delegates
 * nested fields to parseCard, parseTrackers, parseExtraTrackers and parseMoatData.
 */
package com.app.pokktsdk.util;

import android.content.Context;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.AdFormat;
import com.app.pokktsdk.enums.TellalinEvents;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.CalendarEvent;
import com.app.pokktsdk.model.Card;
import com.app.pokktsdk.model.ComScoreInfo;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.NielsenInfo;
import com.app.pokktsdk.model.PushNotification;
import com.app.pokktsdk.model.SdkPreferences;
import com.app.pokktsdk.model.SessionData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for parsing the server responses (campaigns, networks,
 * transactions, notifications) and for filtering out campaigns whose package
 * is already installed on the device.
 */
public class ResponseParser {

	/**
	 * Gets the campaign count.
	 *
	 * @param campaignListJSON the JSON string of the available campaigns
	 * @param context            Application or Activity Context
	 * @return Number of available campaigns after removing those whose package is installed
	 */
	public static int getCampaignCount(String campaignListJSON, Context context) {

		// Stays 0 when filtering or the "campaigns" lookup fails, so a caller cannot tell an error
		// from an empty list.
		int toReturn = 0;
		try {

			// Filtering also writes close_on_success and coin_value_limit into SdkPreferences, so
			// even counting has that side effect.
			JSONObject jsonResponse = filterCampaigns(campaignListJSON, context);
			JSONArray cmpaigns = jsonResponse.getJSONArray("campaigns");

			// Counts only entries whose package_name is not installed; for example, 5 entries with
			// 2 installed packages gives 3.
			toReturn = cmpaigns.length();

		} catch (JSONException e) {
			Logger.printStackTrace("MyJavaScriptInterface:: filtering campaign_list_json gave error ...", e);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		return toReturn;

	}

	/**
	 * This method gets the filtered campaign list ,after removing the campaigns
	 * whose package is installed. It returns a Json String.
	 * 
	 * @param campaignListJSON
	 *            json string of available campaigns
	 * @param context            Application or Activity Context
	 * @return Filtered Campaign List, or null if filtering failed
	 */
	public static String getFilteredCampaignsJson(String campaignListJSON, Context context) {

		String toReturn = null;
		try {

			JSONObject jsonResponse = filterCampaigns(campaignListJSON, context);
			// Serialises the whole response object rather than just the array, so the top-level
			// settings fields stay next to the filtered "campaigns".
			toReturn = jsonResponse.toString();

		} catch (PokktException e) {
			// filterCampaigns converts every failure into PokktException, so any parsing or lookup
			// error ends here as null.
			toReturn = null;
			Logger.printStackTrace(e);
		}

		return toReturn;
	}

	/**
	 * This method stores the campaign list settings and removes the campaigns
	 * whose package is already installed on the device.
	 * 
	 * @param campaignListJSON
	 * @param context
	 * @return The response object containing the filtered campaign list.
	 * @throws PokktException
	 */
	private static JSONObject filterCampaigns(String campaignListJSON, Context context) throws PokktException {

		// Filled in loop order, so the indices are always ascending, which removeCampaigns depends
		// on.
		ArrayList<Integer> indicesToRemove = new ArrayList<Integer>();
		try {
			JSONObject jsonResponse = new JSONObject(campaignListJSON);

			// This field determines whether or not need to close rewarded video ad after successful notification provider hit.
			String closeOnSuccess = jsonResponse.optString("close_on_success");
			// When the key is absent or blank, the stored flag is left unchanged; "1" stores true
			// and any other non-empty value, such as "0" or "true", stores false.
			if (TellalinAdManager.isValidString(closeOnSuccess)) {
				if (closeOnSuccess.equalsIgnoreCase("1")) {
					SdkPreferences.getInstance(context).setCloseOnSuccessFlag(true);
				} else {
					SdkPreferences.getInstance(context).setCloseOnSuccessFlag(false);
				}
			}

			String coinValueLimit = jsonResponse.optString("coin_value_limit");
			if (TellalinAdManager.isValidString(coinValueLimit)) {
				SdkPreferences.getInstance(context).setCoinValueLimit(coinValueLimit);
			}

			// getJSONArray throws when "campaigns" is missing or is not an array, and that
			// surfaces as a PokktException below.
			JSONArray cmpaigns = jsonResponse.getJSONArray("campaigns");

			for (int i = 0; i < cmpaigns.length(); i++) {
				JSONObject current = cmpaigns.getJSONObject(i);
				// A missing package_name yields an empty string, which is passed to
				// isPackageInstalled as it is.
				String packageName = current.optString("package_name");

				// check for package installed or not
				boolean isInstalled = AndroidDeviceInfo.isPackageInstalled(context, packageName);

				if (isInstalled) {
					// For example, four campaigns with installed packages at positions 1 and 3
					// give the index list [1, 3].
					indicesToRemove.add(i);
				}

			}
			// removing unwanted campaigns ...
			jsonResponse.put("campaigns", removeCampaigns(cmpaigns, indicesToRemove));

			return jsonResponse;
		} catch (JSONException e) {

			Logger.printStackTrace(e);
			// Both catch blocks wrap into a PokktException carrying only a fixed message; the
			// original cause is only logged.
			throw new PokktException("JSON Exception while filtering campaign list");
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new PokktException("Exception in filtering campaign list !");
		}

	}

	/**
	 * This method removes the campaigns at the given ascending indices. The
	 * consumed indices are removed from the index list.
	 * 
	 * @param cmpaigns
	 * @param indicesToRemove
	 * @return the remaining campaigns, or the given array if there is nothing to remove
	 * @throws PokktException
	 */
	public static JSONArray removeCampaigns(JSONArray cmpaigns, ArrayList<Integer> indicesToRemove) throws PokktException {
		try {

			// Built only when there is something to remove; otherwise the input array itself is
			// returned, not a copy.
			JSONArray video_offers_only = new JSONArray();

			if (indicesToRemove != null) {

				if (indicesToRemove.size() > 0) {

					// Walks the array once and compares each position with the head of the index
					// list. A match is dropped and the head consumed, so the list must be
					// ascending with no duplicates. Trace: indices [1, 3] over five entries keeps
					// 0, drops 1, keeps 2, drops 3, then keeps 4 once the list is empty. An index
					// lower than the current position never matches again, and everything after it
					// is kept.
					for (int i = 0; i < cmpaigns.length(); i++) {

						if (indicesToRemove.size() > 0) {
							// get(0) is unboxed because i is an int, so this is a numeric
							// comparison, not a reference comparison.
							if (indicesToRemove.get(0) != i) {
								video_offers_only.put(cmpaigns.get(i));
							} else {
								// Consumes the caller's list in place; after a normal call
								// indicesToRemove is empty.
								indicesToRemove.remove(0);
							}
						} else {
							video_offers_only.put(cmpaigns.get(i));
						}
					}
					return video_offers_only;
				}
			}

			// A null or empty index list returns the original array instance unchanged.
			return cmpaigns;

		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new PokktException("Exception in removing from JSON Array !");
		}
	}

	/**
	 * This method parses the campaign Response initially parses the response code
	 * ,message field and others field. Then it checks whether response code is equal to 1.
	 *
	 * @param response Campaign Response Json
	 * @param context This parameter is used to create a object of SdkPreferences
	 */
	public static void parseCampaign(String response, Context context, Network network, AdConfig adConfig) throws Exception {

		// Top-level settings are stored before the status is checked, so even a response whose
		// status is not "1" updates SdkPreferences.
		try {
			// get all other information returned
			JSONObject jObj = new JSONObject(response);

			String statusCode = jObj.optString("status");
			String message = jObj.optString("message");
			// "others" is mandatory; a missing or non-array value throws and is rewrapped by the
			// outer catch.
			JSONArray list = jObj.getJSONArray("others");

			// video cache ttl
			int ttl = jObj.optInt("video_cache_ttl", 3);

			// A present but blank value trims to empty and fails the check below, leaving the
			// stored value unchanged.
			String n_cached_videos = jObj.optString("max_cached_videos", "3").trim();

			if (TellalinAdManager.isValidString(n_cached_videos)) {
				SdkPreferences.getInstance(context).setMaxCachedVideos(n_cached_videos);
			}

			SdkPreferences.getInstance(context).setVideoCacheTtl(ttl);

			// storing the expired offers
			TellalinState.expiredOffers = jObj.optString("invalid_cached_offerids", "").trim();

			String notificationPollFrequency = jObj.optString("notification_pull_frequency", "60").trim();
			if (TellalinAdManager.isValidString(notificationPollFrequency)) {
				// Integer.parseInt throws on any non-numeric text, which aborts the whole parse
				// with the wrapped exception.
				SdkPreferences.getInstance(context).setNotificationPullFrequency(Integer.parseInt(notificationPollFrequency));
			}

			String branding = jObj.optString("branding", "").trim();
			if (TellalinAdManager.isValidString(branding)) {
				SdkPreferences.getInstance(context).setBranding(branding);
			}

			// The integer settings are stored unconditionally, with 0 when absent, unlike the
			// string settings, which are skipped when blank.
			int skipConfrimDialog = jObj.optInt("skip_confirm_show_dialog");
			SdkPreferences.getInstance(context).setSkipConfirmShowDialog(skipConfrimDialog);

			String skipConfrimMessage = jObj.optString("skip_confirm_message", "").trim();
			if (TellalinAdManager.isValidString(skipConfrimMessage)) {
				SdkPreferences.getInstance(context).setSkipConfirmMessage(skipConfrimMessage);
			}

			String skipConfrimYesLabel = jObj.optString("skip_confirm_yes_label", "").trim();
			if (TellalinAdManager.isValidString(skipConfrimYesLabel)) {
				SdkPreferences.getInstance(context).setSkipConfirmYesLabel(skipConfrimYesLabel);
			}

			String skipConfrimNoLabel = jObj.optString("skip_confirm_no_label", "").trim();
			if (TellalinAdManager.isValidString(skipConfrimNoLabel)) {
				SdkPreferences.getInstance(context).setSkipConfirmNoLabel(skipConfrimNoLabel);
			}

			String skipConfirmTimerMsg = jObj.optString("skip_confirm_timer_message", "").trim();
			if (TellalinAdManager.isValidString(skipConfirmTimerMsg)) {
				SdkPreferences.getInstance(context).setSkipConfirmTimerMessage(skipConfirmTimerMsg);
			}

			String incentMessage = jObj.optString("incent_message", "").trim();
			if (TellalinAdManager.isValidString(incentMessage)) {
				SdkPreferences.getInstance(context).setIncentMessage(incentMessage);
			}

			int showMute = jObj.optInt("show_mute");
			SdkPreferences.getInstance(context).setShowMute(showMute);

			String vpaidImage = jObj.optString("vpaid_background_image", "").trim();
			if (TellalinAdManager.isValidString(vpaidImage)) {
				SdkPreferences.getInstance(context).setVpaidBackgroundImage(vpaidImage);
			}

			boolean trackViewability = jObj.optBoolean("track_viewability", false);
			SdkPreferences.getInstance(context).setTrackViewability(trackViewability);

			int viewabilityPauseDuration = jObj.optInt("viewablity_pause_duration", 120);
			SdkPreferences.getInstance(context).setViewabilityPauseDuration(viewabilityPauseDuration);

			// Not trimmed, and an explicitly empty value from the server is stored as empty rather
			// than replaced by the default.
			String viewabilityText = jObj.optString("viewability_text", "Video Paused");
			SdkPreferences.getInstance(context).setViewabilityText(viewabilityText);

			int backDisableFlag = jObj.optInt("back_disable_flag", 0);
			SdkPreferences.getInstance(context).setBackDisableFlag(backDisableFlag);

			int httpRequestTimeout = jObj.optInt("http_requests_timeout");
			// An absent or explicit 0 timeout keeps whatever timeout was stored before.
			if(httpRequestTimeout!=0)
				SdkPreferences.getInstance(context).setHttpTimeout(httpRequestTimeout);

			for (int i = 0; i < list.length(); i++) {

				// getting the object at that index of the list
				JSONObject refObj = (JSONObject) list.get(i);
				AdCampaign adCampaign = new AdCampaign();

				// Status is tested once per element. With "1", only the first element is parsed
				// and the loop breaks. With any other status, every element clears the stored
				// campaign for adConfig and logs the message. An empty "others" array neither sets
				// nor clears anything.
				if ("1".equalsIgnoreCase(statusCode)) {

					String offerType;
					offerType = refObj.optString("campaign_form_type").trim();
					String url = refObj.optString("campaign_form_url", "").trim();

					// check for network type
					if (network.getNetworkType() == 1) {

						if ("video".equalsIgnoreCase(offerType)) {

							if (TellalinAdManager.isValidString(url)) {
								adCampaign.setCampaignFormUrl(url);
							} else {
								throw new PokktException("No Campaign Available !");
							}
						}

					} else {

						if (TellalinAdManager.isValidString(url)) {
							adCampaign.setCampaignFormUrl(url);
						} else {
							throw new PokktException("No Campaign Available !");
						}
					}

					adCampaign.setNetwork(network);
					if (network.getNetworkType() == 1) {

						// offer_id is mandatory only for network type 1, and offer_title and
						// video_time are read only in that case.
						String offerId = refObj.optString("offer_id").trim();
						Logger.i("Current offer id: " + offerId);

						if (TellalinAdManager.isValidString(offerId)) {
							adCampaign.setOfferId(offerId);
						} else {
							throw new PokktException("Invalid offer id !");
						}

						String offerTitle = refObj.optString("offer_title", "").trim();
						adCampaign.setOfferTitle(offerTitle);

						String videoTime = refObj.optString("video_time", "").trim();
						adCampaign.setVideoTime(videoTime);
					}

					// this field determines the cards for the current campaign
					String cardStr = refObj.optString("cards", "").trim();

					// "cards" holds a JSON array as text, so it is parsed a second time and each
					// element goes through parseCard.
					if (TellalinAdManager.isValidString(cardStr)) {
						JSONArray cardJsonArr = new JSONArray(cardStr);
						for (int i1 = 0; i1 < cardJsonArr.length(); i1++) {
							JSONObject cardObj = cardJsonArr.optJSONObject(i1);
							Card card = parseCard(cardObj);
							// parseCard returns a card without a URL when url is missing or
							// parsing failed before it was set, and such cards are dropped here.
							if (TellalinAdManager.isValidString(card.getUrl())) {
								adCampaign.getCards().add(card);
							}
						}
					}

					// gratification info to be shown  ...
					String gratificationInfo = refObj.optString("gratification_info", "").trim();
					adCampaign.setGratificationMessage(gratificationInfo);

					// gratification time for which the msg is to be shown ...
					int gratificationTimer = refObj.optInt("gratification_time");
					// optInt gives 0 when gratification_time is absent or not numeric.
					adCampaign.setGratificationTime(gratificationTimer);

					if ("interstitial".equalsIgnoreCase(offerType)) {
						String interstitialCreative = refObj.optString("interstitial_creative").trim();
						if (!TellalinAdManager.isValidString(interstitialCreative)) {
							// Clears the stored campaign for this adConfig before throwing, so
							// nothing from an earlier response remains stored for it.
							TellalinState.clearAdCampaign(adConfig);
							Logger.d("Invalid interstitial : " + interstitialCreative);
							throw new PokktException("Invalid Interstitial !");
						}
						adCampaign.setInterstitialCreative(interstitialCreative);
						if(!adConfig.isRewarded()){
							// A non-rewarded interstitial gets vc 0; for rewarded configs vc is
							// set later from the "vc" field instead.
							adCampaign.setVc(0f);
						}
					}

					String TELLALIN_CDN_URL = refObj.optString("webview_base_url").trim();
					if (TellalinAdManager.isValidString(TELLALIN_CDN_URL)) {
						adCampaign.setInterstitialBaseUrl(TELLALIN_CDN_URL);
					}

					String viewabilityAction = refObj.optString("viewability_action").trim();
					if (TellalinAdManager.isValidString(viewabilityAction)) {
						adCampaign.setViewabilityAction(viewabilityAction);
					}

					String analytics = refObj.optString("analytics").trim();

					// Exact, case-sensitive match; any other analytics value skips analytics_key
					// and analytics_data entirely.
					if ("MOATANALYTICS".equals(analytics)) {

						String moatPartnerId = refObj.optString("analytics_key").trim();

						adCampaign.setMoatPartnerId(moatPartnerId);

						String moatAds = refObj.optString("analytics_data").trim();

						if (TellalinAdManager.isValidString(moatAds)) {
							Map<String, String> moatVideoMap = parseMoatData(moatAds);
							// The map is attached only when at least one of the six recognised
							// keys had a non-empty value.
							if (moatVideoMap.size() > 0)
								adCampaign.setMoatAdIds(moatVideoMap);
						} else
							Logger.i("MOAT data is Empty");

					}

					// Its own try block means a failure here is logged without dropping the
					// campaign. All four of nielsen_key, nielsen_url, nielsen_ci and nielsen_ca
					// must be non-empty, while the creative and placement ids may be empty.
					try {
						String nielsenAppId = refObj.optString("nielsen_key").trim();
						String nielsenApiUrl = refObj.optString("nielsen_url").trim();
						String nielsenImpressionId = refObj.optString("nielsen_ci").trim();
						String nielsenAssetId = refObj.optString("nielsen_ca").trim();
						String nielsenCreativeId = refObj.optString("nielsen_creative_id").trim();
						String nielsenPlacementId = refObj.optString("nielsen_placement_id").trim();

						if (TellalinAdManager.isValidString(nielsenAppId) && TellalinAdManager.isValidString(nielsenApiUrl) && TellalinAdManager.isValidString(nielsenImpressionId) && TellalinAdManager.isValidString(nielsenAssetId)) {
							NielsenInfo nielsenInfo = new NielsenInfo();
							nielsenInfo.setAssetId(nielsenAssetId);
							nielsenInfo.setImpressionId(nielsenImpressionId);
							nielsenInfo.setAppId(nielsenAppId);
							nielsenInfo.setApiUrl(nielsenApiUrl);
							nielsenInfo.setCreativeId(nielsenCreativeId);
							nielsenInfo.setPlacementId(nielsenPlacementId);
							adCampaign.setNielsenInfo(nielsenInfo);
						}
					} catch (Exception e) {
						Logger.printStackTrace("Could not parse Nielsen data", e);
					}

					// Read only for the video ad format, and all three ids must be non-empty
					// before a ComScoreInfo is attached.
					if (network.getAdFormat() == AdFormat.VIDEO.getValue()) {
						try {
							String comscoreCreativeId = refObj.optString("comscore_creative_id").trim();
							String comscoreCampaignId = refObj.optString("comscore_campaign_id").trim();
							String comscorePlacementId = refObj.optString("comscore_placement_id").trim();

							if (TellalinAdManager.isValidString(comscoreCreativeId)
									&& TellalinAdManager.isValidString(comscoreCampaignId)
									&& TellalinAdManager.isValidString(comscorePlacementId)) {
								ComScoreInfo comScoreInfo = new ComScoreInfo();
								comScoreInfo.setCreativeId(comscoreCreativeId);
								comScoreInfo.setCampaignId(comscoreCampaignId);
								comScoreInfo.setPlacementId(comscorePlacementId);
								adCampaign.setComScoreInfo(comScoreInfo);
							}
						} catch (Exception e) {
							Logger.printStackTrace("Couldn't parse comScore data", e);
						}
					}

					// parsing banner refresh rate
					if (network.getAdFormat() == AdFormat.BANNER.getValue()) {
						try {
							String refreshRate = refObj.optString("banner_refresh_rate").trim();
							if (TellalinAdManager.isValidString(refreshRate)) {
								// Converts seconds to milliseconds, so "30" becomes 30000;
								// non-numeric text is caught and logged, leaving the rate unset.
								adCampaign.setBannerRefreshRate(Integer.parseInt(refreshRate) * 1000);
							}
						} catch (Exception e) {
							Logger.printStackTrace(e);
						}
					}

					String extraTag = "";
					try {

						extraTag = refObj.optString("extra_actions").trim();

						// An absent extra_actions field gives an empty list rather than null.
						if (!TellalinAdManager.isValidString(extraTag))
							adCampaign.setVideoExtraActions(new ArrayList<SessionData>());
						else {
							// Each extra action is tagged with the campaign's offer id, which is
							// set above only for network type 1.
							adCampaign.setVideoExtraActions(parseExtraTrackers(adCampaign.getOfferId(), extraTag));
						}
					} catch (Exception e) {
						Logger.printStackTrace("Failed To Parse Actions !", e);
					}

					extraTag = refObj.optString("skip", "").trim();
					adCampaign.setSkip(extraTag);

					// vc is read only for rewarded configs and defaults to "0" when absent.
					if (adConfig.isRewarded()) {
						extraTag = refObj.optString("vc", "0").trim();
						adCampaign.setVc(extraTag);
					}

					extraTag = refObj.optString("video_click_thru", "").trim();
					adCampaign.setVideoClickUrl(extraTag);

					try {
						// A tracker parsing failure is logged, and the campaign is still stored
						// without trackers.
						adCampaign.setTrackers(parseTrackers(refObj));
					} catch (Exception e) {
						Logger.printStackTrace("Failed To Parse Trackers !", e);
					}

					// Storing happens only after every mandatory check above has passed, so a
					// thrown PokktException leaves any earlier stored campaign untouched, except
					// in the interstitial case, which clears it.
					TellalinState.setAdCampaign(adConfig, adCampaign);

					// only the first campaign is used
					break;
				} else {
					TellalinState.clearAdCampaign(adConfig);
					Logger.i(message);
				}
			}

		} catch (Exception e) {
			Logger.printStackTrace(e);
			// Every failure, including the TellalinExceptions thrown above, is rewrapped with its
			// message followed by this suffix.
			throw new PokktException(e.getMessage() + " Failed to parse the response");
		}
	}

	/**
	 * This method checks the response of transaction and parses it and returns
	 * the information in the form of a two dimentional String array.
	 * 
	 * @param result
	 * @param config
	 * @return ArrayList of String[] arrays
	 */
	public static List<String[]> parseTransactionResponse(String result, Context context, TellalinConfig config) {

		Logger.e("parseServerResponse result " + result);
		List<String[]> listToReturn = new ArrayList<String[]>();
		// If decoding throws, result keeps the raw text, and that text is still tried as JSON
		// below.
		try {
			result = HashUtils.base64Decode(result);
		}catch(Throwable e){
			Logger.printStackTrace("CheckTransactionOperationTask Decoding Failed .. retry ..." , e);
		}

		if (TellalinAdManager.isValidString(result)) {
			Logger.e("Parser: CheckTransactionOperationTask response for check transaction is " + result);

			try {
				JSONArray transactionArray = new JSONArray(result);

				for (int i = 0; i < transactionArray.length(); i++) {
					JSONObject refObj = transactionArray.getJSONObject(i);
					// Fixed layout: [0] status, [1] points, [2] t_id, each an empty string when
					// its key is absent.
					String[] inf = new String[3];
					inf[0] = refObj.optString("status");
					inf[1] = refObj.optString("points");
					inf[2] = refObj.optString("t_id");
					listToReturn.add(inf);

				}

			} catch (JSONException e) {
				// Entries parsed before a malformed element stay in the list; text that is not a
				// JSON array gives an empty list.
				Logger.printStackTrace(e);
			}
		}
		// Never null; an invalid or undecodable response yields an empty list.
		return listToReturn;
	}

	/**
	 * Parses the offer extra data Json.
	 * 
	 * @param offerId
	 *            the offer id
	 * @param extraTag
	 *            the extratag
	 * @return the list
	 * @throws Exception
	 *             the exception
	 */
	public static List<SessionData> parseExtraTrackers(String offerId, String extraTag) throws Exception {
		// Json based
		List<SessionData> dataList = new ArrayList<SessionData>();
		// Malformed text throws a JSONException; parseCampaign catches it and logs it without
		// failing the campaign.
		JSONArray actionArr = new JSONArray(extraTag);
		
		Logger.logTracker("Extra Trackers:"+ "Begin");
		for (int j = 0; j < actionArr.length(); j++) {
			JSONObject refObj1 = actionArr.optJSONObject(j);
			
			SessionData data = new SessionData();
			// Each action maps to one SessionData: label from "action", token from "icon", entries
			// from the click_tracker URLs.
			data.setLabel(refObj1.optString("action"));
			data.setToken(refObj1.optString("icon"));
			String tracker = refObj1.optString("click_tracker");
			if (TellalinAdManager.isValidString(tracker)) {
				// click_tracker is read as text and parsed again as a JSON array of URL strings.
				JSONArray trackerArr = new JSONArray(tracker);
				for (int l = 0; l < trackerArr.length(); l++) {
					data.getEntries().add(trackerArr.optString(l));
					Logger.logTracker("Extra Trackers::"+ trackerArr.optString(l).trim());
				}
			}
			// Every entry carries the same offerId, linking it back to its campaign.
			data.setSessionId(offerId);
			
			dataList.add(data);
		}
		Logger.logTracker("Extra Trackers:"+ "End");
		return dataList;
	}

	/**
	 * Parses the moat data .
	 * 
	 * @param s
	 *            string containing the moat data to be tracked
	 * @return the map
	 */
	public static Map<String, String> parseMoatData(String s) {
		
		Logger.d("Moat Analytics Data "+s);
		// Only level1 to level4, slicer1 and slicer2 are copied, each only when non-empty;
		// malformed JSON fails before any put, giving an empty map.
		Map<String, String> moatInfo = new HashMap<String, String>();
		try {
			JSONObject moatObject = new JSONObject(s);
			String level1 = moatObject.optString("level1");
			if (TellalinAdManager.isValidString(level1))
				moatInfo.put("level1", level1);
			String level2 = moatObject.optString("level2");
			if (TellalinAdManager.isValidString(level2))
				moatInfo.put("level2", level2);
			String level3 = moatObject.optString("level3");
			if (TellalinAdManager.isValidString(level3))
				moatInfo.put("level3", level3);
			String level4 = moatObject.optString("level4");
			if (TellalinAdManager.isValidString(level4))
				moatInfo.put("level4", level4);
			
			String slicer1 = moatObject.optString("slicer1");
			if (TellalinAdManager.isValidString(slicer1))
				moatInfo.put("slicer1", slicer1);
			String slicer2 = moatObject.optString("slicer2");
			if (TellalinAdManager.isValidString(slicer2))
				moatInfo.put("slicer2", slicer2);
			
		} catch (Exception e) {
			Logger.printStackTrace("Failed To Parse Moat Data !", e);
		}
		return moatInfo;

	}

	/**
	 * Parses the Campaign Cards of a particular Campaign.
	 * 
	 * @param refObj
	 *            the object
	 * @return the card
	 */
	private static Card parseCard(JSONObject refObj) {
		// Always returned, even after a failure, and the caller decides whether to keep it by
		// checking its URL.
		Card crd = new Card();
		try {
			String id = refObj.optString("id", "").trim();
			String imageDuration = refObj.optString("duration", "");
			String url = refObj.optString("url", "").trim();
			String creativeType = refObj.optString("creativeType","").trim();
			String cardType = refObj.optString("type","").trim();

			// Every other field is read only when url is non-empty, so a card without a URL stays
			// empty.
			if ( TellalinAdManager.isValidString(url)) {
				crd.setUrl(url);
				crd.setId(id);
				crd.setCreativeType(creativeType);
				// The duration text is passed untrimmed to TimeUtils.parseDurationSeconds.
				crd.setDuration(TimeUtils.parseDurationSeconds(imageDuration));
				
				// fallback_url and prefetch_threshold, which defaults to 100, are read only when
				// getCreativeTypeValue returns 2.
				if(TellalinAdManager.isValidString(creativeType) && 2 == crd.getCreativeTypeValue()){
					
					crd.setFallbackUrl(refObj.optString("fallback_url","").trim());
					int prefetchCardsAt = refObj.optInt("prefetch_threshold", 100);
					crd.setPrefetchThreshold(prefetchCardsAt);
				}
				
				// The "calendar" type is matched case-insensitively, and every event field is
				// stored as trimmed text, empty when absent.
				if(TellalinAdManager.isValidString(cardType) && "calendar".equalsIgnoreCase(cardType)){
					CalendarEvent calendar = new CalendarEvent();
					calendar.setTitle(refObj.optString("title", "").trim());
					calendar.setDescription(refObj.optString("description", "").trim());
					calendar.setFrequencyCount(refObj.optString("frequency_count", "").trim());
					calendar.setFrequency(refObj.optString("frequency", "").trim());
					calendar.setStartTime(refObj.optString("start_time", "").trim());
					calendar.setEndTime(refObj.optString("end_time", "").trim());
					crd.setCalendarEvent(calendar);
				}

				// Trackers are put into the map returned by getTrackers, and no setter is called
				// afterwards.
				Map<String, List<String>> allTrackers = crd.getTrackers();

				//For end-card click-trackers
				String clicks = refObj.optString("clicks").trim();

				if (TellalinAdManager.isValidString(clicks)) {

					// "clicks" holds a JSON object as text, with a clickThrough URL and a
					// clickTracking array.
					JSONObject clickTrackerObj = new JSONObject(clicks);
					crd.setClickThroughUrl(clickTrackerObj.optString("clickThrough").trim());
					String clickTrackerArr = clickTrackerObj.optString("clickTracking").trim();

					if (TellalinAdManager.isValidString(clickTrackerArr)) {

						JSONArray jsonArr = new JSONArray(clickTrackerArr);
						List<String> clickTrackers = new ArrayList<String>();
						for (int i = 0; i < jsonArr.length(); i++) 
							clickTrackers.add(jsonArr.optString(i));
						// End-card click URLs are keyed by the VIDEO_EVENT_END_CARD_CLICK
						// description.
						allTrackers.put(TellalinEvents.VIDEO_EVENT_END_CARD_CLICK.getDescription(), clickTrackers);

					}
				}
				
				
				//For end-card view-trackers
				String viewTrackerArr = refObj.optString("creativeView").trim();
				if (TellalinAdManager.isValidString(viewTrackerArr)) {

					JSONArray jsonArr = new JSONArray(viewTrackerArr);
					List<String> viewTrackers = new ArrayList<String>();
					for (int i = 0; i < jsonArr.length(); i++) 
						viewTrackers.add(jsonArr.optString(i));
					// End-card view URLs from creativeView are keyed by the
					// VIDEO_EVENT_END_CARD_VIEW description.
					allTrackers.put(TellalinEvents.VIDEO_EVENT_END_CARD_VIEW.getDescription(), viewTrackers);

				}

				//For video-event trackers, keyed by event name
				String cardTrackerStr = refObj.optString("trackingEvents").trim();
				if(TellalinAdManager.isValidString(cardTrackerStr)){
					// trackingEvents entries are added after the end-card entries, so a key equal
					// to one of those descriptions replaces it; values that are not arrays are
					// skipped.
					JSONObject trackerObj = new JSONObject(cardTrackerStr);
					Iterator<?> keys = trackerObj.keys();

					while (keys.hasNext()) {

						String action = keys.next().toString();
						JSONArray trackerArrr = trackerObj.optJSONArray(action);

						if (trackerArrr != null) {
							List<String> trackers = new ArrayList<String>();
							for (int k = 0; k < trackerArrr.length(); k++) 
								trackers.add(trackerArrr.optString(k).trim());
							allTrackers.put(action, trackers);
						} 

					}
				}
			}

		} catch (Exception e) {
			// A failure part-way leaves the card partially filled, and if its URL was already set,
			// parseCampaign still keeps it.
			Logger.printStackTrace("parsing card failed", e);
		}
		return crd;
	}

	/**
	 * This method parses the Mediation response , network response
	 * 
	 * @param context
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public static List<Network> parseNetworks(Context context, String response) throws Exception {
		// A null or blank response returns this empty list without touching SdkPreferences.
		List<Network> networkList = new ArrayList<Network>();
		Logger.i("Network response is " + response);

		if (TellalinAdManager.isValidString(response)) {
			JSONObject responseJson = new JSONObject(response);
			String status = responseJson.optString("status");
			String message = responseJson.optString("message");
			String others = responseJson.optString("others");

			// Every setting is stored before "others" and the status are checked. Unlike
			// parseCampaign, most string settings are stored even when empty, which overwrites
			// earlier values.
			boolean trackViewability = responseJson.optBoolean("track_viewability", false);
			SdkPreferences.getInstance(context).setTrackViewability(trackViewability);

			String viewabilityText = responseJson.optString("viewability_text", "Video Paused");
			SdkPreferences.getInstance(context).setViewabilityText(viewabilityText);

			int viewabilityPauseDuration = responseJson.optInt("viewablity_pause_duration", 120);
			SdkPreferences.getInstance(context).setViewabilityPauseDuration(viewabilityPauseDuration);

			String fbEnableStatus = responseJson.optString("fb_enabled", "").trim();
			// The flags are only ever set to true here, so "0" or an absent key leaves the
			// previously stored value unchanged.
			if (TellalinAdManager.isValidString(fbEnableStatus) && "1".equalsIgnoreCase(fbEnableStatus)) {
				SdkPreferences.getInstance(context).setFbEnabled(true);
			}
			
			String googlePlayEnableStatus = responseJson.optString("gp_enabled", "").trim();
			if (TellalinAdManager.isValidString(googlePlayEnableStatus) && "1".equalsIgnoreCase(googlePlayEnableStatus)) {
				SdkPreferences.getInstance(context).setGpEnabled(true);
			}

			// video cache ttl
			int ttl = responseJson.optInt("video_cache_ttl", 3);
			SdkPreferences.getInstance(context).setVideoCacheTtl(ttl);

			String n_cached_videos = responseJson.optString("max_cached_videos", "3").trim();
			SdkPreferences.getInstance(context).setMaxCachedVideos(n_cached_videos);

			String vpaidImage = responseJson.optString("vpaid_background_image", "").trim();
			SdkPreferences.getInstance(context).setVpaidBackgroundImage(vpaidImage);

			// Defaults to 0 when absent, whereas parseCampaign falls back to "60".
			int notificationPollFrequency = responseJson.optInt("notification_pull_frequency");
			SdkPreferences.getInstance(context).setNotificationPullFrequency(notificationPollFrequency);

			String branding = responseJson.optString("branding", "").trim();
			SdkPreferences.getInstance(context).setBranding(branding);

			int skipConfrimDialog = responseJson.optInt("skip_confirm_show_dialog");
			SdkPreferences.getInstance(context).setSkipConfirmShowDialog(skipConfrimDialog);

			String skipConfrimMessage = responseJson.optString("skip_confirm_message", "").trim();
			SdkPreferences.getInstance(context).setSkipConfirmMessage(skipConfrimMessage);

			String skipConfrimYesLabel = responseJson.optString("skip_confirm_yes_label", "").trim();
			SdkPreferences.getInstance(context).setSkipConfirmYesLabel(skipConfrimYesLabel);

			String skipConfrimNoLabel = responseJson.optString("skip_confirm_no_label", "").trim();
			SdkPreferences.getInstance(context).setSkipConfirmNoLabel(skipConfrimNoLabel);

			String skipConfirmTimerMsg = responseJson.optString("skip_confirm_timer_message", "").trim();
			SdkPreferences.getInstance(context).setSkipConfirmTimerMessage(skipConfirmTimerMsg);

			String incentMessage = responseJson.optString("incent_message", "").trim();
			SdkPreferences.getInstance(context).setIncentMessage(incentMessage);

			int showMute = responseJson.optInt("show_mute");
			SdkPreferences.getInstance(context).setShowMute(showMute);

			// http requests timeout
			int httpRequestTimeout = responseJson.optInt("http_requests_timeout");
			if (httpRequestTimeout != 0)
				SdkPreferences.getInstance(context).setHttpTimeout(httpRequestTimeout);

			// change mraid.android directory name ...
			String mraidAndroidPath = responseJson.optString("mraid_android_path", "");
			SdkPreferences.getInstance(context).setMraidAndroidPath(mraidAndroidPath);

			int backDisableFlag = responseJson.optInt("back_disable_flag",0);
			SdkPreferences.getInstance(context).setBackDisableFlag(backDisableFlag);
			
			JSONObject otheInfoJson = null;
			try {
				// "others" arrives as text; if it does not parse as an object, the server's
				// message goes into the PokktException.
				otheInfoJson = new JSONObject(others);
			} catch (Exception e) {
				throw new PokktException("Invalid Response with message : " + message, e);
			}

			if ("1".equalsIgnoreCase(status)) {

				// Entries are read in array order, and the log below calls each position a
				// priority.
				JSONArray jsonList = otheInfoJson.optJSONArray("Networks");
				if (jsonList != null) {
					for (int i = 0; i < jsonList.length(); i++) {

						// getting the object at that index of the list
						try {
							JSONObject childJSON = jsonList.optJSONObject(i);
							if (childJSON != null) {

								// Each entry is an object keyed by the network name, and only its
								// first key is used.
								String networkName = (String) childJSON.keys().next();
								Logger.d("Network name " + networkName);
								JSONObject networkObj = childJSON.optJSONObject(networkName);
								String className = networkObj.optString("className").trim();
								String integrationType = networkObj.optString("integration_type").trim();
								String ns_app_id = networkObj.optString("id").trim();
								String ns_placement_id = networkObj.optString("custom_data").trim();
								String timeout = networkObj.optString("timeout", "").trim();
								// adFormat must be numeric text; a missing value throws
								// NumberFormatException, which the catch below turns into a
								// failure of the whole call.
								int adFormat = Integer.parseInt(networkObj.optString("adFormat").trim());

								Network network = new Network(networkName, className, integrationType,ns_app_id, ns_placement_id);
								network.setAdFormat(adFormat);
								// When network_type is absent, it defaults to 2.
								network.setNetworkType(networkObj.optInt("network_type",2));
								
								if(network.getNetworkType()==1 && network.getAdFormat() == AdFormat.VIDEO.getValue()){
									// Only the first network of type 1 with video format supplies
									// the client id, and only if none was set earlier.
									if(!TellalinAdManager.isValidString(ComScoreTracker.getClientId())){ // If client id not set previously
										ComScoreTracker.setClientId(networkObj.optString("comscore_client_id").trim());
									}
								}

								// Added before the remaining setters run, but it is the same
								// object, so the later settings still apply to the listed network.
								networkList.add(network);

								if (TellalinAdManager.isValidString(timeout)) {
									// Timeout seconds become milliseconds, so "15" gives 15000;
									// non-numeric text throws and fails the whole call.
									network.setCachingTimeOut(Long.parseLong(timeout) * 1000);
								}

								network.setIsIncent(networkObj.optInt("incent", 0));
								network.setIsNonIncent(networkObj.optInt("non_incent", 0));

								// for client to server information required
								if (integrationType.equalsIgnoreCase("S2S")) {
									// For S2S networks, adFormat is read again with optInt, so a
									// value already parsed above is replaced, or becomes 0 when
									// unreadable.
									network.setAdFormat(networkObj.optInt("adFormat", 0));
									network.setResponseFormat(networkObj.optInt("responseFormat", 0));
									network.setRequestUrl(networkObj.optString("requestUrl", "").trim());
								}
							} else {
								// A null entry is skipped and logged rather than failing the call.
								Logger.i("No Network At Priority" + i);
							}
						} catch (Exception e) {
							// Any failure in a single entry discards every network parsed so far;
							// the cause is only logged.
							Logger.printStackTrace(e);
							PokktException ex = new PokktException("Error In Fetching Networks");
							throw ex;
						}
					}
				} else {
					Logger.i("No Network In Mediation Response");
					PokktException ex = new PokktException("No Network In Mediation Response");
					throw ex;
				}
			} else {
				// A status other than "1" fails with the server's message, even though the
				// settings above were already stored.
				PokktException ex = new PokktException("Mediation Response Error:" + message);
				throw ex;
			}
		}
		return networkList;
	}

	/**
	 * This method parses the push notification response
	 * 
	 * @param responseStr
	 * @param context
	 * @return
	 * @throws PokktException
	 */
	public static List<PushNotification> parseNotifications(String responseStr, Context context) throws PokktException {

		ArrayList<PushNotification> notificationList = new ArrayList<PushNotification>();

		try {

			JSONArray notificationJsonObject = new JSONArray(responseStr);
			// Elapsed time since the stored last-seen time, divided by 86,400,000 ms per day, and
			// compared with the min and max day bounds below.
			float daysSpent = (System.currentTimeMillis() - SdkPreferences.getInstance(context).getLastSeen()) / (1000 * 60 * 60 * 24);

			for (int i = 0; i < notificationJsonObject.length(); i++) {

				JSONObject notificationObject = notificationJsonObject.optJSONObject(i);

				if (notificationObject != null) {
					PushNotification notificationInfo = new PushNotification();

					String platform = notificationObject.optString("platform");

					// An absent or blank platform matches every platform; otherwise it must be
					// "Android", ignoring case.
					if ("Android".equalsIgnoreCase(platform) || !TellalinAdManager.isValidString(platform)) {

						String appVersion = notificationObject.optString("app_version");
						// The app version must equal the device's app version, ignoring case, or
						// be absent.
						if (AndroidDeviceInfo.appVersion(context).equalsIgnoreCase(appVersion) || !TellalinAdManager.isValidString(appVersion)) {

							JSONArray countryArray = notificationObject.optJSONArray("country");
							// The country filter applies only when a "country" array is present.
							// It passes when any entry matches the device country, or when the
							// device country is "Unknown".
							if (countryArray != null) {

								List<String> countryMatched = new ArrayList<String>();
								for (int p = 0; p < countryArray.length(); p++) {
									if (AndroidDeviceInfo.getCountryName(context).equalsIgnoreCase(countryArray.optString(p)) || AndroidDeviceInfo.getCountryName(context).equalsIgnoreCase("Unknown")) {
										countryMatched.add(countryArray.optString(p));
										break;
									}
								}

								if (countryMatched.size() == 0) {
									Logger.e("This notification is not for this country !");
									continue;
								}
							}

							String minDays = notificationObject.optString("last_seen_min_days");

							// Example: with daysSpent 3 and last_seen_min_days "5", the
							// notification is skipped; equal values pass.
							if (TellalinAdManager.isValidString(minDays)) {

								Logger.e("days : " + daysSpent + " lastSeenMin: " + minDays);
								// Long.parseLong throws NumberFormatException on non-numeric text,
								// and that is not caught by the JSONException handler, so it
								// leaves the method.
								if (daysSpent < Long.parseLong(minDays)) {
									Logger.e("user has launched application before min range !");
									continue;
								}

							}

							String maxDays = notificationObject.optString("last_seen_max_days");

							if (TellalinAdManager.isValidString(maxDays)) {
								Logger.e("days : " + daysSpent + " lastSeenMax: " + maxDays);
								// Example: with daysSpent 10 and last_seen_max_days "7", the
								// notification is skipped; equal values pass.
								if (daysSpent > Long.parseLong(maxDays)) {
									Logger.e("user has launched application after max range !");
									continue;
								}
							}

							notificationInfo.setId(notificationObject.optString("id"));
							notificationInfo.setAppId(notificationObject.optString("app_id"));
							notificationInfo.setHeader(notificationObject.optString("header"));
							notificationInfo.setBody(notificationObject.optString("body"));
							notificationInfo.setImage(notificationObject.optString("image"));
							// The created time and unique id are generated locally, so the same
							// server notification parsed twice gets two different unique ids.
							notificationInfo.setCreatedTime(Long.toString(System.currentTimeMillis()));
							notificationInfo.setUniqueId(UUID.randomUUID().toString());

							notificationInfo.setRepeatBy(notificationObject.optString("repeat_by"));
							notificationInfo.setFrequency(notificationObject.optString("frequency"));
							notificationInfo.setDates(notificationObject.optString("dates"));
							notificationInfo.setHour(notificationObject.optString("hour"));
							notificationInfo.setDays(notificationObject.optString("days"));

							String insertionDate = notificationObject.optString("insertdatetime");

							if (TellalinAdManager.isValidString(insertionDate)) {

								// Parsing time like yyyy-MM-dd HH:mm:ss
								DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

								Date date = null;
								try {

									date = formatter.parse(insertionDate);
									// saving the milliseconds
									notificationInfo.setInsertTime(Long.toString(date.getTime()));

								} catch (ParseException e) {
									Logger.e("Parsing of insertdatetime failed : " + insertionDate);
									// An unparseable insertdatetime falls back to the current
									// time, just like an absent one.
									notificationInfo.setInsertTime(Long.toString(System.currentTimeMillis()));
								}
								
							} else {
								notificationInfo.setInsertTime(Long.toString(System.currentTimeMillis()));
							}

							notificationList.add(notificationInfo);

						} else {
							Logger.e("This notification is not for this application version !");
						}
					} else {
						Logger.e("This notification is not for android platform !");
					}
				}
			}

			return notificationList;
		} catch (JSONException e) {

			Logger.printStackTrace(e);
			// Only JSON failures become this PokktException; every notification gathered so far is
			// discarded.
			throw new PokktException("Failed To Parse Notification Response !");

		}
	}
	
	
	
	/**
	 * This method parses key-value pairs as Campaign Data
	 * 
	 * @param jsonData
	 * @return Map object
	 */
	public static Map<String, String> parseKeyValueMap(String jsonData) {
		// Never null; blank or malformed input gives an empty map.
		Map<String, String> keyValueMap = new HashMap<String, String>();
		if(TellalinAdManager.isValidString(jsonData)){
			try {
					JSONObject otheInfoJson = new JSONObject(jsonData);
					Iterator<?> keys = otheInfoJson.keys();

					while (keys.hasNext()) {
						String key = (String) keys.next().toString();
						// Each value is taken through optString, so a non-string value such as the
						// number 5 is stored as its text form "5".
						keyValueMap.put(key, otheInfoJson.optString(key, ""));
					}
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
		}
		return keyValueMap;
	}
	
	
	/**
	 * Reads "trackers", a JSON object held as text that maps event names to arrays of URLs. Each
	 * array becomes a list of trimmed strings under its event name, and values that are not arrays
	 * are skipped. An absent field gives an empty map, while malformed JSON throws to
	 * parseCampaign, which logs it.
	 */
	private static  Map<String, List<String>> parseTrackers(JSONObject refObj) throws Exception {

		 Map<String, List<String>> allTrackers = new HashMap<String, List<String>>();
		String trackersStr = refObj.optString("trackers").trim();
		if (TellalinAdManager.isValidString(trackersStr)) {
			JSONObject trackerObj = new JSONObject(trackersStr);
			Iterator<?> keys = trackerObj.keys();
			Logger.logTracker("Trackers:"+ "Begin");
			while (keys.hasNext()) {
				String action = (String) keys.next().toString();
				JSONArray trackerArrr = trackerObj.optJSONArray(action);
				if (trackerArrr != null) {
					List<String> trackers = new ArrayList<String>();
					for (int k = 0; k < trackerArrr.length(); k++) {
						trackers.add(trackerArrr.optString(k).trim());
						Logger.logTracker("Trackers:"+ action + ":" +trackerArrr.optString(k).trim());
					}
					allTrackers.put(action, trackers);
				}
			}
			Logger.logTracker("Trackers:"+ "End");
		}
		return allTrackers;
	}
	
}

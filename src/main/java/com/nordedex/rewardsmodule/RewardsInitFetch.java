/*
 * Wraps the reward-campaign web calls for one game and device. Each call is a Volley string
 * request with the same device-info header and retry policy, sent through one request queue that
 * is created on first use. Constructing an instance stores the activity and game id in static
 * fields and fetches the active campaign list at once. That raw reply is cached in shared
 * preferences, so later reads of the static campaign flag and response can fall back to it
 * offline. The winner flow chains two requests: the campaign list refreshes the cached dates and
 * remaining period, and the winner check records the campaign id that the no-argument claim
 * submission sends. The other public methods each send one request and report the raw reply or a
 * parsed success flag through an observer, after the method returns.
 */
package com.nordedex.rewardsmodule;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evtenia.speed.EvteNiaClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-instance values (device id, request queue, remaining period) sit beside static campaign
 * state that every instance shares. A second instance built with another game id therefore changes
 * the game id and activity that all instances use.
 */
public class RewardsInitFetch {
	
	/**
	 * Fallback request tag, used only when addToRequestQueue receives an empty tag; every call
	 * here passes a non-empty literal.
	 */
	private static final String TAG = "RewardsInitFetch";
	/**
	 * Static, so the activity from the most recent constructor call is the one every instance uses
	 * for connectivity checks, shared preferences and creating its request queue.
	 */
	private static Activity mActivity;
	/**
	 * Read once in the constructor; sent in every header, as DeviceId, IMEI or device_id in form
	 * bodies, and as the last path segment of the winner-check URLs.
	 */
	private String deviceId;
	/**
	 * Null until getRequestQueue creates it on the first request; kept for the life of this
	 * instance.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Static game id, overwritten by each constructor call; used in most URLs and form bodies,
	 * except isUserWinner, which takes its own.
	 */
	private static String gameId = "";
	/**
	 * Written only by a successful activecampaign reply in checkIfUserIsWinner, so they are null
	 * until then. A later reply with no Daily or Weekly entry leaves earlier values in place.
	 */
	private static String strDailyStartDate,strDailyEndDate,strWeeklyStartDate,strWeeklyEndDate;
	/**
	 * Starts at 0 and is replaced by the last campaign entry whose remainingPeriod is non-empty,
	 * clamped at 0; every winner-flow onFailure passes it along.
	 */
	private long timeRemaining = 0;
	/**
	 * Appended to the device id in every request header; the POST methods first turn null or the
	 * text "null" into an empty string.
	 */
	private static String gcmId = "";	
	/**
	 * Set by checkUserIsWinner to the campaignid of the last Data entry, or to empty if that key
	 * is absent. submitWinnerDetails sends it, so that call needs a completed winning check first,
	 * or it sends the initial empty value.
	 */
	private static String mWinnerCampaignID = "";
	/**
	 * True only after an online reply with Success true and a non-empty Data array; false after a
	 * parsed reply that fails or is empty, and when there is no cached reply to fall back on.
	 */
	private static boolean isCampaignsAvailable = false;
	/**
	 * Raw JSON of the last fetched campaign list with at least one entry, or the cached reply when
	 * the fetch fails or the device is offline and the cache is non-empty.
	 */
	private static String strCampaignsResponse = "";

	/**
	 * Rewards Init Fetch constructor, accepts Activity and Game ID
	 * @param context - Pass your application Activity
	 * @param gameid - Pass your Game ID value 
	 */
	public RewardsInitFetch(Activity context, String gameid) {
		// Writing through this still sets the static field, so the activity is replaced for every
		// instance.
		this.mActivity = context;
		// Must run before the fetch below, since its URL-independent header and every later
		// request read deviceId.
		deviceId = RMUtils.getDeviceID(mActivity);
		this.gameId = gameid;
		// Online, this only queues a request, so isCampaignsAvailable and getCampaignsResponse
		// keep returning the old static values until the reply is handled.
		getActiveRewardsCampaigns(gameId);
	}


	/**
	 * Checks user is a Winner or not
	 * @param mListener : CheckIfWinnerObserver call back
	 */
	public void checkIfUserIsWinner(
			final CheckIfWinnerObserver mListener) {

		// Offline, no request is made and the caller gets onFailure at once, on the calling
		// thread, with empty dates and the current timeRemaining.
		if (RMUtils.isConnectingToInternet(mActivity)) {
			// tag for the request
			String tag_json_obj = "json_obj_req_get_active_reward_campaigns";

			// Same activecampaign endpoint the constructor fetch calls, e.g. gameId "G1" gives
			// baseUrl + "activecampaign/G1"; here the reply is parsed for dates and the period,
			// not cached.
			String url = RMUtils.baseUrl
					+ "activecampaign/" + gameId;

			RMUtils.printLog("v", url);

			StringRequest strReq = new StringRequest (Request.Method.GET,
					url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							RMUtils.printLog("e", response);

							try {
								// A JSON error, a missing Success or Data key, or a non-numeric
								// remainingPeriod throws into the catch below. That catch only
								// prints the trace, so mListener gets no callback for that reply.
								JSONObject mainJObject = new JSONObject(
										response);

								String strSuccessMsg = mainJObject
										.getString("Success");

								// Case-insensitive, so "True" also counts; any other value skips
								// date parsing and goes straight to the winner check.
								if (strSuccessMsg.equalsIgnoreCase("true")) {

									String strFrequencyType;

									JSONArray mainJsonArray = mainJObject
											.getJSONArray("Data");
									final int jArrayLength = mainJsonArray.length();
									RMUtils.printLog("v", "Campaigns Array length :: " + jArrayLength);

									// The empty branch, the non-empty branch and the non-success
									// branch all end in the same checkUserIsWinner call; the
									// length only decides whether dates and the period are
									// refreshed first.
									if(jArrayLength > 0){

										for (int i = 0; i < jArrayLength; i++) {
											JSONObject jObject = mainJsonArray
													.getJSONObject(i);

											// getString throws on a missing key, so every entry
											// needs frequency and remainingPeriod even if it is
											// neither Daily nor Weekly; a JSON null comes back as
											// the text "null", which the check below filters.
											strFrequencyType = jObject.getString ("frequency");
											String strTimeRemaining = jObject.getString ("remainingPeriod");

											// An empty remainingPeriod keeps the value from an
											// earlier entry or call; a non-empty one replaces it,
											// so with several entries the last non-empty one wins.
											if(strTimeRemaining.length() > 0)

											{
												// Long.valueOf throws on text such as "2.5" or
												// "abc", which abandons the whole reply as described
												// above.
												timeRemaining = Long.valueOf (strTimeRemaining);
												// Negative periods are clamped: "-120" becomes 0,
												// while "3600" stays 3600.
												if(timeRemaining < 0)
												{
													timeRemaining = 0;
												}
											}

											// Entries whose frequency is null, the text "null" or
											// empty are skipped for dates; matching is
											// case-insensitive, and frequencies other than Daily
											// and Weekly leave the dates alone.
											if(strFrequencyType != null && !strFrequencyType.equalsIgnoreCase("null")&& strFrequencyType.length() > 0){
												if(strFrequencyType.equalsIgnoreCase("Daily")){
													// Daily dates are stored exactly as received, unlike
													// the weekly ones below.
													strDailyStartDate = jObject.getString("validfrom");
													strDailyEndDate = jObject.getString("validto");

													RMUtils.printLog("e", "Daily - Start Date :: " + strDailyStartDate);
													RMUtils.printLog("e", "Daily - End date :: " + strDailyEndDate);

												}else if(strFrequencyType.equalsIgnoreCase("Weekly")){

													strWeeklyStartDate = jObject.getString("validfrom");
													strWeeklyEndDate = jObject.getString("validto");

													// Weekly values keep only the text before the first
													// space, so "<day> <time>" becomes "<day>" and a
													// value with no space is kept whole. A value made
													// only of spaces splits to an empty array, and index
													// 0 then throws into the catch.
													String[] splittedStartDateArray = strWeeklyStartDate.split (" ");
													String[] splittedEndDateArray = strWeeklyEndDate.split (" ");

													strWeeklyStartDate = splittedStartDateArray[0];
													strWeeklyEndDate = splittedEndDateArray[0];


													RMUtils.printLog("e", "Weekly - Start Date :: " + strWeeklyStartDate);
													RMUtils.printLog("e", "Weekly - End date :: " + strWeeklyEndDate);

												}
											}
										}

										// The wrapper forwards both outcomes unchanged and adds
										// only a log line; onFailure receives the static dates and
										// period that were just refreshed.
										checkUserIsWinner(gameId, new CheckIfWinnerObserver() {

											public void onSuccess() {
												RMUtils.printLog("e", "User is the Winner");
												mListener.onSuccess();
											}

											@Override
											public void onFailure(String strWeeklyStartDate,String strWeeklyEndDate,long timeRemaining) {
												RMUtils.printLog("e", "No Winners");
												mListener.onFailure (strWeeklyStartDate,strWeeklyEndDate, timeRemaining);
											}
										});

									}else{
										// With no entries, the dates and timeRemaining keep their
										// earlier values (null and 0 on a first call) and are
										// still passed on failure.
										RMUtils.printLog("e", "No Campaigns availbale - 1");
										checkUserIsWinner(gameId, new CheckIfWinnerObserver() {

											public void onSuccess() {
												RMUtils.printLog("e", "User is the Winner 111111");
												mListener.onSuccess();
											}

											@Override
											public void onFailure(String strWeeklyStartDate,String strWeeklyEndDate,long timeRemaining) {
												RMUtils.printLog("e", "No Winners");
												mListener.onFailure (strWeeklyStartDate,strWeeklyEndDate, timeRemaining);
											}
										});

									}

								} else {
									// Reached when Success is present but not "true"; the winner
									// check still runs, with the cached dates unchanged.
									RMUtils.printLog("e","No Campaigns availbale - 2");

									checkUserIsWinner(gameId, new CheckIfWinnerObserver() {

										public void onSuccess() {
											RMUtils.printLog("e", "User is the Winner 111111");
											mListener.onSuccess();
										}

										@Override
										public void onFailure(String strWeeklyStartDate,String strWeeklyEndDate,long timeRemaining) {
											RMUtils.printLog("e", "No Winners");
											mListener.onFailure (strWeeklyStartDate,strWeeklyEndDate, timeRemaining);
										}
									});
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A failed activecampaign request is reported to mListener as a
							// failure, with the cached weekly dates and timeRemaining.
							RMUtils.printLog("e", "Error: " + error.getMessage());
							// Network timeout
				            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				            	// NoConnectionError is a subclass of Volley's NetworkError, so the
				            	// first test catches it and it never reaches the NetworkError
				            	// branch. The branches only choose a log message.
				            	RMUtils.printLog("e", "Network timeout. Try again");
				            }
				            // Authentication failure
				            else if (error instanceof AuthFailureError) {
				            	RMUtils.printLog("e", "AuthFailureError. Try again");
				            }
				            // Error indicating that there was a server error
				            else if (error instanceof ServerError) {
				            	RMUtils.printLog("e", "ServerError. Try again");
				            }
				            // Server down or no Internet connection
				            else if (error instanceof NetworkError) {
				            	RMUtils.printLog("e", "NetworkError. Try again");
				            }
				            // Error indicating that there was a Parse Error
				            else if (error instanceof ParseError) {
				            	RMUtils.printLog("e", "ParseError. Try again");
				            }

							mListener.onFailure(strWeeklyStartDate,strWeeklyEndDate, timeRemaining);

						}
					}) {

				/**
				 * Passing some request headers
				 * */
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					// The header value is deviceId, two bars, gcmId and a bar: deviceId "d1" with
					// an empty gcmId gives "d1|||". Volley reads it when the request is performed,
					// not when it is built.
					RMUtils.printLog("e", "Headers: " + deviceId + "||"+ gcmId + "|");
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Nordedex-X-Device-Info", deviceId + "||"+ gcmId + "|");
					return headers;
				}
			};

			// With Volley's DefaultRetryPolicy, a 30000 ms first timeout, 3 retries and multiplier
			// 1.0 double the timeout on each retry: 30 s, 60 s, 120 s, 240 s. One request can
			// therefore take about 7.5 minutes before the error listener runs.
			strReq.setRetryPolicy(new DefaultRetryPolicy(
					30000, 3,
					1.0F));

			// Adding request to request queue
			addToRequestQueue(strReq, tag_json_obj);

		} else{
			// This call happens before the method returns, so a caller must not assume onFailure
			// always arrives later.
			mListener.onFailure("", "", timeRemaining);
			RMUtils.printLog("e", "No Campaigns availbale - 3");
		}

	}

	
	/**
	 * Checks user is winner
	 * @param gameId : Pass your Game ID value
	 * @param mListener : CheckIfWinnerObserver call back 
	 */
	private void checkUserIsWinner(String gameId,
			final CheckIfWinnerObserver mListener) {
		// tag for the request
		String tag_json_obj = "json_obj_req_get_check_user_is_winner";

		// The URL ends with the game id and the device id: gameId "G1" and deviceId "d1" give
		// baseUrl + "iscampaignwinner/G1/d1". Here gameId is the static value passed in by
		// checkIfUserIsWinner.
		String url = RMUtils.baseUrl
				+ "iscampaignwinner/" + gameId + "/"
				+ deviceId ;

		RMUtils.printLog("v", url);

		StringRequest strReq = new StringRequest (Request.Method.GET,
				url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						RMUtils.printLog("e", response);

						try {
							JSONObject jObject = new JSONObject(response);
							// optString yields "" for a missing key, so only an explicit "false"
							// (any case) means not a winner; a missing or other Success value
							// takes the winner branch.
							String strIsSuccess = jObject.optString("Success");
							String strMsg = jObject.optString ("Message");

							if(strIsSuccess.equalsIgnoreCase("false")){
								RMUtils.printLog("v", "Message ::"+strMsg);
								RMUtils.printLog ("e", "......User is not winner.....");
								mListener.onFailure(strWeeklyStartDate,strWeeklyEndDate, timeRemaining);
							}
							else{

								RMUtils.printLog ("e", "......User is winner.....0000000");
								// In the winner branch, getJSONArray throws when Data is missing
								// or not an array, and the catch then drops the reply with no
								// callback.
								JSONArray mainJsonArray = jObject
										.getJSONArray("Data");
								final int jArrayLength = mainJsonArray.length();
								if(jArrayLength > 0){
									
									// Each entry overwrites mWinnerCampaignID, so with entries for
									// campaigns A then B, B is kept; an empty array leaves the
									// earlier id untouched.
									for (int i = 0; i < jArrayLength; i++) {
										JSONObject obj = mainJsonArray
												.getJSONObject(i);

										mWinnerCampaignID = obj
												.optString("campaignid");
									}
								}
								
								// onSuccess fires whether or not Data held entries.
								mListener.onSuccess();
							}



						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RMUtils.printLog("e", "Error: " + error.getMessage());
						// Network timeout
			            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
			            	// As in the other handlers, only the log text depends on the error
			            	// type; the failure callback below is the same for all.
			            	RMUtils.printLog("e", "Network timeout. Try again");
			            }
			            // Authentication failure
			            else if (error instanceof AuthFailureError) {
			            	RMUtils.printLog("e", "AuthFailureError. Try again");
			            }
			            // Error indicating that there was a server error
			            else if (error instanceof ServerError) {
			            	RMUtils.printLog("e", "ServerError. Try again");
			            }
			            // Server down or no Internet connection
			            else if (error instanceof NetworkError) {
			            	RMUtils.printLog("e", "NetworkError. Try again");
			            }
			            // Error indicating that there was a Parse Error
			            else if (error instanceof ParseError) {
			            	RMUtils.printLog("e", "ParseError. Try again");
			            }
						
						// As with the activecampaign request, a failure here reaches the
						// caller, with the cached weekly dates and timeRemaining.
						mListener.onFailure(strWeeklyStartDate,strWeeklyEndDate, timeRemaining);

					}
				}) {

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				RMUtils.printLog("e", "Headers: " + deviceId + "||"+ gcmId + "|");
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||"+ gcmId + "|");
				return headers;
			}
		};

		strReq.setRetryPolicy(new DefaultRetryPolicy(
				30000, 3,
				1.0F));

		// Adding request to request queue
		addToRequestQueue(strReq, tag_json_obj);

	}

	
	/**
	 * Submit the winner details
	 * @param mListener : CheckWinnerDetailsSubmitted call back
	 */
	public void submitWinnerDetails(
			final CheckWinnerDetailsSubmitted mListener) {

		// tag for the request
		String tag_json_obj = "json_obj_req_get_submit_winner_details";

		// Claim endpoint shared with submitWinnerRewardsDetails; it takes a form-encoded POST
		// body.
		String url = RMUtils.baseUrl + "claimprize";

		RMUtils.printLog("v", "SubmitWinnerDetails Url:: " + url);

		// Volley's StringRequest encodes the map from getParams below as a form body for this
		// POST.
		StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                RMUtils.printLog("e", "Winner details response :: " + response);

                try {

                    JSONObject jObject = new JSONObject(response);

                    // getString throws on a missing Success or Message, so a reply without Message
                    // gets no callback even when Success is true.
                    final String isSuccess = jObject.getString("Success");
                    String strSuccessMsg = jObject.getString("Message");

                    RMUtils.printLog("v", "isSuccess ::" + isSuccess);

                    // Case-sensitive here, unlike the activecampaign check, so "True" counts as a
                    // failed submission.
                    if (isSuccess.equals("true")) {

                        RMUtils.printLog("v", "Message ::" + strSuccessMsg);
                        mListener.onWinnerDetailsSubmitted(true);

                    }else{
                    	// Winner details were not submitted successfully
                    	mListener.onWinnerDetailsSubmitted(false);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are logged and reported to mListener as a failed submission.
                RMUtils.printLog("e", "Error: " + error.getMessage());
                // Network timeout
	            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
	            	RMUtils.printLog("e", "Network timeout. Try again");
	            }
	            // Authentication failure
	            else if (error instanceof AuthFailureError) {
	            	RMUtils.printLog("e", "AuthFailureError. Try again");
	            }
	            // Error indicating that there was a server error
	            else if (error instanceof ServerError) {
	            	RMUtils.printLog("e", "ServerError. Try again");
	            }
	            // Server down or no Internet connection
	            else if (error instanceof NetworkError) {
	            	RMUtils.printLog("e", "NetworkError. Try again");
	            }
	            // Error indicating that there was a Parse Error
	            else if (error instanceof ParseError) {
	            	RMUtils.printLog("e", "ParseError. Try again");
	            }

				// Any network failure reports false, just like a reply whose Success is not
				// "true".
				mListener.onWinnerDetailsSubmitted(false);

            }

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                // CampaignId comes from the last winner check. Name, MobileNo and EmailId are sent
                // empty, Type is fixed to Reward, and IMEI repeats the device id.
                params.put("CampaignId", mWinnerCampaignID);
                params.put("DeviceId", deviceId);
                params.put("GameId", gameId);
                params.put("GCMId", gcmId);
                params.put("IMEI", deviceId);
                params.put("Name", "");
                params.put("MobileNo", "");
                params.put("EmailId", "");
                params.put("Type", "Reward");

                RMUtils.printLog("e", ".....Params submitting....submitWinnerDetails()");
                RMUtils.printLog("e", "GameId::" + gameId);
                RMUtils.printLog("e", "CampaignId::" + mWinnerCampaignID);
                RMUtils.printLog("e", "DeviceId::" + deviceId);

                return params;
            }

            /**
             * Passing some request headers */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
            	// This writes the shared static field, so the normalised empty value also reaches
            	// later headers and form bodies of every instance.
            	if(gcmId == null || gcmId.equalsIgnoreCase("null"))
        		gcmId = "";

            	RMUtils.printLog("e", "Headers: " + deviceId + "||"+ gcmId + "|");
                HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||"+ gcmId + "|");
				return headers;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                1.0F));

        // Adding request to request queue
        addToRequestQueue(strReq, tag_json_obj);

	}
	
	
	/**
	 * Fetches the active reward campaigns
	 * @param gameId : Pass your Game ID value
	 */
	private void getActiveRewardsCampaigns(String gameId) {
		// Online, the reply is cached and parsed when it arrives; offline, only the cache is read,
		// right away.
		if (RMUtils.isConnectingToInternet(mActivity)) {
			// tag for the request
			String tag_json_obj = "json_obj_req_get_active_reward_campaigns";

			String url = RMUtils.baseUrl
					+ "activecampaign/" + gameId;

			RMUtils.printLog("v", url);

			StringRequest strReq = new StringRequest (Request.Method.GET,
					url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							RMUtils.printLog("e", response);

							try {
								
								// The raw reply is cached before parsing, so a reply with Success
								// false, or even malformed JSON, replaces the earlier cache and
								// becomes the offline fallback.
								SharedPreferences shared = mActivity.getSharedPreferences(
										"RM_ACTIVE_CAMPAIGN_RESPONSE_PREFS",Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = shared.edit();
								// clear removes every key in this preferences file before the new
								// reply is stored; commit writes synchronously before parsing
								// continues.
								editor.clear();

								editor.putString("RM_ACTIVE_CAMPAIGN_RESPONSE", response);
								editor.commit();
								
								JSONObject mainJObject = new JSONObject(
										response);

								String strSuccessMsg = mainJObject
										.getString("Success");

								if (strSuccessMsg.equalsIgnoreCase("true")) {

									JSONArray mainJsonArray = mainJObject
											.getJSONArray("Data");
									final int jArrayLength = mainJsonArray.length();
									RMUtils.printLog("v", "Campaigns Array length :: " + jArrayLength);

									// strCampaignsResponse is replaced only when entries exist; an
									// empty list sets the flag false but keeps the earlier
									// response text.
									if(jArrayLength > 0){
										isCampaignsAvailable = true;
										strCampaignsResponse = response;
									}else{
										isCampaignsAvailable = false;
									}

								}else{
									isCampaignsAvailable = false;
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							RMUtils.printLog("e", "Error: " + error.getMessage());
							// Network timeout
				            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				            	RMUtils.printLog("e", "Network timeout. Try again");
				            }
				            // Authentication failure
				            else if (error instanceof AuthFailureError) {
				            	RMUtils.printLog("e", "AuthFailureError. Try again");
				            }
				            // Error indicating that there was a server error
				            else if (error instanceof ServerError) {
				            	RMUtils.printLog("e", "ServerError. Try again");
				            }
				            // Server down or no Internet connection
				            else if (error instanceof NetworkError) {
				            	RMUtils.printLog("e", "NetworkError. Try again");
				            }
				            // Error indicating that there was a Parse Error
				            else if (error instanceof ParseError) {
				            	RMUtils.printLog("e", "ParseError. Try again");
				            }

							// Here it is offline mode so get the
							// response from shared pref
							SharedPreferences p = mActivity.getSharedPreferences(
									"RM_ACTIVE_CAMPAIGN_RESPONSE_PREFS", Context.MODE_PRIVATE);
							String strRMResponse = p.getString(
									"RM_ACTIVE_CAMPAIGN_RESPONSE", "");

							//Check response has values
							if(strRMResponse.length() > 0){
								RMUtils.printLog("e", "OFFLINE MODE :: strCrossPromoResponse: " + strRMResponse);
								strCampaignsResponse = strRMResponse;

							} else {
								RMUtils.printLog("e",
										" ********* NO INTERNET CONNECTIVITY ********** 11111");
								// Only an empty cache forces the flag false in the error path.
								isCampaignsAvailable = false;

							}

						}
					}) {

				/**
				 * Passing some request headers
				 * */
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					RMUtils.printLog("e", "Headers: " + deviceId + "||"+ gcmId + "|");
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Nordedex-X-Device-Info", deviceId + "||"+ gcmId + "|");
					return headers;
				}
			};

			strReq.setRetryPolicy(new DefaultRetryPolicy(
					30000, 3,
					1.0F));

			// Adding request to request queue
			addToRequestQueue(strReq, tag_json_obj);

		} else {
			// Here it is offline mode so get the
			// response from shared pref
			SharedPreferences p = mActivity.getSharedPreferences(
					"RM_ACTIVE_CAMPAIGN_RESPONSE_PREFS", Context.MODE_PRIVATE);
			// Same fallback as the error listener: a non-empty cache fills the response text and
			// leaves the flag as it was.
			String strRMResponse = p.getString(
					"RM_ACTIVE_CAMPAIGN_RESPONSE", "");

			//Check response has values
			if(strRMResponse.length() > 0){
				RMUtils.printLog("e", "OFFLINE MODE :: strCrossPromoResponse: " + strRMResponse);
				strCampaignsResponse = strRMResponse;

			}else{
				// No Internet connectivity and no cached response in shared pref
				RMUtils.printLog("e", " ********* NO INTERNET CONNECTIVITY ********** 000000");
				isCampaignsAvailable = false;


			}
		}
	}
	
	/**
	 * Checks if campaigns available
	 * @return isCampaignsAvailable : Boolean value
	 */
	public static boolean isCampaignsAvailable() {
		// Reads the static flag directly; right after an online construction it still reflects the
		// previous fetch, not the one just queued.
		return isCampaignsAvailable;
	}

	/**
	 * Get campaign Json response
	 * @return strCampaignsResponse : Json String
	 */
	public static String getCampaignsResponse() {
		// Returns either an online reply with entries or a cached reply, and a cached reply can
		// itself report Success false; it stays empty until one of those paths sets it.
		return strCampaignsResponse;
	}

	// user is winner or not
	public void isUserWinner(final String gameId,
			final IsWinnerObserver mListener) {
		// tag for the request
		String tag_json_obj = "json_obj_req_get_check_user_is_winner";

		// Uses the gameId argument, which shadows the static field, so this can query a game other
		// than the one given to the constructor; deviceId still comes from this instance.
		String url = RMUtils.baseUrl
				+ "iscampaignwinner/" + gameId + "/"
				+ deviceId;

		RMUtils.printLog("v", url);

		StringRequest strReq = new StringRequest (Request.Method.GET,
				url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						RMUtils.printLog("e", response);

						try {
							
							// The raw body goes to the caller unparsed; an exception thrown inside
							// the listener is caught and printed here.
							mListener.onSuccess(response);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RMUtils.printLog("e", "Error: " + error.getMessage());
						// Network timeout
			            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
			            	RMUtils.printLog("e", "Network timeout. Try again");
			            }
			            // Authentication failure
			            else if (error instanceof AuthFailureError) {
			            	RMUtils.printLog("e", "AuthFailureError. Try again");
			            }
			            // Error indicating that there was a server error
			            else if (error instanceof ServerError) {
			            	RMUtils.printLog("e", "ServerError. Try again");
			            }
			            // Server down or no Internet connection
			            else if (error instanceof NetworkError) {
			            	RMUtils.printLog("e", "NetworkError. Try again");
			            }
			            // Error indicating that there was a Parse Error
			            else if (error instanceof ParseError) {
			            	RMUtils.printLog("e", "ParseError. Try again");
			            }

						// Every error type ends in the same fixed message, so the caller cannot
						// tell a timeout from a server error.
						mListener.onFailure("Try again later");

					}
				}) {

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				RMUtils.printLog("e", "Headers: " + deviceId + "||"+ gcmId + "|");
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||"+ gcmId + "|");
				return headers;
			}
		};

		strReq.setRetryPolicy(new DefaultRetryPolicy(
				30000, 3,
				1.0F));

		// Adding request to request queue
		addToRequestQueue(strReq, tag_json_obj);
	
	}
	
	
	//check users's level base winning
	public void checkIfUserIsLevelBaseWinner(final String campaign_id,
			final String gift_id, final String level,
			final LevelBaseWinnerObserver mListener) {

		// tag for the request
		String tag_json_obj = "json_obj_req_get_submit_level_base_winners";

		// Level-based winner endpoint; the request is a form-encoded POST whose fields come from
		// getParams below.
		String url = RMUtils.baseUrl + "levelbase-winner";

		RMUtils.printLog("v", "SubmitLevelBaseWinner Url:: " + url);

		StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                RMUtils.printLog("e", "Winner details response :: " + response);

                try {

                    // The reply is passed on raw; parsing it is left to the observer.
                    mListener.onSuccess(response);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                RMUtils.printLog("e", "Error: " + error.getMessage());
                // Network timeout
	            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
	            	RMUtils.printLog("e", "Network timeout. Try again");
	            }
	            // Authentication failure
	            else if (error instanceof AuthFailureError) {
	            	RMUtils.printLog("e", "AuthFailureError. Try again");
	            }
	            // Error indicating that there was a server error
	            else if (error instanceof ServerError) {
	            	RMUtils.printLog("e", "ServerError. Try again");
	            }
	            // Server down or no Internet connection
	            else if (error instanceof NetworkError) {
	            	RMUtils.printLog("e", "NetworkError. Try again");
	            }
	            // Error indicating that there was a Parse Error
	            else if (error instanceof ParseError) {
	            	RMUtils.printLog("e", "ParseError. Try again");
	            }
				
				// The same fixed text as the other raw-reply methods, whatever the error type.
				mListener.onFailure("Try again later");

            }

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

				// These keys are snake_case, unlike the claimprize body. game_id comes from the
				// static field, not from an argument.
				params.put("campaign_id", campaign_id);
				params.put("device_id", deviceId);
				params.put("game_id", gameId);
				params.put("gift_id", gift_id);
				params.put("level", level);

                return params;
            }

            /**
             * Passing some request headers */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
            	// Same normalisation of the shared gcmId as the claim request, done before the
            	// header is built.
            	if(gcmId == null || gcmId.equalsIgnoreCase("null"))
            		gcmId = "";
            	
            	RMUtils.printLog("e", "Headers: " + deviceId + "||"+ gcmId + "|");
                HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||"+ gcmId + "|");
				return headers;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                1.0F));

        // Adding request to request queue
        addToRequestQueue(strReq, tag_json_obj);

	
	}

	//get leaderboard rewards
	public void getLeaderboardRewards(final String campaign_id
			,
			final LeaderboardRewardsObserver mListener) {

		// tag for the request
		String tag_json_obj = "json_obj_req_get_leaderboard_rewards";

		// gameId and campaign_id are inserted as given into the g and c query parameters: "G1" and
		// "C9" give baseUrl + "leaderboard-reward?g=G1&c=C9".
		String url = RMUtils.baseUrl + "leaderboard-reward?g=" + gameId+"&c="+campaign_id;

		RMUtils.printLog("v", url);

		StringRequest strReq = new StringRequest (Request.Method.GET,
				url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						RMUtils.printLog("e", response);

						try {
							
							// Raw reply to the caller; the list format is not checked here.
							mListener.onSuccess(response);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RMUtils.printLog("e", "Error: " + error.getMessage());
						// Network timeout
			            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
			            	RMUtils.printLog("e", "Network timeout. Try again");
			            }
			            // Authentication failure
			            else if (error instanceof AuthFailureError) {
			            	RMUtils.printLog("e", "AuthFailureError. Try again");
			            }
			            // Error indicating that there was a server error
			            else if (error instanceof ServerError) {
			            	RMUtils.printLog("e", "ServerError. Try again");
			            }
			            // Server down or no Internet connection
			            else if (error instanceof NetworkError) {
			            	RMUtils.printLog("e", "NetworkError. Try again");
			            }
			            // Error indicating that there was a Parse Error
			            else if (error instanceof ParseError) {
			            	RMUtils.printLog("e", "ParseError. Try again");
			            }

						// Fixed failure text, as in the other raw-reply methods.
						mListener.onFailure("Try again later");

					}
				}) {

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				RMUtils.printLog("e", "Headers: " + deviceId + "||"+ gcmId + "|");
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||"+ gcmId + "|");
				return headers;
			}
		};

		// Same timing as the other requests: up to four attempts, with the timeout doubling from
		// 30 s each time.
		strReq.setRetryPolicy(new DefaultRetryPolicy(
				30000, 3,
				1.0F));

		// Adding request to request queue
		addToRequestQueue(strReq, tag_json_obj);
	}
	
	
	//get level rewards
	public void getLevelBaseRewards(final String campaign_id,
			final LevelBaseRewardsObserver mListener) {

		// tag for the request
		String tag_json_obj = "json_obj_req_get_level_base_rewards";

		// Built like the leaderboard URL: "G1" and "C9" give baseUrl +
		// "levelbase-reward?g=G1&c=C9".
		String url = RMUtils.baseUrl + "levelbase-reward?g="
				+ gameId+"&c="+campaign_id;

		RMUtils.printLog("v", url);

		StringRequest strReq = new StringRequest (Request.Method.GET,
				url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						RMUtils.printLog("e", response);

						try {
							
							mListener.onSuccess(response);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RMUtils.printLog("e", "Error: " + error.getMessage());
						// Network timeout
			            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
			            	RMUtils.printLog("e", "Network timeout. Try again");
			            }
			            // Authentication failure
			            else if (error instanceof AuthFailureError) {
			            	RMUtils.printLog("e", "AuthFailureError. Try again");
			            }
			            // Error indicating that there was a server error
			            else if (error instanceof ServerError) {
			            	RMUtils.printLog("e", "ServerError. Try again");
			            }
			            // Server down or no Internet connection
			            else if (error instanceof NetworkError) {
			            	RMUtils.printLog("e", "NetworkError. Try again");
			            }
			            // Error indicating that there was a Parse Error
			            else if (error instanceof ParseError) {
			            	RMUtils.printLog("e", "ParseError. Try again");
			            }

						// Fixed failure text, whatever the error type.
						mListener.onFailure("Try again later");

					}
				}) {

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				RMUtils.printLog("e", "Headers: " + deviceId + "||"+ gcmId + "|");
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||"+ gcmId + "|");
				return headers;
			}
		};

		strReq.setRetryPolicy(new DefaultRetryPolicy(
				30000, 3,
				1.0F));

		// Adding request to request queue
		addToRequestQueue(strReq, tag_json_obj);

	}
	
	
	//Submit winner details for Leaderboard, Level base and Winner draws
	public void submitWinnerRewardsDetails(final String campaignId,
			final String type, final String strName, final String strEmail,
			final String strMobile,
			final CheckWinnerDetailsSubmitted mListener) {

		// tag for the request
		String tag_json_obj = "json_obj_req_get_submit_winner_details";

		// Same claimprize endpoint and reply handling as submitWinnerDetails, but every body field
		// except the ids comes from the arguments.
		String url = RMUtils.baseUrl + "claimprize";

		RMUtils.printLog("v", "SubmitWinnerDetails Url:: " + url);

		StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                RMUtils.printLog("e", "Winner details response :: " + response);

                try {

                    JSONObject jObject = new JSONObject(response);

                    final String isSuccess = jObject.getString("Success");
                    String strSuccessMsg = jObject.getString("Message");

                    RMUtils.printLog("v", "isSuccess ::" + isSuccess);

                    // Case-sensitive, as in submitWinnerDetails; a missing Message key throws
                    // before this line and no callback fires.
                    if (isSuccess.equals("true")) {

                        RMUtils.printLog("v", "Message ::" + strSuccessMsg);
                        mListener.onWinnerDetailsSubmitted(true);

                    }else{
                    	// Winner details were not submitted successfully
                    	mListener.onWinnerDetailsSubmitted(false);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                RMUtils.printLog("e", "Error: " + error.getMessage());
                // Network timeout
	            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
	            	RMUtils.printLog("e", "Network timeout. Try again");
	            }
	            // Authentication failure
	            else if (error instanceof AuthFailureError) {
	            	RMUtils.printLog("e", "AuthFailureError. Try again");
	            }
	            // Error indicating that there was a server error
	            else if (error instanceof ServerError) {
	            	RMUtils.printLog("e", "ServerError. Try again");
	            }
	            // Server down or no Internet connection
	            else if (error instanceof NetworkError) {
	            	RMUtils.printLog("e", "NetworkError. Try again");
	            }
	            // Error indicating that there was a Parse Error
	            else if (error instanceof ParseError) {
	            	RMUtils.printLog("e", "ParseError. Try again");
	            }
				
				// A network failure reports false, the same value as a rejected claim.
				mListener.onWinnerDetailsSubmitted(false);

            }

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                // CampaignId here is the argument, not mWinnerCampaignID, so this claim does not
                // depend on a prior winner check.
                params.put("CampaignId", campaignId);
                params.put("DeviceId", deviceId);
                params.put("GameId", gameId);
                params.put("GCMId", gcmId);
                params.put("IMEI", deviceId);
                params.put("Name", strName);
                params.put("MobileNo", strMobile);
                params.put("EmailId", strEmail);
                params.put("Type", type);

                RMUtils.printLog("e", ".....Params submitting....submitWinnerDetails()");
                RMUtils.printLog("e", "GameId::" + gameId);
                RMUtils.printLog("e", "CampaignId::" + mWinnerCampaignID);
                RMUtils.printLog("e", "DeviceId::" + deviceId);

                return params;
            }

            /**
             * Passing some request headers */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
            	if(gcmId == null || gcmId.equalsIgnoreCase("null"))
            		gcmId = "";
            	
            	RMUtils.printLog("e", "Headers: " + deviceId + "||"+ gcmId + "|");
                HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||"+ gcmId + "|");
				return headers;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                1.0F));

        // Adding request to request queue
        addToRequestQueue(strReq, tag_json_obj);

	}
	
	
	//Submits user score
	public void submitScore(final String game_name, final String score,
			final String user_id,
			final ScorePostObserver mListener) {

		// tag for the request
		String tag_json_obj = "json_obj_req_get_score_post";

		// Score endpoint; the POST body is form-encoded from getParams below.
		String url = RMUtils.baseUrl + "postscore";

		RMUtils.printLog("v", "ScorePost Url:: " + url);

		StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                RMUtils.printLog("e", "Score Post details response :: " + response);

                try {

                    JSONObject jObject = new JSONObject(response);

                    final String isSuccess = jObject.getString("Success");
                    // Message is read before the Success test, so a reply without it throws into
                    // the catch and neither callback fires.
                    String strSuccessMsg = jObject.getString("Message");

                    RMUtils.printLog("v", "isSuccess ::" + isSuccess);
                    RMUtils.printLog("v", "Message ::" + strSuccessMsg);
					
					 // A non-"true" Success passes the server's Message to onFailure, while
					 // network errors pass a fixed text, so the failure text is either
					 // server-supplied or always the same.
					 if (isSuccess.equals("true")) {

                        mListener.onSuccess();

                    }else{
                    	
                    	mListener.onFailure(strSuccessMsg);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                RMUtils.printLog("e", "Error: " + error.getMessage());
                // Network timeout
	            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
	            	RMUtils.printLog("e", "Network timeout. Try again");
	            }
	            // Authentication failure
	            else if (error instanceof AuthFailureError) {
	            	RMUtils.printLog("e", "AuthFailureError. Try again");
	            }
	            // Error indicating that there was a server error
	            else if (error instanceof ServerError) {
	            	RMUtils.printLog("e", "ServerError. Try again");
	            }
	            // Server down or no Internet connection
	            else if (error instanceof NetworkError) {
	            	RMUtils.printLog("e", "NetworkError. Try again");
	            }
	            // Error indicating that there was a Parse Error
	            else if (error instanceof ParseError) {
	            	RMUtils.printLog("e", "ParseError. Try again");
	            }
				
				mListener.onFailure("Try again later");

            }

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

				// The score and user id are sent as given, as strings; game_id comes from the
				// static field.
				params.put("device_id", deviceId);
				params.put("game_id", gameId);
				params.put("game_name", game_name);
				params.put("score", score);
				params.put("user_id", user_id);

                RMUtils.printLog("e", ".....Params submitting....submitScore()");
                RMUtils.printLog("e", "GameId::" + gameId);
                RMUtils.printLog("e", "Game Name::" + game_name);
                RMUtils.printLog("e", "Score::" + score);
                RMUtils.printLog("e", "User Name::" + user_id);

                return params;
            }

            /**
             * Passing some request headers */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
            	// Same gcmId normalisation as the other POST methods, so the header never carries
            	// the text "null".
            	if(gcmId == null || gcmId.equalsIgnoreCase("null"))
            		gcmId = "";
            	RMUtils.printLog("e", "Headers: " + deviceId + "||"+ gcmId + "|");
                HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||"+ gcmId + "|");
				return headers;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                1.0F));

        // Adding request to request queue
        addToRequestQueue(strReq, tag_json_obj);

	}


	/**
	 * Adds a request to the request queue
	 * @param req
	 * @param tag
	 */
	private <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		// The queue is created on the first add; when the device is online, the constructor's own
		// fetch is that first request.
		getRequestQueue().add(req);
	}

	/**
	 * 
	 * @return request queue
	 */
	private RequestQueue getRequestQueue() {
		// Created per instance with the activity current at that moment and the HTTP stack from
		// EvteNiaClient.httpStack(). Volley.newRequestQueue starts the queue, and its default
		// delivery runs the listeners on the main thread.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mActivity, EvteNiaClient.httpStack());
		}

		return mRequestQueue;
	}
	
}

/*
 * Keeps SDK configuration, ad tracking state and display texts in the app's default
 * SharedPreferences behind one lazily created instance. Each setter writes a single key with
 * apply(), which updates the in-memory values at once and writes to disk in the background. Each
 * getter reads its key with a per-field default when nothing is stored. A few setters filter or
 * convert first: two ignore values that TellalinAdManager.isValidString rejects, and the HTTP
 * timeout is turned from seconds into milliseconds. Building the instance clears four contact and
 * asset keys.
 */
package com.app.pokktsdk.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;

public class SdkPreferences 
{
	private static SdkPreferences instance;
	private SharedPreferences prefs;
	
	// private constructor
	private SdkPreferences(Context context)
	{
		// Field initializers run before this body, so the key fields declared further down the
		// class already hold their strings when the setters below use them.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Resets these four keys to empty strings whenever the object is built. Because the
		// constructor is private and getInstance caches the result, that happens on the first
		// getInstance call of each process, and values from a previous run are discarded.
		this.setMobileNumber("");
		this.setEmailAddress("");
		this.setMaturityRating("");
		this.setAssetValue("");
	}
	
	/**
	 * Creates the instance on the first call and reuses it afterwards; the context passed on any
	 * later call is ignored.
	 */
	public static SdkPreferences getInstance(Context context)
	{
		if (instance == null) 
		{
			instance = new SdkPreferences(context);
		}
		return instance;
	}
	
	/**
	 * These strings are the keys written to disk; renaming one leaves data saved under the old key
	 * unread.
	 */
	private final String package_install = "package_install";
	private final String points = "points";
	private final String t_id = "t_id";
	private final String webdirect = "webdirect";
	private final String appinstall = "appinstall";
	private final String appinstall_type = "appinstall_type";
	private final String close_on_success_flag = "close_on_success_flag"; 
	private final String asset_value = "asset_value"; 
	private final String mobile_number = "mobile_number";
	private final String email_address = "email_address"; 
	private final String maturity_rating ="maturity_rating"; 
	private final String accesskey = "accesskey"; 
	private final String third_party_user_id = "third_party_user_id"; 
	private final String application_id = "application_id";
	private final String max_cached_videos = "max_cached_videos";
	private final String last_seen = "last_seen"; 
	private final String security_key = "security_key"; 
	private final String daily_count = "daily_count"; 
	private final String hourly_count = "hourly_count"; 
	private final String last_hour = "last_hour"; 
	private final String last_day = "last_day";
	private final String adId = "adId";
	private final String limited_tracking = "limited_tracking";
	private final String fb_enabled = "fb_enabled";
	private final String gp_enabled = "gp_enabled";
	private final String http_timeout ="http_timeout";
	
	public void setNotificationPullFrequency(int notificationPullFrequency)
	{
		 // This uses a literal key rather than a field, so the getter below must spell it
		 // identically.
		 prefs.edit().putInt("notification_pull_frequency", notificationPullFrequency).apply();
	}
        
	public int getNotificationPullFrequency()
	{
               // Returns 60 until some value has been stored.
               return prefs.getInt("notification_pull_frequency", 60);
	}
	
	public void setPackageInstall(String package_install)
	{
		// Logs the value at error level before storing it.
		Logger.e("setPackage_install "+package_install);
		prefs.edit().putString(this.package_install, package_install).apply();
	}
	
	
	public String getPackageInstall()
	{
		return prefs.getString(this.package_install, "");
	}
	
	public void setPoints(String points)
	{
		prefs.edit().putString(this.points, points).apply();
	}
	
	
	public String getPoints()
	{
		return prefs.getString(this.points, "");
	}
	
	public void setTId(String t_id)
	{
		prefs.edit().putString(this.t_id, t_id).apply();
	}
	
	
	public String getTId()
	{
		return prefs.getString(this.t_id, "");
	}
	
	public void setWebDirect(boolean webdirect)
	{
		prefs.edit().putBoolean(this.webdirect, webdirect).apply();
	}
	
	
	public boolean isWebDirect()
	{
		// Like the other boolean flags in this class, this reads false until a value is set.
		return prefs.getBoolean(this.webdirect, false);
	}
	
	
	public void setAppInstall(boolean appinstall)
	{
		prefs.edit().putBoolean(this.appinstall, appinstall).apply();
	}
	
	
	public boolean isAppInstall()
	{
		return prefs.getBoolean(this.appinstall, false);
	}
	
	
	public String getAppInstallType()
	{
		// Returns an empty string until something writes the appinstall_type key into these
		// preferences.
		return prefs.getString(this.appinstall_type,"");
	}
	
	public void setCloseOnSuccessFlag(boolean close_on_success_flag)
	{
		prefs.edit().putBoolean(this.close_on_success_flag, close_on_success_flag).apply();
	}
	
	
	public boolean isCloseOnSuccessFlag()
	{
		return prefs.getBoolean(this.close_on_success_flag, false);
	}
	
	
	public void setAssetValue(String asset_value)
	{
		prefs.edit().putString(this.asset_value, asset_value).apply();
	}
	
	
	public String getAssetValue()
	{
		return prefs.getString(this.asset_value,"");
	}
	
	public void setMobileNumber(String mobile_number)
	{
		prefs.edit().putString(this.mobile_number, mobile_number).apply();
	}
	
	
	public String getMobileNumber()
	{
		return prefs.getString(this.mobile_number,"");
	}
	
	public void setEmailAddress(String email_address)
	{
		prefs.edit().putString(this.email_address, email_address).apply();
	}
	
	
	public String getEmailAddress()
	{
		return prefs.getString(this.email_address,"");
	}
	
	public void setMaturityRating(String maturity_rating)
	{
		prefs.edit().putString(this.maturity_rating, maturity_rating).apply();
	}
	
	
	public String getMaturityRating()
	{
		return prefs.getString(this.maturity_rating,"");
	}
	
	public void setAccessKey(String accesskey)
	{
		prefs.edit().putString(this.accesskey, accesskey).apply();
	}
	
	
	public String getAccessKey()
	{
		return prefs.getString(this.accesskey,"");
	}
	
	public void setThirdPartyUserId(String third_party_user_id)
	{
		prefs.edit().putString(this.third_party_user_id, third_party_user_id).apply();
	}
	
	
	public String getThirdPartyUserId()
	{
		return prefs.getString(this.third_party_user_id,"");
	}
	
	public void setApplicationId(String application_id)
	{
		prefs.edit().putString(this.application_id, application_id).apply();
	}
	
	
	public String getApplicationId()
	{
		return prefs.getString(this.application_id,"");
	}
	
	public void setMaxCachedVideos(String max_cached_videos)
	{
		// Stores the value only when TellalinAdManager.isValidString accepts it. Otherwise the
		// previously stored value, or the default, stays in place.
		if(TellalinAdManager.isValidString(max_cached_videos))
			prefs.edit().putString(this.max_cached_videos, max_cached_videos).apply();
	}
	
	
	public String getMaxCachedVideos()
	{
		// The count is kept as a string, so with nothing stored the result is "3" and callers that
		// need a number must parse it.
		return prefs.getString(this.max_cached_videos,"3");
	}
	
	public void setLastSeen(long last_seen)
	{
		prefs.edit().putLong(this.last_seen, last_seen).apply();
	}
	
	
	public long getLastSeen()
	{
		// With no stored value this returns the current time. A first-run caller computing now
		// minus last seen therefore gets about zero rather than a large gap.
		return prefs.getLong(this.last_seen,System.currentTimeMillis());
	}
	
	public void setSecurityKey(String security_key)
	{
		// Uses the same guard as setMaxCachedVideos: a rejected key leaves the previously stored
		// key unchanged.
		if(TellalinAdManager.isValidString(security_key))
			prefs.edit().putString(this.security_key, security_key).apply();
	}
	
	
	public String getSecurityKey()
	{
		return prefs.getString(this.security_key,"");
	}
	
	public void setDailyCount(int daily_count)
	{
		 prefs.edit().putInt(this.daily_count, daily_count).apply();
	}
        
	public int getDailyCount()
	{
               // The counters default to 0. This class never increments them or resets them
               // against the last hour or day; it only stores what it is passed.
               return prefs.getInt(this.daily_count, 0);
	}
	
	
	public void setHourlyCount(int hourly_count)
	{
		 prefs.edit().putInt(this.hourly_count, hourly_count).apply();
	}
        
	public int getHourlyCount()
	{
               return prefs.getInt(this.hourly_count, 0);
	}
	
	public void setLastHour(int last_hour)
	{
		 prefs.edit().putInt(this.last_hour, last_hour).apply();
	}
        
	public int getLastHour()
	{
               return prefs.getInt(this.last_hour, 0);
	}
	
	
	public void setLastDay(int last_day)
	{
		 prefs.edit().putInt(this.last_day, last_day).apply();
	}
        
	public int getLastDay()
	{
               return prefs.getInt(this.last_day, 0);
	}

	public String getAdId() {
		return prefs.getString(this.adId, "");
	}
	
	public void setAdId(String id) {
		prefs.edit().putString(this.adId, id).apply();
	}
	
	public void setLimitedTracking(boolean isLimitedTracking) {
		prefs.edit().putBoolean(this.limited_tracking, isLimitedTracking).apply();
	}
	
	public boolean isLimitedTracking() {
        return prefs.getBoolean(this.limited_tracking, false);
	}
	
	public boolean isFbEnabled() {
        return prefs.getBoolean(this.fb_enabled, false);
	}
	
	public void setFbEnabled(boolean isFbEnabled) {
		prefs.edit().putBoolean(this.fb_enabled, isFbEnabled).apply();
	}
	
	public boolean isGpEnabled() {
        return prefs.getBoolean(this.gp_enabled, false);
	}
	
	public void setGpEnabled(boolean isGpEnabled) {
		prefs.edit().putBoolean(this.gp_enabled, isGpEnabled).apply();
	}
	
	
	public void setHttpTimeout(int http_timeout)
	{
		// Takes seconds and stores milliseconds, so 20 becomes 20000. Inputs above 2147483
		// overflow int and wrap. Because the getter returns milliseconds, passing its result back
		// in would multiply by 1000 a second time.
		prefs.edit().putInt(this.http_timeout, http_timeout * 1000).apply();
	}
    
	public int getHttpTimeout()
	{
           // With nothing stored this returns 15000, which is 15 seconds in the stored unit.
           return prefs.getInt(this.http_timeout, 15000);
	}
	
	/**
	 * More key fields; like the ones above, they are set before the constructor body runs,
	 * wherever they appear in the class.
	 */
	private final String video_cache_ttl = "video_cache_ttl";
	private final String branding = "branding";
	private final String skip_confirm_show_dialog = "skip_confirm_show_dialog";
	private final String skip_confirm_message = "skip_confirm_message";
	private final String skip_confirm_yes_label = "skip_confirm_yes_label";
	private final String skip_confirm_no_label = "skip_confirm_no_label";
	private final String incent_message = "incent_message";
	private final String skip_confirm_timer_message = "skip_confirm_timer_message";
	private final String show_mute = "show_mute";
	private final String vpaid_background_image = "vpaid_background_image";
	private final String track_viewability = "track_viewability";
	private final String viewablity_pause_duration = "viewablity_pause_duration";
	private final String viewability_text = "viewability_text";
	private final String back_disable_flag = "back_disable_flag";
	
	public void setVideoCacheTtl(int video_cache_ttl)
	{
		 prefs.edit().putInt(this.video_cache_ttl, video_cache_ttl).apply();
	}
        
	public int getVideoCacheTtl()
	{
               // Returns 3 when unset; the unit is not fixed here.
               return prefs.getInt(this.video_cache_ttl, 3);
	}
	public void setBranding(String branding)
	{
		 prefs.edit().putString(this.branding, branding).apply();
	}
        
	public String getBranding()
	{
               return prefs.getString(this.branding, "");
	}

	public void setSkipConfirmShowDialog(int skip_confirm_show_dialog)
	{
		 // Stored as an int flag rather than a boolean; it reads 0 when unset.
		 prefs.edit().putInt(this.skip_confirm_show_dialog, skip_confirm_show_dialog).apply();
	}
        
	public int getSkipConfirmShowDialog()
	{
               return prefs.getInt(this.skip_confirm_show_dialog, 0);
	}
	public void setSkipConfirmMessage(String skip_confirm_message)
	{
		 prefs.edit().putString(this.skip_confirm_message, skip_confirm_message).apply();
	}
        
	public String getSkipConfirmMessage()
	{
               return prefs.getString(this.skip_confirm_message, "");
	}
	public void setSkipConfirmYesLabel(String skip_confirm_yes_label)
	{
		 prefs.edit().putString(this.skip_confirm_yes_label, skip_confirm_yes_label).apply();
	}
        
	public String getSkipConfirmYesLabel()
	{
               return prefs.getString(this.skip_confirm_yes_label, "");
	}
	public void setSkipConfirmNoLabel(String skip_confirm_no_label)
	{
		 prefs.edit().putString(this.skip_confirm_no_label, skip_confirm_no_label).apply();
	}
        
	public String getSkipConfirmNoLabel()
	{
               return prefs.getString(this.skip_confirm_no_label, "");
	}

	
	public void setIncentMessage(String incent_message)
	{
		 prefs.edit().putString(this.incent_message, incent_message).apply();
	}
        
	public String getIncentMessage()
	{
               return prefs.getString(this.incent_message, "");
	}
	
	public void setSkipConfirmTimerMessage(String skip_confirm_timer_message)
	{
		 prefs.edit().putString(this.skip_confirm_timer_message, skip_confirm_timer_message).apply();
	}
        
	public String getSkipConfirmTimerMessage()
	{
               return prefs.getString(this.skip_confirm_timer_message, "");
	}
	
	public void setShowMute(int show_mute)
	{
		 prefs.edit().putInt(this.show_mute, show_mute).apply();
	}
        
	public int getShowMute()
	{
               return prefs.getInt(this.show_mute, 0);
	}
	
	public void setVpaidBackgroundImage(String vpaid_background_image)
	{
		 prefs.edit().putString(this.vpaid_background_image, vpaid_background_image).apply();
	}
        
	public String getVpaidBackgroundImage()
	{
               return prefs.getString(this.vpaid_background_image, "");
	}
	
	public void setTrackViewability(boolean track_viewability)
	{
		 prefs.edit().putBoolean(this.track_viewability, track_viewability).apply();
	}
        
	public boolean isTrackViewability()
	{
               return prefs.getBoolean(this.track_viewability, false);
	}
	
	public void setViewabilityPauseDuration(int viewablity_pause_duration)
	{
		 prefs.edit().putInt(this.viewablity_pause_duration, viewablity_pause_duration).apply();
	}
        
	public int getViewabilityPauseDuration()
	{
               // Returns 120 when unset.
               return prefs.getInt(this.viewablity_pause_duration, 120);
	}
	
	
	public void setViewabilityText(String viewability_text)
	{
		 prefs.edit().putString(this.viewability_text, viewability_text).apply();
	}
        
	public String getViewabilityText()
	{
               // Unlike the other text getters, this one has a non-empty default, "Video Paused".
               return prefs.getString(this.viewability_text, "Video Paused");
	}
	
	public void setMraidAndroidPath(String mraid_android_path)
	{
		 // Written under a literal key with no matching field, so any reader must spell
		 // "mraid_android_path" exactly the same way.
		 prefs.edit().putString("mraid_android_path", mraid_android_path).apply();
	}

	public void setCoinValueLimit(String coin_value_limit)
	{
		 // Also uses a literal key, "coin_value_limit", which readers must match exactly.
		 prefs.edit().putString("coin_value_limit", coin_value_limit).apply();
	}
	
	public void setBackDisableFlag(int back_disable_flag)
	{
		 prefs.edit().putInt(this.back_disable_flag, back_disable_flag).apply();
	}
        
	public int getBackDisableFlag()
	{
               // Reads 0 when unset, like the other int flags.
               return prefs.getInt(this.back_disable_flag, 0);
	}
}

/*
 * Keeps a set of publisher profile strings in the app's default SharedPreferences, one key per
 * attribute, so the values outlive the process. Each getter reads its key and falls back to an
 * empty string when nothing is stored. Each setter writes one key and commits it to disk on the
 * calling thread before returning. Every object made by getInstance wraps the same default
 * preferences file, so a value set through one object is read back through any other.
 */
package com.app.pokktsdk.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PublisherProfile
{
	private static PublisherProfile instance;	
	/**
	 * Each of these strings is the key written to disk, not a value; changing one makes anything
	 * saved under the old key unreachable.
	 */
	private final String publisherName = "pub_name";
	private final String publisherAge = "pub_age";
	private final String publisherSex = "pub_sex";
	private final String publisherLocation = "pub_location";
	/**
	 * The stored key is this exact spelling, and saved data is found only if the key matches
	 * character for character.
	 */
	private final String publisherMaritalStatus = "pub_maritual_status";
	private final String publisherBirthday = "pub_birhtday";
	private final String publisherFbId = "pub_fb_id";
	private final String publisherTwitter = "pub_twitter";
	private final String publisherEducation = "pub_education";
	private final String publisherNationality = "pub_nationality";
	private final String publisherEmployStatus = "pub_employ_status";
	private final String publisherContentType = "pub_content_type";
	private final String publisherExtra = "pub_extra";
	private SharedPreferences prefs;
	
	
	// private constructor
	private PublisherProfile(Context context)
	{
		// The default preferences file is shared by the whole application, and the pub_ prefix
		// keeps these keys apart from the ones SdkPreferences writes to the same file.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Returns the stored instance when one exists; otherwise it builds a new one from the given
	 * context's default preferences, and the context is used only for that lookup.
	 */
	public static PublisherProfile getInstance(Context context)
	{
		if(instance == null) return new PublisherProfile(context);
		return instance;
	}

	public String getPublisherName()
	{
		// Returns an empty string both when the key was never set and when it was removed, so
		// callers cannot tell those two cases apart.
		return prefs.getString(this.publisherName, "");
	}
	
	public void setPublisherName(String publisherName)
	{
		// commit() writes synchronously and returns whether the write succeeded, but that result
		// is not checked here. Passing null removes the key, after which the getter returns an
		// empty string.
		prefs.edit().putString(this.publisherName, publisherName).commit();
	}
	
	public String getPublisherAge()
	{
		return prefs.getString(this.publisherAge, "");
	}
	
	public void setPublisherAge(String publisherAge)
	{
		// Age is stored as free text like every other field here; no number parsing or range check
		// happens.
		prefs.edit().putString(this.publisherAge, publisherAge).commit();
	}
	
	public String getPublisherSex()
	{
		return prefs.getString(this.publisherSex, "");
	}
	
	public void setPublisherSex(String publisherSex)
	{
		prefs.edit().putString(this.publisherSex, publisherSex).commit();
	}
	
	public String getPublisherLocation()
	{
		return prefs.getString(this.publisherLocation, "");
	}
	
	public void setPublisherLocation(String publisherLocation)
	{
		prefs.edit().putString(this.publisherLocation, publisherLocation).commit();
	}
	
	public String getPublisherMaritalStatus()
	{
		return prefs.getString(this.publisherMaritalStatus, "");
	}
	
	public void setPublisherMaritalStatus(String publisherMaritalStatus)
	{
		prefs.edit().putString(this.publisherMaritalStatus, publisherMaritalStatus).commit();
	}
	
	public String getPublisherBirthday()
	{
		return prefs.getString(this.publisherBirthday, "");
	}
	
	public void setPublisherBirthday(String publisherBirthday)
	{
		// The birthday is kept as whatever string the caller passes; no date format is imposed.
		prefs.edit().putString(this.publisherBirthday, publisherBirthday).commit();
	}
	
	public String getPublisherFbId()
	{
		return prefs.getString(this.publisherFbId, "");
	}
	
	public void setPublisherFbId(String publisherFbId)
	{
		prefs.edit().putString(this.publisherFbId, publisherFbId).commit();
	}
	
	public String getPublisherTwitter()
	{
		return prefs.getString(this.publisherTwitter, "");
	}
	
	public void setPublisherTwitter(String publisherTwitter)
	{
		prefs.edit().putString(this.publisherTwitter, publisherTwitter).commit();
	}
	
	public String getPublisherEducation()
	{
		return prefs.getString(this.publisherEducation, "");
	}
	
	public void setPublisherEducation(String publisherEducation)
	{
		prefs.edit().putString(this.publisherEducation, publisherEducation).commit();
	}
	
	public String getPublisherNationality()
	{
		return prefs.getString(this.publisherNationality, "");
	}
	
	public void setPublisherNationality(String publisherNationality)
	{
		prefs.edit().putString(this.publisherNationality, publisherNationality).commit();
	}
	
	public String getPublisherEmployStatus()
	{
		return prefs.getString(this.publisherEmployStatus, "");
	}
	
	public void setPublisherEmployStatus(String publisherEmployStatus)
	{
		prefs.edit().putString(this.publisherEmployStatus, publisherEmployStatus).commit();
	}
}

/*
 * Keeps one shared profile, created lazily by getInstance; its fields are public and written
 * directly by whoever fills them.
 */
package com.app.pokktsdk.model;

/**
 * The user's details as read from a social sign-in, for saveConfig to store. Values stay null
 * until a fetcher sets them.
 */
public class UserProfile
{
	private static UserProfile instance;
	public String id;
	public String name;
	public String gender;
	public String birthday;
	public String age;
	public String relationshipStatus;

	/**
	 * Synchronized, so two threads calling at once still get one instance; the fields themselves
	 * have no locking.
	 */
	public static synchronized UserProfile getInstance()
	{
		if (instance == null)
		{
			instance = new UserProfile();
		}
		return instance;
	}
}

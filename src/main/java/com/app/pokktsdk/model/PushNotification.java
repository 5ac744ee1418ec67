/*
 * Holds one pulled notification with every value kept as a string, including hour, frequency and
 * the date lists, so callers parse numbers themselves. Several setters and getters are aliases
 * that read or write one field, so whichever setter of a pair runs last decides the stored value.
 * imageLocalPath has one name only and is null until set.
 */
package com.app.pokktsdk.model;

import java.io.Serializable;

/**
 * A pulled notification, stored as a row of tbl_notification. The parser and the scheduler use
 * other names for some values (id and notification id, image and image url, unique id and uuid,
 * created time and timestamp, insert time and update time, repeat by and schedule type, dates and
 * month days, days and week days); each pair shares one field. All values are strings.
 */
public class PushNotification implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String notificationId;
	private String appId;
	private String header;
	private String body;
	private String imageUrl;
	/**
	 * Kept beside imageUrl, so the remote address and the local path are stored separately.
	 */
	private String imageLocalPath;
	private String uuid;
	private String timestamp;
	private String updateTime;
	private String repeatBy;
	/**
	 * frequency and hour are set and read only under their own names.
	 */
	private String frequency;
	private String hour;
	/**
	 * dates and days hold list strings as received; nothing here splits them.
	 */
	private String dates;
	private String days;

	public String getNotificationId()
	{
		return notificationId;
	}

	public void setNotificationId(String notificationId)
	{
		this.notificationId = notificationId;
	}

	/**
	 * Writes the same field as setNotificationId; calling both keeps the later value.
	 */
	public void setId(String id)
	{
		this.notificationId = id;
	}

	public String getAppId()
	{
		return appId;
	}

	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	public String getHeader()
	{
		return header;
	}

	public void setHeader(String header)
	{
		this.header = header;
	}

	public String getBody()
	{
		return body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImage(String image)
	{
		this.imageUrl = image;
	}

	public String getImageLocalPath()
	{
		return imageLocalPath;
	}

	public void setImageLocalPath(String imageLocalPath)
	{
		this.imageLocalPath = imageLocalPath;
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public void setUniqueId(String uniqueId)
	{
		this.uuid = uniqueId;
	}

	public String getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(String timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setCreatedTime(String createdTime)
	{
		// setTimestamp and setCreatedTime both write timestamp; there is no separate getter for
		// created time, so getTimestamp reads either.
		this.timestamp = createdTime;
	}

	public String getUpdateTime()
	{
		return updateTime;
	}

	/**
	 * The only setter of updateTime, which getUpdateTime returns.
	 */
	public void setInsertTime(String insertTime)
	{
		this.updateTime = insertTime;
	}

	public String getRepeatBy()
	{
		return repeatBy;
	}

	/**
	 * "Daily", "Weekly", "Monthly" or another value.
	 */
	public String getScheduleType()
	{
		return repeatBy;
	}

	public void setRepeatBy(String repeatBy)
	{
		this.repeatBy = repeatBy;
	}

	public String getFrequency()
	{
		return frequency;
	}

	public void setFrequency(String frequency)
	{
		this.frequency = frequency;
	}

	public String getHour()
	{
		return hour;
	}

	public void setHour(String hour)
	{
		this.hour = hour;
	}

	public String getDates()
	{
		return dates;
	}

	public String getMonthDays()
	{
		return dates;
	}

	public void setDates(String dates)
	{
		this.dates = dates;
	}

	public String getDays()
	{
		return days;
	}

	/**
	 * Day names such as "monday,friday".
	 */
	public String getWeekDays()
	{
		return days;
	}

	public void setDays(String days)
	{
		this.days = days;
	}
}

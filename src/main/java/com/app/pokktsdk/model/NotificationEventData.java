/*
 * Carries one notification event for reporting: the event, the notification id, a timestamp string
 * and the track id, each null until its setter runs; unlike the other models it is not
 * Serializable.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.enums.TellalinNotificationEvents;

/**
 * A notification event to report. The notification's uuid is sent as its track id.
 */
public class NotificationEventData
{
	private TellalinNotificationEvents event;
	private String notificationId;
	private String timestamp;
	private String trackId;

	public TellalinNotificationEvents getEvent()
	{
		return event;
	}

	public void setEvent(TellalinNotificationEvents event)
	{
		this.event = event;
	}

	public String getNotificationId()
	{
		return notificationId;
	}

	public void setNotificationId(String notificationId)
	{
		this.notificationId = notificationId;
	}

	public String getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(String timestamp)
	{
		this.timestamp = timestamp;
	}

	public String getTrackId()
	{
		return trackId;
	}

	/**
	 * The only way to set trackId; there is no getUuid, so the value is read back through
	 * getTrackId.
	 */
	public void setUuid(String uuid)
	{
		this.trackId = uuid;
	}
}

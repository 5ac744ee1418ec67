/*
 * A mutable card model filled by the parsers. Text from the server is turned into numbers: the id
 * sets the card's position and the creative type sets its kind. isAvailable is the only check on
 * whether the card can be shown.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.util.TellalinAdManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A start or end card shown around the video. Where callers use two names for one value, both
 * names read and write the same field.
 */
public class Card implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String url;
	/**
	 * 0 none, 1 image, 2 html, from the creative type "image" or "html".
	 */
	private int type;
	/**
	 * 1 for the start card and 2 for the end card; 0 until known.
	 */
	private int cardType;
	private long duration;
	private String fallbackUrl;
	private String clickThroughUrl;
	/**
	 * Defaults to 100, so loading ahead is off unless the server gives a lower percentage.
	 */
	private int prefetchPercent = 100;
	private CalendarEvent calendarEvent;
	/**
	 * Starts empty; setTrackers replaces the whole map.
	 */
	private Map<String, List<String>> trackers = new HashMap<String, List<String>>();

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * Ad list cards carry their position only in the id, named as in VAST: "startCard" is card 1
	 * and "endCard" card 2.
	 */
	public void setId(String id)
	{
		// Matching ignores case. Any other id leaves the current cardType unchanged, so a card
		// type set earlier is kept.
		if ("startCard".equalsIgnoreCase(id))
		{
			cardType = 1;
		}
		else if ("endCard".equalsIgnoreCase(id))
		{
			cardType = 2;
		}
	}

	public void setCreativeType(String creativeType)
	{
		// Unlike setId, an unknown value here resets the type to 0. "IMAGE" gives 1, and "video"
		// gives 0.
		if ("image".equalsIgnoreCase(creativeType))
		{
			type = 1;
		}
		else if ("html".equalsIgnoreCase(creativeType))
		{
			type = 2;
		}
		else
		{
			type = 0;
		}
	}

	public int getType()
	{
		return type;
	}

	/**
	 * Another name for getType.
	 */
	public int getCreativeTypeValue()
	{
		return type;
	}

	public int getCardType()
	{
		return cardType;
	}

	/**
	 * The card number sent with card trackers, which SendTrackerTask looks the card up by.
	 */
	public int getValue()
	{
		return cardType;
	}

	public void setCardType(int cardType)
	{
		this.cardType = cardType;
	}

	/**
	 * Seconds the card stays on screen; 0 keeps it until it is closed.
	 */
	public long getDuration()
	{
		return duration;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public void setFallbackUrl(String fallbackUrl)
	{
		this.fallbackUrl = fallbackUrl;
	}

	public String getClickThroughUrl()
	{
		return clickThroughUrl;
	}

	public void setClickThroughUrl(String clickThroughUrl)
	{
		this.clickThroughUrl = clickThroughUrl;
	}

	/**
	 * Another name for setClickThroughUrl; both write the same field.
	 */
	public void setClickThrough(String clickThrough)
	{
		this.clickThroughUrl = clickThrough;
	}

	/**
	 * Percent of the video after which an html end card is loaded ahead; 100 turns that off.
	 */
	public int getPrefetchPercent()
	{
		return prefetchPercent;
	}

	/**
	 * Writes the value that getPrefetchPercent returns.
	 */
	public void setPrefetchThreshold(int prefetchThreshold)
	{
		this.prefetchPercent = prefetchThreshold;
	}

	public void setCalendarEvent(CalendarEvent calendarEvent)
	{
		this.calendarEvent = calendarEvent;
	}

	public Map<String, List<String>> getTrackers()
	{
		return trackers;
	}

	public void setTrackers(Map<String, List<String>> trackers)
	{
		this.trackers = trackers;
	}

	/**
	 * A card can be shown when it has a URL to show it from.
	 */
	public boolean isAvailable()
	{
		// Only the URL is checked, so a card of type 0 with a URL counts as available.
		return TellalinAdManager.isValidString(url);
	}
}

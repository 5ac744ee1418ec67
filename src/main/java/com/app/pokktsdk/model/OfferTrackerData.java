/*
 * Bundles what one tracker send needs; callers fill it through setters before handing it to a
 * task, and unset fields stay null or 0.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.enums.TellalinEvents;

/**
 * What a tracker task fires: the campaign (read back as the offer), the tracker type (the event's
 * description), the card number for card trackers (read back as the card id), or the event itself.
 */
public class OfferTrackerData
{
	private AdCampaign offer;
	private String trackerType;
	private int cardId;
	private TellalinEvents event;
	private Network network;

	public void setCampaign(AdCampaign campaign)
	{
		this.offer = campaign;
	}

	public AdCampaign getOffer()
	{
		return offer;
	}

	/**
	 * The two setEvent overloads write different fields: a String sets trackerType, a
	 * TellalinEvents sets event.
	 */
	public void setEvent(String trackerType)
	{
		this.trackerType = trackerType;
	}

	public String getTrackerType()
	{
		return trackerType;
	}

	public void setEvent(TellalinEvents event)
	{
		this.event = event;
	}

	public TellalinEvents getEvent()
	{
		return event;
	}

	public void setValue(int cardId)
	{
		this.cardId = cardId;
	}

	public int getCardId()
	{
		return cardId;
	}

	/**
	 * network can be set but no getter here reads it back.
	 */
	public void setNetwork(Network network)
	{
		this.network = network;
	}
}

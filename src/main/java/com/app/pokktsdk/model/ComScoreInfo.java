/*
 * Serializable ids that are set by descriptive names and read through single-letter getters. Each
 * getter returns null until its setter runs.
 */
package com.app.pokktsdk.model;

import java.io.Serializable;

/**
 * The comScore ids of a campaign. The player reads them as a() (creative), b() (campaign) and c()
 * (placement), the order buildTrackingUrl's slots need.
 */
public class ComScoreInfo implements Serializable
{
	/**
	 * Fixed so the ids deserialize as part of a campaign.
	 */
	private static final long serialVersionUID = 1L;
	private String creativeId;
	private String campaignId;
	private String placementId;

	public String a()
	{
		return creativeId;
	}

	public String b()
	{
		return campaignId;
	}

	public String c()
	{
		return placementId;
	}

	public void setCreativeId(String creativeId)
	{
		this.creativeId = creativeId;
	}

	public void setCampaignId(String campaignId)
	{
		this.campaignId = campaignId;
	}

	public void setPlacementId(String placementId)
	{
		this.placementId = placementId;
	}
}

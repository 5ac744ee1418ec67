/*
 * Holds the Nielsen tag values of one campaign as plain strings; every value starts null and is
 * filled by whichever setters the parser for that response format calls.
 */
package com.app.pokktsdk.model;

import java.io.Serializable;

/**
 * The Nielsen tag of a campaign. The ad list names the values app id, api url, impression id and
 * asset id, VAST names them key, url, ci and ca, and the tag task reads them as asid, tag url,
 * client id and campaign id; each pair of names shares one field.
 */
public class NielsenInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String asid;
	private String tagUrl;
	private String clientId;
	private String campaignId;
	/**
	 * creativeId and placementId have one name each and share no field with any other setter.
	 */
	private String creativeId;
	private String placementId;

	public String getAsid()
	{
		return asid;
	}

	public void setAppId(String appId)
	{
		// setAppId and setKey both write asid, so the last one called wins; the same holds for
		// each other pair of setters.
		this.asid = appId;
	}

	public void setKey(String key)
	{
		this.asid = key;
	}

	public String getTagUrl()
	{
		return tagUrl;
	}

	public void setApiUrl(String apiUrl)
	{
		this.tagUrl = apiUrl;
	}

	public void setUrl(String url)
	{
		this.tagUrl = url;
	}

	public String getClientId()
	{
		return clientId;
	}

	public void setImpressionId(String impressionId)
	{
		this.clientId = impressionId;
	}

	public void setCi(String ci)
	{
		this.clientId = ci;
	}

	public String getCampaignId()
	{
		return campaignId;
	}

	public void setAssetId(String assetId)
	{
		this.campaignId = assetId;
	}

	public void setCa(String ca)
	{
		this.campaignId = ca;
	}

	public String getCreativeId()
	{
		return creativeId;
	}

	public void setCreativeId(String creativeId)
	{
		this.creativeId = creativeId;
	}

	public String getPlacementId()
	{
		return placementId;
	}

	public void setPlacementId(String placementId)
	{
		this.placementId = placementId;
	}
}

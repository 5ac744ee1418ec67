/*
 * A mutable holder in which every field is null until its setter runs; nothing here checks that
 * the url or type is set. offerId is stored apart from the campaign and is not kept in sync with
 * the campaign's own offer id.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.enums.DownloadType;

/**
 * A file for DownloadTask to fetch, and the campaign and offer it belongs to.
 */
public class DownloadRequest
{
	private String url;
	/**
	 * Decides which folder the file is saved in.
	 */
	private DownloadType downloadType;
	private AdCampaign campaign;
	private String offerId;
	private AdConfig adConfig;

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public DownloadType getDownloadType()
	{
		return downloadType;
	}

	public void setDownloadType(DownloadType downloadType)
	{
		this.downloadType = downloadType;
	}

	public AdCampaign getCampaign()
	{
		return campaign;
	}

	public void setCampaign(AdCampaign campaign)
	{
		this.campaign = campaign;
	}

	public String getOfferId()
	{
		return offerId;
	}

	public void setOfferId(String offerId)
	{
		this.offerId = offerId;
	}

	public AdConfig getAdConfig()
	{
		return adConfig;
	}

	public void setAdConfig(AdConfig adConfig)
	{
		this.adConfig = adConfig;
	}
}

/*
 * A mutable holder for one parsed ad. The parsers fill it through setters, and the player reads it
 * back. Collections start empty rather than null, banner refresh defaults to 60000 ms, and the
 * text setters for vc and skip turn bad input into 0. getCard and getVideoUrl are the only methods
 * that compute anything; the rest store and return fields as given.
 */
package com.app.pokktsdk.model;

import android.content.Context;

import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.util.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ad as parsed from an ad list or a VAST response. Serializable, since it travels to the ad
 * activities as an intent extra.
 */
public class AdCampaign implements Serializable
{
	/**
	 * Fixed so a campaign sent as an intent extra deserializes as this class.
	 */
	private static final long serialVersionUID = 1L;
	private String offerId;
	private String offerTitle;
	private String videoTime;
	private String campaignFormUrl;
	private Network network;
	/**
	 * Starts empty; setTrackers replaces the whole map with the one passed in.
	 */
	private Map<String, List<String>> trackers = new HashMap<String, List<String>>();
	private String gratificationMessage;
	private int gratificationTime;
	private String interstitialCreative;
	private String interstitialBaseUrl;
	private boolean isVPAIDAd;
	private boolean customClose;
	private String videoClickUrl;
	private String viewabilityAction;
	private String moatPartnerId;
	private Map<String, String> moatAdIds = new HashMap<String, String>();
	private NielsenInfo nielsenInfo;
	private ComScoreInfo comScoreInfo;
	/**
	 * Milliseconds. Without a rate from the server a banner refreshes every 60 s, as it does when
	 * no campaign is loaded.
	 */
	private int bannerRefreshRate = 60000;
	private List<SessionData> videoExtraActions = new ArrayList<SessionData>();
	/**
	 * getCard searches this list, and getCards returns it directly, so changes to the returned
	 * list change what getCard finds.
	 */
	private List<Card> cards = new ArrayList<Card>();
	private boolean gratified;
	/**
	 * Starts as "" rather than null.
	 */
	private String videoPlaybackStatus = "";
	private float vc;
	/**
	 * Seconds until the video may be skipped. 0 means not given, so the AdConfig default applies,
	 * and -1 means the video cannot be skipped.
	 */
	private int skip;

	/**
	 * Card 1 is the start card and card 2 the end card. A missing card comes back as an empty card
	 * of type 0, which the player treats as "no card".
	 */
	public Card getCard(int cardNo)
	{
		// A linear scan in which the first card of a matching type wins when the list holds
		// duplicates.
		for (Card card : cards)
		{
			if (card.getCardType() == cardNo)
			{
				return card;
			}
		}
		// A new empty card is made on every miss. It is not added to the list, so changes to it
		// are lost.
		return new Card();
	}

	/**
	 * Path of the cached video file in the given folder, named as DownloadTask names it.
	 */
	public String getVideoUrl(Context context, String folder) throws PokktException
	{
		// campaignFormUrl and network must be set before this call, or it throws
		// NullPointerException. Surrounding spaces are trimmed off the URL first.
		return FileUtils.getDownloadFilePath(context, campaignFormUrl.trim(), folder, false, network.getName());
	}

	public List<Card> getCards()
	{
		return cards;
	}

	public String getOfferId()
	{
		return offerId;
	}

	public void setOfferId(String offerId)
	{
		this.offerId = offerId;
	}

	public void setOfferTitle(String offerTitle)
	{
		this.offerTitle = offerTitle;
	}

	public void setVideoTime(String videoTime)
	{
		this.videoTime = videoTime;
	}

	public String getCampaignFormUrl()
	{
		return campaignFormUrl;
	}

	public void setCampaignFormUrl(String campaignFormUrl)
	{
		this.campaignFormUrl = campaignFormUrl;
	}

	public Network getNetwork()
	{
		return network;
	}

	public void setNetwork(Network network)
	{
		this.network = network;
	}

	public Map<String, List<String>> getTrackers()
	{
		return trackers;
	}

	public void setTrackers(Map<String, List<String>> trackers)
	{
		this.trackers = trackers;
	}

	public String getGratificationMessage()
	{
		return gratificationMessage;
	}

	public void setGratificationMessage(String gratificationMessage)
	{
		this.gratificationMessage = gratificationMessage;
	}

	public int getGratificationTime()
	{
		return gratificationTime;
	}

	public void setGratificationTime(int gratificationTime)
	{
		this.gratificationTime = gratificationTime;
	}

	public String getInterstitialCreative()
	{
		return interstitialCreative;
	}

	public void setInterstitialCreative(String interstitialCreative)
	{
		this.interstitialCreative = interstitialCreative;
	}

	public String getInterstitialBaseUrl()
	{
		return interstitialBaseUrl;
	}

	public void setInterstitialBaseUrl(String interstitialBaseUrl)
	{
		this.interstitialBaseUrl = interstitialBaseUrl;
	}

	public boolean isVPAIDAd()
	{
		return isVPAIDAd;
	}

	public void setIsVPAIDAd(boolean isVPAIDAd)
	{
		this.isVPAIDAd = isVPAIDAd;
	}

	public void setCustomClose(boolean customClose)
	{
		this.customClose = customClose;
	}

	public String getVideoClickUrl()
	{
		return videoClickUrl;
	}

	public void setVideoClickUrl(String videoClickUrl)
	{
		this.videoClickUrl = videoClickUrl;
	}

	public String getViewabilityAction()
	{
		return viewabilityAction;
	}

	public void setViewabilityAction(String viewabilityAction)
	{
		this.viewabilityAction = viewabilityAction;
	}

	public String getMoatPartnerId()
	{
		return moatPartnerId;
	}

	public void setMoatPartnerId(String moatPartnerId)
	{
		this.moatPartnerId = moatPartnerId;
	}

	public Map<String, String> getMoatAdIds()
	{
		return moatAdIds;
	}

	public void setMoatAdIds(Map<String, String> moatAdIds)
	{
		this.moatAdIds = moatAdIds;
	}

	public NielsenInfo getNielsenInfo()
	{
		return nielsenInfo;
	}

	public void setNielsenInfo(NielsenInfo nielsenInfo)
	{
		this.nielsenInfo = nielsenInfo;
	}

	public ComScoreInfo getComScoreInfo()
	{
		return comScoreInfo;
	}

	public void setComScoreInfo(ComScoreInfo comScoreInfo)
	{
		this.comScoreInfo = comScoreInfo;
	}

	public int getBannerRefreshRate()
	{
		return bannerRefreshRate;
	}

	public void setBannerRefreshRate(int bannerRefreshRate)
	{
		this.bannerRefreshRate = bannerRefreshRate;
	}

	public List<SessionData> getVideoExtraActions()
	{
		return videoExtraActions;
	}

	public void setVideoExtraActions(List<SessionData> videoExtraActions)
	{
		this.videoExtraActions = videoExtraActions;
	}

	public boolean isGratified()
	{
		return gratified;
	}

	public void setGratified(boolean gratified)
	{
		this.gratified = gratified;
	}

	public String getVideoPlaybackStatus()
	{
		return videoPlaybackStatus;
	}

	public void setVideoPlaybackStatus(String videoPlaybackStatus)
	{
		this.videoPlaybackStatus = videoPlaybackStatus;
	}

	public float getVc()
	{
		return vc;
	}

	public void setVc(float vc)
	{
		this.vc = vc;
	}

	/**
	 * The server's text form; anything that is not a number counts as 0.
	 */
	public void setVc(String vc)
	{
		try
		{
			// " 1.5" gives 1.5. Text such as "abc", or null through the NullPointerException from
			// trim, gives 0.
			this.vc = Float.parseFloat(vc.trim());
		}
		catch (Exception e)
		{
			this.vc = 0;
		}
	}

	public int getSkip()
	{
		return skip;
	}

	public void setSkip(int skip)
	{
		this.skip = skip;
	}

	/**
	 * The server's text form; "" or anything that is not a number counts as 0 (not given).
	 */
	public void setSkip(String skip)
	{
		try
		{
			// " 5" gives 5 and "-1" gives -1, meaning the video cannot be skipped. "5.5" fails
			// parseInt, so it gives 0 and the default applies.
			this.skip = Integer.parseInt(skip.trim());
		}
		catch (Exception e)
		{
			this.skip = 0;
		}
	}
}

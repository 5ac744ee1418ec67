/*
 * Holds one ad network's settings. The constructor takes the identity strings and turns the custom
 * data JSON into a map through ResponseParser. The format, type, URL, timeout and incent flags are
 * filled afterwards through setters. Until a setter runs, its int or long field stays 0 and
 * requestUrl stays null. isAdTypeSupported then matches a request's AdConfig against the stored
 * format and incent flags.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.util.ResponseParser;

import java.io.Serializable;
import java.util.Map;

/**
 * One ad network of the AdNetworks response. Serializable, since campaigns hold it.
 */
public class Network implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String name;
	private String className;
	private String integrationType;
	private String networkId;
	private Map<String, String> customData;
	private int adFormat;
	private int networkType;
	private int responseFormat;
	private String requestUrl;
	private long cachingTimeOut;
	/**
	 * Only the value 1 counts as yes in isAdTypeSupported; 0, the default, or any other number
	 * counts as no.
	 */
	private int isIncent;
	private int isNonIncent;

	/**
	 * customData is the network's "custom_data" JSON object, kept as its key/value pairs.
	 */
	public Network(String name, String className, String integrationType, String networkId, String customData)
	{
		this.name = name;
		this.className = className;
		this.integrationType = integrationType;
		this.networkId = networkId;
		// The raw string is not kept; only the parsed map is reachable, through getCustomData.
		this.customData = ResponseParser.parseKeyValueMap(customData);
	}

	public String getName()
	{
		return name;
	}

	public String getClassName()
	{
		return className;
	}

	/**
	 * "S2S" for networks the SDK requests itself, "SDK" for networks with their own AdNetwork.
	 */
	public String getIntegrationType()
	{
		return integrationType;
	}

	public String getNetworkId()
	{
		return networkId;
	}

	public Map<String, String> getCustomData()
	{
		return customData;
	}

	public int getAdFormat()
	{
		return adFormat;
	}

	public void setAdFormat(int adFormat)
	{
		this.adFormat = adFormat;
	}

	/**
	 * 1 for the SDK's own (house) ads, 2 for other networks.
	 */
	public int getNetworkType()
	{
		return networkType;
	}

	public void setNetworkType(int networkType)
	{
		this.networkType = networkType;
	}

	/**
	 * 0 for an ad list in JSON, 1 for VAST.
	 */
	public int getResponseFormat()
	{
		return responseFormat;
	}

	public void setResponseFormat(int responseFormat)
	{
		this.responseFormat = responseFormat;
	}

	public String getRequestUrl()
	{
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl)
	{
		this.requestUrl = requestUrl;
	}

	/**
	 * Milliseconds; 0 lets TellalinAdManager pick one by connection class.
	 */
	public long getCachingTimeOut()
	{
		return cachingTimeOut;
	}

	public void setCachingTimeOut(long cachingTimeOut)
	{
		this.cachingTimeOut = cachingTimeOut;
	}

	public void setIsIncent(int isIncent)
	{
		this.isIncent = isIncent;
	}

	public void setIsNonIncent(int isNonIncent)
	{
		this.isNonIncent = isNonIncent;
	}

	/**
	 * The network serves the config's ad format, and rewarded ads when it is incent or other ads
	 * when it is non-incent.
	 */
	public boolean isAdTypeSupported(AdConfig adConfig)
	{
		// Format is checked first, so a mismatched format is rejected whatever the incent flags
		// say.
		if (adConfig.getAdFormat().getValue() != adFormat)
		{
			return false;
		}
		// Example: a rewarded config with a matching format passes only when isIncent is 1, and
		// isNonIncent is not looked at; a non-rewarded config reads only isNonIncent.
		return adConfig.isRewarded() ? isIncent == 1 : isNonIncent == 1;
	}
}

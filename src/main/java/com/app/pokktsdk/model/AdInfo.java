/*
 * Holds the network and config of one ad request, plus a caching flag.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.AdConfig;

/**
 * What an ad request task is asked for: the network and the config, and whether the ad is being
 * cached rather than shown at once.
 */
public class AdInfo
{
	private final Network network;
	private final AdConfig adConfig;
	/**
	 * Starts as false; only setCaching changes it.
	 */
	private boolean caching;

	public AdInfo(Network network, AdConfig adConfig)
	{
		this.network = network;
		this.adConfig = adConfig;
	}

	public Network getNetwork()
	{
		return network;
	}

	public AdConfig getAdConfig()
	{
		return adConfig;
	}

	public void setCaching(boolean caching)
	{
		this.caching = caching;
	}

	/**
	 * Returns the value of setCaching, so it reports whether the ad is being cached, not whether
	 * caching has finished.
	 */
	public boolean isCached()
	{
		return caching;
	}
}

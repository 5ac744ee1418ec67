/*
 * Counts how often one event happened for one id pair; the two ids are fixed at construction and
 * only the count changes, through setCount.
 */
package com.app.pokktsdk.model;

import java.io.Serializable;

/**
 * A count of one event for one network. The session reads the ids as card id and event type, the
 * tracker as network id and event; both names read the same fields. Serializable, inside the
 * saved session.
 */
public class NetworkEvent implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final int networkId;
	private final int event;
	private int count;

	public NetworkEvent(int networkId, int event, int count)
	{
		this.networkId = networkId;
		this.event = event;
		this.count = count;
	}

	public int getNetworkId()
	{
		return networkId;
	}

	public int getCardId()
	{
		return networkId;
	}

	public int getEvent()
	{
		return event;
	}

	public int getEventType()
	{
		return event;
	}

	public int getCount()
	{
		return count;
	}

	/**
	 * Replaces the count rather than adding to it, so a caller that increments must read getCount
	 * first.
	 */
	public void setCount(int count)
	{
		this.count = count;
	}
}

/*
 * A serializable holder with setters only, so its values are read through no method here. All
 * values are kept as text, exactly as given.
 */
package com.app.pokktsdk.model;

import java.io.Serializable;

/**
 * A calendar entry a card offers to add.
 */
public class CalendarEvent implements Serializable
{
	/**
	 * Fixed so the event deserializes when it travels with its card.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String description;
	/**
	 * Kept as text and never parsed or checked here.
	 */
	private String frequencyCount;
	private String frequency;
	private String startTime;
	private String endTime;

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setFrequencyCount(String frequencyCount)
	{
		this.frequencyCount = frequencyCount;
	}

	public void setFrequency(String frequency)
	{
		this.frequency = frequency;
	}

	public void setStartTime(String startTime)
	{
		this.startTime = startTime;
	}

	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}
}

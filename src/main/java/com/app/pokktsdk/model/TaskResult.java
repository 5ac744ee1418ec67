/*
 * Pairs a result type with an array of strings for a task callback; both are fixed at
 * construction.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.enums.TaskResultType;

/**
 * What a task hands to its callback: success or failure, and the strings that go with it.
 */
public class TaskResult
{
	private final TaskResultType resultType;
	private final String[] data;

	public TaskResult(TaskResultType resultType, String[] data)
	{
		this.resultType = resultType;
		this.data = data;
	}

	public TaskResultType getResultType()
	{
		return resultType;
	}

	public String[] getData()
	{
		// Returns the same array the constructor received, not a copy.
		return data;
	}
}

/*
 * Callback for a winner check: plain success, or failure with the campaign window.
 */
package com.nordedex.rewardsmodule;

/**
 * onFailure carries the current campaign's start and end dates and the time left in it.
 */
public interface CheckIfWinnerObserver {
	void onSuccess();

	void onFailure(String weeklyStartDate, String weeklyEndDate, long timeRemaining);
}

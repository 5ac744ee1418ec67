/*
 * Callback for the winner query: raw response on success, message on failure.
 */
package com.nordedex.rewardsmodule;

public interface IsWinnerObserver {
	void onSuccess(String response);

	void onFailure(String message);
}

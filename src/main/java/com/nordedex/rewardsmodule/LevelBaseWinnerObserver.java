/*
 * Callback for the level-based winner query: raw response or error message.
 */
package com.nordedex.rewardsmodule;

public interface LevelBaseWinnerObserver {
	void onSuccess(String response);

	void onFailure(String message);
}

/*
 * Callback for level-based rewards: raw response text, or an error message.
 */
package com.nordedex.rewardsmodule;

public interface LevelBaseRewardsObserver {
	void onSuccess(String response);

	void onFailure(String message);
}

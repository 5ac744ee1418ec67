/*
 * Callback for leaderboard rewards: raw response text, or an error message.
 */
package com.nordedex.rewardsmodule;

public interface LeaderboardRewardsObserver {
	void onSuccess(String response);

	void onFailure(String message);
}

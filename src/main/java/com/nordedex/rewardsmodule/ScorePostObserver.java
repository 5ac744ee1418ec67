/*
 * Callback for posting a score: success without data, or an error message.
 */
package com.nordedex.rewardsmodule;

public interface ScorePostObserver {
	void onSuccess();

	void onFailure(String message);
}

/*
 * Callback telling whether the winner's details were already submitted.
 */
package com.nordedex.rewardsmodule;

public interface CheckWinnerDetailsSubmitted {
	void onWinnerDetailsSubmitted(boolean submitted);
}

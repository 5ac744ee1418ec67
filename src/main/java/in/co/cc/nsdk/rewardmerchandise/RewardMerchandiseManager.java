/*
 * Wraps the rewards module's RewardsInitFetch behind a lazily created singleton. enable stores a
 * key and a debug flag. init then builds RewardsInitFetch from an Activity and that key, and the
 * remaining methods forward to it. Calls must follow that order: every forwarding method except
 * isCampaignsAvailable and getCampaignsResponse dereferences rewardsInitFetch. That field stays
 * null until init succeeds, so calling those methods earlier throws NullPointerException.
 */
package in.co.cc.nsdk.rewardmerchandise;

import android.app.Activity;
import android.util.Log;

import com.nordedex.rewardsmodule.CheckIfWinnerObserver;
import com.nordedex.rewardsmodule.CheckWinnerDetailsSubmitted;
import com.nordedex.rewardsmodule.IsWinnerObserver;
import com.nordedex.rewardsmodule.LeaderboardRewardsObserver;
import com.nordedex.rewardsmodule.LevelBaseRewardsObserver;
import com.nordedex.rewardsmodule.LevelBaseWinnerObserver;
import com.nordedex.rewardsmodule.RMUtils;
import com.nordedex.rewardsmodule.RewardsInitFetch;
import com.nordedex.rewardsmodule.ScorePostObserver;

public class RewardMerchandiseManager {

	private static RewardMerchandiseManager sInstance;
	private RewardsInitFetch rewardsInitFetch;
	private static Activity mContext;
	private String key = null;
	private boolean debug = false;

	public static RewardMerchandiseManager getInstance() {
		if (sInstance == null)
			sInstance = new RewardMerchandiseManager();
		return sInstance;
	}

	/**
	 * Returns false with nothing changed when the Activity is null or no key is set. Otherwise it
	 * sets the live or non-live base URL, creates the fetcher with the stored key, and applies the
	 * debug flag to RMUtils logging. Results are written to sInstance, the shared instance. If the
	 * module throws, the exception is printed and false is returned, though the base URL may
	 * already have been switched.
	 */
	public boolean init(Activity mContext, boolean isLive) {		
		boolean flag = false;

		if (mContext == null || !isEnabled()) {
			MyLog("RewardMerchandise Init failed");
			return flag;
		}

		try {
			RewardMerchandiseManager.mContext = mContext;
			RMUtils.setBaseUrlToLive(isLive);
			sInstance.rewardsInitFetch = new RewardsInitFetch(mContext, sInstance.key);
			RMUtils.showLog(sInstance.debug);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	public void submitWinnerDetails(CheckWinnerDetailsSubmitted mListener) {
		rewardsInitFetch.submitWinnerDetails(mListener);
	}

	public void checkIsUserWinner(CheckIfWinnerObserver mListener) {
		rewardsInitFetch.checkIfUserIsWinner(mListener);
	}

	public boolean isCampaignsAvailable() {
		return RewardsInitFetch.isCampaignsAvailable();
	}

	public String getCampaignsResponse() {
		return RewardsInitFetch.getCampaignsResponse();
	}

	public void isUserWinner(String gameId, IsWinnerObserver mListener) {
		rewardsInitFetch.isUserWinner(gameId, mListener);
	}

	public void checkIfUserIsLevelBaseWinner(String campaignID, String giftId,
			String level, LevelBaseWinnerObserver mListener) {
		rewardsInitFetch.checkIfUserIsLevelBaseWinner(campaignID, giftId,
				level, mListener);
	}

	public void getLeaderboardRewards(String campaignId,
			LeaderboardRewardsObserver mListener) {
		rewardsInitFetch.getLeaderboardRewards(campaignId, mListener);

	}

	public void getLevelBaseRewards(String campaignId,
			LevelBaseRewardsObserver mListener) {
		rewardsInitFetch.getLevelBaseRewards(campaignId, mListener);

	}

	public void submitWinnerRewardsDetails(String campaignId, String type_game,
			String username, String email, String mobile,
			CheckWinnerDetailsSubmitted mListener) {
		rewardsInitFetch.submitWinnerRewardsDetails(campaignId, type_game,
				username, email, mobile, mListener);
	}

	public void submitScore(String gameName, String score, String userName,
			ScorePostObserver iListener) {
		rewardsInitFetch.submitScore(gameName, score, userName, iListener);
	}

	public void enable(String key, boolean debug) {
		this.key = key;
		this.debug = debug;
	}

	/**
	 * Only clears the key, so isEnabled turns false and a later init fails. A fetcher created by
	 * an earlier init stays, and the forwarding methods keep using it.
	 */
	public void disable() {
		key = null;
	}

	public boolean isEnabled() {
		return key != null;
	}

	/**
	 * Always prints to standard output. It also logs to Logcat at error level, but only when debug
	 * was set through enable.
	 */
	private void MyLog(String message) {
		System.out.println("===== " + "myLog " + "RewardMerchandise" + " "
				+ message);
		if (debug)
			Log.e("RewardMerchandise", message);
	}

}

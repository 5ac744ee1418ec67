/*
 * Runs the rewards module end to end from one activity. init loads campaigns, then come scores,
 * winner checks, prize claims, level gift checks and reward lists. Every callback appends a line
 * to the shared heard list, and each await waits for the size reached so far, so indexes in the
 * asserts follow the order of the awaited steps. Observers with one string callback are built by a
 * reflection proxy; the score and winner observers are written out. At the end, every recorded
 * request must have gone to the rewards host with the device header.
 */
package in.co.cc.nsdk.rewardmerchandise;

import android.app.Activity;

import com.nordedex.rewardsmodule.CheckIfWinnerObserver;
import com.nordedex.rewardsmodule.IsWinnerObserver;
import com.nordedex.rewardsmodule.LeaderboardRewardsObserver;
import com.nordedex.rewardsmodule.LevelBaseRewardsObserver;
import com.nordedex.rewardsmodule.LevelBaseWinnerObserver;
import com.nordedex.rewardsmodule.ScorePostObserver;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.NordedexUnityActivity;
import in.co.cc.nsdk.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each rewards call against the rewards server: the best score wins the campaign and its prize is claimed. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RewardMerchandiseManagerTest {
    /**
     * Shared by the test and every observer; its size is the progress counter each await waits on.
     */
    private final List<String> heard = new ArrayList<String>();

    @Test
    public void scoreWinsTheCampaignAndItsPrizeIsClaimed() throws Exception {
        TestHost.startApp();
        // setup() takes the activity to the resumed state before init receives it.
        Activity game = Robolectric.buildActivity(NordedexUnityActivity.class).setup().get();
        NAZARASDK.RewardMerchandise.init(game, "hrithik", false, true);
        // Waits until the SDK reports campaigns, so later calls can name campaign wk-51.
        TestHost.await(NAZARASDK.RewardMerchandise::isCampaignsAvailable);
        assertTrue(NAZARASDK.RewardMerchandise.getCampaignsResponse().contains("\"campaignid\":\"wk-51\""));

        // The non-numeric score "fast" is refused with "score must be a number", then "1200" is
        // posted. Each is awaited alone, so they sit at indexes 0 and 1.
        NAZARASDK.RewardMerchandise.submitScore("Hrithik Racing", "fast", "player1", scoreObserver());
        TestHost.await(() -> heard.size() == 1);
        NAZARASDK.RewardMerchandise.submitScore("Hrithik Racing", "1200", "player1", scoreObserver());
        TestHost.await(() -> heard.size() == 2);
        // isUserWinner and checkIsUserWinner start together and are awaited as a pair, up to size
        // 4. Their order at indexes 2 and 3 is not fixed, so the asserts find them with contains.
        NAZARASDK.RewardMerchandise.isUserWinner("hrithik", (IsWinnerObserver) observer(IsWinnerObserver.class));
        NAZARASDK.RewardMerchandise.checkIsUserWinner(new CheckIfWinnerObserver() {
            public void onSuccess() {
                heard.add("winner");
            }

            // A failure comes with start, end and remaining; only start is kept in the line.
            public void onFailure(String start, String end, long remaining) {
                heard.add("not winner " + start);
            }
        });
        TestHost.await(() -> heard.size() == 4);
        // Both claims also start together and are awaited as a pair. Both must report true, at
        // indexes 4 and 5.
        NAZARASDK.RewardMerchandise.submitWinnerDetails(submitted -> heard.add("claimed " + submitted));
        NAZARASDK.RewardMerchandise.submitWinnerRewardsDetails("wk-51", "Leaderboard", "Hrithik", "h@race.example", "9800000000",
                submitted -> heard.add("claimed " + submitted));
        TestHost.await(() -> heard.size() == 6);
        // Level "5" of gift nitro wins, and this call alone is awaited to size 7. The level "6"
        // call that follows is answered "gift already won" and is awaited together with the two
        // reward lists, up to 10.
        NAZARASDK.RewardMerchandise.checkIfUserIsLevelBaseWinner("wk-51", "nitro", "5", (LevelBaseWinnerObserver) observer(LevelBaseWinnerObserver.class));
        TestHost.await(() -> heard.size() == 7);
        NAZARASDK.RewardMerchandise.checkIfUserIsLevelBaseWinner("wk-51", "nitro", "6", (LevelBaseWinnerObserver) observer(LevelBaseWinnerObserver.class));
        NAZARASDK.RewardMerchandise.getLeaderboardRewards("wk-51", (LeaderboardRewardsObserver) observer(LeaderboardRewardsObserver.class));
        NAZARASDK.RewardMerchandise.getLevelBaseRewards("wk-51", (LevelBaseRewardsObserver) observer(LevelBaseRewardsObserver.class));
        TestHost.await(() -> heard.size() == 10);

        String all = heard.toString();
        assertTrue(all, heard.subList(0, 2).equals(Arrays.asList("score failed score must be a number", "score posted")));
        assertTrue(all, all.contains("IsWinnerObserver {\"Success\":\"true\",\"Message\":\"winner\"") && heard.contains("winner")
                && heard.subList(4, 6).equals(Arrays.asList("claimed true", "claimed true")));
        assertTrue(all, all.contains("LevelBaseWinnerObserver {\"Success\":\"true\",\"Message\":\"gift won\"")
                && all.contains("LevelBaseWinnerObserver {\"Success\":\"false\",\"Message\":\"gift already won\"}"));
        // The reward lists echo player1 with score 1200 and the gift nitro, tying them to the
        // calls above.
        assertTrue(all, all.contains("\"user_id\":\"player1\",\"score\":1200") && all.contains("\"gift_id\":\"nitro\""));
        for (StandInServer.Exchange e : StandInServer.start().received()) {
            assertEquals(e.toString(), "reward.example", e.host);
            // The header is TestHost.DEVICE followed by "|||": three fields after the device, all
            // empty.
            assertEquals(TestHost.DEVICE + "|||", e.header("Nordedex-X-Device-Info"));
        }
    }

    /**
     * Each call gets a fresh observer that adds "score posted", or "score failed" plus the
     * message.
     */
    private ScorePostObserver scoreObserver() {
        return new ScorePostObserver() {
            public void onSuccess() {
                heard.add("score posted");
            }

            public void onFailure(String message) {
                heard.add("score failed " + message);
            }
        };
    }

    /** An observer of onSuccess(String)/onFailure(String) that notes the answer. */
    private Object observer(Class<?> type) {
        // The proxy treats every method alike, logging the interface's simple name and args[0]. It
        // suits only interfaces whose methods each take at least one argument.
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> heard.add(type.getSimpleName() + " " + args[0]));
    }
}

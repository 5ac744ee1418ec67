/*
 * Public fields only; nothing here checks that any of them is set.
 */
package in.co.cc.nsdk.leaderboard;

/**
 * A leaderboard of the app config: the game's name for it, its id and title.
 */
public class LeaderboardType {
    public String name;
    public String id;
    public String title;
}

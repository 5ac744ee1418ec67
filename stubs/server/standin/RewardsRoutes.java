// Stand-in for the rewards server (RMUtils' live URL, reward.example/api/v1/playon/rmd/): the active
// campaigns of stubs/server/data/rewards/activecampaign.json for every game; keeps the scores posted,
// the prizes claimed and the level gifts won, and answers from them: the best score of a game wins
// its campaign, and a level gift goes to the first device that reaches it. Every call needs the
// Nordedex-X-Device-Info header.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Exchange;
import standin.StandInServer.Reply;

final class RewardsRoutes {
    static final String HOST = "reward.example";
    static final String BASE = "/api/v1/playon/rmd/";

    /** game id to (user id to {device_id, user_id, score}), best score kept. */
    private final Map<String, Map<String, JSONObject>> scores = new LinkedHashMap<String, Map<String, JSONObject>>();
    /** "game/campaign/gift" to the level winner. */
    private final Map<String, JSONObject> gifts = new LinkedHashMap<String, JSONObject>();
    private final List<Map<String, String>> claims = new ArrayList<Map<String, String>>();

    private RewardsRoutes() {
    }

    static void install(StandInServer server) {
        final RewardsRoutes rewards = new RewardsRoutes();
        server.route(HOST, BASE, ex -> {
            synchronized (rewards) {
                return rewards.handle(ex);
            }
        });
    }

    private Reply handle(Exchange ex) throws Exception {
        if (ex.header("Nordedex-X-Device-Info") == null) {
            return Reply.text(400, "device info header missing");
        }
        String[] path = ex.path.substring(BASE.length()).split("/");
        Map<String, String> p = ex.params();
        switch (ex.method + " " + path[0]) {
            case "GET activecampaign":
                String campaigns = new String(Files.readAllBytes(Paths.get("stubs/server/data/rewards/activecampaign.json")), "UTF-8");
                return answer("true", "campaigns of " + path[1], new JSONArray(campaigns));
            case "GET iscampaignwinner":
                return winner(path[1], path[2]) ? answer("true", "winner", campaignIds()) : answer("false", "not a winner", null);
            case "POST claimprize":
                if (!winner(p.get("GameId"), p.get("DeviceId")) || !campaignIds().toString().contains("\"" + p.get("CampaignId") + "\"")) {
                    return answer("false", "no prize to claim", null);
                }
                claims.add(p);
                return answer("true", "prize claimed by " + p.get("Name"), null);
            case "POST postscore":
                if (!p.getOrDefault("score", "").matches("\\d+")) {
                    return answer("false", "score must be a number", null);
                }
                Map<String, JSONObject> game = scores.computeIfAbsent(p.get("game_id"), g -> new LinkedHashMap<String, JSONObject>());
                JSONObject best = game.get(p.get("user_id"));
                if (best == null || best.getLong("score") < Long.parseLong(p.get("score"))) {
                    game.put(p.get("user_id"), new JSONObject().put("device_id", p.get("device_id"))
                            .put("user_id", p.get("user_id")).put("score", Long.parseLong(p.get("score"))));
                }
                return answer("true", "score kept", null);
            case "GET leaderboard-reward":
                List<JSONObject> board = new ArrayList<JSONObject>(scores.getOrDefault(p.get("g"), new LinkedHashMap<String, JSONObject>()).values());
                board.sort((a, b) -> Long.compare(b.optLong("score"), a.optLong("score")));
                return answer("true", "campaign " + p.get("c"), new JSONArray(board));
            case "POST levelbase-winner":
                String gift = p.get("game_id") + "/" + p.get("campaign_id") + "/" + p.get("gift_id");
                if (gifts.containsKey(gift)) {
                    return answer("false", "gift already won", null);
                }
                gifts.put(gift, new JSONObject().put("gift_id", p.get("gift_id")).put("device_id", p.get("device_id")).put("level", p.get("level")));
                return answer("true", "gift won", new JSONArray().put(gifts.get(gift)));
            case "GET levelbase-reward":
                JSONArray won = new JSONArray();
                for (Map.Entry<String, JSONObject> e : gifts.entrySet()) {
                    if (e.getKey().startsWith(p.get("g") + "/" + p.get("c") + "/")) {
                        won.put(e.getValue());
                    }
                }
                return answer("true", "campaign " + p.get("c"), won);
            default:
                return Reply.text(404, "no such call " + ex);
        }
    }

    /** The device holds the best score of the game. */
    private boolean winner(String gameId, String deviceId) {
        JSONObject top = null;
        for (JSONObject s : scores.getOrDefault(gameId, new LinkedHashMap<String, JSONObject>()).values()) {
            top = top == null || s.optLong("score") > top.optLong("score") ? s : top;
        }
        return top != null && top.optString("device_id").equals(deviceId);
    }

    private static JSONArray campaignIds() throws Exception {
        JSONArray ids = new JSONArray();
        JSONArray campaigns = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/rewards/activecampaign.json")), "UTF-8"));
        for (int i = 0; i < campaigns.length(); i++) {
            ids.put(new JSONObject().put("campaignid", campaigns.getJSONObject(i).getString("campaignid")));
        }
        return ids;
    }

    private static Reply answer(String success, String message, JSONArray data) throws Exception {
        JSONObject body = new JSONObject().put("Success", success).put("Message", message);
        return Reply.json(200, (data == null ? body : body.put("Data", data)).toString());
    }
}

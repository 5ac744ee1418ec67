// Stand-in for Zapr's ad server (http://asg.zapr.in/zapr, set by ZaprAdsManager): answers the JSON ad
// requests that ZaprVideoAd and the banner SDK's interstitial POST, and serves the VAST's media files from
// stubs/server/data/zapr.
package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInServer.Reply;

final class ZaprRoutes {
    static final String HOST = "asg.zapr.in";

    private ZaprRoutes() {
    }

    static void install(StandInServer server) {
        // {"ext":{"adunitid","adf"}, ...}: a served ad has a negative errorCode; a video carries the VAST
        // document in "adm". An ad unit id starting with "nofill" gets 1001, a request without one 1004.
        server.route(HOST, "/zapr", ex -> {
            JSONObject ext = new JSONObject(ex.body).optJSONObject("ext");
            String unit = ext == null ? "" : ext.optString("adunitid");
            if (unit.isEmpty()) {
                return Reply.json(200, "{\"errorCode\":1004,\"errorDesc\":\"Mandatory parameters are missing!\"}");
            }
            if (unit.startsWith("nofill")) {
                return Reply.json(200, "{\"errorCode\":1001,\"errorDesc\":\"No fill\"}");
            }
            JSONObject answer = new JSONObject().put("errorCode", -1);
            if ("video".equals(ext.optString("adf"))) {
                answer.put("adm", new String(Files.readAllBytes(Paths.get("stubs/server/data/zapr/vast.xml")),
                        StandardCharsets.UTF_8)).put("cacheSize", 5);
            }
            return Reply.json(200, answer.toString());
        });
        server.route(HOST, "/zapr/media/", ex -> AdNetworkRoutes.file("zapr", ex.path, "video/mp4"));
    }
}

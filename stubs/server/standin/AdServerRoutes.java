// Stand-in for the Tellalin servers (ads.example, ads.service.example, tracker.example, api.example,
// api.notify.example, www.offerwall.example): registers an app with an access key and checks that key
// on the network list and the ad list; serves networks, ad lists per screen, VAST documents, media,
// cards, the offerwall and notifications from stubs/server/data; answers a transaction check from
// the transactions it knows; takes trackers, events and sessions. The server keeps what it is sent.
package standin;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Reply;

final class AdServerRoutes {
    private static final File DATA = new File("stubs/server/data/tellalin");
    /** Access keys issued, by app id. */
    private static final Map<String, String> KEYS = new ConcurrentHashMap<String, String>();

    private AdServerRoutes() {
    }

    static void install(StandInServer server) {
        server.route("ads.example", "/vast/", ex -> {
            File document = new File("stubs/server/data/vast", new File(ex.path).getName());
            if (!document.isFile()) {
                return StandInServer.Reply.text(404, "no VAST document " + ex.path);
            }
            return new StandInServer.Reply(200, "application/xml", Files.readAllBytes(document.toPath()));
        });
        // A chain of n wrappers in front of inline.xml.
        server.route("ads.example", "/vast/chain/", ex -> {
            int n = Integer.parseInt(new File(ex.path).getName().replace(".xml", ""));
            return n == 0 ? file("../vast/inline.xml", "application/xml") : new Reply(200, "application/xml", ("<VAST version=\"3.0\"><Ad id=\"chain-"
                    + n + "\"><Wrapper><VASTAdTagURI>https://ads.example/vast/chain/" + (n - 1) + ".xml</VASTAdTagURI></Wrapper></Ad></VAST>").getBytes(StandardCharsets.UTF_8));
        });
        server.route("ads.example", "/api/userInfo/register", ex -> {
            String appId = ex.params().get("appId");
            if (appId == null || appId.isEmpty() || ex.params().get("token") == null) {
                return Reply.json(200, "{\"status\":\"0\",\"message\":\"unknown application\",\"others\":\"\"}");
            }
            String key = KEYS.computeIfAbsent(appId, id -> "ak-" + UUID.randomUUID());
            return Reply.json(200, "{\"status\":\"1\",\"message\":\"Success\",\"others\":{\"accesskey\":\"" + key + "\"}}");
        });
        server.route("ads.service.example", "/api/AdNetworks", ex -> registered(ex)
                ? file("networks.json", "application/json") : Reply.json(200, "{\"status\":\"0\",\"message\":\"invalid access key\",\"others\":\"\"}"));
        // The campaigns for a placement, by ad format: 0 video, 1 interstitial, 2 banner.
        server.route("ads.example", "/api/adlist", ex -> {
            String list = "adlist/" + new String[]{"video", "interstitial", "banner"}[Integer.parseInt(ex.params().get("format"))]
                    + "/" + new File(ex.params().get("placement") + ".json").getName();
            return registered(ex) && new File(DATA, list).isFile() ? file(list, "application/json")
                    : Reply.json(200, "{\"status\":\"0\",\"message\":\"no campaign\",\"others\":[]}");
        });
        server.route("ads.example", "/media/", ex -> file("media/" + new File(ex.path).getName(),
                ex.path.endsWith(".png") ? "image/png" : "video/mp4"));
        server.route("ads.example", "/cards/", ex -> file("cards/" + new File(ex.path).getName(), "text/html"));
        for (String[] recorder : new String[][]{{"tracker.example", "/t/"}, {"tracker.example", "/api/urlTracker/track"},
                {"ads.example", "/api/urlTracker/track"}, {"tracker.example", "/api/NetworkEventTracker"},
                {"ads.example", "/api/sessionTracker/track"}, {"tracker.example", "/api/iapTracker/track"},
                {"tracker.example", "/api/installTracker/track"}, {"tracker.example", "/api/NotificationEventsTracker/track"},
                {"www.offerwall.example", "/mobile/proceed/"}}) {
            server.route(recorder[0], recorder[1], ex -> Reply.json(200, "{\"status\":\"1\"}"));
        }
        server.route("api.example", "/mobile/userInfo", ex -> file("offerwall.json", "application/json"));
        server.route("www.offerwall.example", "/mobile/userInfo", ex -> new Reply(200, "text/html", ("<html><body><script>"
                + "AndroidFunction.getCampaignList(JSON.stringify(" + new String(Files.readAllBytes(new File(DATA, "offerwall.json").toPath()),
                StandardCharsets.UTF_8) + "));</script></body></html>").getBytes(StandardCharsets.UTF_8)));
        server.route("api.example", "/mobile/checkTransaction", ex -> {
            Properties known = new Properties();
            try (FileReader in = new FileReader(new File(DATA, "transactions.properties"))) {
                known.load(in);
            }
            Matcher ids = Pattern.compile("\"t_ids\":\"([^\"]*)\"").matcher(new String(Base64.getDecoder().decode(ex.params().get("fields")), StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder("[");
            for (String id : ids.find() ? ids.group(1).split(",") : new String[0]) {
                String[] statusAndPoints = known.getProperty(id, "0,0").split(",");
                out.append(out.length() > 1 ? "," : "").append("{\"status\":\"").append(statusAndPoints[0])
                        .append("\",\"points\":\"").append(statusAndPoints[1]).append("\",\"t_id\":\"").append(id).append("\"}");
            }
            return Reply.text(200, Base64.getEncoder().encodeToString(out.append("]").toString().getBytes(StandardCharsets.UTF_8)));
        });
        server.route("api.notify.example", "/api/notification/getNotifications", ex -> file("notifications.json", "application/json"));
    }

    /** The request names an app and carries the access key issued to it. */
    private static boolean registered(StandInServer.Exchange ex) {
        String key = KEYS.get(String.valueOf(ex.params().get("appId")));
        return key != null && key.equals(ex.params().get("key"));
    }

    private static Reply file(String name, String type) throws Exception {
        File file = new File(DATA, name);
        return file.isFile() ? new Reply(200, type, Files.readAllBytes(file.toPath())) : Reply.text(404, "no file " + name);
    }
}

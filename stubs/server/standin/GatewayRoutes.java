// Stand-in for the SDK gateway (NetworkConstants.BASE_URL, set to https://sdkgateway.example/api/v1
// by the Application): devices created and logged in, tokens issued, refreshed and checked, the
// user, device and app records, notifications, topics and events. It keeps what it is sent, per
// device, and answers from it. Every call needs the app secret; all but create, login and token
// refresh need a live access token ("Authorization: Basic <token>"). The app config that login
// hands out is stubs/server/data/gateway/sdk_app_config.json.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Exchange;
import standin.StandInServer.Reply;

final class GatewayRoutes {
    static final String HOST = "sdkgateway.example";
    static final String BASE = "/api/v1";
    private static final Pattern TOPIC = Pattern.compile("/notifications/topics/([^/]+)/(subscribe|unsubscribe)");

    /** deviceId to {user, device, app, push, topics, inbox, events}. */
    private final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    private final Map<String, String> refreshTokens = new HashMap<String, String>();

    private GatewayRoutes() {
    }

    static void install(StandInServer server) {
        final GatewayRoutes gateway = new GatewayRoutes();
        server.route(HOST, BASE + "/", ex -> {
            synchronized (gateway) {
                return gateway.handle(ex);
            }
        });
    }

    private Reply handle(Exchange ex) throws Exception {
        if (ex.header("x-nordedex-app-secret-key") == null) {
            return error(400, "app secret missing");
        }
        String call = ex.method + " " + ex.path.substring(BASE.length());
        JSONObject body = ex.body.trim().startsWith("{") ? new JSONObject(ex.body) : new JSONObject();
        if (call.equals("POST /users")) {
            String id = body.optString("deviceId");
            if (id.isEmpty()) {
                return error(400, "deviceId missing");
            }
            JSONObject user = body.optJSONObject("user") == null ? new JSONObject() : body.getJSONObject("user");
            user.put("nordedexId", "N-" + id).put("createdOn", now()).put("updatedOn", now());
            devices.put(id, new JSONObject().put("user", user).put("device", body.opt("device"))
                    .put("app", body.opt("app")).put("topics", new JSONArray()).put("inbox", new JSONArray())
                    .put("events", new JSONArray()));
            return Reply.json(201, "{\"success\":true}");
        }
        if (call.equals("POST /auth/login")) {
            String id = body.optString("deviceId");
            if (!devices.containsKey(id)) {
                return error(404, "device not registered");
            }
            String config = new String(Files.readAllBytes(Paths.get("stubs/server/data/gateway/sdk_app_config.json")), "UTF-8");
            return Reply.json(200, new JSONObject().put("token", issueTokens(id)).put("sdk_app_config", new JSONObject(config))
                    .put("operator_config", new JSONObject("{\"code\":\"404-45\",\"country\":\"IN\",\"operator\":\"Airtel\","
                            + "\"shortCode\":\"54321\",\"keyword\":\"RACE\",\"subkeywords\":[\"ON\",\"OFF\"]}")).toString());
        }
        if (call.equals("POST /auth/token")) {
            String id = refreshTokens.remove(body.optString("refresh_token"));
            return id == null ? error(400, "refresh token unknown")
                    : Reply.json(200, new JSONObject().put("token", issueTokens(id)).toString());
        }
        String auth = ex.header("Authorization");
        String id = auth == null ? null : accessTokens.get(auth.replaceFirst("^Basic ", ""));
        if (id == null) {
            return error(401, "access token invalid or expired");
        }
        JSONObject rec = devices.get(id);
        Matcher topic = TOPIC.matcher(call.substring(call.indexOf(' ') + 1));
        if (topic.matches()) {
            JSONArray topics = rec.getJSONArray("topics");
            for (int i = topics.length() - 1; i >= 0; i--) {
                if (topics.getString(i).equals(topic.group(1))) {
                    topics.remove(i);
                }
            }
            if (topic.group(2).equals("subscribe")) {
                topics.put(topic.group(1));
            }
            return ok();
        }
        switch (call) {
            case "GET /users/_self":
                return Reply.json(200, rec.getJSONObject("user").toString());
            case "PUT /users/_self":
                if (body.has("device")) {
                    rec.put("device", body.remove("device"));
                }
                merge(rec.getJSONObject("user"), body).put("updatedOn", now());
                return ok();
            case "GET /apps/_self":
                return rec.has("app") ? Reply.json(200, rec.getJSONObject("app").toString()) : error(404, "no app record");
            case "PUT /apps/_self":
                rec.put("app", body.put("updatedOn", now()));
                return ok();
            case "DELETE /apps":
                rec.remove("app");
                return ok();
            case "POST /notifications":
                JSONObject custom = new JSONObject();
                JSONArray pairs = body.optJSONArray("additionalAttributes");
                for (int i = 0; pairs != null && i < pairs.length(); i++) {
                    merge(custom, pairs.getJSONObject(i));
                }
                JSONObject to = devices.get(body.optString("receiverId"));
                (to == null ? rec : to).getJSONArray("inbox").put(new JSONObject().put("msg", body.optString("msg")).put("custom", custom));
                return ok();
            case "GET /notifications":
                JSONArray inbox = rec.getJSONArray("inbox");
                int limit = Integer.parseInt(ex.params().getOrDefault("limit", "20"));
                JSONArray msgs = new JSONArray();
                for (int i = Math.max(0, inbox.length() - limit); i < inbox.length(); i++) {
                    msgs.put(inbox.get(i));
                }
                return Reply.json(200, new JSONObject().put("notifications", new JSONObject().put("count", msgs.length())
                        .put("msgs", msgs)).toString());
            case "POST /notifications/enable":
                String token = ex.params().get("device_id");
                if (token == null || !"android".equals(ex.params().get("os"))) {
                    return error(400, "os and device_id needed");
                }
                rec.put("push", token);
                return ok();
            case "DELETE /notifications/disable":
                rec.remove("push");
                return ok();
            case "POST /events":
                rec.getJSONArray("events").put(body);
                return Reply.json(201, "{\"success\":true}");
            default:
                return error(404, "no such call " + call);
        }
    }

    private JSONObject issueTokens(String id) throws Exception {
        accessTokens.values().remove(id);
        String access = "at-" + UUID.randomUUID();
        String refresh = "rt-" + UUID.randomUUID();
        accessTokens.put(access, id);
        refreshTokens.put(refresh, id);
        return new JSONObject().put("access_token", access).put("refresh_token", refresh);
    }

    private static JSONObject merge(JSONObject into, JSONObject from) throws Exception {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
        return into;
    }

    private static String now() {
        return java.time.Instant.now().toString();
    }

    private static Reply ok() {
        return Reply.json(200, "{\"success\":true}");
    }

    private static Reply error(int status, String message) throws Exception {
        return Reply.json(status, new JSONObject().put("success", false).put("code", status).put("message", message).toString());
    }
}

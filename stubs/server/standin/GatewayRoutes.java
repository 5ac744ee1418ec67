// Stand-in for the SDK gateway (NetworkConstants.BASE_URL, set to https://sdkgateway.example/api/v1
// by the Application): the routes the tests use so far. The server keeps what it is sent.
package standin;

import standin.StandInServer.Reply;

final class GatewayRoutes {
    static final String HOST = "sdkgateway.example";
    static final String BASE = "/api/v1";

    private GatewayRoutes() {
    }

    static void install(StandInServer server) {
        // An event is taken from an app that names itself by its secret; others are refused.
        server.route(HOST, BASE + "/events", ex -> ex.header("x-nordedex-app-secret-key") == null
                ? Reply.json(400, "{\"success\":false,\"message\":\"app secret missing\"}")
                : Reply.json(201, "{\"success\":true}"));
    }
}

// Stand-in for the install-tracking service (NetworkConstants.INSTALL_REFERRER_BASE_URL,
// install-tracking.example): keeps each install reported, keyed by its android_id, and answers
// with the number of installs kept for that device, as the ASMX service's XML string.
package standin;

import java.util.HashMap;
import java.util.Map;

final class InstallTrackingRoutes {
    static final String HOST = "install-tracking.example";

    private InstallTrackingRoutes() {
    }

    static void install(StandInServer server) {
        final Map<String, Integer> installs = new HashMap<String, Integer>();
        server.route(HOST, "/ContentAPI/App.asmx/AppInstallTracking", ex -> {
            Map<String, String> p = ex.params();
            if (!"GET".equals(ex.method) || p.get("package_name") == null || p.get("utm_source") == null) {
                return StandInServer.Reply.text(400, "package_name and utm_source needed");
            }
            synchronized (installs) {
                installs.merge(p.get("android_id"), 1, Integer::sum);
                return new StandInServer.Reply(200, "text/xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><string>"
                        + installs.get(p.get("android_id")) + "</string>").getBytes("UTF-8"));
            }
        });
    }
}

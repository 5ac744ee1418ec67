// Stand-in for the Tellalin ad server (ads.example): serves the VAST documents in stubs/server/data/vast.
package standin;

import java.io.File;
import java.nio.file.Files;

final class AdServerRoutes {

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
    }
}

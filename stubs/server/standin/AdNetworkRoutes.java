// Stand-in for the ad networks' own servers that the stand-in SDKs reach: DFP's VAST ad tags on
// https://ads.example/dfp/ (the ad_tag_url resource, the dfp config key) and MobVista's campaign icons on
// http://adserver.example/mobvista/, served from stubs/server/data.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer.Reply;

final class AdNetworkRoutes {

    private AdNetworkRoutes() {
    }

    static void install(StandInServer server) {
        // A tag whose name starts with "nofill" answers a VAST document without ads.
        server.route("ads.example", "/dfp/", ex -> new File(ex.path).getName().startsWith("nofill")
                ? new Reply(200, "application/xml", "<VAST version=\"3.0\"/>".getBytes(StandardCharsets.UTF_8))
                : file("dfp", ex.path, "application/xml"));
        server.route("adserver.example", "/mobvista/", ex -> file("mobvista", ex.path, "image/png"));
    }

    /** The file of stubs/server/data/dir named as the path's last part, else 404. */
    static Reply file(String dir, String path, String type) throws IOException {
        File file = new File("stubs/server/data/" + dir, new File(path).getName());
        return file.isFile() ? new Reply(200, type, Files.readAllBytes(file.toPath())) : Reply.text(404, "no file " + path);
    }
}

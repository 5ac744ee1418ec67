// Stand-in for the servers the app calls by name (SDK gateway, install tracking, rewards, the ad
// servers): one loopback server on 127.0.0.1:80 and :443, routed by Host and path. It keeps what
// it is sent, so a run can read it back; the routes answer from what they keep.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** One request as it arrived. */
    public static final class Exchange {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public final String body;

        Exchange(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query == null ? "" : query;
            this.body = body;
        }

        /** A header by name, ignoring case. */
        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** Query parameters, then form parameters of the body; values URL-decoded. */
        public Map<String, String> params() {
            Map<String, String> out = new LinkedHashMap<String, String>();
            parseForm(query, out);
            String type = header("Content-Type");
            if (body != null && (type == null || !type.contains("json")) && !body.trim().startsWith("{")) {
                parseForm(body, out);
            }
            return out;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query.isEmpty() ? "" : "?" + query);
        }
    }

    /** What a route answers. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, String json) {
            return new Reply(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Reply handle(Exchange ex) throws Exception;
    }

    private static final String STOPPER = "standin.server.stop";
    private static StandInServer instance;

    private final Map<String, Route> routes = Collections.synchronizedMap(new LinkedHashMap<String, Route>());
    private final List<Exchange> received = Collections.synchronizedList(new ArrayList<Exchange>());

    private StandInServer() {
    }

    /**
     * Starts the server once; later calls hand back the same one. A server left by another
     * Robolectric sandbox (another class loader) is stopped first, so the ports are free.
     */
    public static synchronized StandInServer start() throws Exception {
        if (instance != null) {
            return instance;
        }
        Object old = System.getProperties().get(STOPPER);
        if (old instanceof Runnable) {
            ((Runnable) old).run();
        }
        final StandInServer server = new StandInServer();
        GatewayRoutes.install(server);
        InstallTrackingRoutes.install(server);
        RewardsRoutes.install(server);
        AdServerRoutes.install(server);
        ZaprRoutes.install(server);
        AdNetworkRoutes.install(server);
        final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", server.handler());
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
        System.getProperties().put(STOPPER, (Runnable) () -> {
            http.stop(0);
            https.stop(0);
        });
        instance = server;
        return server;
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/tls.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Routes requests for a host whose path starts with the prefix; the longest prefix wins. */
    public void route(String host, String pathPrefix, Route route) {
        routes.put(host + pathPrefix, route);
    }

    /** Every request received so far, oldest first. */
    public List<Exchange> received() {
        synchronized (received) {
            return new ArrayList<Exchange>(received);
        }
    }

    /** The requests for a host whose path starts with the prefix. */
    public List<Exchange> received(String host, String pathPrefix) {
        List<Exchange> out = new ArrayList<Exchange>();
        for (Exchange e : received()) {
            if (e.host.equals(host) && e.path.startsWith(pathPrefix)) {
                out.add(e);
            }
        }
        return out;
    }

    private HttpHandler handler() {
        return (HttpExchange he) -> {
            Reply reply;
            try {
                String host = he.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
                Exchange ex = new Exchange(he.getRequestMethod(), host, he.getRequestURI().getRawPath(),
                        he.getRequestURI().getRawQuery(), new String(readAll(he.getRequestBody()), StandardCharsets.UTF_8));
                for (Map.Entry<String, List<String>> h : he.getRequestHeaders().entrySet()) {
                    ex.headers.put(h.getKey().toLowerCase(Locale.ROOT), String.join(",", h.getValue()));
                }
                received.add(ex);
                Route route = find(host + ex.path);
                reply = route == null ? Reply.json(404, "{\"error\":\"no route for " + ex + "\"}") : route.handle(ex);
            } catch (Exception e) {
                reply = Reply.json(500, "{\"error\":\"" + e + "\"}");
            }
            he.getResponseHeaders().set("Content-Type", reply.contentType);
            boolean empty = reply.body.length == 0 || "HEAD".equals(he.getRequestMethod());
            he.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
            if (!empty) {
                try (OutputStream out = he.getResponseBody()) {
                    out.write(reply.body);
                }
            }
            he.close();
        };
    }

    private Route find(String hostAndPath) {
        Route best = null;
        int bestLength = -1;
        synchronized (routes) {
            for (Map.Entry<String, Route> r : routes.entrySet()) {
                if (hostAndPath.startsWith(r.getKey()) && r.getKey().length() > bestLength) {
                    best = r.getValue();
                    bestLength = r.getKey().length();
                }
            }
        }
        return best;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String form, Map<String, String> out) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                out.put(k, v);
            }
        }
    }
}

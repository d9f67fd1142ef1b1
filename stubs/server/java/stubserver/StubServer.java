package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the project's sync server, which can't be had here. It is not that server: it is a
 * small HTTPS server on localhost written from the app's own request builders and parsers. It
 * serves only the endpoints the app calls, holds users, projects, plans, snags, NCRs, checklists,
 * e-forms and hub e-forms (seeded from stubs/server/data/seed.json), stores what the app uploads
 * under ids it gives, and serves it back in the binary plists or JSON the app parses.
 * Its certificate is stubs/server/certs/server.p12; clients trust stubs/server/certs/truststore.p12.
 *
 * <p>Run: {@code java -cp ... stubserver.StubServer [port] [seed.json]}; tests call
 * {@link #start(int)} (0 = a free port), {@link #baseUrl()}, {@link #store()} and {@link #stop()}.
 * Files are found under the folder named by the system property {@code stubserver.home}
 * (default {@code stubs/server}).
 */
public final class StubServer {
    static final String PASS = "stubserver";

    /** One endpoint's work. */
    interface Route { void run(Req r) throws Exception; }

    /** A request: its parameters (query, url-encoded or multipart), the logged-in user, and replies. */
    static final class Req {
        final HttpExchange x;
        final Map<String, String> p = new HashMap<>();
        final Map<String, Codec.Part> parts = new LinkedHashMap<>();
        Map<String, Object> user;

        Req(HttpExchange x) throws IOException {
            this.x = x;
            Codec.urlencoded(x.getRequestURI().getRawQuery(), p);
            byte[] body;
            try (InputStream in = x.getRequestBody()) { body = in.readAllBytes(); }
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                for (Codec.Part part : Codec.multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))) {
                    parts.put(part.name, part);
                    if (part.filename == null) p.put(part.name, part.text());
                }
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                Codec.urlencoded(new String(body, StandardCharsets.UTF_8), p);
            }
        }

        String get(String name) { return p.get(name); }
        /** The parameter as a number, or null when absent or not a number. */
        Double num(String name) {
            try { return Double.valueOf(p.get(name)); } catch (Exception e) { return null; }
        }
        /** True when the logged-in user may use the project. */
        boolean access(String projectId) { return projectId != null && Store.map(user.get("projects")).containsKey(projectId); }
        /** The filterDate parameter (project time) as millis, or null for a full download. */
        Long since(Store s, String projectId) { return Codec.date(get("filterDate"), "dd/MM/yyyy HH:mm:ss:SSS", s.zone(projectId)); }
        /** Stores the uploaded file part and returns its id, or null when the part is missing. */
        Long file(Store s, String part) {
            Codec.Part f = parts.get(part);
            return f == null ? null : s.addFile(f.filename, f.data);
        }
        String username() { return (String) user.get("username"); }
        String path() { return x.getRequestURI().getPath(); }
        String base() { return "https://" + x.getRequestHeaders().getFirst("Host"); }

        void plist(Map<String, Object> m) throws IOException { send(200, "application/x-plist", Codec.plist(m)); }
        void json(Map<String, Object> m) throws IOException { send(200, "application/json", Codec.json(m)); }

        void send(int code, String type, byte[] body) throws IOException {
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = x.getResponseBody()) { out.write(body); }
        }
    }

    /** Builds a reply map from key/value pairs. */
    static Map<String, Object> reply(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private final HttpsServer server;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    /** Open routes (and the seed files under /seed/) need no session; every other route needs a login (session cookie or username/password). */
    private final java.util.Set<String> open = java.util.Set.of("/ipadAuthentication.do", "/index.jsp");
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Each request's URL (path and query) as it came, for assertions. */
    private final java.util.List<String> urls = new java.util.concurrent.CopyOnWriteArrayList<>();

    private StubServer(int port, Path seed) throws Exception {
        Path home = Paths.get(System.getProperty("stubserver.home", "stubs/server"));
        store = new Store(seed != null ? seed : home.resolve("data/seed.json"));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(home.resolve("certs/server.p12"))) { ks.load(in, PASS.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        routes.put("/ipadAuthentication.do", this::login);
        routes.put("/index.jsp", r -> r.send(200, "text/html", "<html><body>Please log in.</body></html>".getBytes(StandardCharsets.UTF_8)));
        Projects.routes(routes, store);
        Snags.routes(routes, store);
        Ncrs.routes(routes, store);
        Checklists.routes(routes, store);
        Forms.routes(routes, store, false);
        Forms.routes(routes, store, true);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on the port (0 = a free one) with the default seed file. */
    public static StubServer start(int port) throws Exception { return new StubServer(port, null); }

    /** Starts the stand-in on the port (0 = a free one) with the given seed file. */
    public static StubServer start(int port, Path seed) throws Exception { return new StubServer(port, seed); }

    public int port() { return server.getAddress().getPort(); }

    /** https://localhost:PORT, the value for the app's server setting (AppPreferences norbenixServer). */
    public String baseUrl() { return "https://localhost:" + port(); }

    /** What the stand-in holds, for assertions. */
    public Store store() { return store; }

    /** The URL (path and query) of every request so far, for assertions. */
    public java.util.List<String> requestUrls() { return urls; }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443, args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("Stand-in sync server listening on " + s.baseUrl());
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            urls.add(x.getRequestURI().toString());
            Req r = new Req(x);
            String path = r.path();
            Route route = routes.get(path);
            if (route == null && path.indexOf('/', 1) > 0) route = routes.get(path.substring(0, path.indexOf('/', 1) + 1));
            if (route == null) {
                r.send(404, "text/plain", ("No such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!open.contains(path) && !path.startsWith("/seed/")) {
                r.user = sessionUser(r);
                if (r.user == null) {
                    // The app takes a final URL on index.jsp as an expired session and logs in again.
                    x.getResponseHeaders().set("Location", r.base() + "/index.jsp");
                    r.send(302, "text/plain", new byte[0]);
                    return;
                }
            }
            route.run(r);
        } catch (Exception e) {
            e.printStackTrace();
            byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(500, msg.length);
            try (OutputStream out = x.getResponseBody()) { out.write(msg); }
        } finally {
            x.close();
        }
    }

    /** The user of the request's session cookie, or of its username and password parameters. */
    private Map<String, Object> sessionUser(Req r) {
        String cookies = r.x.getRequestHeaders().getFirst("Cookie");
        if (cookies != null)
            for (String c : cookies.split(";\\s*"))
                if (c.startsWith("JSESSIONID=") && sessions.containsKey(c.substring(11))) return store.user(sessions.get(c.substring(11)));
        return checkPassword(r.get("username"), r.get("password"));
    }

    private Map<String, Object> checkPassword(String username, String password) {
        Map<String, Object> u = username == null ? null : store.user(username);
        return u != null && u.get("password").equals(password) ? u : null;
    }

    /** ipadAuthentication.do: a right password opens a session and returns the user's role; a wrong one is refused. */
    private void login(Req r) throws IOException {
        Map<String, Object> u = checkPassword(r.get("username"), r.get("password"));
        if (u == null) {
            r.plist(reply("login", "failed", "message", "Login failed: the username or password is not correct"));
            return;
        }
        String projectId = r.get("projectId");
        if (projectId != null && !Store.map(u.get("projects")).containsKey(projectId)) {
            r.plist(reply("login", "failed", "message", "Login failed: no access to project " + projectId));
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, (String) u.get("username"));
        r.x.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + token + "; Path=/; Secure; HttpOnly");
        r.plist(reply("login", "ok", "message", "Login successful", "roleId", u.get("roleId"),
                "email", u.get("email"), "firstName", u.get("firstName"), "lastName", u.get("lastName")));
    }
}

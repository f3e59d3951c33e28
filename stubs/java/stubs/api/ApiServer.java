/*
 * Local stand-in for the backend API: the main API (login, user, configuration, networks,
 * messages, jobs, account, support, FAQ, geoip, update), the VPN gateway's /v1.0.0/* calls and
 * the in-tunnel /redirect, /filter and /geoip. It listens on 127.0.0.1 only: plain HTTP for the
 * main API (point the app's base_url / base_url_ip preferences at http://127.0.0.1:<port>/) and
 * HTTPS on the in-tunnel port 4321 (vpn.provider.example, via the hosts file). Both listeners
 * serve every route. What it answers is worked out by Backend from stubs/api-data.json.
 *
 * Start:  java -cp <classes>:<gson.jar> stubs.api.ApiServer [port [tlsPort...]]
 * Tests:  ApiServer.start(0) ... ApiServer.stop()
 * System properties: stubs.api.port (8480), stubs.api.tlsPorts (4321; a comma list, the first is
 * announced as the gateway port), stubs.api.data (path of the data file), stubs.api.keystore
 * (PKCS12 with the TLS key, password "stubs-api"), stubs.api.verbose (log each call to stderr).
 */
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {

    static final String KEYSTORE_PASSWORD = "stubs-api";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer http;
    private static final List<HttpsServer> https = new ArrayList<>();
    private static ExecutorService executor;
    private static Backend backend;

    private ApiServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubs.api.port", 8480);
        int[] tlsPorts = new int[Math.max(args.length - 1, 0)];
        for (int i = 1; i < args.length; i++) tlsPorts[i - 1] = Integer.parseInt(args[i]);
        start(port, args.length > 1 ? tlsPorts : defaultTlsPorts());
        StringBuilder tls = new StringBuilder();
        for (HttpsServer server : https) tls.append(" https://127.0.0.1:").append(server.getAddress().getPort()).append('/');
        System.out.println("API stand-in on " + baseUrl() + tls);
    }

    /** Starts on [port] (0: any free port) with the TLS ports of stubs.api.tlsPorts; returns the port. */
    public static synchronized int start(int port) throws IOException {
        return start(port, defaultTlsPorts());
    }

    /** Starts with fresh state from the data file; a running server is stopped first. */
    public static synchronized int start(int port, int... tlsPorts) throws IOException {
        stop();
        try {
            Path data = dataFile();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystoreFile(data).toFile())) {
                keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
            }
            String alias = keyStore.aliases().nextElement();
            X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);

            JsonObject json = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "api-stand-in");
                thread.setDaemon(true);
                return thread;
            });
            InetAddress loopback = InetAddress.getLoopbackAddress();
            http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            for (int tlsPort : tlsPorts) {
                HttpsServer server = HttpsServer.create(new InetSocketAddress(loopback, tlsPort), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(tls));
                https.add(server);
            }
            int gatewayPort = https.isEmpty() ? 0 : https.get(0).getAddress().getPort();
            backend = new Backend(json, certificate, gatewayPort);
            Router router = new Router(backend);
            http.createContext("/", router::handle);
            http.setExecutor(executor);
            http.start();
            for (HttpsServer server : https) {
                server.createContext("/", router::handle);
                server.setExecutor(executor);
                server.start();
            }
            return http.getAddress().getPort();
        } catch (IOException e) {
            stop();
            throw e;
        } catch (Exception e) {
            stop();
            throw new IOException("API stand-in could not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        for (HttpsServer server : https) server.stop(0);
        if (executor != null) executor.shutdownNow();
        http = null;
        https.clear();
        executor = null;
        backend = null;
    }

    /** The main API base URL, e.g. for the base_url / base_url_ip preferences. */
    public static synchronized String baseUrl() {
        return http == null ? null : "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The running server's state, for tests that check what the app changed. */
    public static synchronized Backend backend() {
        return backend;
    }

    private static int[] defaultTlsPorts() {
        String[] parts = System.getProperty("stubs.api.tlsPorts", "4321").split(",");
        int[] ports = new int[parts.length];
        for (int i = 0; i < parts.length; i++) ports[i] = Integer.parseInt(parts[i].trim());
        return ports;
    }

    /** stubs.api.data, else stubs/api-data.json above the working directory or these classes. */
    private static Path dataFile() throws Exception {
        String property = System.getProperty("stubs.api.data");
        if (property != null) return Paths.get(property);
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        java.net.URL classes = ApiServer.class.getProtectionDomain().getCodeSource().getLocation();
        if (classes != null) starts.add(Paths.get(classes.toURI()));
        for (Path dir : starts) {
            for (Path p = dir; p != null; p = p.getParent()) {
                Path candidate = p.resolve("stubs").resolve("api-data.json");
                if (Files.isRegularFile(candidate)) return candidate;
            }
        }
        throw new IOException("stubs/api-data.json not found; set -Dstubs.api.data");
    }

    private static Path keystoreFile(Path data) {
        String property = System.getProperty("stubs.api.keystore");
        return property != null ? Paths.get(property) : data.resolveSibling("api-tls.p12");
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** One route: method, full-path pattern and the Backend method that answers it. */
    record Route(String method, Pattern path, Handler handler) {
    }

    interface Handler {
        Reply handle(Call call);
    }

    /** An incoming request: path groups, headers and the body (parsed as JSON on demand). */
    static final class Call {
        final HttpExchange exchange;
        final Matcher match;
        final String body;

        Call(HttpExchange exchange, Matcher match, String body) {
            this.exchange = exchange;
            this.match = match;
            this.body = body;
        }

        String group(int i) {
            return match.group(i);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The body as a JSON object; 400 when it is not one. */
        JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(body);
                if (element.isJsonObject()) return element.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // reported below
            }
            throw new Reply(400, Backend.obj("message", "body must be a JSON object"));
        }
    }

    /** A response; thrown by handlers to answer with an error at once. */
    static final class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Object body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }

        static Reply ok(Object body) {
            return new Reply(200, body);
        }

        /** No body at all: 204, 304. */
        static Reply empty(int status) {
            return new Reply(status, null);
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final class Router {
        private final Backend backend;
        private final List<Route> routes;

        Router(Backend backend) {
            this.backend = backend;
            this.routes = backend.routes();
        }

        void handle(HttpExchange exchange) throws IOException {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Reply reply;
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                reply = dispatch(exchange, method, path, body);
            } catch (Reply r) {
                reply = r;
            } catch (RuntimeException e) {
                reply = new Reply(500, Backend.obj("message", e.toString()));
            }
            if (Boolean.getBoolean("stubs.api.verbose")) {
                System.err.println("api: " + method + " " + path + " -> " + reply.status);
            }
            reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
            if (reply.body == null) {
                exchange.sendResponseHeaders(reply.status, -1);
            } else if (reply.body instanceof byte[] raw) {
                exchange.sendResponseHeaders(reply.status, raw.length);
                exchange.getResponseBody().write(raw);
            } else {
                byte[] bytes = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(reply.status, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
        }

        private Reply dispatch(HttpExchange exchange, String method, String path, String body) {
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher match = route.path().matcher(path);
                if (!match.matches()) continue;
                pathKnown = true;
                if (!route.method().equals(method)) continue;
                synchronized (backend) {
                    return route.handler().handle(new Call(exchange, match, body));
                }
            }
            return pathKnown ? new Reply(405, Backend.obj("message", "method not allowed"))
                    : new Reply(404, Backend.obj("message", "no such path: " + path));
        }
    }
}

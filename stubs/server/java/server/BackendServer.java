package server;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the app's backend servers, which can't be had: the main API
 * (api.vodservice.example/api3), the watch-log host (cw.vodservice.example/api3/player), the
 * recommendation host (stage.vodservice.example/api3/recommendation/) and the subtitle host
 * (media.example/subtitles), plus the image and video files its answers name (/files/...), and, for the React
 * Native module (rn/), Brightcove's playback API (edge.api.brightcove.com), its video catalogue.
 * One plain HTTP server on loopback; its state starts from stubs/server/data.json.
 *
 * The app reaches it through the system property melderia.backend (see
 * NetworkManager.backendUrl), which turns https://HOST/PATH into BASE/HOST/PATH, so the first
 * path segment tells the hosts apart.
 */
public class BackendServer {

    static final String DATA_FILE = "stubs/server/data.json";

    private final HttpServer http;
    private final ExecutorService executor;
    private Backend backend;
    private Media media;

    private BackendServer(HttpServer http, ExecutorService executor) throws IOException {
        this.http = http;
        this.executor = executor;
        reset();
    }

    /** Starts on 127.0.0.1 at port (0 = a free port), state fresh from data.json. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        final BackendServer server = new BackendServer(http, executor);
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.start();
        return server;
    }

    /** Drops all state the calls made and reads data.json again. */
    public synchronized void reset() throws IOException {
        Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        try {
            backend = new Backend(reader);
            media = new Media(backend);
        } finally {
            reader.close();
        }
    }

    /** Drops all state the calls made and reads the given data instead: a test's changed copy of data.json. */
    public synchronized void reset(String json) {
        backend = new Backend(new StringReader(json));
        media = new Media(backend);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for the melderia.backend property, e.g. http://127.0.0.1:8089. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in on " + server.getBaseUrl() + " (run the app with -Dmelderia.backend=" + server.getBaseUrl() + ")");
    }

    static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Backend.Req r = new Backend.Req();
            parseForm(exchange.getRequestURI().getRawQuery(), r.params);
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            if (exchange.getRequestMethod().equals("POST")) {
                parseForm(new String(buffer.toByteArray(), StandardCharsets.UTF_8), r.params);
            }
            r.idfvHeader = exchange.getRequestHeaders().getFirst("X-IDFV");
            r.languageHeader = exchange.getRequestHeaders().getFirst("X-LANGUAGE");
            String host = exchange.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());

            String path = exchange.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            String root = slash < 0 ? path.substring(1) : path.substring(1, slash);
            String rest = slash < 0 ? "" : path.substring(slash);
            Object answer = null;
            Backend backend;
            Media media;
            synchronized (this) {
                backend = this.backend;
                media = this.media;
            }
            if (root.equals("api.vodservice.example") && rest.startsWith("/api3/")) {
                answer = backend.api(rest.substring(6).replaceAll("(/index\\.php)?/*$", ""), r);
            } else if (root.equals("cw.vodservice.example") && rest.matches("/api3/player/[ur]cw\\.php")) {
                answer = backend.continueWatching(rest.substring(13), r);
            } else if (root.equals("stage.vodservice.example") && rest.matches("/api3/recommendation/?")) {
                answer = backend.recommendation(r);
            } else if (root.equals("media.example") && rest.matches("/subtitles/(srt|vtt)/[^/]+")) {
                String kind = rest.substring(11, 14);
                answer = media.subtitle(kind, rest.substring(15));
                type = kind.equals("vtt") ? "text/vtt; charset=utf-8" : "text/plain; charset=utf-8";
            } else if (root.equals("edge.api.brightcove.com") && rest.matches("/playback/v1/accounts/[^/]+/videos/[^/]+")) {
                // The account id in the path is not checked, and no policy key is asked for.
                // Brightcove's playback API refuses a request that lacks a valid policy key for
                // that account.
                answer = media.playback(rest.substring(rest.lastIndexOf('/') + 1), r.base);
            } else if (root.equals("files")) {
                Object[] file = media.file(rest.substring(1), r.params);
                if (file != null) {
                    type = (String) file[0];
                    answer = file[1];
                }
            }
            if (answer == null) {
                status = 404;
                type = "application/json; charset=utf-8";
                answer = Backend.fail("Not found: " + path);
            }
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
            } else if (answer instanceof String) {
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                body = new GsonBuilder().disableHtmlEscaping().create().toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            type = "application/json; charset=utf-8";
            body = "{\"result\":\"fail\",\"errorMessage\":\"Server error\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

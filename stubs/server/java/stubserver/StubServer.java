// Stand-in for the app's backend, for tests and local runs: a small in-memory HTTP server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * Serves /api/met/<Name> from a {@link Backend} seeded with stubs/server/seed.json, and the files
 * it stores under target/stub-media (else the seed's pictures in stubs/server/media) at
 * /media/<file>. Every answer is HTTP 200 with {"success", "data", "error"}, except 404 for an
 * unknown path.
 */
public final class StubServer {
    static final String SEED_PATH = "stubs/server/seed.json";
    static final File MEDIA_DIR = new File("target/stub-media");
    static final File SEED_MEDIA_DIR = new File("stubs/server/media");

    private static boolean started;
    private static Backend backend;

    private StubServer() {
    }

    /** Starts the server once per JVM on 127.0.0.1 and the port of baseUrl. */
    public static synchronized void start(String baseUrl) {
        if (started) {
            return;
        }
        int port = URI.create(baseUrl).getPort();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
                    port < 0 ? 80 : port), 0);
        } catch (BindException e) {
            // Another class loader of this JVM already serves this port.
            return;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stub server on " + baseUrl, e);
        }
        System.setProperty("java.awt.headless", "true");
        backend = new Backend(new File(SEED_PATH), MEDIA_DIR);
        server.createContext("/", exchange -> handle(backend, exchange));
        server.setExecutor(Executors.newFixedThreadPool(8, daemonThreads()));
        server.start();
        started = true;
    }

    /** The device ids the server has sent a test push to (TestPush_Google), oldest first. */
    public static List<String> pushedDevices() {
        return backend.pushedDevices;
    }

    public static void main(String[] args) throws InterruptedException {
        String baseUrl = args.length > 0 ? args[0] : "http://localhost:18089/";
        start(baseUrl);
        System.out.println("Stub server listening on 127.0.0.1:" + URI.create(baseUrl).getPort());
        // The HTTP dispatcher thread keeps the JVM alive; wait here as well in case it does not.
        Thread.currentThread().join();
    }

    private static ThreadFactory daemonThreads() {
        return runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        };
    }

    private static void handle(Backend backend, HttpExchange exchange) throws IOException {
        try {
            // The raw target, since a path such as "//api/met/x" would otherwise parse as a host.
            String path = exchange.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/");
            if (path.startsWith("/media/")) {
                serveMedia(exchange, path.substring("/media/".length()));
                return;
            }
            JSONObject answer = null;
            int api = path.indexOf("/api/met/");
            if (api >= 0) {
                Req req = Req.read(exchange);
                answer = backend.call(path.substring(api + "/api/met/".length()), req);
            }
            if (answer == null) {
                send(exchange, 404, "application/json; charset=utf-8",
                        error("Không tìm thấy đường dẫn " + path));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "application/json; charset=utf-8", error("Yêu cầu không hợp lệ: " + e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8", error("Lỗi máy chủ: " + e));
        } finally {
            exchange.close();
        }
    }

    private static void serveMedia(HttpExchange exchange, String name) throws IOException {
        File file = new File(MEDIA_DIR, name);
        if (!file.isFile()) {
            file = new File(SEED_MEDIA_DIR, name);
        }
        if (!name.matches("[\\w.-]+") || !file.isFile()) {
            send(exchange, 404, "application/json; charset=utf-8", error("Không tìm thấy tệp " + name));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        try (InputStream in = new FileInputStream(file)) {
            send(exchange, 200, type == null ? "application/octet-stream" : type, Req.readAll(in));
        }
    }

    private static byte[] error(String text) {
        return ("{\"success\":false,\"data\":null,\"error\":" + JSONObject.quote(text) + "}")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's servers (push-token registration at main_site, collage, frame and push
 * download hosts), which can't be had here. Runs and tests start it on this machine, where the
 * hosts' names point: it answers GET with the file under the root folder at the request's path
 * (the project ships them in stubs/server-files/), 404 when there is none, and records each
 * request's path and query. An HttpsServer given to the constructor serves https the same way.
 */
public class AppServers {
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private Path root;

    public AppServers() throws IOException {
        this(HttpServer.create());
    }

    public AppServers(HttpServer server) {
        this.server = server;
    }

    public void start(int port, File root) throws IOException {
        this.root = root.toPath().toAbsolutePath().normalize();
        server.bind(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The requests so far, each as path, then "?" and the query when there is one. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (requests) {
            requests.add(query == null ? path : path + "?" + query);
        }
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type
                    : file.toString().endsWith(".json") ? "application/json" : "application/octet-stream");
            long length = Files.size(file);
            exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
            if (length > 0) {
                try (OutputStream body = exchange.getResponseBody()) {
                    Files.copy(file, body);
                }
            }
        } finally {
            exchange.close();
        }
    }
}

// Stand-in for the app's own backend (init and ad-config URLs), the IP info lookup and the Firebase and Zendesk servers:
// a small HTTP server on 127.0.0.1 serving the files in stubs/backend/data (or the folder named by the
// system property backend.data, read on every request).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LocalBackend {

    private static HttpServer server;

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body;
                try {
                    body = answer(path);
                } catch (IOException e) {
                    body = null;
                }
                byte[] bytes = (body == null ? "not found" : body).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", path.endsWith("init") ? "text/plain" : "application/json");
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start(8765);
        System.out.println("LocalBackend serving on http://127.0.0.1:8765 (Ctrl-C stops it)");
    }

    /** The body for a path, or null for an unknown one. */
    private static String answer(String path) throws IOException {
        if (path.equals("/github/init") || path.equals("/api/init") || path.equals("/api2/init")) {
            return read("init");
        }
        if (path.matches("/audience/[123]")) {
            return read("audience_" + path.charAt(path.length() - 1) + ".json");
        }
        if (path.equals("/firebase/init.json")) {
            return quote(read("init"));
        }
        if (path.equals("/firebase/remote_config.json")) {
            return "{\"adparam1\": " + quote(read("audience_1.json")) + ", \"adparam2\": " + quote(read("audience_2.json"))
                    + ", \"adparam3\": " + quote(read("audience_3.json")) + "}";
        }
        if (path.equals("/ipinfo/json")) {
            return read("ipinfo.json");
        }
        if (path.equals("/zendesk/requests/updates.json")) {
            return read("zendesk_updates.json");
        }
        return null;
    }

    private static String read(String name) throws IOException {
        String dir = System.getProperty("backend.data", "stubs/backend/data");
        return new String(Files.readAllBytes(Paths.get(dir, name)), "UTF-8").trim();
    }

    /** The text as a JSON string value. */
    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
                .replace("\r", "\\r").replace("\t", "\\t") + "\"";
    }
}

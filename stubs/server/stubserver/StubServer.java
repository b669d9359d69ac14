/*
 * Stand-in for the app's servers, run on this machine: the content server (categories, items and
 * their pictures), the pharmacies service, the bridge service and the shuttle API with its payment
 * page. Each part is a handler of its own and reads its data from the data folder (stubs/data, or
 * the folder that the system property "evia.data" names).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StubServer {

    public static final int DEFAULT_PORT = 8765;
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(DEFAULT_PORT, dataDir());
        System.out.println("stub server on http://127.0.0.1:" + DEFAULT_PORT + "/");
    }

    /** Starts the server once; a port already held by a running stand-in is left to it. */
    public static synchronized void start(int port, File data) throws IOException {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/content/", new ContentHandler(data));
        server.createContext("/images/", new ContentHandler(data));
        server.createContext("/pharmacies", new PharmaciesHandler(data));
        server.createContext("/bridge", new BridgeHandler(data));
        server.createContext("/shuttle/", new ShuttleHandler(data));
        server.start();
    }

    public static void start() throws IOException {
        start(DEFAULT_PORT, dataDir());
    }

    public static File dataDir() {
        String dir = System.getProperty("evia.data");
        return new File(dir != null ? dir : "stubs/data").getAbsoluteFile();
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static void sendJson(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}

// Stand-in for the app's backend (the company server), which can't be had. A small HTTP server on
// the loopback interface: every path is an endpoint name the app calls (GET or POST, form-urlencoded
// or multipart/form-data), answered from the in-memory Store; stored files are served under
// /images/<folder>/<file>.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class BackendServer {

    private final int requestedPort;
    private final Store store;
    private final Map<String, Api.Endpoint> endpoints = new TreeMap<>();
    private HttpServer server;
    private boolean verbose;

    public BackendServer(int port, Path dataFile) throws IOException {
        this.requestedPort = port;
        this.store = new Store(dataFile);
        for (Api api : new Api[]{new AccountApi(store), new FieldApi(store), new SalesApi(store), new OfficeApi(store)}) {
            api.register(endpoints);
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The port listened on (the real one when 0 was asked for). */
    public int port() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    /** The rows the backend holds in one table, values as text, e.g. table("visits"). */
    public List<Map<String, String>> table(String name) {
        return store.table(name);
    }

    /** A stored file by its path below /images/, or null. */
    public byte[] file(String path) {
        return store.files.get(path);
    }

    public Set<String> endpoints() {
        return endpoints.keySet();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        int status = 200;
        try {
            if (path.startsWith("images/")) {
                byte[] data = store.files.get(path.substring(7));
                if (data == null) status = 404;
                send(ex, status, contentType(path), data == null ? new byte[0] : data);
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            Api.Endpoint endpoint = endpoints.get(name);
            Object reply;
            if (endpoint == null) {
                status = 404;
                reply = Api.reply(false, "Unknown endpoint: " + name, null);
            } else {
                Req r = new Req(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"),
                        ex.getRequestBody().readAllBytes());
                synchronized (store) {
                    reply = endpoint.handle(r);
                }
            }
            send(ex, status, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            send(ex, status, "application/json; charset=utf-8", Json.write(Api.reply(false, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            if (verbose) System.out.println(ex.getRequestMethod() + " /" + path + " -> " + status);
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        BackendServer s = new BackendServer(port, data);
        s.verbose = true;
        s.start();
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.port() + "/ (" + s.endpoints().size() + " endpoints)");
    }
}

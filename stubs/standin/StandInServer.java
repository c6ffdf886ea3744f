// Stand-in for the servers the app talks to, none of which can be reached here: the app's API
// host (POST get: the players' group key), the analytics server (POST upload: event data; GET
// config: the event config) and the two file hosts (GET gameapp/<file>: core and BIOS files, market
// games). Plain JDK HTTP server on this machine's loopback, serving from one folder:
//   <folder>/qq_group_key.txt   the group key that POST /get answers
//   <folder>/event_config.json  what GET /config serves (404 while absent)
//   <folder>/uploads/           each POST /upload body is kept here as a new file
//   <folder>/<file>             what GET /gameapp/<file> serves (the decoded path, subfolders
//                               included), whole or by byte range
// The app is pointed at it with the system properties emu.api, emu.analytics, emu.cdn and
// emu.downloads (http://127.0.0.1:<port>/). Start: java -cp target/classes standin.StandInServer <folder> [port]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    /** Answers one request; path is the request path as received. */
    interface Handler {
        void handle(HttpExchange exchange, String path) throws IOException;
    }

    /** A route: a method and a path, or a path prefix when the path ends with "/". */
    private static final class Route {
        final String method;
        final String path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }

        boolean matches(String method, String path) {
            return this.method.equals(method)
                    && (this.path.endsWith("/") ? path.startsWith(this.path) : path.equals(this.path));
        }
    }

    private final File folder;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Route> routes = new ArrayList<>();
    private int uploads;
    private volatile int pace;

    private StandInServer(File folder, int port) throws IOException {
        this.folder = folder;
        routes.add(new Route("POST", "/get", this::groupKey));
        routes.add(new Route("POST", "/upload", this::upload));
        routes.add(new Route("GET", "/config", this::eventConfig));
        routes.add(new Route("GET", "/gameapp/", this::file));
        routes.add(new Route("HEAD", "/gameapp/", this::file));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(executor);
    }

    /** Starts serving folder on the loopback port (0: any free port) and returns the server. */
    public static StandInServer start(File folder, int port) throws IOException {
        StandInServer standIn = new StandInServer(folder, port);
        standIn.server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sends file bodies at about bytesPerSecond, as a slow network would (0: at full speed). */
    public void pace(int bytesPerSecond) {
        pace = bytesPerSecond;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            for (Route route : routes) {
                if (route.matches(method, path)) {
                    route.handler.handle(exchange, path);
                    return;
                }
            }
            send(exchange, 404, "text/plain", ("no route " + method + " " + path).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** POST /get: {"code":0,"message":"ok","data":"<key>"}, the key from qq_group_key.txt. */
    private void groupKey(HttpExchange exchange, String path) throws IOException {
        File file = new File(folder, "qq_group_key.txt");
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "no qq_group_key.txt".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String key = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        String json = "{\"code\":0,\"message\":\"ok\",\"data\":\"" + jsonEscape(key) + "\"}";
        send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** POST /upload: the body is kept as uploads/upload-<n>.bin, n counting from 1. */
    private void upload(HttpExchange exchange, String path) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        File dir = new File(folder, "uploads");
        synchronized (this) {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            File file;
            do {
                // Numbering skips existing files, so earlier uploads are never overwritten.
                file = new File(dir, String.format("upload-%04d.bin", ++uploads));
            } while (file.exists());
            Files.write(file.toPath(), body);
        }
        send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    /** GET /config: event_config.json as it is. */
    private void eventConfig(HttpExchange exchange, String path) throws IOException {
        File file = new File(folder, "event_config.json");
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "no event_config.json".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json; charset=UTF-8", Files.readAllBytes(file.toPath()));
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /**
     * GET (or HEAD) /gameapp/<file>: the file under the folder at the decoded path. A Range header
     * "bytes=a-b", "bytes=a-" or "bytes=-n" is answered 206 with Content-Range, a range past the end
     * 416; without one the whole file goes out 200. Accept-Ranges tells downloaders they can resume.
     */
    private void file(HttpExchange exchange, String path) throws IOException {
        File file = new File(folder, path.substring("/gameapp/".length()));
        // Paths leading outside the folder, such as "../", answer 404 as a missing file does.
        if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            send(exchange, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        // "bytes=-" or several ranges do not match and get the whole file, 200.
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                // Example: length 1000 and "bytes=-300" give 700-999; a larger n starts at 0.
                from = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    to = Math.min(to, Long.parseLong(m.group(2)));
                }
            }
            if (from >= length || from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        long count = to - from + 1;
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        // An empty file has count 0 and gets headers only.
        if ("HEAD".equals(exchange.getRequestMethod()) || count == 0) {
            exchange.getResponseHeaders().set("Content-Length", Long.toString(count));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            while (count > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                count -= n;
                if (pace > 0) {
                    out.flush();
                    try {
                        // Example: 8192 bytes at pace 4096 sleep 2000 ms.
                        Thread.sleep(n * 1000L / pace);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String jsonEscape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** Arguments: the folder to serve, and the port (0 or none: any free port). */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StandInServer <folder> [port]");
            System.exit(2);
        }
        StandInServer standIn = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("StandInServer serving " + args[0] + " on http://127.0.0.1:" + standIn.port() + "/");
    }
}

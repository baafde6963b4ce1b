// Stand-in for the taxi service's backend and for the outside services the app talks to (S3 file
// storage, Pusher's event relay, Google's place search, the Play Store
// version lookup, the Paytm recharge page): one small HTTP server on the JDK's com.sun.net.httpserver,
// its state in memory, seeded from stubs/server/data. Tests and the launcher start it in-process and
// set the system property "taxi.server" to url(); main() runs it alone.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class TaxiServer {

    static final String API = "/taxiii/apis/driver/v1/";
    static final Gson GSON = new Gson();
    private final HttpServer http;
    private final DriverApi api;
    /** Files by path: uploads (S3's part) and the route maps DriverApi draws. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final JsonArray pusherEvents = new JsonArray();

    private TaxiServer(int port, Path data) throws IOException {
        api = new DriverApi(data, files);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts a new server with its own state; port 0 takes a free port. */
    public static TaxiServer start(int port) {
        try {
            return new TaxiServer(port, Paths.get("stubs/server/data"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        InetSocketAddress a = http.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** Moves the server's clock on, e.g. past a pickup request's 30 seconds. */
    public void advance(long seconds) {
        api.advance(seconds);
    }

    public static void main(String[] args) {
        TaxiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Replacement server at " + server.url());
    }

    static class Req {
        String method, path;
        String[] seg;
        JsonObject body = new JsonObject();
        byte[] raw;
        String user, pass, host;
    }

    static class Fail extends RuntimeException {
        final int status, code;
        final JsonElement data;

        Fail(int status, int code, String message, JsonElement data) {
            super(message);
            this.status = status;
            this.code = code;
            this.data = data == null ? null : data.deepCopy();
        }

        Fail(int status, String message) {
            this(status, status, message, null);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            String p = r.path;
            if (p.startsWith(API + "wallet_")) {
                send(ex, 200, "text/html; charset=utf-8", api.recharge(r).getBytes(StandardCharsets.UTF_8));
            } else if (p.startsWith(API) || p.startsWith("/stub/") || p.startsWith("/places/") || p.equals("/pusher/events")) {
                r.seg = p.substring(p.startsWith(API) ? API.length() : 1).split("/");
                DriverApi.Reply reply = p.equals("/pusher/events") ? pusher(r) : api.handle(r);
                send(ex, 200, "application/json", envelope(false, 200, reply.message, reply.data));
            } else if (r.method.equals("PUT")) {
                files.put(p, r.raw);
                send(ex, 200, "text/plain", new byte[0]);
            } else {
                byte[] b = files.get(p);
                // A missing file answers 404 with this server's JSON error envelope, whereas S3
                // reports a missing key as 404 with an XML NoSuchKey error body.
                if (b == null) throw new Fail(404, "No file at " + p);
                send(ex, 200, "application/octet-stream", b);
            }
        } catch (Fail f) {
            send(ex, f.status, "application/json", envelope(true, f.code, f.getMessage(), f.data));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", envelope(true, 500, "Server error: " + e, null));
        }
    }

    static byte[] envelope(boolean error, int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data);
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    /** The path, the body (JSON or a form) with the query's parameters added, and basic auth. */
    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.path = ex.getRequestURI().getRawPath();
        r.host = ex.getRequestHeaders().getFirst("Host");
        r.raw = ex.getRequestBody().readAllBytes();
        String text = new String(r.raw, StandardCharsets.UTF_8).trim();
        if (!r.method.equals("PUT")) {
            if (text.startsWith("{")) {
                r.body = JsonParser.parseString(text).getAsJsonObject();
            } else {
                form(text, r.body);
            }
        }
        form(ex.getRequestURI().getRawQuery(), r.body);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.ISO_8859_1);
            int colon = pair.indexOf(':');
            if (colon > 0) {
                r.user = pair.substring(0, colon);
                r.pass = pair.substring(colon + 1);
            }
        }
        return r;
    }

    private static void form(String text, JsonObject into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (!k.isEmpty() && !into.has(k)) {
                into.addProperty(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** POST records a client event {channel, event, data}; GET lists them (?channel= filters). */
    private DriverApi.Reply pusher(Req r) {
        String channel = DriverApi.s(r.body, "channel");
        synchronized (pusherEvents) {
            if (r.method.equals("POST")) {
                pusherEvents.add(r.body);
                return new DriverApi.Reply("Event recorded", r.body.deepCopy());
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : pusherEvents) {
                if (channel.isEmpty() || channel.equals(DriverApi.s(e.getAsJsonObject(), "channel"))) list.add(e);
            }
            return new DriverApi.Reply(list.size() + " events", list);
        }
    }

    static JsonElement load(Path dir, String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8));
    }
}

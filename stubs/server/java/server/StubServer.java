/*
 * Stand-in for the app's backend, which can't be had here: a small in-memory HTTP server on
 * 127.0.0.1 serving the endpoints that the app's jobs call (api/HubApiService). It loads its
 * starting data from stubs/server/data.json; what the app changes lasts for the run. Sign-in is a
 * plain stand-in: the user named by "currentUser" in the data file is the signed-in user.
 * Every answer is wrapped the way BaseModel reads it: {"success", "message", "data", "meta"}
 * (and "sort", a sortable list's options).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** One request: path parameters, query parameters and the JSON body. */
    public static class Call {
        public final List<String> params = new ArrayList<>();
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public JsonElement body;
        /** The request body as sent (multipart uploads). */
        public byte[] raw;

        public String q(String name, String fallback) {
            String value = query.get(name);
            return value == null ? fallback : value;
        }
    }

    /** A handler's answer: the data to wrap, or an HTTP error. */
    public static class Reply {
        final int status;
        final JsonElement data;
        final JsonObject meta;
        final String message;
        /** The sort options of a sortable list, sent beside the data as "sort". */
        JsonArray sort;

        Reply(int status, JsonElement data, JsonObject meta, String message) {
            this.status = status;
            this.data = data;
            this.meta = meta;
            this.message = message;
        }
    }

    public interface Handler {
        Reply handle(Call call);
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile("/?" + path.replaceAll("\\{[^/]+\\}", "([^/]+)"));
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    public final JsonObject db;
    /** The chat side (Socket.IO), started with the server. */
    public ChatSide chat;
    /** Files served as they are under files/{name} (a test puts their bytes here); others are a 404. */
    public final Map<String, byte[]> files = new HashMap<>();

    public StubServer(JsonObject db, int port) throws IOException {
        this.db = db;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.createContext("/files/", exchange -> {
            byte[] bytes = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes == null ? new byte[0] : bytes);
            }
        });
        Routes.register(this);
    }

    /** Starts a server on the given port (0 = any free one) with the data file's contents. */
    public static StubServer start(String dataFile, int port) throws IOException {
        JsonObject db;
        try (InputStream in = new java.io.FileInputStream(dataFile)) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        StubServer server = new StubServer(db, port);
        server.http.start();
        try {
            server.chat = new ChatSide(server);
        } catch (Exception e) {
            server.stop();
            throw new IOException("chat side did not start", e);
        }
        return server;
    }

    public void stop() {
        http.stop(0);
        if (chat != null) {
            chat.stop();
        }
    }

    /** The base URL that NetworkClient takes from the "hub.baseUrl" setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** Serves web pages (not the JSON envelope) under the path prefix; a null page is a 404. */
    public void webPage(String prefix, java.util.function.BiFunction<String, Map<String, String>, String> pages) {
        http.createContext("/" + prefix, exchange -> {
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            String html;
            synchronized (this) {
                html = pages.apply(exchange.getRequestURI().getPath(), headers);
            }
            byte[] bytes = String.valueOf(html).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", html != null && html.startsWith("{") ? "application/json" : "text/html; charset=utf-8");
            exchange.sendResponseHeaders(html == null ? 404 : 200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
    }

    /** The current time in the app's form (UTC, milliseconds, as the data file's times). */
    public static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static Reply ok(JsonElement data) {
        return new Reply(200, data, null, null);
    }

    /** A page of a list: offset/limit from the query, meta.has_more when more items follow. */
    public static Reply page(JsonArray all, Call call) {
        int offset = Integer.parseInt(call.q("offset", "0"));
        int limit = Integer.parseInt(call.q("limit", "10"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            page.add(all.get(i));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("offset", offset);
        meta.addProperty("limit", limit);
        meta.addProperty("has_more", offset + limit < all.size());
        meta.addProperty("total_count", all.size());
        return new Reply(200, page, meta, null);
    }

    public static Reply fail(int status, String message) {
        return new Reply(status, null, null, message);
    }

    /** The item of a list whose "id" is the given one, or null. */
    public static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id") && o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    public JsonArray list(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    public JsonObject currentUser() {
        return find(list("users"), db.get("currentUser").getAsString());
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply = null;
        try {
            String path = exchange.getRequestURI().getPath();
            Call call = new Call();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    call.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            exchange.getRequestHeaders().forEach((name, values) -> call.headers.put(name.toLowerCase(), values.get(0)));
            byte[] in = exchange.getRequestBody().readAllBytes();
            call.raw = in;
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (in.length > 0 && contentType != null && contentType.contains("json")) {
                call.body = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
            }
            for (Route route : routes) {
                Matcher m = route.path.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && m.matches()) {
                    for (int i = 1; i <= m.groupCount(); i++) {
                        call.params.add(URLDecoder.decode(m.group(i), "UTF-8"));
                    }
                    synchronized (this) {
                        reply = route.handler.handle(call);
                    }
                    break;
                }
            }
            if (reply == null) {
                reply = fail(404, "No such endpoint: " + exchange.getRequestMethod() + " " + path);
            }
        } catch (RuntimeException e) {
            reply = fail(400, String.valueOf(e.getMessage()));
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", reply.status < 400);
        if (reply.message != null) {
            out.addProperty("message", reply.message);
        }
        if (reply.data != null) {
            out.add("data", reply.data);
        }
        if (reply.meta != null) {
            out.add("meta", reply.meta);
        }
        if (reply.sort != null) {
            out.add("sort", reply.sort);
        }
        byte[] bytes = new Gson().toJson(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Runs the server alone: java server.StubServer [data file] [port]. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? args[0] : "stubs/server/data.json",
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("stub server at " + server.baseUrl());
    }
}

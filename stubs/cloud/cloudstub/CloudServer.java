/*
 * Stand-in for the cloud service (API v4, v5, auth, public access, idam, customer clouds, banners,
 * streaming): a small HTTP server on 127.0.0.1 that answers the endpoints the app calls from an
 * in-memory store (CloudStore) seeded from stubs/cloud/seed.json. Not the real service.
 */
package cloudstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cloud service: HTTP plumbing, authorisation and routing.
 *
 * <p>Wire shapes: API v5 answers with the plain JSON value (no envelope); its errors are HTTP 4xx
 * with {@code {"code": NAME, "message": TEXT}}. API v4 answers {@code {"success": true,
 * "response": VALUE}} (streaming: VALUE is a JSON string); its errors are HTTP 4xx with
 * {@code {"code_alias", "code", "message", "details"}}. The token endpoint errors carry
 * {@code error}/{@code error_description} as well. See stubs/cloud/README.md.
 */
public final class CloudServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final CloudStore store;
    private final Api5Handler api5;
    private final Api4Handler api4;
    private final AuthHandler auth;
    private final String url;

    private CloudServer(int port, CloudStore store) throws IOException {
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        this.store = store;
        this.api5 = new Api5Handler(store);
        this.auth = new AuthHandler(store);
        this.api4 = new Api4Handler(store, api5, auth);
        this.executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "cloud-stub");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port) with the seed data. */
    public static CloudServer start(int port) {
        try {
            CloudServer server = new CloudServer(port, CloudStore.fromSeed());
            server.store.baseUrl = server.url;
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in cannot start on port " + port, e);
        }
    }

    /** Base URL, e.g. http://127.0.0.1:18080/ */
    public String url() {
        return url;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The run's data (for tests and the start command). */
    public CloudStore store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        CloudServer server = start(port);
        System.out.println("cloud stand-in listening on " + server.url()
                + " (user " + server.store.firstLogin() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ request / response

    /** One request, parsed. */
    static final class Req {
        final String method;
        final List<String> seg = new ArrayList<>();
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final String body;
        final HttpExchange exchange;
        CloudStore.Token token;
        /** The body as it came (binary uploads). */
        byte[] raw = new byte[0];

        Req(String method, String rawPath, String rawQuery, String body, HttpExchange exchange) {
            this.method = method.toUpperCase();
            this.body = body == null ? "" : body;
            this.exchange = exchange;
            for (String s : rawPath.split("/")) {
                String d = decode(s).trim();
                if (!d.isEmpty()) seg.add(d);
            }
            parsePairs(rawQuery, query);
            String type = exchange == null ? null : exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) parsePairs(this.body, form);
        }

        String seg(int i) {
            return i < seg.size() ? seg.get(i) : "";
        }

        String op() {
            return query.get("op");
        }

        String header(String name) {
            return exchange == null ? null : exchange.getRequestHeaders().getFirst(name);
        }

        /** The body as JSON: an object, an array, or an empty object when there is none. */
        JsonElement json() {
            if (body.isBlank()) return new JsonObject();
            try {
                return JsonParser.parseString(body);
            } catch (RuntimeException e) {
                throw ApiError.v5(400, "BAD_REQUEST", "Malformed JSON body");
            }
        }

        JsonObject obj() {
            JsonElement e = json();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        String path() {
            return "/" + String.join("/", seg);
        }

        private static void parsePairs(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                into.putIfAbsent(k, v);
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        }
    }

    /** One answer. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] bytes;

        Resp(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Resp json(int status, JsonElement value) {
            return new Resp(status, "application/json; charset=utf-8",
                    GSON.toJson(value == null ? JsonNull.INSTANCE : value).getBytes(StandardCharsets.UTF_8));
        }

        /** API v5 success: the plain value ({} for a void call). */
        static Resp v5(JsonElement value) {
            return json(200, value == null ? new JsonObject() : value);
        }

        /**
         * API v4 success: the {success, response} envelope. A list object {"items": [...]} goes as
         * JSON text, since the SDK turns an {"items"} object response into its bare list.
         */
        static Resp v4(JsonElement value) {
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            if (value != null && value.isJsonObject() && value.getAsJsonObject().has("items")) {
                value = new JsonPrimitive(GSON.toJson(value));
            }
            o.add("response", value == null ? JsonNull.INSTANCE : value);
            return json(200, o);
        }

        /** API v4 streaming success: the response value as a JSON string. */
        static Resp v4Streaming(JsonElement value) {
            return v4(new JsonPrimitive(value == null ? "null" : GSON.toJson(value)));
        }

        static Resp bytes(String type, byte[] bytes) {
            return new Resp(200, type, bytes);
        }
    }

    /** An error answer in the shape of the API family that raised it. */
    static final class ApiError extends RuntimeException {
        final int status;
        final JsonObject body;

        ApiError(int status, JsonObject body, String message) {
            super(message);
            this.status = status;
            this.body = body;
        }

        /** API v5: {"code": NAME, "message": TEXT}. */
        static ApiError v5(int status, String code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("message", message);
            return new ApiError(status, o, message);
        }

        /** API v4: {"code_alias": NAME, "code": NUMBER, "message": TEXT, "details": {}}. */
        static ApiError v4(int status, String alias, int number, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("code_alias", alias);
            o.addProperty("code", number);
            o.addProperty("message", message);
            o.add("details", new JsonObject());
            return new ApiError(status, o, message);
        }

        /** OAuth token endpoint: {"error", "error_description"} plus code/message and a reason. */
        static ApiError auth(int status, String error, String code, String message, String reason) {
            JsonObject o = new JsonObject();
            o.addProperty("error", error);
            o.addProperty("error_description", message);
            o.addProperty("code", code);
            o.addProperty("message", message);
            if (reason != null) o.addProperty("reason", reason);
            return new ApiError(status, o, message);
        }

        ApiError with(String key, JsonElement value) {
            body.add(key, value);
            return this;
        }
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        Req req = null;
        try {
            byte[] raw;
            try (InputStream in = ex.getRequestBody()) {
                raw = in.readAllBytes();
            }
            req = new Req(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(), new String(raw, StandardCharsets.UTF_8), ex);
            req.raw = raw;
            resp = dispatch(req);
        } catch (ApiError e) {
            resp = Resp.json(e.status, e.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = Resp.json(500, ApiError.v5(500, "INTERNAL_ERROR", String.valueOf(e)).body);
        }
        if (req != null && Boolean.getBoolean("cloudstub.log")) {
            System.out.println("cloud stand-in: " + req.method + " " + ex.getRequestURI() + " -> " + resp.status);
        }
        byte[] bytes = resp.bytes;
        if (resp.type.startsWith("application/json")) {
            // seed strings may name this server: {{BASE}} = http://127.0.0.1:PORT/,
            // {{ORIGIN}} = http://127.0.0.1:PORT, {{HOST}} = 127.0.0.1:PORT
            String text = new String(bytes, StandardCharsets.UTF_8);
            if (text.contains("{{")) {
                text = text.replace("{{BASE}}", url).replace("{{ORIGIN}}", url.substring(0, url.length() - 1))
                        .replace("{{HOST}}", url.substring(7, url.length() - 1));
                bytes = text.getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        if (bytes.length == 0) {
            ex.sendResponseHeaders(resp.status, -1);
        } else {
            ex.sendResponseHeaders(resp.status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /** Routes one request to the family that serves it. */
    Resp dispatch(Req req) {
        String first = req.seg(0);
        if (first.equals("auth")) return auth.token(req);
        if (first.equals("media")) return api5.media(req);
        if (req.op() != null) {
            if (auth.servesV5(req)) return auth.v5(req);
            req.token = authorise(req, true);
            return api5.handle(req);
        }
        if (req.method.equals("GET") && api5.servesGet(req)) {
            req.token = authorise(req, true);
            return api5.get(req);
        }
        if (api4.isPublic(req)) {
            req.token = store.tokenOf(tokenId(req));
            return api4.handle(req);
        }
        req.token = authorise(req, false);
        return api4.handle(req);
    }

    /** The token id a request carries: query access_token, Bearer header or v4 session. */
    static String tokenId(Req req) {
        String id = req.query.get("access_token");
        if (id == null) {
            String h = req.header("Authorization");
            if (h != null && h.regionMatches(true, 0, "Bearer ", 0, 7)) id = h.substring(7).trim();
        }
        if (id == null) id = req.query.get("sessionId");
        if (id == null) id = req.query.get("session");
        return id;
    }

    /** Checks the request's token; refuses in the API family's error shape. */
    private CloudStore.Token authorise(Req req, boolean v5) {
        CloudStore.Token token = store.tokenOf(tokenId(req));
        CloudStore.Token known = store.anyToken(tokenId(req));
        if (token == null && known != null && store.isDeleted(known.userId)) {
            throw v5 ? ApiError.v5(401, "ACCOUNT_DEACTIVATED", "The account is deleted")
                    : ApiError.v4(401, "BAD_SESSION", 10002, "The account is deleted");
        }
        if (token == null) {
            throw v5 ? ApiError.v5(401, "UNAUTHORIZED", "Access token is missing, invalid or expired")
                    : ApiError.v4(401, "BAD_SESSION", 10002, "Session is missing, invalid or expired");
        }
        return token;
    }
}

/*
 * Stand-in for the cloud service: the in-memory store behind the loopback HTTP stand-in, seeded from
 * stubs/cloud/seed.json and changed by the run (renames, power, settings, layouts, ...). Not the real
 * service.
 */
package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in for the cloud service: users, tokens, devices and the rest, for one run. */
public final class CloudStore {
    /** Lifetime of an access token in seconds (system property cloudstub.tokenTtl). */
    static final long TOKEN_TTL = Long.getLong("cloudstub.tokenTtl", 3600L);

    private static final Pattern RELATIVE = Pattern.compile("@([+-])(?:(\\d+)d)?(?:(\\d+)h)?(?:(\\d+)m)?(?:(\\d+)s)?");
    private static final SecureRandom RANDOM = new SecureRandom();

    final JsonObject seed;
    final JsonArray users;
    final JsonArray servers;
    final JsonArray events;
    final JsonArray layouts;
    final JsonArray folders;
    final JsonArray exportedRecords;
    final JsonArray notificationSettings;
    final JsonArray pushSubscriptions;
    final JsonArray permissionGrants;
    final JsonArray attachmentTokens;
    final JsonArray sharedClips;
    final JsonArray faceSubscriptions;
    final JsonArray feedbacks = new JsonArray();
    final JsonObject archive;
    /** camera id -> plugin name -> state */
    final JsonObject plugins;
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, JsonObject> challenges = new HashMap<>();
    final Map<String, JsonArray> batches = new HashMap<>();
    final Map<String, String> otpByPhone = new HashMap<>();
    /** camera id -> the voice messages uploaded to it (encoded audio), oldest first */
    private final Map<String, List<byte[]>> voiceMessages = new HashMap<>();
    final long startedAt = System.currentTimeMillis();
    private final AtomicLong sequence = new AtomicLong(5000);
    volatile String baseUrl = "http://127.0.0.1:18080/";

    /** An issued access token. */
    public static final class Token {
        public final String id;
        public final String secret;
        public final String refreshToken;
        public final String userId;
        public final long createdAt;
        volatile long expiresAt;
        JsonObject scope;

        Token(String id, String secret, String refreshToken, String userId, long createdAt, long expiresAt) {
            this.id = id;
            this.secret = secret;
            this.refreshToken = refreshToken;
            this.userId = userId;
            this.createdAt = createdAt;
            this.expiresAt = expiresAt;
        }
    }

    CloudStore(JsonObject seed) {
        this.seed = seed;
        resolveTimes(seed, startedAt);
        users = array("users");
        servers = array("servers");
        events = array("events");
        layouts = array("layouts");
        folders = array("folders");
        exportedRecords = array("exported_records");
        notificationSettings = array("notification_settings");
        pushSubscriptions = array("push_subscriptions");
        permissionGrants = array("permission_grants");
        attachmentTokens = array("attachment_tokens");
        sharedClips = array("shared_clips");
        faceSubscriptions = array("face_event_subscriptions");
        archive = object("archive");
        plugins = object("plugins");
    }

    /** Reads the seed: system property cloudstub.seed, class path /cloudstub/seed.json, or stubs/cloud/seed.json. */
    public static CloudStore fromSeed() {
        return new CloudStore(readSeed());
    }

    static JsonObject readSeed() {
        try {
            String property = System.getProperty("cloudstub.seed");
            if (property != null) return parse(Files.readString(Paths.get(property)));
            InputStream in = CloudStore.class.getResourceAsStream("/cloudstub/seed.json");
            if (in != null) {
                try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return JsonParser.parseReader(reader).getAsJsonObject();
                }
            }
            Path dir = Paths.get("").toAbsolutePath();
            for (int up = 0; dir != null && up < 4; up++, dir = dir.getParent()) {
                Path file = dir.resolve("stubs/cloud/seed.json");
                if (Files.isRegularFile(file)) return parse(Files.readString(file));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in: cannot read the seed", e);
        }
        throw new IllegalStateException("cloud stand-in: stubs/cloud/seed.json not found");
    }

    private static JsonObject parse(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private JsonArray array(String key) {
        if (!seed.has(key) || !seed.get(key).isJsonArray()) seed.add(key, new JsonArray());
        return seed.getAsJsonArray(key);
    }

    private JsonObject object(String key) {
        if (!seed.has(key) || !seed.get(key).isJsonObject()) seed.add(key, new JsonObject());
        return seed.getAsJsonObject(key);
    }

    /** Seed strings "@-2d3h" etc. become times (epoch seconds) relative to the start of the run. */
    private static void resolveTimes(JsonElement e, long now) {
        if (e.isJsonObject()) {
            for (Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                Long t = relative(v, now);
                if (t != null) entry.setValue(new JsonPrimitive(t));
                else resolveTimes(v, now);
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                Long t = relative(a.get(i), now);
                if (t != null) a.set(i, new JsonPrimitive(t));
                else resolveTimes(a.get(i), now);
            }
        }
    }

    private static Long relative(JsonElement v, long now) {
        if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isString()) return null;
        Matcher m = RELATIVE.matcher(v.getAsString());
        if (!m.matches()) return null;
        long ms = 0;
        long[] unit = {86_400_000L, 3_600_000L, 60_000L, 1000L};
        for (int g = 2; g <= 5; g++) if (m.group(g) != null) ms += Long.parseLong(m.group(g)) * unit[g - 2];
        return secs(now + (m.group(1).equals("-") ? -ms : ms));
    }

    // ------------------------------------------------------------------ small helpers

    /** Times on the wire are epoch seconds. */
    static long secs(long ms) {
        return ms / 1000;
    }

    static long nowSecs() {
        return System.currentTimeMillis() / 1000;
    }

    /** A number of epoch seconds (or a time as text), null if absent. */
    static Long seconds(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        if (e.getAsJsonPrimitive().isNumber()) return e.getAsLong();
        Long ms = time(e);
        return ms == null ? null : ms / 1000;
    }

    /** A time in epoch ms from a number (seconds or ms) or an ISO-8601 string; null if absent. */
    static Long time(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) {
            double d = p.getAsDouble();
            return d < 100_000_000_000L ? (long) (d * 1000) : (long) d;
        }
        String s = p.getAsString().trim();
        if (s.isEmpty()) return null;
        try {
            return Instant.parse(s).toEpochMilli();
        } catch (DateTimeParseException ex) {
            try {
                return java.time.OffsetDateTime.parse(s).toInstant().toEpochMilli();
            } catch (DateTimeParseException ex2) {
                try {
                    return time(new JsonPrimitive(Double.parseDouble(s)));
                } catch (NumberFormatException ex3) {
                    return gsonDefaultDate(s);
                }
            }
        }
    }

    /** Gson's default Date text, e.g. "Dec 16, 2026, 9:05:00 AM", in this machine's time zone. */
    private static Long gsonDefaultDate(String s) {
        String text = s.replace('\u202f', ' ');
        for (String pattern : new String[] {"MMM d, yyyy, h:mm:ss a", "MMM d, yyyy h:mm:ss a"}) {
            try {
                return java.time.LocalDateTime.parse(text, java.time.format.DateTimeFormatter.ofPattern(pattern, java.util.Locale.US))
                        .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            } catch (DateTimeParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    /** The first present, non-null member among the given names. */
    static JsonElement pick(JsonObject o, String... names) {
        if (o == null) return null;
        for (String n : names) {
            JsonElement e = o.get(n);
            if (e != null && !e.isJsonNull()) return e;
        }
        return null;
    }

    static String str(JsonObject o, String... names) {
        JsonElement e = pick(o, names);
        return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Long time(JsonObject o, String... names) {
        return time(pick(o, names));
    }

    static int integer(JsonObject o, int fallback, String... names) {
        JsonElement e = pick(o, names);
        try {
            return e == null ? fallback : e.getAsInt();
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    static JsonObject byId(JsonArray a, String id) {
        if (id == null) return null;
        for (JsonElement e : a) {
            if (e.isJsonObject() && id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    static boolean removeById(JsonArray a, String id) {
        for (Iterator<JsonElement> it = a.iterator(); it.hasNext(); ) {
            JsonElement e = it.next();
            if (e.isJsonObject() && id.equals(str(e.getAsJsonObject(), "id"))) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    String newId(String prefix) {
        return prefix + sequence.incrementAndGet();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ------------------------------------------------------------------ users and tokens

    String firstLogin() {
        return users.size() == 0 ? "(none)" : str(users.get(0).getAsJsonObject(), "login");
    }

    synchronized JsonObject userById(String id) {
        return byId(users, id);
    }

    synchronized JsonObject userByLogin(String login) {
        if (login == null) return null;
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (login.trim().equalsIgnoreCase(str(u, "login")) && !u.has("deleted_at")) return u;
        }
        return null;
    }

    /** The user as the API shows it: the seed profile plus id and login (never the password). */
    synchronized JsonObject profile(JsonObject user) {
        JsonObject p = user.has("profile") ? user.getAsJsonObject("profile").deepCopy() : new JsonObject();
        p.addProperty("id", str(user, "id"));
        p.addProperty("login", str(user, "login"));
        return p;
    }

    synchronized Token issueToken(String userId) {
        long now = System.currentTimeMillis();
        Token t = new Token(randomHex(16), randomHex(20), randomHex(24), userId, now, now + TOKEN_TTL * 1000);
        tokens.put(t.id, t);
        return t;
    }

    /** The live token with this id, or null if unknown, revoked or expired. */
    public synchronized Token tokenOf(String id) {
        if (id == null) return null;
        Token t = tokens.get(id);
        if (t == null || t.expiresAt < System.currentTimeMillis()) return null;
        JsonObject user = byId(users, t.userId);
        return user == null || user.has("deleted_at") ? null : t;
    }

    /** Whether the user deleted the account (or no such user exists). */
    synchronized boolean isDeleted(String userId) {
        JsonObject user = byId(users, userId);
        return user == null || user.has("deleted_at");
    }

    /** The issued token with this id whatever its state (for telling why it is refused). */
    synchronized Token anyToken(String id) {
        return id == null ? null : tokens.get(id);
    }

    synchronized Token byRefreshToken(String refreshToken) {
        for (Token t : tokens.values()) if (t.refreshToken.equals(refreshToken)) return t;
        return null;
    }

    synchronized void revoke(String tokenId) {
        tokens.remove(tokenId);
    }

    /** Lets every issued access token expire now (their refresh tokens stay good). */
    synchronized void addVoiceMessage(String cameraId, byte[] audio) {
        voiceMessages.computeIfAbsent(cameraId, k -> new ArrayList<>()).add(audio);
    }

    /** The voice messages (encoded audio) uploaded to a camera in this run, oldest first. */
    public synchronized List<byte[]> voiceMessages(String cameraId) {
        return new ArrayList<>(voiceMessages.getOrDefault(cameraId, List.of()));
    }

    public synchronized void expireAccessTokens() {
        for (Token t : tokens.values()) t.expiresAt = 0;
    }

    /** The token as the token endpoint returns it. */
    JsonObject tokenJson(Token t) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t.id);
        o.addProperty("id", t.id);
        o.addProperty("token_type", "bearer");
        o.addProperty("refresh_token", t.refreshToken);
        o.addProperty("expires_in", Math.max(0, (t.expiresAt - System.currentTimeMillis()) / 1000));
        o.addProperty("hmac_secret", t.secret);
        o.addProperty("secret", t.secret);
        o.addProperty("scope", t.scope == null ? "all" : t.scope.toString());
        try {
            o.addProperty("owner_id", Long.parseLong(t.userId));
        } catch (NumberFormatException e) {
            o.addProperty("owner_id", t.userId);
        }
        o.addProperty("owner_tag", "user");
        o.addProperty("created_at", secs(t.createdAt));
        o.addProperty("expires_at", secs(t.expiresAt));
        o.addProperty("api5_host", baseUrl);
        return o;
    }

    // ------------------------------------------------------------------ devices

    /** The servers the user owns. */
    synchronized JsonArray serversOf(String userId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : servers) {
            String owner = str(e.getAsJsonObject(), "owner");
            if (owner == null || owner.equals(userId)) out.add(e);
        }
        return out;
    }

    static JsonArray camerasOfServer(JsonObject server) {
        if (!server.has("cameras") || !server.get("cameras").isJsonArray()) server.add("cameras", new JsonArray());
        return server.getAsJsonArray("cameras");
    }

    /** The user's cameras and the cameras shared with the user, each carrying its server id in "server". */
    synchronized JsonArray camerasOf(String userId) {
        JsonArray out = new JsonArray();
        for (JsonElement s : serversOf(userId)) for (JsonElement c : camerasOfServer(s.getAsJsonObject())) out.add(c);
        for (JsonElement g : permissionGrants) {
            JsonObject grant = g.getAsJsonObject();
            if (!userId.equals(str(grant, "grantee_id"))) continue;
            JsonObject c = anyCamera(str(grant, "camera_id"));
            if (c != null && !out.contains(c)) out.add(c);
        }
        return out;
    }

    /** The camera with this v5 id ("serverId:n") that the user owns or was granted, or null. */
    synchronized JsonObject camera(String userId, String cameraId) {
        for (JsonElement s : serversOf(userId)) {
            JsonObject c = byId(camerasOfServer(s.getAsJsonObject()), cameraId);
            if (c != null) return c;
        }
        for (JsonElement g : permissionGrants) {
            JsonObject grant = g.getAsJsonObject();
            if (userId.equals(str(grant, "grantee_id")) && String.valueOf(cameraId).equals(str(grant, "camera_id"))) return anyCamera(cameraId);
        }
        return null;
    }

    private JsonObject anyCamera(String cameraId) {
        for (JsonElement s : servers) {
            JsonObject c = byId(camerasOfServer(s.getAsJsonObject()), cameraId);
            if (c != null) return c;
        }
        return null;
    }

    synchronized JsonObject server(String userId, String serverId) {
        return byId(serversOf(userId), serverId);
    }

    /** The v5 camera id of v4's (server, camera number). */
    static String cameraId(String serverId, int number) {
        return serverId + ":" + number;
    }

    synchronized JsonObject pluginState(String cameraId, String plugin) {
        if (!plugins.has(cameraId)) plugins.add(cameraId, new JsonObject());
        JsonObject ofCamera = plugins.getAsJsonObject(cameraId);
        if (!ofCamera.has(plugin)) {
            JsonObject defaults = seed.has("plugin_defaults") ? seed.getAsJsonObject("plugin_defaults") : new JsonObject();
            ofCamera.add(plugin, defaults.has(plugin) ? defaults.get(plugin).deepCopy() : new JsonObject());
        }
        return ofCamera.getAsJsonObject(plugin);
    }

    /** Archive records of a camera, [{start_time, end_time}], oldest first. */
    synchronized JsonArray archiveOf(String cameraId) {
        return archive.has(cameraId) ? archive.getAsJsonArray(cameraId) : new JsonArray();
    }
}

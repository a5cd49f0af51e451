/*
 * Stand-in for the cloud service: API v5 (POST /<collection>[/<id>[/<part>]]?op=..., plus the
 * signed GETs for streams, previews and thumbnails), answered from CloudStore. Not the real service.
 */
package cloudstub;

import cloudstub.CloudServer.ApiError;
import cloudstub.CloudServer.Req;
import cloudstub.CloudServer.Resp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntBinaryOperator;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Stand-in for the cloud service's API v5. */
final class Api5Handler {
    /** An export or an attachment becomes ready this long after it was asked for. */
    static final long PROCESSING_MS = Long.getLong("cloudstub.processingMs", 1500L);

    private final CloudStore store;

    Api5Handler(CloudStore store) {
        this.store = store;
        for (JsonElement s : store.servers) normaliseServer(s.getAsJsonObject());
    }

    /** Gives each camera an id "serverId:n", its number and its server id. */
    static void normaliseServer(JsonObject server) {
        String serverId = CloudStore.str(server, "id");
        JsonArray cameras = CloudStore.camerasOfServer(server);
        for (int i = 0; i < cameras.size(); i++) {
            JsonObject c = cameras.get(i).getAsJsonObject();
            int number = CloudStore.integer(c, i + 1, "number");
            c.addProperty("number", number);
            if (!c.has("id")) c.addProperty("id", CloudStore.cameraId(serverId, number));
            c.addProperty("server", serverId);
            c.addProperty("server_id", serverId);
            if (!c.has("preview_url")) c.addProperty("preview_url", "{{BASE}}media/" + CloudStore.str(c, "id") + "/preview.png");
        }
    }

    private static ApiError notFound(String what) {
        return ApiError.v5(404, "NOT_FOUND", what + " not found");
    }

    private static ApiError unknown(Req req) {
        return ApiError.v5(404, "NOT_FOUND", "Unknown operation " + req.op() + " on " + req.path());
    }

    Resp handle(Req req) {
        String op = req.op().toUpperCase(Locale.ROOT);
        synchronized (store) {
            switch (req.seg(0)) {
                case "users": return users(req, op);
                case "user_feedbacks": store.feedbacks.add(req.json()); return Resp.v5(null);
                case "servers": return servers(req, op);
                case "push_subscriptions": return pushSubscriptions(req, op);
                case "cameras": return cameras(req, op);
                case "layouts": return layouts(req, op);
                case "folders": return folders(req, op);
                case "exported_records": return exportedRecords(req, op);
                case "batches": return batches(req, op);
                case "events": return events(req, op);
                case "notification_settings": return notificationSettings(req, op);
                case "permission_grants": return permissionGrants(req, op);
                case "access_tokens": return accessTokens(req, op);
                case "attachment_tokens": return attachmentTokens(req, op);
                case "device_models": return deviceModels(req, op);
                case "two_factor_methods": return twoFactorMethods(req, op);
                case "face_galleries": return Resp.v5(seed("face_galleries", new JsonArray()));
                case "face_events": return Resp.v5(seed("face_events", new JsonObject()));
                case "face_event_subscriptions": return faceSubscriptions(req, op);
                case "banners": return banners(req, op);
                case "idam": return idam(req, op);
                default: throw unknown(req);
            }
        }
    }

    private JsonElement seed(String key, JsonElement fallback) {
        return store.seed.has(key) ? store.seed.get(key) : fallback;
    }

    private String uid(Req req) {
        return req.token.userId;
    }

    // ------------------------------------------------------------------ users

    private Resp users(Req req, String op) {
        JsonObject user = store.userById(uid(req));
        if (op.equals("GET_ID")) {
            JsonObject other = store.userByLogin(CloudStore.str(req.obj(), "login", "email"));
            if (other == null) throw ApiError.v5(404, "USER_NOT_FOUND", "No such user");
            JsonObject out = new JsonObject();
            out.addProperty("id", CloudStore.str(other, "id"));
            out.addProperty("login", CloudStore.str(other, "login"));
            return Resp.v5(out);
        }
        String id = req.seg(1);
        if (!id.equals("me") && !id.equals(CloudStore.str(user, "id"))) throw ApiError.v5(403, "ACCESS_DENIED", "Not your account");
        switch (op) {
            case "GET":
                return Resp.v5(store.profile(user));
            case "UPDATE": {
                JsonObject profile = user.getAsJsonObject("profile");
                for (Map.Entry<String, JsonElement> e : req.obj().entrySet()) profile.add(e.getKey(), e.getValue());
                return Resp.v5(store.profile(user));
            }
            case "DELETE": {
                String password = CloudStore.str(req.obj(), "password");
                if (password != null && !password.equals(CloudStore.str(user, "password"))) {
                    throw ApiError.auth(401, "invalid_grant", "invalid_grant", "Wrong password", null);
                }
                user.addProperty("deleted_at", CloudStore.secs(System.currentTimeMillis()));
                user.getAsJsonObject("profile").addProperty("deleted", true);
                return Resp.v5(null);
            }
            default:
                throw unknown(req);
        }
    }

    // ------------------------------------------------------------------ servers

    private JsonObject requireServer(Req req, String id) {
        JsonObject s = store.server(uid(req), id);
        if (s == null) throw notFound("Server " + id);
        return s;
    }

    private Resp servers(Req req, String op) {
        if (req.seg.size() == 1) {
            switch (op) {
                case "FIND": return Resp.v5(page(store.serversOf(uid(req)), req));
                case "CREATE": {
                    // a serial number of no supported device model is no device the account may add
                    if ("serial_number".equals(CloudStore.str(req.obj(), "device_id_type"))) {
                        JsonObject known = knownDevice(CloudStore.str(req.obj(), "device_id"));
                        if (known == null || known.has("unsupported") && known.get("unsupported").getAsBoolean()) throw ApiError.v5(400, "DEVICE_NOT_ALLOWED", "This device may not be attached");
                    }
                    return Resp.v5(createAttachment(uid(req), req.obj()));
                }
                default: throw unknown(req);
            }
        }
        JsonObject server = requireServer(req, req.seg(1));
        String part = req.seg(2);
        if (part.isEmpty()) {
            switch (op) {
                case "GET": return Resp.v5(server);
                case "DELETE":
                    CloudStore.removeById(store.servers, req.seg(1));
                    return Resp.v5(null);
                case "UPDATE":
                    for (Map.Entry<String, JsonElement> e : req.obj().entrySet()) if (!e.getKey().equals("id")) server.add(e.getKey(), e.getValue());
                    return Resp.v5(server);
                default: throw unknown(req);
            }
        }
        if (part.equals("wifi")) {
            if (!server.has("online") || !server.get("online").getAsBoolean()) throw ApiError.v5(400, "SERVER_OFFLINE", "The device is offline");
            if (op.equals("SCAN")) {
                JsonObject out = new JsonObject();
                JsonElement networks = server.has("wifi_networks") ? server.get("wifi_networks") : new JsonArray();
                out.add("items", networks);
                out.add("networks", networks);
                return Resp.v5(out);
            }
            if (op.equals("CONNECT")) {
                JsonObject body = req.obj();
                JsonObject wifi = new JsonObject();
                wifi.addProperty("ssid", CloudStore.str(body, "ssid"));
                JsonElement protection = CloudStore.pick(body, "protection", "security");
                if (protection != null) wifi.add("protection", protection);
                server.add("wifi", wifi);
                server.addProperty("wifi_ssid", CloudStore.str(body, "ssid"));
                server.addProperty("network_type", "wifi");
                server.addProperty("connected", true);
                return Resp.v5(null);
            }
        }
        if (part.equals("software_version") && op.equals("UPDATE")) {
            String target = CloudStore.str(req.obj(), "version", "software_version");
            if (target == null) target = CloudStore.str(server, "available_updates");
            if (target == null) throw ApiError.v5(400, "BAD_REQUEST", "No update is available");
            server.addProperty("software_version", target);
            server.add("available_updates", JsonNull.INSTANCE);
            server.addProperty("update_available", false);
            return Resp.v5(new JsonPrimitive(target));
        }
        throw unknown(req);
    }

    /** An attachment token for a device to be attached; it finishes (adds the device) on a later read. */
    JsonObject createAttachment(String userId, JsonObject body) {
        JsonObject t = new JsonObject();
        t.addProperty("id", store.newId("at"));
        t.addProperty("status", "pending");
        t.addProperty("owner", userId);
        t.addProperty("name", CloudStore.str(body, "name"));
        t.addProperty("device_id", CloudStore.str(body, "device_id"));
        t.addProperty("device_id_type", CloudStore.str(body, "device_id_type"));
        t.addProperty("token", CloudStore.randomHex(8));
        t.addProperty("qr_code", "{{BASE}}media/qr/" + CloudStore.str(t, "id") + ".png");
        long now = System.currentTimeMillis();
        t.addProperty("created_at", CloudStore.secs(now));
        t.addProperty("expires_at", CloudStore.secs(now + 1000L * CloudStore.integer(body, 600, "attachment_timeout", "timeout")));
        store.attachmentTokens.add(t);
        return t;
    }

    /** Finishes a pending attachment once its time has come: a new server with one camera. */
    void advanceAttachment(JsonObject t) {
        if (!"pending".equals(CloudStore.str(t, "status"))) return;
        long created = CloudStore.time(t, "created_at");
        if (CloudStore.time(t, "expires_at") < System.currentTimeMillis()) {
            t.addProperty("status", "expired");
            return;
        }
        if (System.currentTimeMillis() - created < PROCESSING_MS) return;
        String serverId = store.newId("srv");
        JsonObject server = new JsonObject();
        server.addProperty("id", serverId);
        server.addProperty("owner", CloudStore.str(t, "owner"));
        server.addProperty("name", CloudStore.str(t, "name") == null ? "New camera" : CloudStore.str(t, "name"));
        server.addProperty("connected", true);
        server.addProperty("online", true);
        server.addProperty("device_type", "camera");
        server.addProperty("type", "camera");
        server.addProperty("update_available", false);
        server.addProperty("is_embedded", true);
        server.addProperty("network_type", "wired");
        server.addProperty("alerts_mode", "on");
        server.addProperty("online_mode", "auto");
        server.addProperty("software_version", "1.0.0");
        server.add("available_updates", JsonNull.INSTANCE);
        JsonObject camera = store.seed.has("new_camera") ? store.seed.getAsJsonObject("new_camera").deepCopy() : new JsonObject();
        camera.addProperty("name", CloudStore.str(server, "name"));
        camera.addProperty("owner", CloudStore.str(t, "owner"));
        JsonArray cameras = new JsonArray();
        cameras.add(camera);
        server.add("cameras", cameras);
        normaliseServer(server);
        store.servers.add(server);
        t.addProperty("status", "finished");
        t.addProperty("server_id", serverId);
        t.addProperty("camera_id", CloudStore.cameraId(serverId, 1));
    }

    private Resp attachmentTokens(Req req, String op) {
        JsonObject t = CloudStore.byId(store.attachmentTokens, req.seg(1));
        if (t == null || !uid(req).equals(CloudStore.str(t, "owner"))) throw notFound("Attachment token");
        if (req.seg(2).equals("qr_code")) {
            JsonObject code = new JsonObject();
            code.addProperty("token", CloudStore.str(t, "token"));
            code.add("ssid", req.obj().get("ssid"));
            code.add("password", req.obj().get("password"));
            return Resp.bytes("image/png", qrPng(code.toString(), 240));
        }
        switch (op) {
            case "GET":
                advanceAttachment(t);
                return Resp.v5(t);
            case "DELETE":
                if ("true".equals(req.query.get("fail_if_finished")) && "finished".equals(CloudStore.str(t, "status"))) {
                    throw ApiError.v5(400, "OPERATION_RESTRICTED", "The attachment has finished");
                }
                CloudStore.removeById(store.attachmentTokens, req.seg(1));
                return Resp.v5(null);
            default:
                throw unknown(req);
        }
    }

    private Resp pushSubscriptions(Req req, String op) {
        if (op.equals("CREATE")) {
            JsonObject s = req.obj().deepCopy();
            s.addProperty("id", store.newId("ps"));
            s.addProperty("owner", uid(req));
            store.pushSubscriptions.add(s);
            return Resp.v5(s);
        }
        if (op.equals("DELETE")) {
            if (!CloudStore.removeById(store.pushSubscriptions, req.seg(1))) throw notFound("Subscription");
            return Resp.v5(null);
        }
        throw unknown(req);
    }

    // ------------------------------------------------------------------ cameras

    private JsonObject requireCamera(Req req, String id) {
        JsonObject c = store.camera(uid(req), id);
        if (c == null) throw notFound("Camera " + id);
        return c;
    }

    private Resp cameras(Req req, String op) {
        if (req.seg.size() == 1) {
            if (op.equals("FIND")) return Resp.v5(page(store.camerasOf(uid(req)), req));
            throw unknown(req);
        }
        String cameraId = req.seg(1);
        JsonObject camera = requireCamera(req, cameraId);
        String part = req.seg(2);
        if (part.isEmpty()) {
            switch (op) {
                case "GET": return Resp.v5(camera);
                case "DELETE": {
                    JsonObject server = store.server(uid(req), CloudStore.str(camera, "server"));
                    if (server == null) throw ApiError.v5(403, "ACCESS_DENIED", "Only the owner can delete a camera");
                    CloudStore.removeById(CloudStore.camerasOfServer(server), cameraId);
                    return Resp.v5(null);
                }
                case "SHARE": return Resp.v5(share(req, cameraId));
                default: throw unknown(req);
            }
        }
        switch (part) {
            case "config":
                if (op.equals("UPDATE")) return Resp.v5(updateConfig(camera, req.obj()));
                if (op.equals("GET")) return Resp.v5(camera.get("config"));
                break;
            case "ptz":
                camera.add("last_ptz", req.json());
                return Resp.v5(null);
            case "plugins":
                return Resp.v5(invokePlugin(cameraId, req.obj()));
            case "archive_calendar":
                return Resp.v5(archiveCalendar(cameraId, req.obj()));
            case "archive_timeline":
                return Resp.v5(archiveTimeline(cameraId, req.obj()));
            case "archive":
                if (op.equals("EXPORT")) return Resp.v5(exportArchive(req, cameraId, req.obj()));
                break;
            case "notifications":
                // The test notification is only printed to standard output in this stub; nothing
                // is delivered to the user's devices or any push channel.
                System.out.println("cloud stand-in: test notification for camera " + cameraId);
                return Resp.v5(null);
            case "live_preview":
            case "voice_message": {
                JsonObject channel = new JsonObject();
                channel.addProperty("id", store.newId("ch"));
                String kind = part.equals("live_preview") ? "preview" : "voice";
                channel.addProperty("url", "ws://" + host() + "/media/" + cameraId + "/" + kind);
                channel.addProperty("expires_at", CloudStore.secs(System.currentTimeMillis() + 60_000));
                return Resp.v5(channel);
            }
            default:
                if (part.equals("power") && (op.equals("SET") || op.equals("CONFIGURE"))) {
                    power(camera, req.obj());
                    return Resp.v5(null);
                }
                if (op.equals("SET") || op.equals("CONFIGURE")) {
                    setProperty(camera, part, req.json());
                    return Resp.v5(null);
                }
                if (op.equals("GET")) return Resp.v5(camera.get(part));
        }
        throw unknown(req);
    }

    /** power?op=SET {"status": "on"} or {"status": "off"[, "until": epoch seconds]}: sets turned_off_until. */
    static void power(JsonObject camera, JsonObject body) {
        String status = CloudStore.str(body, "status", "value", "power");
        if ("off".equalsIgnoreCase(status) || "false".equalsIgnoreCase(status)) {
            Long until = CloudStore.time(body, "until", "turned_off_until");
            long secs = until == null ? 253402300799L : CloudStore.secs(until);
            camera.addProperty("turned_off_until", secs);
            camera.addProperty("power", "off");
        } else {
            camera.addProperty("turned_off_until", 0);
            camera.addProperty("power", "on");
        }
    }

    /** {property}?op=SET|CONFIGURE: {"value": v} or {"<property>": v} set the value; other objects merge. */
    static void setProperty(JsonObject camera, String property, JsonElement body) {
        if (body.isJsonObject()) {
            JsonObject o = body.getAsJsonObject();
            JsonElement current = camera.get(property);
            if (o.size() == 1 && (o.has("value") || o.has(property))) {
                JsonElement v = o.has("value") ? o.get("value") : o.get(property);
                if (current != null && current.isJsonObject() && current.getAsJsonObject().has("current") && !v.isJsonObject()) {
                    current.getAsJsonObject().add("current", v);
                } else {
                    camera.add(property, v);
                }
                return;
            }
            if (current != null && current.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : o.entrySet()) current.getAsJsonObject().add(e.getKey(), e.getValue());
                return;
            }
        }
        camera.add(property, body);
    }

    /** config?op=UPDATE: each key of the patch must be a known setting, and its value in range. */
    private JsonObject updateConfig(JsonObject camera, JsonObject body) {
        JsonObject patch = body;
        JsonElement nested = CloudStore.pick(body, "patch", "config", "values");
        if (nested != null && nested.isJsonObject()) patch = nested.getAsJsonObject();
        if (!camera.has("config")) camera.add("config", new JsonObject());
        JsonObject config = camera.getAsJsonObject("config");
        for (Map.Entry<String, JsonElement> e : patch.entrySet()) {
            JsonElement entry = config.get(e.getKey());
            if (entry == null || !entry.isJsonObject()) throw ApiError.v5(400, "FEATURE_NOT_SUPPORTED", "Unknown setting " + e.getKey());
            checkRange(e.getKey(), entry.getAsJsonObject(), e.getValue());
        }
        JsonObject changed = new JsonObject();
        for (Map.Entry<String, JsonElement> e : patch.entrySet()) {
            JsonObject entry = config.getAsJsonObject(e.getKey());
            entry.add("last_known_value", entry.get("value"));
            entry.add("value", e.getValue());
            String state = CloudStore.str(entry, "state");
            entry.addProperty("state", state != null && state.equals(state.toUpperCase(Locale.ROOT)) ? "SYNCED" : "synced");
            changed.add(e.getKey(), entry);
        }
        JsonObject out = new JsonObject();
        out.add("config", changed);
        return out;
    }

    private static void checkRange(String key, JsonObject entry, JsonElement value) {
        JsonElement range = entry.get("range");
        if (range == null || !range.isJsonArray() || range.getAsJsonArray().size() == 0 || value == null || !value.isJsonPrimitive()) return;
        JsonArray r = range.getAsJsonArray();
        JsonPrimitive v = value.getAsJsonPrimitive();
        String type = String.valueOf(CloudStore.str(entry, "type"));
        if (type.equals("enum")) {
            if (!r.contains(v)) throw ApiError.v5(400, "BAD_REQUEST", key + " must be one of " + r);
        } else if (type.equals("int") && v.isNumber() && r.size() >= 2) {
            if (v.getAsDouble() < r.get(0).getAsDouble() || v.getAsDouble() > r.get(1).getAsDouble()) {
                throw ApiError.v5(400, "BAD_REQUEST", key + " is out of range " + r);
            }
        } else if (type.equals("bool") && !v.isBoolean()) {
            throw ApiError.v5(400, "BAD_REQUEST", key + " must be true or false");
        }
    }

    /** plugins?op=INVOKE: {plugin, method get|set|update|disable, params}. */
    private JsonElement invokePlugin(String cameraId, JsonObject body) {
        String plugin = CloudStore.str(body, "plugin", "name", "type", "plugin_name");
        if (plugin == null) throw ApiError.v5(400, "BAD_REQUEST", "Which plugin?");
        String method = String.valueOf(CloudStore.str(body, "method", "action", "op", "command")).toLowerCase(Locale.ROOT);
        JsonObject state = store.pluginState(cameraId, plugin);
        JsonElement params = CloudStore.pick(body, "params", "values", "args", "value");
        switch (method) {
            case "disable":
                state.addProperty("enabled", false);
                return null;
            case "set":
            case "update":
            case "enable":
                if (params != null && params.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : params.getAsJsonObject().entrySet()) state.add(e.getKey(), e.getValue());
                } else if (params != null) {
                    state.add(plugin.equals("ir_led") ? "mode" : "value", params);
                }
                if (!plugin.equals("ir_led") && !plugin.equals("mic_sensitivity")) state.addProperty("enabled", true);
                return null;
            default:
                return pluginValue(plugin, state);
        }
    }

    /** What a plugin "get" answers: ir_led its mode, mic_sensitivity its number, others their state object. */
    static JsonElement pluginValue(String plugin, JsonObject state) {
        if (plugin.equals("ir_led") && state.has("mode")) return state.get("mode");
        if (state.has("value") && state.size() <= 2) return state.get("value");
        return state;
    }

    // ------------------------------------------------------------------ archive

    private Resp exportedRecords(Req req, String op) {
        if (req.seg.size() == 1) {
            if (!op.equals("FIND")) throw unknown(req);
            JsonArray out = new JsonArray();
            String camera = CloudStore.str(req.obj(), "camera_id", "camera");
            for (JsonElement e : store.exportedRecords) {
                JsonObject r = e.getAsJsonObject();
                if (!uid(req).equals(CloudStore.str(r, "owner"))) continue;
                if (camera != null && !camera.equals(CloudStore.str(r, "camera_id"))) continue;
                advanceExport(r);
                out.add(r);
            }
            return Resp.v5(page(out, req));
        }
        JsonObject r = CloudStore.byId(store.exportedRecords, req.seg(1));
        if (r == null || !uid(req).equals(CloudStore.str(r, "owner"))) throw notFound("Exported record");
        switch (op) {
            case "GET":
                advanceExport(r);
                return Resp.v5(r);
            case "DELETE":
                CloudStore.removeById(store.exportedRecords, req.seg(1));
                return Resp.v5(null);
            default:
                throw unknown(req);
        }
    }

    private JsonObject exportArchive(Req req, String cameraId, JsonObject body) {
        Long start = CloudStore.time(body, "start_time", "start", "from", "time_start");
        Long end = CloudStore.time(body, "end_time", "end", "to", "time_end");
        if (start == null || end == null || end <= start) throw ApiError.v5(400, "BAD_REQUEST", "A time range is required");
        if (recordsIn(cameraId, start, end).size() == 0) throw ApiError.v5(400, "EMPTY_INTERVAL", "No archive in this interval");
        int quota = ((JsonObject) seed("limits", new JsonObject())).has("exported_records")
                ? store.seed.getAsJsonObject("limits").get("exported_records").getAsInt() : 20;
        int mine = 0;
        for (JsonElement e : store.exportedRecords) {
            JsonObject r = e.getAsJsonObject();
            if (!uid(req).equals(CloudStore.str(r, "owner"))) continue;
            mine++;
            if (cameraId.equals(CloudStore.str(r, "camera_id")) && start.equals(CloudStore.time(r, "start_time"))
                    && end.equals(CloudStore.time(r, "end_time"))) {
                throw ApiError.v5(400, "RECORD_ALREADY_EXISTS", "This interval is exported already");
            }
        }
        if (mine >= quota) throw ApiError.v5(400, "RECORD_QUOTA_EXHAUSTED", "Too many exported records");
        JsonObject r = new JsonObject();
        String id = store.newId("exp");
        r.addProperty("id", id);
        r.addProperty("owner", uid(req));
        r.addProperty("camera_id", cameraId);
        JsonObject camera = store.camera(uid(req), cameraId);
        r.addProperty("camera_name", CloudStore.str(camera, "name"));
        r.addProperty("name", CloudStore.str(body, "name") != null ? CloudStore.str(body, "name") : CloudStore.str(camera, "name"));
        r.addProperty("start_time", CloudStore.secs(start));
        r.addProperty("end_time", CloudStore.secs(end));
        r.addProperty("created_at", CloudStore.secs(System.currentTimeMillis()));
        r.addProperty("status", "in_queue");
        r.addProperty("size", 0);
        store.exportedRecords.add(r);
        return r;
    }

    /** An export in the queue is ready once its time has come; its file is served under /media/. */
    private void advanceExport(JsonObject r) {
        String status = CloudStore.str(r, "status");
        if (!"in_queue".equals(status) && !"pending".equals(status) && !"processing".equals(status)) return;
        if (System.currentTimeMillis() - CloudStore.time(r, "created_at") < PROCESSING_MS) return;
        r.addProperty("status", "ready");
        long seconds = (CloudStore.time(r, "end_time") - CloudStore.time(r, "start_time")) / 1000;
        // The reported size comes from the clip length at a fixed 62,500 bytes per second. For
        // example, a 60-second export reports 3,750,000. It is not the length of the file that
        // media serves for this export, which is the 20-byte header.
        r.addProperty("size", seconds * 62_500);
        r.addProperty("url", "{{BASE}}media/exported/" + CloudStore.str(r, "id") + ".mp4");
        r.addProperty("preview_url", "{{BASE}}media/exported/" + CloudStore.str(r, "id") + ".png");
        r.addProperty("download_url", "{{BASE}}media/exported/" + CloudStore.str(r, "id") + ".mp4");
    }

    /** Records of the camera that overlap [start, end), clipped to it. */
    private JsonArray recordsIn(String cameraId, long start, long end) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.archiveOf(cameraId)) {
            JsonObject r = e.getAsJsonObject();
            long s = CloudStore.time(r, "start_time");
            long t = CloudStore.time(r, "end_time");
            if (t <= start || s >= end) continue;
            JsonObject clipped = new JsonObject();
            clipped.addProperty("start_time", CloudStore.secs(Math.max(s, start)));
            clipped.addProperty("end_time", CloudStore.secs(Math.min(t, end)));
            out.add(clipped);
        }
        return out;
    }

    private JsonObject archiveTimeline(String cameraId, JsonObject body) {
        Long start = CloudStore.time(body, "start_time", "start", "from", "time_start", "begin");
        Long end = CloudStore.time(body, "end_time", "end", "to", "time_end");
        JsonObject out = new JsonObject();
        JsonArray records = recordsIn(cameraId, start == null ? 0 : start, end == null ? Long.MAX_VALUE : end);
        out.add("records", records);
        out.add("items", records);
        return out;
    }

    /** Days with archive, for a month ({year, month}) or a range ({start, end}), in the asked time zone. */
    private JsonObject archiveCalendar(String cameraId, JsonObject body) {
        ZoneId zone = ZoneOffset.UTC;
        String tz = CloudStore.str(body, "timezone", "time_zone", "tz");
        try {
            if (tz != null) zone = ZoneId.of(tz);
        } catch (RuntimeException ignored) {
            // unknown zone: UTC
        }
        long from;
        long to;
        JsonObject out = new JsonObject();
        if (body.has("year") && body.has("month")) {
            YearMonth ym = YearMonth.of(body.get("year").getAsInt(), body.get("month").getAsInt());
            from = ym.atDay(1).atStartOfDay(zone).toInstant().toEpochMilli();
            to = ym.plusMonths(1).atDay(1).atStartOfDay(zone).toInstant().toEpochMilli();
            out.addProperty("year", ym.getYear());
            out.addProperty("month", ym.getMonthValue());
        } else {
            Long s = CloudStore.time(body, "start_time", "start", "from", "start_date");
            Long e = CloudStore.time(body, "end_time", "end", "to", "end_date");
            from = s == null ? 0 : s;
            to = e == null ? System.currentTimeMillis() : e;
        }
        TreeSet<LocalDate> dates = new TreeSet<>();
        for (JsonElement e : recordsIn(cameraId, from, to)) {
            LocalDate d = Instant.ofEpochMilli(CloudStore.time(e.getAsJsonObject(), "start_time")).atZone(zone).toLocalDate();
            LocalDate last = Instant.ofEpochMilli(CloudStore.time(e.getAsJsonObject(), "end_time") - 1).atZone(zone).toLocalDate();
            for (; !d.isAfter(last); d = d.plusDays(1)) dates.add(d);
        }
        JsonArray days = new JsonArray();
        JsonArray iso = new JsonArray();
        boolean month = out.has("month");
        for (LocalDate d : dates) {
            if (month) days.add(d.getDayOfMonth());
            else days.add(d.atStartOfDay(zone).toEpochSecond());
            iso.add(d.toString());
        }
        out.add("days", days);
        out.add("dates", iso);
        return out;
    }

    // ------------------------------------------------------------------ layouts and folders

    private Resp layouts(Req req, String op) {
        if (req.seg.size() == 1) {
            if (op.equals("FIND")) {
                JsonArray out = new JsonArray();
                for (JsonElement e : store.layouts) if (uid(req).equals(CloudStore.str(e.getAsJsonObject(), "owner_id", "owner"))) out.add(e);
                return Resp.v5(out);
            }
            if (op.equals("CREATE")) {
                JsonObject body = req.obj();
                JsonObject layout = new JsonObject();
                layout.addProperty("id", store.newId("lay"));
                layout.addProperty("owner_id", uid(req));
                layout.addProperty("name", CloudStore.str(body, "name") == null ? "Layout" : CloudStore.str(body, "name"));
                layout.add("items", body.has("items") ? body.get("items") : new JsonArray());
                for (String k : new String[] {"columns", "rows", "cols"}) if (body.has(k)) layout.add(k, body.get(k));
                store.layouts.add(layout);
                return Resp.v5(layout);
            }
            throw unknown(req);
        }
        JsonObject layout = CloudStore.byId(store.layouts, req.seg(1));
        if (layout == null || !uid(req).equals(CloudStore.str(layout, "owner_id", "owner"))) throw notFound("Layout");
        switch (op) {
            case "GET":
                return Resp.v5(layout);
            case "UPDATE":
                for (Map.Entry<String, JsonElement> e : req.obj().entrySet()) {
                    if (!e.getKey().equals("id") && !e.getKey().startsWith("owner") && !e.getValue().isJsonNull()) layout.add(e.getKey(), e.getValue());
                }
                return Resp.v5(null);
            case "DELETE":
                CloudStore.removeById(store.layouts, req.seg(1));
                return Resp.v5(null);
            default:
                throw unknown(req);
        }
    }

    private Resp folders(Req req, String op) {
        if (req.seg.size() == 1) {
            if (!op.equals("FIND")) throw unknown(req);
            JsonArray out = new JsonArray();
            for (JsonElement e : store.folders) {
                String owner = CloudStore.str(e.getAsJsonObject(), "owner_id", "owner");
                if (owner == null || owner.equals(uid(req))) out.add(e);
            }
            return Resp.v5(out);
        }
        JsonObject folder = CloudStore.byId(store.folders, req.seg(1));
        if (folder == null) throw notFound("Folder");
        if (req.seg(2).equals("children") && op.equals("DELETE")) {
            String childId = req.query.get("child_id");
            String childType = req.query.getOrDefault("child_type", "");
            JsonArray children = folder.has("children") ? folder.getAsJsonArray("children") : new JsonArray();
            boolean removed = false;
            for (int i = children.size() - 1; i >= 0; i--) {
                JsonObject c = children.get(i).getAsJsonObject();
                if (String.valueOf(childId).equals(CloudStore.str(c, "id"))
                        && (childType.isEmpty() || childType.equalsIgnoreCase(CloudStore.str(c, "type")))) {
                    children.remove(i);
                    removed = true;
                }
            }
            if (!removed) throw notFound("Child");
            return Resp.v5(null);
        }
        if (op.equals("GET")) return Resp.v5(folder);
        throw unknown(req);
    }

    // ------------------------------------------------------------------ events

    private Resp events(Req req, String op) {
        if (req.seg.size() > 1) {
            JsonObject e = CloudStore.byId(store.events, req.seg(1));
            if (e == null || store.camera(uid(req), CloudStore.str(e, "camera_id")) == null) throw notFound("Event");
            if (op.equals("GET")) return Resp.v5(e);
            throw unknown(req);
        }
        if (op.equals("GET_TYPES")) return Resp.v5(seed("event_types", new JsonArray()));
        if (!op.equals("FIND")) throw unknown(req);
        return Resp.v5(findEvents(uid(req), req.obj()));
    }

    /** Events of the user's cameras, newest first, filtered by source cameras, types and time. */
    private JsonArray findEvents(String userId, JsonObject filter) {
        List<String> cameras = strings(CloudStore.pick(filter, "sources", "source", "camera_ids", "cameras", "camera_id"));
        List<String> types = strings(CloudStore.pick(filter, "types", "event_types", "type", "codes"));
        Long from = CloudStore.time(filter, "start_time", "time_start", "start_date", "from", "start");
        Long to = CloudStore.time(filter, "end_time", "time_end", "end_date", "to", "end");
        int limit = CloudStore.integer(filter, 50, "limit");
        int skip = CloudStore.integer(filter, 0, "skip", "offset");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : store.events) {
            JsonObject ev = e.getAsJsonObject();
            String cameraId = CloudStore.str(ev, "camera_id");
            if (store.camera(userId, cameraId) == null) continue;
            if (!cameras.isEmpty() && !cameras.contains(cameraId) && !cameras.contains(cameraId.split(":")[0])) continue;
            if (!types.isEmpty() && !types.contains(CloudStore.str(ev, "type"))) continue;
            Long t = CloudStore.time(ev, "time", "start_time");
            if (from != null && t != null && t < from) continue;
            if (to != null && t != null && t > to) continue;
            hits.add(ev);
        }
        hits.sort(Comparator.comparing((JsonObject ev) -> CloudStore.time(ev, "time", "start_time"), Comparator.nullsLast(Comparator.naturalOrder())).reversed());
        JsonArray out = new JsonArray();
        for (int i = skip; i < hits.size() && out.size() < limit; i++) out.add(hits.get(i));
        return out;
    }

    /** Strings out of a filter value: "a", ["a", ...] or [{"id"|"server"|"camera_id": ...}, ...]. */
    private static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        JsonArray a = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        if (!e.isJsonArray()) a.add(e);
        for (JsonElement x : a) {
            if (x.isJsonPrimitive()) out.add(x.getAsString());
            else if (x.isJsonObject()) {
                JsonObject o = x.getAsJsonObject();
                String server = CloudStore.str(o, "server", "server_id");
                String camera = CloudStore.str(o, "camera", "camera_number");
                String id = server != null && camera != null && !camera.contains(":") ? server + ":" + camera
                        : CloudStore.str(o, "camera_id", "id", "value", "code", "server", "server_id", "source_id");
                if (id != null) out.add(id);
            }
        }
        return out;
    }

    private Resp notificationSettings(Req req, String op) {
        switch (op) {
            case "FIND": {
                JsonArray out = new JsonArray();
                for (JsonElement c : store.camerasOf(uid(req))) out.add(settingsFor(uid(req), CloudStore.str(c.getAsJsonObject(), "id")));
                // with a projection (the raw call) the bare list, else the list object
                if (!req.body.isBlank() && req.obj().size() > 0) return Resp.v5(out);
                JsonObject list = new JsonObject();
                list.add("items", out);
                return Resp.v5(list);
            }
            case "FIND_ONE": {
                String cameraId = CloudStore.str(req.obj(), "camera_id", "cameraId", "camera");
                if (cameraId == null && req.obj().has("filter")) cameraId = CloudStore.str(req.obj().getAsJsonObject("filter"), "camera_id");
                requireCamera(req, cameraId);
                return Resp.v5(settingsFor(uid(req), cameraId));
            }
            case "UPSERT": {
                JsonObject body = req.obj();
                String cameraId = CloudStore.str(body, "camera_id", "cameraId", "camera");
                requireCamera(req, cameraId);
                JsonObject s = settingsFor(uid(req), cameraId);
                JsonElement nestedSettings = body.get("settings");
                JsonObject values = nestedSettings != null && nestedSettings.isJsonObject() ? nestedSettings.getAsJsonObject() : body;
                for (Map.Entry<String, JsonElement> e : values.entrySet()) {
                    if (e.getKey().equals("id")) continue;
                    // switch groups (channels, event_types) change only the switches sent
                    JsonElement old = s.get(e.getKey());
                    if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                        for (Map.Entry<String, JsonElement> sw : e.getValue().getAsJsonObject().entrySet()) old.getAsJsonObject().add(sw.getKey(), sw.getValue());
                    } else s.add(e.getKey(), e.getValue());
                }
                return Resp.v5(null);
            }
            default:
                throw unknown(req);
        }
    }

    private JsonObject settingsFor(String userId, String cameraId) {
        for (JsonElement e : store.notificationSettings) {
            JsonObject s = e.getAsJsonObject();
            if (cameraId.equals(CloudStore.str(s, "camera_id")) && userId.equals(CloudStore.str(s, "owner"))) return s;
        }
        JsonObject s = store.seed.has("notification_settings_default") ? store.seed.getAsJsonObject("notification_settings_default").deepCopy() : new JsonObject();
        s.addProperty("id", store.newId("ns"));
        s.addProperty("owner", userId);
        s.addProperty("camera_id", cameraId);
        s.add("restrictions", restrictionsOf(store.camera(userId, cameraId)));
        store.notificationSettings.add(s);
        return s;
    }

    /** What a camera can notify about (from its features; status always) and the channels offered. */
    private static JsonObject restrictionsOf(JsonObject camera) {
        JsonElement f = camera == null ? null : camera.get("features");
        JsonObject features = f != null && f.isJsonObject() ? f.getAsJsonObject() : new JsonObject();
        JsonObject types = new JsonObject();
        types.addProperty("motion", "true".equals(CloudStore.str(features, "motion_detector")));
        types.addProperty("sound", "true".equals(CloudStore.str(features, "sound_detector")));
        types.addProperty("status", true);
        types.addProperty("doorbell_call", "true".equals(CloudStore.str(features, "doorbell")));
        JsonObject channels = new JsonObject();
        channels.addProperty("push", true);
        channels.addProperty("email", true);
        JsonObject restrictions = new JsonObject();
        restrictions.add("available_event_types", types);
        restrictions.add("available_channels", channels);
        return restrictions;
    }

    // ------------------------------------------------------------------ sharing and tokens

    private JsonObject share(Req req, String cameraId) {
        String granteeId = req.query.get("grantee_id");
        JsonObject grantee = store.userById(granteeId);
        if (grantee == null) grantee = store.userByLogin(granteeId);
        if (grantee == null) throw ApiError.v5(404, "USER_NOT_FOUND", "No such user");
        if (CloudStore.str(grantee, "id").equals(uid(req))) throw ApiError.v5(400, "SAME_ACCOUNT", "Cannot share with yourself");
        JsonObject g = new JsonObject();
        g.addProperty("id", store.newId("pg"));
        g.addProperty("owner", uid(req));
        g.addProperty("camera_id", cameraId);
        g.addProperty("grantee_type", req.query.getOrDefault("grantee_type", "user"));
        g.addProperty("grantee_id", CloudStore.str(grantee, "id"));
        g.addProperty("grantee_login", CloudStore.str(grantee, "login"));
        g.addProperty("grantee_name", CloudStore.str(grantee, "login"));
        g.addProperty("permission", req.query.getOrDefault("permission", "view"));
        g.addProperty("created_at", CloudStore.secs(System.currentTimeMillis()));
        store.permissionGrants.add(g);
        return g;
    }

    private Resp permissionGrants(Req req, String op) {
        if (req.seg.size() == 1) {
            if (!op.equals("FIND")) throw unknown(req);
            String cameraId = CloudStore.str(req.obj(), "camera_id", "cameraId", "target_id", "camera");
            String grantee = req.query.get("grantee_id");
            JsonArray out = new JsonArray();
            for (JsonElement e : store.permissionGrants) {
                JsonObject g = e.getAsJsonObject();
                boolean mine = uid(req).equals(CloudStore.str(g, "owner")) || uid(req).equals(CloudStore.str(g, "grantee_id"));
                if (!mine) continue;
                if (cameraId != null && !cameraId.equals(CloudStore.str(g, "camera_id"))) continue;
                if (grantee != null && !grantee.equals(CloudStore.str(g, "grantee_id"))) continue;
                out.add(g);
            }
            return Resp.v5(out);
        }
        JsonObject g = CloudStore.byId(store.permissionGrants, req.seg(1));
        if (g == null || !(uid(req).equals(CloudStore.str(g, "owner")) || uid(req).equals(CloudStore.str(g, "grantee_id")))) {
            throw notFound("Permission");
        }
        if (op.equals("GET")) return Resp.v5(g);
        if (op.equals("DELETE")) {
            CloudStore.removeById(store.permissionGrants, req.seg(1));
            return Resp.v5(null);
        }
        throw unknown(req);
    }

    private Resp accessTokens(Req req, String op) {
        CloudStore.Token t = store.tokenOf(req.seg(1));
        if (t == null || !t.userId.equals(uid(req)) || !op.equals("GET")) throw notFound("Access token");
        JsonObject scope = new JsonObject();
        scope.addProperty("id", t.id);
        scope.addProperty("owner_id", t.userId);
        scope.addProperty("owner_tag", "user");
        scope.addProperty("created_at", CloudStore.secs(t.createdAt));
        scope.addProperty("expires_at", CloudStore.secs(t.expiresAt));
        JsonArray scopes = new JsonArray();
        scopes.add(t.scope == null ? "all" : t.scope.toString());
        scope.add("scope", scopes);
        return Resp.v5(scope);
    }

    private Resp twoFactorMethods(Req req, String op) {
        if (!op.equals("CREATE")) throw unknown(req);
        JsonObject user = store.userById(uid(req));
        JsonObject method = req.obj().deepCopy();
        if (!method.has("id")) method.addProperty("id", store.newId("tfm"));
        JsonObject twoFactor = user.has("two_factor") && user.get("two_factor").isJsonObject() ? user.getAsJsonObject("two_factor") : new JsonObject();
        if (!twoFactor.has("methods")) twoFactor.add("methods", new JsonArray());
        if (!twoFactor.has("code")) twoFactor.addProperty("code", "123456");
        twoFactor.getAsJsonArray("methods").add(method);
        user.add("two_factor", twoFactor);
        return Resp.v5(null);
    }

    private Resp deviceModels(Req req, String op) {
        JsonObject models = (JsonObject) seed("device_models", new JsonObject());
        switch (op) {
            case "LIST_EMBEDDED": return Resp.v5(models.has("embedded") ? models.get("embedded") : new JsonObject());
            case "LIST_GENERIC": return Resp.v5(models.has("generic") ? models.get("generic") : new JsonObject());
            case "RECOGNIZE": {
                String code = CloudStore.str(req.obj(), "code", "qr_code", "serial_number", "value", "data", "text");
                if (code == null || code.isBlank()) throw ApiError.v5(400, "UNRECOGNIZED_FORMAT", "Nothing to recognise");
                JsonObject m = knownDevice(code);
                if (m != null) {
                    if (m.has("unsupported") && m.get("unsupported").getAsBoolean()) throw ApiError.v5(400, "UNSUPPORTED_DEVICE", "This device is not supported");
                    // the sticker's code is the device's serial number
                    JsonObject model = m.getAsJsonObject("model").deepCopy();
                    JsonObject info = new JsonObject();
                    info.addProperty("serial_number", code.trim());
                    model.add("device_info", info);
                    return Resp.v5(model);
                }
                throw ApiError.v5(400, "UNRECOGNIZED_FORMAT", "Unknown code format");
            }
            default:
                throw unknown(req);
        }
    }

    /** The seed's device_models.recognize entry whose prefix the code (sticker or serial number) starts with. */
    private JsonObject knownDevice(String code) {
        JsonObject models = (JsonObject) seed("device_models", new JsonObject());
        JsonArray known = models.has("recognize") ? models.getAsJsonArray("recognize") : new JsonArray();
        for (JsonElement e : known) {
            JsonObject m = e.getAsJsonObject();
            if (code != null && code.trim().toUpperCase(Locale.ROOT).startsWith(CloudStore.str(m, "prefix").toUpperCase(Locale.ROOT))) return m;
        }
        return null;
    }

    private Resp faceSubscriptions(Req req, String op) {
        if (op.equals("CREATE")) {
            JsonObject s = req.obj().deepCopy();
            s.addProperty("id", store.newId("fs"));
            s.addProperty("owner", uid(req));
            store.faceSubscriptions.add(s);
            return Resp.v5(null);
        }
        if (op.equals("FIND")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : store.faceSubscriptions) if (uid(req).equals(CloudStore.str(e.getAsJsonObject(), "owner"))) out.add(e);
            return Resp.v5(out);
        }
        throw unknown(req);
    }

    private Resp banners(Req req, String op) {
        JsonObject user = store.userById(uid(req));
        if (!user.has("read_banners")) user.add("read_banners", new JsonArray());
        JsonArray read = user.getAsJsonArray("read_banners");
        if (op.equals("MARK")) {
            read.add(req.seg(1));
            return Resp.v5(null);
        }
        if (!op.equals("FIND")) throw unknown(req);
        JsonArray out = new JsonArray();
        for (JsonElement b : (JsonArray) seed("banners", new JsonArray())) {
            if (!read.contains(b.getAsJsonObject().get("id"))) out.add(b);
        }
        return Resp.v5(out);
    }

    private Resp idam(Req req, String op) {
        JsonObject body = req.obj();
        if (op.equals("INVITE")) {
            // An invitation here is only printed to standard output; no message is sent to the
            // invited person.
            System.out.println("cloud stand-in: invitation sent to " + body);
            return Resp.v5(null);
        }
        if (op.equals("SHARE")) {
            JsonArray out = new JsonArray();
            List<String> cameras = strings(CloudStore.pick(body, "camera_ids", "cameras", "camera_id"));
            String phone = CloudStore.str(body, "user_phone_number", "phone", "phone_number", "phoneNumber");
            for (String cameraId : cameras) {
                requireCamera(req, cameraId);
                JsonObject g = new JsonObject();
                g.addProperty("id", store.newId("pg"));
                g.addProperty("owner", uid(req));
                g.addProperty("camera_id", cameraId);
                g.addProperty("grantee_type", "phone");
                g.addProperty("grantee_id", phone);
                String permission = CloudStore.str(body, "permission", "permissions");
                g.addProperty("permission", permission == null ? "view" : permission);
                store.permissionGrants.add(g);
                out.add(g);
            }
            return Resp.v5(out);
        }
        throw unknown(req);
    }

    // ------------------------------------------------------------------ batches

    private Resp batches(Req req, String op) {
        if (op.equals("CREATE")) {
            JsonElement items = req.json();
            JsonArray responses = new JsonArray();
            for (JsonElement item : items.isJsonArray() ? items.getAsJsonArray() : new JsonArray()) {
                JsonObject it = item.getAsJsonObject();
                String method = String.valueOf(CloudStore.str(it, "method")).toUpperCase(Locale.ROOT);
                String url = CloudStore.str(it, "source_url", "sourceUrl", "url", "path");
                JsonElement body = CloudStore.pick(it, "body");
                responses.add(runInBatch(req, method, url, body));
            }
            String id = store.newId("batch");
            // Every item has already run, one after another, inside this CREATE call before the
            // batch id is returned. The stored responses are therefore final from the start.
            store.batches.put(id, responses);
            JsonObject out = new JsonObject();
            out.addProperty("id", id);
            return Resp.v5(out);
        }
        if (op.equals("POLL")) {
            JsonArray responses = store.batches.get(req.seg(1));
            if (responses == null) throw notFound("Batch");
            boolean ok = true;
            JsonArray bodies = new JsonArray();
            for (JsonElement r : responses) {
                ok &= r.getAsJsonObject().get("status").getAsInt() == 200;
                bodies.add(r.getAsJsonObject().get("body"));
            }
            JsonObject out = new JsonObject();
            out.addProperty("id", req.seg(1));
            out.addProperty("status", ok ? "done" : "done_with_errors");
            out.add("results", bodies);
            // Because the items ran during CREATE, a POLL always reports the batch as finished,
            // even on the first poll. There is never an in-progress state.
            out.addProperty("all_done", true);
            out.addProperty("all_ok", ok);
            out.add("responses", bodies);
            out.add("items", responses);
            return Resp.v5(out);
        }
        throw unknown(req);
    }

    /** One batch item: "GET /events/1" runs as POST /events/1?op=GET. */
    private JsonObject runInBatch(Req outer, String method, String url, JsonElement body) {
        JsonObject result = new JsonObject();
        try {
            String path = url == null ? "" : url;
            String query = path.contains("?") ? path.substring(path.indexOf('?') + 1) : "";
            path = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
            if (!query.contains("op=")) query = (query.isEmpty() ? "" : query + "&") + "op=" + method;
            Req inner = new Req("POST", path, query, body == null ? "" : CloudServer.GSON.toJson(body), null);
            inner.token = outer.token;
            Resp r = handle(inner);
            result.addProperty("status", r.status);
            result.add("body", r.bytes.length == 0 ? JsonNull.INSTANCE : com.google.gson.JsonParser.parseString(new String(r.bytes, java.nio.charset.StandardCharsets.UTF_8)));
        } catch (ApiError e) {
            result.addProperty("status", e.status);
            result.add("body", e.body);
        }
        return result;
    }

    // ------------------------------------------------------------------ paging

    private static JsonArray page(JsonArray all, Req req) {
        JsonObject body = req.obj();
        int skip = req.query.containsKey("skip") ? Integer.parseInt(req.query.get("skip")) : CloudStore.integer(body, 0, "skip", "offset");
        int limit = req.query.containsKey("limit") ? Integer.parseInt(req.query.get("limit")) : CloudStore.integer(body, Integer.MAX_VALUE, "limit");
        if (limit <= 0) limit = Integer.MAX_VALUE;
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, skip); i < all.size() && out.size() < limit; i++) out.add(all.get(i));
        return out;
    }

    // ------------------------------------------------------------------ signed GETs and media

    boolean servesGet(Req req) {
        String first = req.seg(0);
        String part = req.seg(2);
        return (first.equals("cameras") && (part.equals("live_stream") || part.equals("archive_stream") || part.equals("live_preview")))
                || (first.equals("events") && part.equals("thumbnails"));
    }

    Resp get(Req req) {
        synchronized (store) {
            if (req.seg(0).equals("events")) {
                JsonObject ev = CloudStore.byId(store.events, req.seg(1));
                if (ev == null || store.camera(uid(req), CloudStore.str(ev, "camera_id")) == null) throw notFound("Event");
                int qty = Math.max(1, parse(req.query.get("qty"), 1));
                int columns = Math.max(1, parse(req.query.get("columns"), qty));
                int w = parse(req.query.get("width"), 160);
                int h = parse(req.query.get("height"), 90);
                int rows = (qty + columns - 1) / columns;
                return Resp.bytes("image/png", png(w * Math.min(columns, qty), h * rows, req.seg(1)));
            }
            String cameraId = req.seg(1);
            JsonObject camera = requireCamera(req, cameraId);
            if (!isOn(camera)) throw ApiError.v5(400, "SERVER_OFFLINE", "The camera is off or offline");
            switch (req.seg(2)) {
                case "live_preview":
                    return Resp.bytes("image/png", png(320, 180, cameraId));
                case "live_stream": {
                    // Unless expect=body is given, the response is the media bytes, and those are
                    // only an FLV file header with no audio or video tags. A player therefore
                    // receives no frames.
                    if (!"body".equals(req.query.get("expect"))) return media(req);
                    JsonObject url = new JsonObject();
                    url.addProperty("url", "{{BASE}}media/" + cameraId + "/live.flv");
                    return Resp.v5(url);
                }
                default: {
                    // archive_stream: the stream itself, when there is archive at start_time (epoch seconds)
                    Long start = CloudStore.time(new JsonPrimitive(req.query.getOrDefault("start_time", "0")));
                    if (start == null || recordsIn(cameraId, start, start + 3_600_000L).size() == 0) {
                        throw ApiError.v5(400, "EMPTY_INTERVAL", "No archive at this time");
                    }
                    return media(req);
                }
            }
        }
    }

    /**
     * A camera is on when it is online, not turned off (power "off", turned_off true, or
     * turned_off_until / temporary_offline_until in the future).
     */
    static boolean isOn(JsonObject camera) {
        if (camera.has("online") && !camera.get("online").getAsBoolean()) return false;
        if (isTurnedOff(camera)) return false;
        Long tmpOff = CloudStore.seconds(camera.get("tmp_offline_until"));
        return tmpOff == null || tmpOff <= CloudStore.nowSecs();
    }

    /** Turned off by its user: power "off", turned_off true, or turned_off_until in the future. */
    static boolean isTurnedOff(JsonObject camera) {
        if ("off".equalsIgnoreCase(CloudStore.str(camera, "power")) || "true".equals(CloudStore.str(camera, "turned_off"))) return true;
        Long off = CloudStore.seconds(camera.get("turned_off_until"));
        return off != null && off > CloudStore.nowSecs();
    }

    /**
     * GET /media/...: stream and file bytes (an FLV header and no frames; an MP4 header for exports).
     * POST /media/{camera}/voice: a voice message's encoded audio (the voice_message START url), kept
     * for the run (CloudStore.voiceMessages).
     */
    Resp media(Req req) {
        String last = req.seg.isEmpty() ? "" : req.seg.get(req.seg.size() - 1);
        if (req.method.equals("POST") && last.equals("voice") && req.seg.size() == 3) {
            // The uploaded audio is only stored in CloudStore for this run; it is not played on or
            // forwarded to any camera.
            store.addVoiceMessage(req.seg(1), req.raw);
            return Resp.v5(null);
        }
        if (last.endsWith(".mp4")) {
            byte[] ftyp = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'm', 'p', '4', '1'};
            return Resp.bytes("video/mp4", ftyp);
        }
        if (last.endsWith(".png") || last.endsWith(".jpg")) return Resp.bytes("image/png", png(320, 180, req.path()));
        byte[] flv = {'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0};
        return Resp.bytes("video/x-flv", flv);
    }

    private String host() {
        return store.baseUrl.substring(7, store.baseUrl.length() - 1);
    }

    private static int parse(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A plain PNG of one colour derived from the key (a stand-in picture, no camera image). */
    static byte[] png(int w, int h, String key) {
        int rgb = 0x40_40_40 | (String.valueOf(key).hashCode() & 0x7f7f7f);
        return png(Math.max(1, Math.min(w, 2048)), Math.max(1, Math.min(h, 2048)), (x, y) -> rgb);
    }

    /** A QR code of the text as a PNG, black on white, drawn by ZXing (what the camera reads). */
    static byte[] qrPng(String text, int size) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            return png(size, size, (x, y) -> m.get(x, y) ? 0 : 0xffffff);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(int w, int h, IntBinaryOperator rgbAt) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                int rgb = rgbAt.applyAsInt(x, y);
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

/*
 * Stand-in for the cloud service: the legacy REST API v4 (roster, user, sharing, shared clips,
 * alert muting, push subscriptions, tariffs, camera vendors, partner info, registration) and the
 * v4 streaming service (/flv, /ptz, /plugin/*), answered from CloudStore. Not the real service.
 */
package cloudstub;

import cloudstub.CloudServer.ApiError;
import cloudstub.CloudServer.Req;
import cloudstub.CloudServer.Resp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** Stand-in for the cloud service's API v4 and v4 streaming. */
final class Api4Handler {
    private static final Set<String> STREAM_QUERY = Set.of("server", "camera", "sessionId", "session", "access_token");

    private final CloudStore store;
    private final Api5Handler api5;
    private final AuthHandler auth;

    Api4Handler(CloudStore store, Api5Handler api5, AuthHandler auth) {
        this.store = store;
        this.api5 = api5;
        this.auth = auth;
    }

    /** Requests served without a session. */
    boolean isPublic(Req req) {
        String first = req.seg(0);
        return first.equals("inner")
                || (first.equals("public") && (req.seg(1).equals("registration") || req.seg(1).equals("password")));
    }

    private static ApiError notFound(String what) {
        return ApiError.v4(404, "NOT_FOUND", 10004, what + " not found");
    }

    private String uid(Req req) {
        return req.token.userId;
    }

    Resp handle(Req req) {
        synchronized (store) {
            Resp r = route(req);
            if (r == null) throw ApiError.v4(404, "NOT_FOUND", 10004, "Unknown request " + req.method + " " + req.path());
            return r;
        }
    }

    private Resp route(Req req) {
        String m = req.method;
        String p = req.path();
        switch (req.seg(0)) {
            case "inner":
                if (p.equals("/inner/partners/info")) return Resp.v4(store.seed.get("partner_info"));
                if (p.equals("/inner/tv/cameras/info")) return publicCamera(req);
                return null;
            case "public":
                return publicApi(req, m);
            case "users":
                return usersMe(req, m);
            case "servers":
                // /servers/{s}/cameras/{c}/tariffs, /servers/{s}/cameras/{c}/sound/mute
                if (req.seg(4).equals("tariffs")) {
                    camera(req, req.seg(1), req.seg(3));
                    return Resp.v4(tariffs("account"));
                }
                if (req.seg(4).equals("sound") && m.equals("PUT")) {
                    camera(req, req.seg(1), req.seg(3)).addProperty("sound_enabled", !bool(req.query.get("value")));
                    return Resp.v4(null);
                }
                return null;
            case "shared_clips":
                return sharedClips(req, m);
            case "alerts":
                return muteGlobally(req, m);
            case "fields": {
                JsonObject profile = profileOf(req);
                JsonElement body = req.json();
                if (body.isJsonObject()) for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) profile.add(e.getKey(), e.getValue());
                return Resp.v4(null);
            }
            case "push_subscriptions":
                return pushSubscriptions(req, m);
            case "server_attachment": {
                JsonObject body = new JsonObject();
                for (Map.Entry<String, String> e : req.query.entrySet()) body.addProperty(e.getKey(), e.getValue());
                return Resp.v4(api5.createAttachment(uid(req), body));
            }
            case "camera_vendors":
                return vendors(req);
            case "flv": {
                JsonObject camera = camera(req, req.query.get("server"), req.query.get("camera"));
                if (!Api5Handler.isOn(camera)) throw ApiError.v4(400, "SERVER_OFFLINE", 10011, "The camera is off or offline");
                return api5.media(req);
            }
            case "ptz":
                camera(req, req.query.get("server"), req.query.get("camera")).addProperty("last_ptz", req.query.getOrDefault("move", ""));
                return Resp.v4Streaming(null);
            case "plugin":
                return plugin(req, m);
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ devices in v4 shape

    /** The camera by v4 (server id, camera number). */
    private JsonObject camera(Req req, String serverId, String number) {
        JsonObject c = store.camera(uid(req), CloudStore.cameraId(String.valueOf(serverId), parseInt(number)));
        if (c == null) throw notFound("Camera " + serverId + "/" + number);
        return c;
    }

    private JsonObject server(Req req, String serverId) {
        JsonObject s = store.server(uid(req), serverId);
        if (s == null) throw notFound("Server " + serverId);
        return s;
    }

    /** Servers as v4 shows them: each camera's id is its number on the server, flags under v4 names. */
    private JsonArray roster(String userId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.serversOf(userId)) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            v4Flags(s, userId);
            s.addProperty("embedded", "true".equals(CloudStore.str(s, "is_embedded")));
            JsonObject info = new JsonObject();
            info.addProperty("model", "ZX-100");
            info.addProperty("vendor", "zentarix");
            info.addProperty("version", CloudStore.str(s, "software_version"));
            info.addProperty("update_available", CloudStore.str(s, "available_updates") != null);
            info.addProperty("timezone", CloudStore.str(s, "timezone"));
            // A doorbell device, or a recorder with a doorbell camera, rings (v5 features.doorbell).
            info.addProperty("doorbell", "doorbell".equals(CloudStore.str(s, "device_type")));
            s.add("info", info);
            // The server's features by name: PTZ where one of its cameras turns, SPEED_UP_PLAYBACK where one has an archive.
            JsonArray serverFeatures = new JsonArray();
            info.add("features", serverFeatures);
            for (JsonElement c : CloudStore.camerasOfServer(s)) {
                JsonObject cam = c.getAsJsonObject();
                cam.addProperty("cloud_id", CloudStore.str(cam, "id"));
                cam.addProperty("id", CloudStore.integer(cam, 1, "number"));
                v4Flags(cam, userId);
                // Turned off by its user, a camera imitates being offline in API v4 (and so does
                // the server that is that one camera): for a time, offline until then
                // (tmp_offline_until in ms, as the app reads it), else its online mode is off.
                if (Api5Handler.isTurnedOff(cam)) {
                    Long until = CloudStore.seconds(cam.get("turned_off_until"));
                    for (JsonObject o : "true".equals(CloudStore.str(s, "is_embedded")) ? new JsonObject[] {cam, s} : new JsonObject[] {cam}) {
                        o.addProperty("imitating_offline", true);
                        if (until != null && until < 253402300799L) {
                            o.addProperty("tmp_offline", true);
                            o.addProperty("tmp_offline_until", until * 1000);
                        } else {
                            o.addProperty("online_mode", "off");
                        }
                    }
                }
                cam.addProperty("online", Api5Handler.isOn(cam));
                JsonElement mode = cam.get("cloud_archive_mode");
                String current = mode != null && mode.isJsonObject() ? CloudStore.str(mode.getAsJsonObject(), "current") : CloudStore.str(cam, "cloud_archive_mode");
                // v4's cloud archive of the camera: {"active": ...}
                JsonObject archiveInfo = new JsonObject();
                archiveInfo.addProperty("active", current != null && !"off".equals(current) && !"manual_only".equals(current));
                cam.add("archive_info", archiveInfo);
                cam.addProperty("local_archive", false);
                // v4's video size (video_width, video_height) is the main stream's resolution, config's "WxH"
                JsonElement resolution = cam.has("config") ? CloudStore.pick(cam.getAsJsonObject("config").getAsJsonObject("video/main/resolution"), "value") : null;
                if (resolution != null) {
                    String[] size = resolution.getAsString().split("x");
                    cam.addProperty("video_width", Integer.parseInt(size[0]));
                    cam.addProperty("video_height", Integer.parseInt(size[1]));
                }
                JsonArray permissions = new JsonArray();
                for (String p : new String[] {"live", "archive", "events", "ptz", "admin"}) permissions.add(p);
                cam.add("permissions", permissions);
                // API v4 names what a PTZ camera can do ("ptz": [pan, tilt, ...]); the store keeps v5's features.ptz flag.
                JsonElement features = cam.get("features");
                JsonArray ptz = new JsonArray();
                if (features != null && features.isJsonObject() && "true".equals(CloudStore.str(features.getAsJsonObject(), "ptz")))
                    for (String f : new String[] {"pan", "tilt", "relative_zoom", "home"}) ptz.add(f);
                cam.add("ptz", ptz);
                if (features != null && features.isJsonObject() && "true".equals(CloudStore.str(features.getAsJsonObject(), "doorbell")))
                    info.addProperty("doorbell", true);
                if (ptz.size() > 0 && !serverFeatures.contains(new JsonPrimitive("PTZ"))) serverFeatures.add("PTZ");
                if (features != null && features.isJsonObject() && "true".equals(CloudStore.str(features.getAsJsonObject(), "archive"))
                        && !serverFeatures.contains(new JsonPrimitive("SPEED_UP_PLAYBACK"))) serverFeatures.add("SPEED_UP_PLAYBACK");
                // API v4 gives the event clips service as {"active": ...}; the store keeps v5's boolean.
                JsonElement services = cam.get("services");
                if (services != null && services.isJsonObject()) {
                    JsonElement clips = services.getAsJsonObject().get("event_clips");
                    if (clips != null && clips.isJsonPrimitive()) {
                        JsonObject status = new JsonObject();
                        status.addProperty("active", clips.getAsBoolean());
                        services.getAsJsonObject().add("event_clips", status);
                    }
                }
            }
            out.add(s);
        }
        return out;
    }

    /** v4's owner flag, paid flag and muting/offline flags of a server or camera copy. */
    private static void v4Flags(JsonObject o, String userId) {
        o.addProperty("owner", userId.equals(CloudStore.str(o, "owner")));
        o.addProperty("paid", !"false".equals(CloudStore.str(o, "is_paid")));
        o.addProperty("alerts_muted", "off".equals(CloudStore.str(o, "alerts_mode")));
        o.addProperty("imitating_offline", "off".equals(CloudStore.str(o, "online_mode")));
        long now = CloudStore.nowSecs();
        Long muted = CloudStore.seconds(o.get("alerts_tmp_muted_until"));
        Long offline = CloudStore.seconds(o.get("tmp_offline_until"));
        o.addProperty("alerts_tmp_muted", muted != null && muted > now);
        o.addProperty("tmp_offline", offline != null && offline > now);
    }

    private JsonObject profileOf(Req req) {
        return store.userById(uid(req)).getAsJsonObject("profile");
    }

    private Resp publicApi(Req req, String m) {
        String second = req.seg(1);
        if (second.equals("registration") && m.equals("POST")) {
            JsonObject body = req.form.isEmpty() ? req.obj() : new JsonObject();
            for (Map.Entry<String, String> e : req.form.entrySet()) body.addProperty(e.getKey(), e.getValue());
            String login = CloudStore.str(body, "login", "email", "username");
            String password = CloudStore.str(body, "password");
            if (login == null || password == null) throw ApiError.v4(400, "BAD_REQUEST", 10001, "Login and password are required");
            if (store.userByLogin(login) != null) throw ApiError.v4(400, "USER_EXISTS", 10005, "A user with this login exists");
            JsonObject user = auth.createUser(login, password, body);
            JsonObject out = new JsonObject();
            out.addProperty("id", CloudStore.str(user, "id"));
            out.addProperty("login", CloudStore.str(user, "login"));
            out.addProperty("email", CloudStore.str(user, "login"));
            out.addProperty("session_id", store.issueToken(CloudStore.str(user, "id")).id);
            return Resp.v4(out);
        }
        if (second.equals("password") && m.equals("POST")) {
            String login = req.query.get("login");
            if (store.userByLogin(login) == null) throw ApiError.v4(404, "USER_NOT_FOUND", 10004, "No such user");
            System.out.println("cloud stand-in: password reset e-mail sent to " + login);
            return Resp.v4(null);
        }
        if (second.equals("user") && req.seg.size() == 2 && m.equals("GET")) {
            JsonObject user = store.profile(store.userById(uid(req)));
            user.addProperty("email", CloudStore.str(user, "login"));
            String first = CloudStore.str(user, "first_name");
            user.addProperty("name", first == null ? CloudStore.str(user, "login") : first + " " + String.valueOf(CloudStore.str(user, "last_name")));
            user.addProperty("event_clips_mode", !"false".equals(CloudStore.str(user, "event_clips")));
            return Resp.v4(user);
        }
        if (second.equals("user") && req.seg(2).equals("invites") && m.equals("PUT")) {
            System.out.println("cloud stand-in: invitation sent to " + req.query.get("email"));
            return shareList(req, req.query.get("email"));
        }
        if (second.equals("servers") && req.seg(4).equals("rotation") && m.equals("POST")) {
            int degrees = parseInt(req.query.get("degrees"));
            if (degrees % 90 != 0) throw ApiError.v4(400, "BAD_REQUEST", 10001, "Rotation must be a multiple of 90");
            camera(req, req.seg(2), req.seg(3)).addProperty("rotation", ((degrees % 360) + 360) % 360);
            return Resp.v4(null);
        }
        if (second.equals("roster")) {
            if (req.seg.size() == 2 && m.equals("GET")) return Resp.v4(roster(uid(req)));
            if (req.seg(2).equals("share")) {
                if (m.equals("GET")) {
                    String cameraId = CloudStore.cameraId(req.query.get("server"), parseInt(req.query.get("camera")));
                    camera(req, req.query.get("server"), req.query.get("camera"));
                    JsonArray out = new JsonArray();
                    for (JsonElement e : store.permissionGrants) {
                        JsonObject g = e.getAsJsonObject();
                        if (!cameraId.equals(CloudStore.str(g, "camera_id"))) continue;
                        JsonObject p = new JsonObject();
                        p.addProperty("grantee_id", CloudStore.str(g, "grantee_id"));
                        p.addProperty("grantee_name", CloudStore.str(g, "grantee_name", "grantee_login"));
                        p.addProperty("email", CloudStore.str(g, "grantee_login", "email"));
                        JsonElement rights = CloudStore.pick(g, "permissions", "permission");
                        JsonArray list = new JsonArray();
                        if (rights != null && rights.isJsonArray()) list = rights.getAsJsonArray();
                        else if (rights != null) list.add(rights);
                        p.add("permissions", list);
                        out.add(p);
                    }
                    return Resp.v4(out);
                }
                if (m.equals("POST")) return shareList(req, null);
            }
            if (req.seg(4).equals("name") && m.equals("POST")) {
                String name = req.query.get("name");
                if (name == null || name.isBlank()) throw ApiError.v4(400, "BAD_REQUEST", 10001, "A name is required");
                camera(req, req.seg(2), req.seg(3)).addProperty("name", name.trim());
                return Resp.v4(null);
            }
        }
        return null;
    }

    /** Share requests: [{email|login, server, camera, permissions|rights}]. */
    private Resp shareList(Req req, String email) {
        JsonElement body = req.json();
        for (JsonElement e : body.isJsonArray() ? body.getAsJsonArray() : new JsonArray()) {
            JsonObject r = e.getAsJsonObject();
            String login = email != null ? email : CloudStore.str(r, "email", "login", "grantee");
            String serverId = CloudStore.str(r, "server", "server_id");
            String number = CloudStore.str(r, "camera", "camera_id");
            String cameraId = CloudStore.str(camera(req, serverId, number), "id");
            JsonObject grantee = store.userByLogin(login);
            if (grantee != null && CloudStore.str(grantee, "id").equals(uid(req))) {
                throw ApiError.v4(400, "SAME_ACCOUNT", 10008, "Cannot share with yourself");
            }
            // A share sets the grantee's rights on the camera: it replaces an earlier grant, and
            // no rights at all take the camera back.
            store.permissionGrants.asList().removeIf(old -> cameraId.equals(CloudStore.str(old.getAsJsonObject(), "camera_id"))
                    && login.equals(CloudStore.str(old.getAsJsonObject(), "grantee_login")));
            JsonElement rights = CloudStore.pick(r, "permissions", "rights", "permission");
            if (rights != null && rights.isJsonArray() && rights.getAsJsonArray().isEmpty()) continue;
            JsonObject g = new JsonObject();
            g.addProperty("id", store.newId("pg"));
            g.addProperty("owner", uid(req));
            g.addProperty("camera_id", cameraId);
            g.addProperty("grantee_type", "user");
            g.addProperty("grantee_id", grantee == null ? login : CloudStore.str(grantee, "id"));
            g.addProperty("grantee_login", login);
            g.addProperty("grantee_name", login);
            g.addProperty("email", login);
            g.add("permissions", rights == null ? new JsonPrimitive("view") : rights);
            store.permissionGrants.add(g);
        }
        return Resp.v4(null);
    }

    /** /users/me/...: tariffs, notification channels, event clips, offers, online imitation, alert muting. */
    private Resp usersMe(Req req, String m) {
        if (!req.seg(1).equals("me")) return null;
        String third = req.seg(2);
        if (third.equals("tariffs")) return Resp.v4(tariffs(req.seg(3).equals("cameras") ? "cameras" : "all"));
        if (third.equals("event_clips") && m.equals("PUT")) {
            profileOf(req).addProperty("event_clips", bool(req.query.get("value")));
            return Resp.v4(null);
        }
        if (third.equals("special_offers")) {
            JsonObject profile = profileOf(req);
            if (!profile.has("special_offers")) profile.add("special_offers", new JsonObject());
            profile.getAsJsonObject("special_offers").addProperty(req.seg(3), bool(req.query.get("accept")));
            return Resp.v4(null);
        }
        if (!third.equals("servers")) return null;
        String serverId = req.seg(3);
        if (req.seg(4).equals("cameras")) {
            JsonObject camera = camera(req, serverId, req.seg(5));
            String what = req.seg(6);
            switch (what) {
                case "channels":
                    if (m.equals("GET")) {
                        JsonElement ch = camera.get("notification_channels");
                        return Resp.v4(ch != null ? ch : store.seed.get("notification_channels_default"));
                    }
                    camera.add("notification_channels", channels(req.query.get("value")));
                    return Resp.v4(null);
                case "services":
                    if (!camera.has("services") || !camera.get("services").isJsonObject()) camera.add("services", new JsonObject());
                    camera.getAsJsonObject("services").add(req.seg(7), req.json());
                    return Resp.v4(null);
                case "online":
                case "alerts":
                    return toggles(req, m, camera, what);
                default:
                    return null;
            }
        }
        String what = req.seg(4);
        if (what.equals("online") || what.equals("alerts")) return toggles(req, m, server(req, serverId), what);
        return null;
    }

    /** online|alerts / tmp_off|tmp_muted (PUT ?seconds, DELETE) and mode (PUT ?value) of a server or camera. */
    private Resp toggles(Req req, String m, JsonObject device, String what) {
        String kind = req.path().substring(req.path().lastIndexOf('/') + 1);
        String until = what.equals("online") ? "tmp_offline_until" : "alerts_tmp_muted_until";
        if (kind.equals("mode") && m.equals("PUT")) {
            device.addProperty(what.equals("online") ? "online_mode" : "alerts_mode", req.query.get("value"));
            return Resp.v4(null);
        }
        if (kind.equals("tmp_off") || kind.equals("tmp_muted")) {
            if (m.equals("DELETE")) {
                device.add(until, com.google.gson.JsonNull.INSTANCE);
            } else {
                long seconds = parseInt(req.query.get("seconds"));
                device.addProperty(until, CloudStore.nowSecs() + seconds);
            }
            return Resp.v4(null);
        }
        return null;
    }

    /** PUT /alerts/tmp_muted?seconds: do not disturb until then (user's dnd_until, epoch seconds); DELETE ends it. */
    private Resp muteGlobally(Req req, String m) {
        if (!req.seg(1).equals("tmp_muted")) return null;
        JsonObject profile = profileOf(req);
        if (m.equals("DELETE")) {
            profile.addProperty("dnd_until", 0);
        } else {
            profile.addProperty("dnd_until", System.currentTimeMillis() / 1000.0 + parseInt(req.query.get("seconds")));
        }
        return Resp.v4(null);
    }

    /** Channels from a JSON object text or a list like "push,email": {push, email, sms}. */
    private static JsonElement channels(String value) {
        if (value != null && value.trim().startsWith("{")) {
            try {
                return JsonParser.parseString(value);
            } catch (RuntimeException ignored) {
                // fall through to the list form
            }
        }
        JsonObject o = new JsonObject();
        String v = value == null ? "" : value.toLowerCase(java.util.Locale.ROOT);
        for (String ch : new String[] {"push", "email", "sms"}) o.addProperty(ch, v.contains(ch));
        return o;
    }

    private JsonElement tariffs(String key) {
        JsonObject t = store.seed.has("tariffs") ? store.seed.getAsJsonObject("tariffs") : new JsonObject();
        return t.has(key) ? t.get(key) : new JsonArray();
    }

    private Resp sharedClips(Req req, String m) {
        String token = req.seg(1);
        if (token.isEmpty()) {
            if (m.equals("GET")) {
                JsonArray out = new JsonArray();
                for (JsonElement e : store.sharedClips) if (uid(req).equals(CloudStore.str(e.getAsJsonObject(), "owner"))) out.add(e);
                return Resp.v4(out);
            }
            if (m.equals("POST")) {
                JsonObject event = CloudStore.byId(store.events, req.query.get("event_id"));
                if (event == null || store.camera(uid(req), CloudStore.str(event, "camera_id")) == null) throw notFound("Event");
                JsonObject clip = new JsonObject();
                String t = CloudStore.randomHex(10);
                clip.addProperty("id", t);
                clip.addProperty("token", t);
                clip.addProperty("owner", uid(req));
                clip.addProperty("event_id", CloudStore.str(event, "id"));
                clip.addProperty("camera_id", CloudStore.str(event, "camera_id"));
                clip.addProperty("name", req.query.getOrDefault("name", ""));
                clip.addProperty("description", req.query.getOrDefault("description", ""));
                clip.add("time", CloudStore.pick(event, "time", "start_time"));
                clip.addProperty("url", "{{BASE}}media/shared/" + t + ".mp4");
                clip.addProperty("preview_url", "{{BASE}}media/shared/" + t + ".png");
                clip.addProperty("created_at", CloudStore.secs(System.currentTimeMillis()));
                store.sharedClips.add(clip);
                return Resp.v4(clip);
            }
            return null;
        }
        JsonObject clip = CloudStore.byId(store.sharedClips, token);
        if (clip == null) throw notFound("Shared clip");
        if (m.equals("GET")) return Resp.v4(clip);
        if (m.equals("DELETE")) {
            if (!uid(req).equals(CloudStore.str(clip, "owner"))) throw ApiError.v4(403, "ACCESS_DENIED", 10003, "Not your clip");
            CloudStore.removeById(store.sharedClips, token);
            return Resp.v4(null);
        }
        return null;
    }

    private Resp pushSubscriptions(Req req, String m) {
        String device = req.query.get("deviceId");
        for (Iterator<JsonElement> it = store.pushSubscriptions.iterator(); it.hasNext(); ) {
            JsonObject s = it.next().getAsJsonObject();
            if (device != null && device.equals(CloudStore.str(s, "device_id")) && uid(req).equals(CloudStore.str(s, "owner"))) it.remove();
        }
        if (m.equals("PUT")) {
            JsonObject s = new JsonObject();
            s.addProperty("id", store.newId("ps"));
            s.addProperty("owner", uid(req));
            s.addProperty("device_id", device);
            s.addProperty("app_id", req.query.get("appId"));
            s.addProperty("token", req.query.get("token"));
            s.addProperty("platform", req.query.get("platform"));
            store.pushSubscriptions.add(s);
        }
        return m.equals("PUT") || m.equals("DELETE") ? Resp.v4(null) : null;
    }

    private Resp vendors(Req req) {
        JsonArray vendors = store.seed.has("camera_vendors") ? store.seed.getAsJsonArray("camera_vendors") : new JsonArray();
        if (req.seg.size() == 1) {
            if (bool(req.query.get("include_models"))) return Resp.v4(vendors);
            JsonArray out = new JsonArray();
            for (JsonElement v : vendors) {
                JsonObject copy = v.getAsJsonObject().deepCopy();
                copy.remove("models");
                out.add(copy);
            }
            return Resp.v4(out);
        }
        JsonObject vendor = CloudStore.byId(vendors, req.seg(1));
        if (vendor == null) throw ApiError.v4(404, "VENDOR_NOT_FOUND", 10004, "No such vendor");
        JsonObject model = CloudStore.byId(vendor.has("models") ? vendor.getAsJsonArray("models") : new JsonArray(), req.seg(3));
        if (model == null) throw notFound("Camera model");
        return Resp.v4(model);
    }

    private Resp publicCamera(Req req) {
        String cameraId = CloudStore.cameraId(req.query.get("server"), parseInt(req.query.get("camera")));
        for (JsonElement s : store.servers) {
            JsonObject c = CloudStore.byId(CloudStore.camerasOfServer(s.getAsJsonObject()), cameraId);
            if (c != null && c.has("public") && c.get("public").getAsBoolean()) {
                JsonObject out = new JsonObject();
                out.addProperty("name", CloudStore.str(c, "name"));
                out.addProperty("server", req.query.get("server"));
                out.addProperty("camera", parseInt(req.query.get("camera")));
                out.addProperty("online", Api5Handler.isOn(c));
                out.addProperty("stream_url", "{{BASE}}media/" + cameraId + "/live.flv");
                out.addProperty("preview_url", "{{BASE}}media/" + cameraId + "/preview.png");
                return Resp.v4(out);
            }
        }
        throw notFound("Public camera");
    }

    /** /plugin/{name}: GET the state, POST query values into it, DELETE disables it. */
    private Resp plugin(Req req, String m) {
        JsonObject camera = camera(req, req.query.get("server"), req.query.get("camera"));
        String name = req.seg(1);
        JsonObject state = store.pluginState(CloudStore.str(camera, "id"), name.equals("led_switch") ? "led" : name);
        switch (m) {
            case "GET":
                return Resp.v4Streaming(name.equals("ir_led") ? state : Api5Handler.pluginValue(name, state));
            case "POST":
                for (Map.Entry<String, String> e : req.query.entrySet()) {
                    if (STREAM_QUERY.contains(e.getKey())) continue;
                    String key = e.getKey();
                    String v = e.getValue();
                    if (name.equals("ir_led") && key.equals("state")) key = "mode";
                    else if (name.equals("led_switch") && key.equals("state")) {
                        state.addProperty("enabled", !v.equalsIgnoreCase("off"));
                        if (!v.equalsIgnoreCase("off") && !v.equalsIgnoreCase("on")) state.addProperty("color", v);
                        continue;
                    } else if (key.equals("sens") || key.equals("state")) key = "value";
                    else if (name.equals("lullaby") && key.equals("song")) {
                        JsonObject song = new JsonObject();
                        song.addProperty("id", v);
                        state.add("song", song);
                        continue;
                    }
                    state.add(key, scalar(v));
                }
                if (name.equals("sensors")) state.addProperty("alerts_enabled", true);
                else if (!name.equals("led_switch") && !name.equals("ir_led") && !name.equals("mic_sensitivity")) state.addProperty("enabled", true);
                return Resp.v4Streaming(null);
            case "DELETE":
                state.addProperty(name.equals("sensors") ? "alerts_enabled" : "enabled", false);
                return Resp.v4Streaming(null);
            default:
                return null;
        }
    }

    private static JsonPrimitive scalar(String s) {
        try {
            return new JsonPrimitive(Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return s.equals("true") || s.equals("false") ? new JsonPrimitive(Boolean.parseBoolean(s)) : new JsonPrimitive(s);
        }
    }

    private static boolean bool(String s) {
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw ApiError.v4(400, "BAD_REQUEST", 10001, "Not a number: " + s);
        }
    }
}

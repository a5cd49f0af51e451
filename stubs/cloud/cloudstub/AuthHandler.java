/*
 * Stand-in for the cloud service: sign-in (OAuth token endpoint, second factor), phone sign-in
 * (idam), sign-up, customer clouds, partner sign-up form and the banners shown before sign-in.
 * Not the real service.
 */
package cloudstub;

import cloudstub.CloudServer.ApiError;
import cloudstub.CloudServer.Req;
import cloudstub.CloudServer.Resp;
import cloudstub.CloudStore.Token;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Stand-in for the cloud service's sign-in and public (no token) operations. */
final class AuthHandler {
    private static final int MAX_FAILED_LOGINS = 5;
    private static final long LOCK_MS = 60_000;
    private static final int CODE_ATTEMPTS = 3;
    private static final long CHALLENGE_TTL_MS = 300_000;
    private static final long RESEND_PAUSE_MS = 1_000;
    private static final Set<String> WEAK = Set.of("password", "12345678", "123456789", "qwerty123", "11111111", "password1");

    private final CloudStore store;
    private final Map<String, int[]> failedLogins = new HashMap<>();
    private final Map<String, Long> lockedUntil = new HashMap<>();

    AuthHandler(CloudStore store) {
        this.store = store;
    }

    /** Whether this ?op= request is one of the public (sign-in side) operations served here. */
    boolean servesV5(Req req) {
        String first = req.seg(0);
        String op = req.op().toUpperCase(Locale.ROOT);
        switch (first) {
            case "customer_clouds":
            case "partners":
                return true;
            case "idam":
                return !op.equals("INVITE") && !op.equals("SHARE");
            case "two_factor_methods":
                return req.seg.size() > 1;
            case "banners":
                return op.equals("FIND_NO_AUTH");
            case "users":
                return req.seg.size() == 1 && (op.equals("CHECK_PASSWORD_VULNERABILITY") || op.equals("CREATE"));
            case "access_tokens":
                return op.equals("REVOKE") || op.equals("CLONE");
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------ POST /auth/oauth/token

    Resp token(Req req) {
        if (!req.method.equals("POST") || !req.seg(1).equals("oauth") || !req.seg(2).equals("token")) {
            throw ApiError.v5(404, "NOT_FOUND", "No such auth endpoint");
        }
        Map<String, String> f = req.form.isEmpty() ? req.query : req.form;
        if (clientId(req, f) == null) {
            throw ApiError.auth(401, "invalid_client", "invalid_client", "Client credentials are missing", null);
        }
        String grant = f.getOrDefault("grant_type", "");
        switch (grant) {
            case "password":
                return passwordGrant(f.get("username"), f.get("password"));
            case "refresh_token": {
                Token old = store.byRefreshToken(f.getOrDefault("refresh_token", ""));
                if (old == null) {
                    throw ApiError.auth(401, "invalid_grant", "invalid_grant", "Refresh token is invalid or revoked", null);
                }
                if (store.isDeleted(old.userId)) {
                    throw ApiError.auth(401, "invalid_grant", "invalid_grant", "Account is deactivated", "ACCOUNT_DEACTIVATED");
                }
                store.revoke(old.id);
                return Resp.json(200, store.tokenJson(store.issueToken(old.userId)));
            }
            case "authorization_code": {
                // Codes come from the seed's auth_codes map and are never removed after use, so
                // the same code can be exchanged for tokens any number of times, whereas OAuth
                // lets an authorization code be used only once.
                JsonObject codes = store.seed.has("auth_codes") ? store.seed.getAsJsonObject("auth_codes") : new JsonObject();
                String userId = CloudStore.str(codes, f.getOrDefault("code", ""));
                if (userId == null || store.userById(userId) == null) {
                    throw ApiError.auth(401, "invalid_grant", "invalid_grant", "Authorization code is invalid", null);
                }
                return Resp.json(200, store.tokenJson(store.issueToken(userId)));
            }
            default:
                throw ApiError.auth(400, "unsupported_grant_type", "unsupported_grant_type", "Unsupported grant type: " + grant, null);
        }
    }

    /**
     * Only the client id is read here: the part of a Basic header before the colon, or else the
     * client_id field. The secret is never compared, unlike an OAuth token endpoint, which must
     * authenticate a client that sends credentials.
     */
    private static String clientId(Req req, Map<String, String> f) {
        String h = req.header("Authorization");
        if (h != null && h.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String decoded = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.ISO_8859_1);
                return decoded.split(":", 2)[0];
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return f.get("client_id");
    }

    private synchronized Resp passwordGrant(String login, String password) {
        String key = login == null ? "" : login.trim().toLowerCase(Locale.ROOT);
        long now = System.currentTimeMillis();
        Long until = lockedUntil.get(key);
        if (until != null && until > now) {
            throw ApiError.auth(401, "invalid_grant", "invalid_grant", "Too many log in attempts", "TOO_MANY_LOG_IN_ATTEMPTS")
                    .with("retry_in", new JsonPrimitive((until - now) / 1000.0));
        }
        JsonObject user = store.userByLogin(login);
        if (user == null || password == null || !password.equals(CloudStore.str(user, "password"))) {
            int[] count = failedLogins.computeIfAbsent(key, k -> new int[1]);
            if (++count[0] >= MAX_FAILED_LOGINS) {
                count[0] = 0;
                lockedUntil.put(key, now + LOCK_MS);
            }
            throw ApiError.auth(401, "invalid_grant", "invalid_grant", "Wrong login or password", null);
        }
        failedLogins.remove(key);
        if (Boolean.TRUE.equals(bool(user, "deactivated"))) {
            throw ApiError.auth(401, "invalid_grant", "invalid_grant", "Account is deactivated", "ACCOUNT_DEACTIVATED");
        }
        JsonObject twoFactor = user.has("two_factor") && user.get("two_factor").isJsonObject() ? user.getAsJsonObject("two_factor") : null;
        if (twoFactor != null) {
            String challenge = CloudStore.randomHex(16);
            JsonObject c = new JsonObject();
            c.addProperty("user", CloudStore.str(user, "id"));
            c.addProperty("expires", now + CHALLENGE_TTL_MS);
            c.addProperty("attempts", CODE_ATTEMPTS);
            c.addProperty("sent", 0L);
            store.challenges.put(challenge, c);
            ApiError e = ApiError.auth(401, "second_factor_required", "SECOND_FACTOR_REQUIRED", "A second authentication factor is required", "SECOND_FACTOR_REQUIRED");
            e.with("challenge_token", new JsonPrimitive(challenge));
            e.with("api5_host", new JsonPrimitive(store.baseUrl));
            e.with("methods", twoFactor.get("methods").deepCopy());
            throw e;
        }
        return Resp.json(200, store.tokenJson(store.issueToken(CloudStore.str(user, "id"))));
    }

    private static Boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsBoolean();
    }

    // ------------------------------------------------------------------ public v5 operations

    Resp v5(Req req) {
        String op = req.op().toUpperCase(Locale.ROOT);
        switch (req.seg(0)) {
            case "customer_clouds":
                return Resp.v5(seedArray("customer_clouds"));
            case "partners":
                return Resp.v5(seedArray("signup_form"));
            case "banners": {
                JsonArray out = new JsonArray();
                for (JsonElement b : seedArray("banners")) {
                    if (!b.getAsJsonObject().has("requires_auth") || !b.getAsJsonObject().get("requires_auth").getAsBoolean()) out.add(b);
                }
                return Resp.v5(out);
            }
            case "users":
                return op.equals("CREATE") ? signUp(req.obj()) : checkPassword(req.obj());
            case "access_tokens":
                return accessToken(req, op);
            case "two_factor_methods":
                return twoFactor(req, op);
            case "idam":
                return idam(req, op);
            default:
                throw ApiError.v5(404, "NOT_FOUND", "Unknown operation");
        }
    }

    private JsonArray seedArray(String key) {
        return store.seed.has(key) ? store.seed.getAsJsonArray(key) : new JsonArray();
    }

    private Resp checkPassword(JsonObject body) {
        String password = CloudStore.str(body, "password");
        if (password == null || password.length() < 8 || WEAK.contains(password.toLowerCase(Locale.ROOT))) {
            throw ApiError.v5(400, "VULNERABLE_PASSWORD", "The password is too weak");
        }
        return Resp.v5(null);
    }

    /** users?op=CREATE: a new account; its login must be free and its password not weak. */
    private Resp signUp(JsonObject body) {
        String login = CloudStore.str(body, "login", "email", "username");
        if (login == null || !login.contains("@")) throw ApiError.v5(400, "BAD_REQUEST", "A valid e-mail is required");
        checkPassword(body);
        return Resp.v5(createUser(login, CloudStore.str(body, "password"), body));
    }

    /** Adds a user (v5 sign-up and v4 registration); refuses a login in use. */
    JsonObject createUser(String login, String password, JsonObject extra) {
        synchronized (store) {
            if (store.userByLogin(login) != null) throw ApiError.v5(400, "USER_EXISTS", "A user with this login exists");
            JsonObject user = new JsonObject();
            long max = 1000;
            for (JsonElement e : store.users) {
                try {
                    max = Math.max(max, Long.parseLong(CloudStore.str(e.getAsJsonObject(), "id")));
                } catch (NumberFormatException ignored) {
                    // not a numeric id
                }
            }
            user.addProperty("id", String.valueOf(max + 1));
            user.addProperty("login", login.trim());
            user.addProperty("password", password);
            JsonObject profile = store.seed.has("new_user_profile") ? store.seed.getAsJsonObject("new_user_profile").deepCopy() : new JsonObject();
            for (String k : new String[] {"language", "country", "timezone"}) {
                if (extra.has(k)) profile.add(k, extra.get(k));
            }
            profile.addProperty("created_at", CloudStore.secs(System.currentTimeMillis()));
            user.add("profile", profile);
            store.users.add(user);
            return store.profile(user);
        }
    }

    private Resp accessToken(Req req, String op) {
        String id = req.seg(1);
        if (op.equals("REVOKE")) {
            store.revoke(id);
            return Resp.v5(null);
        }
        // CLONE: a new token for the same user, limited to the scope in the body
        Token source = store.tokenOf(id);
        if (source == null) throw ApiError.v5(404, "NOT_FOUND", "No such access token");
        Token clone = store.issueToken(source.userId);
        clone.scope = req.obj();
        JsonObject token = store.tokenJson(clone);
        JsonObject holder = new JsonObject();
        holder.add("access_token", token);
        return Resp.v5(holder);
    }

    /** /two_factor_methods/{method}?op=SELECT, /two_factor_methods/{method}/code?op=RESEND|SUBMIT */
    private Resp twoFactor(Req req, String op) {
        JsonObject body = req.obj();
        String challengeToken = CloudStore.str(body, "challenge_token", "challengeToken");
        long now = System.currentTimeMillis();
        synchronized (store) {
            JsonObject c = challengeToken == null ? null : store.challenges.get(challengeToken);
            if (c == null) throw ApiError.v5(400, "CHALLENGE_NOT_FOUND", "No such challenge");
            if (c.get("expires").getAsLong() < now) {
                store.challenges.remove(challengeToken);
                throw ApiError.v5(400, "CHALLENGE_EXPIRED", "The challenge has expired");
            }
            JsonObject user = store.userById(c.get("user").getAsString());
            JsonObject twoFactor = user.getAsJsonObject("two_factor");
            String method = req.seg(1);
            boolean known = false;
            for (JsonElement m : twoFactor.getAsJsonArray("methods")) known |= method.equals(CloudStore.str(m.getAsJsonObject(), "id"));
            if (!known) throw ApiError.v5(400, "TWO_FACTOR_METHOD_NOT_FOUND", "No such method");
            switch (op) {
                case "SELECT":
                case "RESEND": {
                    if (op.equals("RESEND") && !c.has("method")) throw ApiError.v5(400, "TWO_FACTOR_METHOD_NOT_SELECTED", "Select a method first");
                    if (now - c.get("sent").getAsLong() < RESEND_PAUSE_MS) throw ApiError.v5(429, "TOO_FREQUENT", "Wait before asking again");
                    c.addProperty("method", method);
                    c.addProperty("sent", now);
                    System.out.println("cloud stand-in: code for " + CloudStore.str(user, "login") + " is " + CloudStore.str(twoFactor, "code"));
                    JsonObject sent = new JsonObject();
                    sent.addProperty("challenge_token", challengeToken);
                    sent.addProperty("method_id", method);
                    for (JsonElement m : twoFactor.getAsJsonArray("methods")) {
                        if (method.equals(CloudStore.str(m.getAsJsonObject(), "id"))) sent.add("value", m.getAsJsonObject().get("value"));
                    }
                    sent.addProperty("resend_after", RESEND_PAUSE_MS / 1000);
                    sent.addProperty("expires_in", (c.get("expires").getAsLong() - now) / 1000);
                    sent.addProperty("resend_in", RESEND_PAUSE_MS / 1000);
                    sent.addProperty("attempts_left", c.get("attempts").getAsInt());
                    return Resp.v5(sent);
                }
                case "SUBMIT": {
                    if (!method.equals(CloudStore.str(c, "method"))) throw ApiError.v5(400, "TWO_FACTOR_METHOD_NOT_SELECTED", "Select a method first");
                    if (!String.valueOf(CloudStore.str(body, "code")).equals(CloudStore.str(twoFactor, "code"))) {
                        int left = c.get("attempts").getAsInt() - 1;
                        c.addProperty("attempts", left);
                        if (left <= 0) {
                            store.challenges.remove(challengeToken);
                            throw ApiError.v5(400, "NO_ATTEMPTS_LEFT", "No attempts left");
                        }
                        throw ApiError.v5(400, "INVALID_CODE", "Wrong code").with("attempts_left", new JsonPrimitive(left));
                    }
                    store.challenges.remove(challengeToken);
                    return Resp.json(200, store.tokenJson(store.issueToken(CloudStore.str(user, "id"))));
                }
                default:
                    throw ApiError.v5(404, "NOT_FOUND", "Unknown operation");
            }
        }
    }

    /** Phone sign-in and sign-up: signin/signUp send a one-time code, verify exchanges it for a token. */
    private Resp idam(Req req, String op) {
        JsonObject body = req.obj();
        String phone = CloudStore.str(body, "phone", "phone_number", "phoneNumber", "msisdn");
        synchronized (store) {
            switch (op) {
                case "SIGNIN":
                case "SIGNUP": {
                    if (phone == null || !phone.matches("\\+?[0-9 ()-]{6,}")) {
                        throw ApiError.v5(400, "BAD_REQUEST", "Invalid mobile number: " + phone);
                    }
                    JsonObject user = userByPhone(phone);
                    if (op.equals("SIGNIN") && user == null) throw ApiError.v5(404, "SIGN_UP_REQUIRED", "No user with this number");
                    if (op.equals("SIGNUP") && user != null) throw ApiError.v5(400, "USER_EXISTS", "A user with this number exists");
                    String code = store.seed.has("otp_code") ? store.seed.get("otp_code").getAsString() : "0000";
                    store.otpByPhone.put(digits(phone), code);
                    System.out.println("cloud stand-in: one-time code for " + phone + " is " + code);
                    return Resp.v5(null);
                }
                case "VERIFY": {
                    String code = CloudStore.str(body, "code", "otp", "password");
                    String expected = phone == null ? null : store.otpByPhone.get(digits(phone));
                    if (expected == null) throw ApiError.v5(400, "OTP_LOCKED", "Request a code first");
                    if (!expected.equals(code)) throw ApiError.v5(400, "OTP_MISMATCH", "Wrong code");
                    store.otpByPhone.remove(digits(phone));
                    JsonObject user = userByPhone(phone);
                    if (user == null) {
                        JsonObject extra = new JsonObject();
                        createUser(digits(phone) + "@phone.invalid", CloudStore.randomHex(8), extra);
                        user = store.userByLogin(digits(phone) + "@phone.invalid");
                        user.addProperty("phone", phone);
                    }
                    JsonObject out = new JsonObject();
                    out.add("access_token", store.tokenJson(store.issueToken(CloudStore.str(user, "id"))));
                    return Resp.v5(out);
                }
                default:
                    throw ApiError.v5(404, "NOT_FOUND", "Unknown operation");
            }
        }
    }

    private JsonObject userByPhone(String phone) {
        for (JsonElement e : store.users) {
            String p = CloudStore.str(e.getAsJsonObject(), "phone");
            if (p != null && digits(p).equals(digits(phone))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }
}

/*
 * Serves the app's REST calls from one in-memory Store that holds a single robot, and runs each
 * routing step inside the object's lock, which join and reset also take, so no two requests touch
 * the Store at once. handle turns a route result into JSON and sends a Reply as it is; a Fail
 * becomes its own status and any other RuntimeException becomes 500, both with the body {"error":
 * message}. route decodes the query and collapses repeated slashes, then tries in turn the token
 * routes, the /_stub/ hooks, files beside the data file, PUT uploads stored by object key, the API
 * under /m, /media and /cherrypick, and last a GET of a stored upload. Robot routes answer 404
 * unless the bearer token's account owns the robot, and an offline robot gives a false model, not
 * an error. reset reloads the seed file and drops every change.
 */
package stub.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the vendor cloud: the REST server the app talks to, which also commands the robot
 * (contract: SERVER.md). JDK HttpServer + Gson on 127.0.0.1, state in memory (Store, seeded from
 * data.json, path from the system property cloudstub.data), the robot's UDP side in Robot, test
 * hooks under /_stub/.
 */
public class CloudStub implements HttpHandler {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneId.systemDefault());
    private static final Pattern ID = Pattern.compile("(GET /m/messages|DELETE /m/likes|GET /m/player/items|GET /cherrypick|GET /media/albums)/([^/]+)(/read|/albums|/items)?");
    private static final Map<String, String> TYPES = Map.of("mp3", "audio/mpeg", "wav", "audio/wav", "png", "image/png",
            "apk", "application/vnd.android.package-archive");
    private static final Random RND = new Random();

    private final File dataFile = dataFile();
    private final HttpServer http;
    private final Robot robot;
    private Store store = Store.load(dataFile);

    private CloudStub(int httpPort, int udpPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this);
        http.start();
        robot = new Robot(this, udpPort);
    }

    public static CloudStub start(int httpPort, int udpPort) {
        try {
            return new CloudStub(httpPort, udpPort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        robot.close();
        http.stop(0);
    }

    public synchronized void reset() {
        store = Store.load(dataFile);
    }

    /** A token for account sub, valid for lifetimeSeconds from now (negative: already expired). */
    public static String jwt(int sub, long lifetimeSeconds) {
        long now = System.currentTimeMillis() / 1000;
        return Jwt.sign(sub, now, now + lifetimeSeconds);
    }

    public static void main(String[] args) {
        Store.Config c = Store.load(dataFile()).config;
        int port = args.length > 0 ? Integer.parseInt(args[0]) : c.port;
        start(port, c.udpPort);
        System.out.println("cloud stand-in on http://127.0.0.1:" + port + "/, robot UDP 127.0.0.1:" + c.udpPort);
    }

    private static File dataFile() {
        return new File(System.getProperty("cloudstub.data", "stubs/cloud/data.json")).getAbsoluteFile();
    }

    /** The robot decoded a setup packet (SERVER.md §7.1 Join). */
    synchronized void join(String ssid, String userId, String code) {
        Store.AuthCode a = store.authCodes.get(code);
        // A packet is ignored unless its code exists, is unredeemed, has not expired and was
        // issued to userId. Redeeming it stores the robot's uuid, so a later authresult poll for
        // that code binds the robot to the account.
        if (a == null || a.redeemedBy != null || System.currentTimeMillis() > a.expiry || !userId.equals("" + a.account)) {
            return;
        }
        a.redeemedBy = store.robot.uuid;
        a.ssid = ssid;
        store.robot.wifi = ssid;
        store.robot.online = 1;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            synchronized (this) {
                Object o = route(ex);
                r = o instanceof Reply ? (Reply) o : new Reply(200, GSON.toJson(o).getBytes(StandardCharsets.UTF_8), JSON);
            }
        } catch (Fail f) {
            r = error(f.status, f.getMessage());
        } catch (RuntimeException e) {
            r = error(500, e.toString());
        }
        if (r.type != null) {
            ex.getResponseHeaders().set("Content-Type", r.type);
        }
        boolean empty = r.bytes == null || r.bytes.length == 0;
        ex.sendResponseHeaders(r.status, empty ? -1 : r.bytes.length);
        if (!empty) {
            ex.getResponseBody().write(r.bytes);
        }
        ex.close();
    }

    private Object route(HttpExchange ex) throws IOException {
        // the raw request target: java.net.URI would read "//m/token" as an authority
        String[] target = ex.getRequestURI().toString().split("\\?", 2);
        String path = target[0].replaceAll("/+", "/");
        String key = ex.getRequestMethod() + " " + path;
        Map<String, String> q = new HashMap<>();
        if (target.length > 1) {
            for (String kv : target[1].split("&")) {
                int e = kv.indexOf('=');
                q.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
            }
        }
        long now = System.currentTimeMillis();
        switch (key) {
            case "GET /m/token/code":
                return smsCode(q.get("mobile"), "login", now);
            case "GET /m/account/code":
                return smsCode(q.get("mobile"), "register", now);
            case "POST /m/account":
                return login(q.get("mobile"), q.get("code"), "register", now);
            case "DELETE /m/token":
                store.logouts++;
                return map();
            case "POST /m/token":
            case "PUT /m/token":
                if (q.containsKey("mobile") || q.containsKey("code")) {
                    return login(q.get("mobile"), q.get("code"), "login", now);
                }
                return map("token", token(me(ex)));
            default:
        }
        if (path.startsWith("/_stub/")) {
            return hook(key, q, now);
        }
        if (key.startsWith("GET /files/")) {
            return file(path.substring(1));
        }
        if (key.startsWith("PUT ")) {
            Store.Upload u = new Store.Upload();
            u.bytes = ex.getRequestBody().readAllBytes();
            u.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            store.uploads.put(uploadKey(path), u);
            ex.getResponseHeaders().set("ETag", "\"" + md5(u.bytes) + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", "stub-" + ++store.seq);
            return new Reply(200, null, null);
        }
        if (path.matches("/(m|media|cherrypick)(/.*)?")) {
            return api(key, q, me(ex), now);
        }
        Store.Upload u = key.startsWith("GET ") ? store.uploads.get(uploadKey(path)) : null;
        if (u == null) {
            throw new Fail(404, "no route");
        }
        return new Reply(200, u.bytes, u.contentType);
    }

    private Object api(String key, Map<String, String> q, int me, long now) {
        String id = null;
        Matcher m = ID.matcher(key);
        if (m.matches() && !key.equals("GET /m/messages/unread")) {
            id = decode(m.group(2));
            key = m.group(1) + "/*" + (m.group(3) == null ? "" : m.group(3));
        }
        Store.Device d = store.robot;
        Store.Player p = d.player;
        boolean bound = d.owner == me;
        switch (key) {
            case "GET /m/me":
                return map("id", me, "mobile", store.account(me).mobile);
            case "GET /m/ststoken":
                return map("credentials", store.sts);
            case "GET /m/setup/accesstoken":
                return map("accessToken", "tat-" + me + "-" + Integer.toHexString(RND.nextInt(0x10000)), "userId", "" + me);
            case "GET /m/setup/authcode": {
                StringBuilder code = new StringBuilder();
                while (code.length() < 6) {
                    code.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(RND.nextInt(36)));
                }
                Store.AuthCode a = new Store.AuthCode();
                a.account = me;
                a.expiry = now + 600000;
                store.authCodes.put(code.toString(), a);
                return map("is_success", true, "model", code.toString(), "msg_info", "ok", "request_id", "r-" + ++store.seq);
            }
            case "GET /m/setup/authresult": {
                Store.AuthCode a = store.authCodes.get(q.get("auth_codes"));
                if (a == null || a.account != me) {
                    throw new Fail(404, "unknown auth code");
                }
                List<String> uuids = new ArrayList<>();
                if (a.redeemedBy != null) {
                    bind(me);
                    uuids.add(a.redeemedBy);
                }
                return map("result", map("uuids", map("string", uuids)));
            }
            case "POST /m/setup/provision":
                if (!d.uuid.equals(q.get("uuid"))) {
                    throw new Fail(404, "unknown robot");
                }
                bind(me);
                return map();
            case "POST /m/setup/unbind":
                online(me);
                d.owner = 0;
                return new Reply(204, null, null);
            case "GET /m/device/status":
                online(me);
                return map("uuid", d.uuid, "online", d.online, "version", d.version,
                        "status", map("network", map("name", d.wifi, "quantity", d.quality, "status", "connected"),
                                "extendInfo", map("battery", map("percent", d.battery), "light", map("status", d.lamp)),
                                "speaker", map("volume", d.volume, "isMute", d.isMute),
                                "player", player(now)),
                        "featureList", map("voiceMessage", 1, "nightLight", 1, "countDown", 1));
            case "GET /m/player/status":
                return map("online", online(me), "player", player(now));
            case "GET /m/player": {
                boolean on = online(me);
                Store.Track t = store.track(q.get("music"));
                if (t == null) {
                    throw new Fail(404, "unknown track");
                }
                if (!on) {
                    return control(false);
                }
                store.tick(now);
                // replacedAt stays 0 when nothing was loaded before, so a pause=1 that follows a
                // first play is never dropped. When a track replaces another, a pause=1 within 500
                // ms is ignored.
                p.replacedAt = p.audioId.isEmpty() ? 0 : now;
                p.status = "play";
                p.audioId = t.ali_id;
                p.audioName = t.title;
                p.audioAlbum = store.albumOf(t.ali_id).name;
                p.playedMs = 0;
                p.startedAt = now;
                return control(true);
            }
            case "POST /m/device/pause":
                if (!online(me)) {
                    return control(false);
                }
                store.tick(now);
                if ("1".equals(q.get("pause"))) {
                    // a pause=1 racing the play sent with it (auto-advance, sleep next/previous) is dropped (SERVER.md §4.3)
                    if ("play".equals(p.status) && now - p.replacedAt >= 500) {
                        p.playedMs += now - p.startedAt;
                        p.status = "pause";
                    }
                    return control(true);
                }
                if (p.audioId.isEmpty()) {
                    return control(false);
                }
                if ("stop".equals(p.status)) {
                    p.playedMs = 0;
                }
                if (!"play".equals(p.status)) {
                    p.status = "play";
                    p.startedAt = now;
                }
                return control(true);
            case "POST /m/device/volume":
                if (!online(me)) {
                    return result(false);
                }
                d.volume = Math.max(0, Math.min(100, num(q, "volume", d.volume)));
                return result(true);
            case "POST /m/device/lamp":
                if (!online(me)) {
                    return control(false);
                }
                d.lamp = "1".equals(q.get("on")) ? "on" : "off";
                return control(true);
            case "POST /m/device/hibernation":
                if (!online(me)) {
                    return result(false);
                }
                store.tick(now);
                p.playedMs = store.played(now);
                p.status = "stop";
                d.sleep.on = false;
                d.lamp = "off";
                return result(true);
            case "POST /m/sleepstory": {
                if (!bound || d.online != 1) {
                    throw new Fail(404, "robot not bound or offline");
                }
                Store.Album a = null;
                for (Store.Album x : store.albums) {
                    if ("sleep".equals(x.category)) {
                        a = x;
                    }
                }
                List<Object> audio = new ArrayList<>();
                d.sleep.stories = new ArrayList<>();
                for (Store.Track t : a.tracks) {
                    audio.add(map("ali_id", t.ali_id, "title", t.title, "ali_cate_name", a.name));
                    d.sleep.stories.add(t.ali_id);
                }
                d.sleep.on = true;
                d.sleep.start_volume = num(q, "start_volume", 60);
                d.sleep.duration = num(q, "duration", 15);
                d.sleep.tts = q.get("tts");
                d.sleep.source = q.get("source");
                return map("audio", audio);
            }
            case "DELETE /m/sleepstory":
                d.sleep.on = false;
                return map();
            case "GET /m/likes": {
                List<Object> out = new ArrayList<>();
                for (String aliId : store.likes(me)) {
                    out.add(map("id", aliId, "name", store.track(aliId).title, "album", store.albumOf(aliId).name));
                }
                return out;
            }
            case "POST /m/likes": {
                String aliId = q.get("ali_id");
                if (store.track(aliId) == null) {
                    throw new Fail(404, "unknown track");
                }
                if (!store.likes(me).contains(aliId)) {
                    store.likes(me).add(0, aliId);
                }
                return result(true);
            }
            case "DELETE /m/likes/*":
                return result(store.likes(me).remove(id));
            case "GET /m/messages": {
                List<Object> out = new ArrayList<>();
                long before = q.containsKey("before_time") ? Long.parseLong(q.get("before_time")) : Long.MAX_VALUE;
                for (Store.Message x : store.messages) {
                    if (bound && x.created < before && out.size() < num(q, "limit", 20)) {
                        out.add(map("id", x.id, "source", x.source, "type", x.type, "url", "audio".equals(x.type) ? url(x.url) : x.url,
                                "gmt_create", TIME.format(Instant.ofEpochMilli(x.created)), "status", x.status, "size", x.size, "send_statu", 1));
                    }
                }
                return out;
            }
            case "POST /m/messages": {
                online(me);
                String url = q.get("path");
                if (url == null || !store.uploads.containsKey(uploadKey(url.replaceFirst("^[a-z]+://[^/]*", "")))) {
                    throw new Fail(400, "no upload at " + url);
                }
                store.messages.add(0, message("app", "audio", url, 1, now));
                return result(true);
            }
            case "GET /m/messages/*/read":
                for (Store.Message x : store.messages) {
                    x.status = x.id.equals(id) ? 1 : x.status;
                }
                return map();
            case "GET /m/messages/unread": {
                int n = 0;
                for (Store.Message x : store.messages) {
                    n += bound && !"app".equals(x.source) && x.status == 0 ? 1 : 0;
                }
                return result(n);
            }
            case "GET /m/feedlist": {
                List<Object> out = new ArrayList<>();
                int from = 0;
                String cursor = q.get("last_sentence_id");
                // A cursor that is not in the feed makes from reach size, and the +1 below takes
                // it past the end, so that page is empty.
                while (cursor != null && from < store.feed.size() && !store.feed.get(from).id.equals(cursor)) {
                    from++;
                }
                from += cursor == null ? 0 : 1;
                for (int i = from; bound && i < store.feed.size() && out.size() < num(q, "limit", 20); i++) {
                    Store.Feed f = store.feed.get(i);
                    out.add(map("id", f.id, "query", f.query, "reply", f.reply, "queryTime", TIME.format(Instant.ofEpochMilli(f.created))));
                }
                return out;
            }
            case "GET /cherrypick": {
                List<Object> out = new ArrayList<>();
                for (Store.Pick c : store.cherrypicks) {
                    out.add(map("id", c.id, "name", c.name, "open_word", c.open_word, "albums", albums(c)));
                }
                return out;
            }
            case "GET /cherrypick/*/albums":
                for (Store.Pick c : store.cherrypicks) {
                    if (c.id.equals(id)) {
                        return albums(c);
                    }
                }
                throw new Fail(404, "unknown cherry pick");
            case "GET /media/albums": {
                List<Object> out = new ArrayList<>();
                for (Store.Album a : store.albums) {
                    if (a.category.equals(q.get("category"))) {
                        out.add(album(a));
                    }
                }
                return page(out, q);
            }
            case "GET /media/albums/*/items": {
                Store.Album a = store.album(id);
                if (a == null) {
                    throw new Fail(404, "unknown album");
                }
                List<Object> out = new ArrayList<>();
                for (Store.Track t : a.tracks) {
                    out.add(map("ali_id", t.ali_id, "title", t.title));
                }
                return page(out, q);
            }
            case "GET /m/player/items/*": {
                Store.Track t = store.track(id);
                if (t == null) {
                    throw new Fail(404, "unknown track");
                }
                return map("ali_id", t.ali_id, "title", t.title, "album", album(store.albumOf(id)));
            }
            case "GET /m/media/meta":
                return map();
            case "GET /m/releases": {
                Store.Release r = store.release;
                if (!newer(r.version, q.get("version"))) {
                    return map();
                }
                return map("version", r.version, "url", url(r.file), "checksum", md5(((Reply) file(r.file)).bytes), "feature", r.feature);
            }
            default:
                throw new Fail(404, "no route");
        }
    }

    private Object hook(String key, Map<String, String> q, long now) {
        Store.Device d = store.robot;
        switch (key) {
            case "POST /_stub/reset":
                reset();
                return map();
            case "GET /_stub/state":
                return store;
            case "POST /_stub/robot":
                d.online = num(q, "online", d.online);
                d.battery = num(q, "battery", d.battery);
                d.quality = num(q, "quality", d.quality);
                d.owner = num(q, "owner", d.owner);
                d.wifi = q.getOrDefault("wifi", d.wifi);
                return map();
            case "POST /_stub/player/end":
                store.end();
                return map();
            case "POST /_stub/codes/expire":
                for (Store.Code c : store.codes.values()) {
                    c.expiry = now - 1;
                }
                return map();
            case "POST /_stub/message": {
                boolean audio = !"text".equals(q.get("type"));
                Store.Message m = message("device", audio ? "audio" : "text",
                        audio ? "files/dev/" + q.getOrDefault("file", "m1.mp3") : q.get("text"), 0, now);
                store.messages.add(0, m);
                return map("id", m.id);
            }
            case "POST /_stub/feed": {
                Store.Feed f = new Store.Feed();
                f.id = "f" + ++store.seq;
                f.query = q.get("query");
                f.reply = q.getOrDefault("reply", "");
                f.created = now;
                store.feed.add(0, f);
                return map("id", f.id);
            }
            default:
                throw new Fail(404, "no hook");
        }
    }

    /** Robot routes: 404 unless the caller owns the robot; true when it is online. */
    private boolean online(int me) {
        if (store.robot.owner != me) {
            throw new Fail(404, "no robot bound");
        }
        return store.robot.online == 1;
    }

    private void bind(int me) {
        if (store.robot.owner != 0 && store.robot.owner != me) {
            throw new Fail(403, "robot has another owner");
        }
        store.robot.owner = me;
    }

    private int me(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        Integer sub = h != null && h.startsWith("Bearer ") ? Jwt.verify(h.substring(7).trim()) : null;
        if (sub == null || store.account(sub) == null) {
            throw new Fail(401, "bad token");
        }
        return sub;
    }

    private String token(int sub) {
        return jwt(sub, store.config.tokenSeconds);
    }

    private Object smsCode(String mobile, String kind, long now) {
        boolean known = store.byMobile(mobile) != null;
        // Login codes go only to registered numbers (404 otherwise) and register codes only to new
        // ones (409). Each number gets at most codesPerHour codes in a sliding hour, then 400.
        if (known != kind.equals("login")) {
            throw new Fail(known ? 409 : 404, known ? "registered" : "not registered");
        }
        List<Long> times = store.codeTimes.computeIfAbsent(mobile, k -> new ArrayList<>());
        times.removeIf(t -> t < now - 3600000);
        if (times.size() >= store.config.codesPerHour) {
            throw new Fail(400, "too many codes");
        }
        times.add(now);
        Store.Code c = new Store.Code();
        c.code = String.format("%06d", RND.nextInt(1000000));
        c.expiry = now + store.config.codeSeconds * 1000L;
        store.codes.put(mobile + "|" + kind, c);
        return map("code", c.code);
    }

    private Object login(String mobile, String code, String kind, long now) {
        Store.Account a = store.byMobile(mobile);
        if (kind.equals("register") && a != null) {
            throw new Fail(409, "registered");
        }
        Store.Code c = store.codes.get(mobile + "|" + kind);
        if (c == null || c.used || !c.code.equals(code)) {
            throw new Fail(401, "wrong code");
        }
        if (now > c.expiry) {
            throw new Fail(403, "code expired");
        }
        c.used = true;
        if (a == null) {
            a = new Store.Account();
            for (Store.Account x : store.accounts) {
                a.id = Math.max(a.id, x.id);
            }
            a.id++;
            a.mobile = mobile;
            store.accounts.add(a);
        }
        return map("token", token(a.id));
    }

    private Store.Message message(String source, String type, String url, int status, long now) {
        Store.Message m = new Store.Message();
        m.id = "m" + ++store.seq;
        m.source = source;
        m.type = type;
        m.url = url;
        m.status = status;
        m.created = now;
        return m;
    }

    private Map<String, Object> player(long now) {
        store.tick(now);
        Store.Player p = store.robot.player;
        return map("status", p.status, "audioId", p.audioId, "audioName", p.audioName, "audioAlbum", p.audioAlbum,
                "progress", (int) (store.played(now) / 1000));
    }

    private List<Object> albums(Store.Pick c) {
        List<Object> out = new ArrayList<>();
        for (String albumId : c.albums) {
            out.add(album(store.album(albumId)));
        }
        return out;
    }

    private Map<String, Object> album(Store.Album a) {
        return map("id", a.id, "name", a.name, "cover", url(a.cover));
    }

    private static Map<String, Object> page(List<Object> all, Map<String, String> q) {
        int page = Math.max(1, num(q, "page", 1)), per = Math.max(1, num(q, "per_page", 20));
        int from = Math.min(all.size(), (page - 1) * per);
        return map("data", all.subList(from, Math.min(all.size(), from + per)),
                "meta", map("total", all.size(), "current_page", page, "per_page", per, "last_page", Math.max(1, (all.size() + per - 1) / per)),
                "links", map());
    }

    private static Map<String, Object> control(boolean model) {
        return map("result", map("model", model, "is_success", true, "msg_code", "0", "msg_info", "ok"));
    }

    private static Map<String, Object> result(Object model) {
        return map("model", model, "is_success", true);
    }

    /** Dotted numeric compare; a missing version is older. */
    private static boolean newer(String release, String version) {
        if (version == null) {
            return true;
        }
        String[] a = release.split("\\."), b = version.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? lead(a[i]) : 0, y = i < b.length ? lead(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int lead(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** A file beside data.json (paths like files/dev/m1.mp3), 404 if absent. */
    private Object file(String rel) {
        File f = new File(dataFile.getParentFile(), rel);
        if (!f.isFile()) {
            throw new Fail(404, "no file " + rel);
        }
        try {
            return new Reply(200, Files.readAllBytes(f.toPath()), TYPES.getOrDefault(rel.substring(rel.lastIndexOf('.') + 1), "application/octet-stream"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String url(String rel) {
        return rel.startsWith("http") ? rel : store.config.publicBase + "/" + rel;
    }

    /** OSS object key of a path: path-style /bucket/key or custom-domain /key. */
    private String uploadKey(String path) {
        String bucket = "/" + store.config.bucket + "/";
        return path.startsWith(bucket) ? path.substring(bucket.length()) : path.substring(1);
    }

    private static int num(Map<String, String> q, String name, int def) {
        return q.containsKey(name) ? Integer.parseInt(q.get(name)) : def;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Reply error(int status, String message) {
        return new Reply(status, GSON.toJson(map("error", message)).getBytes(StandardCharsets.UTF_8), JSON);
    }

    private static final class Reply {
        final int status;
        final byte[] bytes;
        final String type;

        Reply(int status, byte[] bytes, String type) {
            this.status = status;
            this.bytes = bytes;
            this.type = type;
        }
    }

    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}

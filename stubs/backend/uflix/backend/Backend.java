/*
 * Local replacement of the Uflix app's backend: a small HTTP server answering every endpoint the app
 * calls (api-m/, api-xml/, images, streams, version, APK, trailer lookup, speed test) from its own state,
 * loaded from data/backend.txt. Users start with no package and no points; payments stay unpaid or
 * pending until a test calls markPaid. Run alone: java uflix.backend.Backend [port] (from the project root).
 */
package uflix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Backend {
    public static final int DEFAULT_PORT = 18765;

    /** One solid PNG for each kind of image, named after its first folder: data/images/posters.png, ... */
    private static final Path IMAGES = Paths.get("stubs/backend/data/images");
    /** A few bytes of media: an MP4 'ftyp' box, an empty ZIP (the APK), one null MPEG-TS packet. */
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    private static final byte[] APK = {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] TS = new byte[188];
    static {
        Arrays.fill(TS, (byte) 0xFF);
        TS[0] = 0x47; TS[1] = 0x1F; TS[2] = (byte) 0xFF; TS[3] = 0x10;
    }
    private static final String XML_TYPE = "text/xml; charset=utf-8";
    private static final SecureRandom RNG = new SecureRandom();
    private static volatile byte[] streamKey;

    private final HttpServer server;
    private final ExecutorService pool;
    private final int port;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private Data data;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final List<Payment> payments = new ArrayList<>();
    private final Set<String> preapproved = new HashSet<>();
    private volatile boolean corruptStreams;
    private final Set<String> failing = new HashSet<>();
    private int txnCounter;
    private int bankCounter;

    static final class User {
        String name, password, pin, phone, email;
        int points;
        final Map<String, LocalDate> packs = new LinkedHashMap<>();
        final Set<String> favChannels = new LinkedHashSet<>(), favMovies = new LinkedHashSet<>(), favSeries = new LinkedHashSet<>();
        /** Viewing history, key type:code, the most recent last. */
        final LinkedHashMap<String, Hist> history = new LinkedHashMap<>();
        final Map<String, Long> episodePos = new HashMap<>();
        final Map<String, String> settings = new HashMap<>();
    }

    static final class Hist { String type, code; long pos; int season, episode; }
    static final class Session { String token, ip; User user; }
    static final class Payment { String kind, ref, amount; User user; int points; Data.Pack pack; boolean paid; }
    static final class Resp {
        final int code; final String type; final byte[] body;
        Resp(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    /** One request: normalised path, decoded query, the base of absolute URLs, the caller's address. */
    static final class Req {
        final String path, base, ip;
        final Map<String, String> q = new HashMap<>();
        Req(String path, String rawQuery, String base, String ip) {
            this.path = path; this.base = base; this.ip = ip;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                    q.putIfAbsent(decode(k), decode(v));
                }
            }
        }
        String p(String k) { String v = q.get(k); return v == null ? "" : v; }
        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }
    }

    private Backend(int port) throws IOException {
        this.port = port;
        streamKey();
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "uflix-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1:port, serving on its own thread pool. */
    public static Backend start(int port) {
        try {
            Backend b = new Backend(port);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Backend b = start(port);
        String who;
        synchronized (b) {
            who = b.users.values().stream().map(u -> u.name + "/" + u.password).collect(Collectors.joining(", "));
        }
        System.out.println("Uflix backend listening on http://127.0.0.1:" + port + "/ - users (name/password) from "
                + b.data.source + ": " + who);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- test hooks

    /** Reloads all state from the data file: users as written there, no sessions, payments or requests. */
    public synchronized void reset() {
        try {
            data = Data.load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        users.clear();
        for (Data.UserRec r : data.users) {
            users.put(r.name, newUser(r.name, r.password, r.pin, r.phone, r.email));
        }
        sessions.clear();
        corruptStreams = false;
        failing.clear();
        payments.clear();
        preapproved.clear();
        requests.clear();
        txnCounter = 1000;
        bankCounter = 5000;
    }

    public synchronized void givePackage(String user, String packageCode) {
        User u = users.get(user);
        Data.Pack p = data.packs.get(packageCode);
        if (u == null || p == null) {
            throw new IllegalArgumentException("unknown user or package: " + user + ", " + packageCode);
        }
        addPackage(u, p);
    }

    /**
     * Marks a payment paid: kind coupon (reference = code), truemoney (code), qr (txn_id) or bank (the
     * reference BANKnnnn given in the answer, or the amount). A payment already submitted is credited now;
     * otherwise the next one submitted with that reference is credited at once.
     */
    public synchronized void markPaid(String kind, String reference) {
        for (Payment p : payments) {
            if (p.kind.equals(kind) && !p.paid && (p.ref.equals(reference) || reference.equals(p.amount))) {
                settle(p);
                return;
            }
        }
        preapproved.add(kind + ":" + reference);
    }

    /** version.xml offers this last_version_v2 until reset() reloads the data file's app_version. */
    public synchronized void setLatestVersion(int version) {
        data.set.put("app_version", String.valueOf(version));
    }

    public synchronized void endSession(String user) {
        sessions.values().removeIf(s -> s.user.name.equals(user));
    }

    /** From now on every crypt_url is cut short by one ciphertext byte, as a corrupt answer would be. */
    public void corruptStreams() {
        corruptStreams = true;
    }

    /** From now on every request whose path holds this part gets a server error that is not XML, as a failing server. */
    public synchronized void fail(String pathPart) {
        failing.add(pathPart);
    }

    /** crypt_url; without a package it carries an empty URL: the app decrypts first, then reads has_package. */
    private String crypt(String plainUrl) {
        String good = encryptUrl(plainUrl);
        if (!corruptStreams) {
            return good;
        }
        byte[] all = Base64.getDecoder().decode(good);
        return Base64.getEncoder().encodeToString(Arrays.copyOf(all, all.length - 1));
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public synchronized String sessionOf(String user) {
        String token = null;
        for (Session s : sessions.values()) {
            if (s.user.name.equals(user)) {
                token = s.token;
            }
        }
        return token;
    }

    /** Base64 of an 8-byte random IV and the Blowfish/CBC/PKCS5 ciphertext of the URL, keyed with STREAM_KEY. */
    public static String encryptUrl(String plainUrl) {
        try {
            byte[] iv = new byte[8];
            RNG.nextBytes(iv);
            Cipher c = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(streamKey(), "Blowfish"), new IvParameterSpec(iv));
            byte[] ct = c.doFinal(plainUrl.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[iv.length + ct.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(ct, 0, all, iv.length, ct.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** STREAM_KEY from src/main/c/keys.c (under the working directory, the project root). */
    static byte[] streamKey() {
        if (streamKey == null) {
            synchronized (Backend.class) {
                if (streamKey == null) {
                    Path f = Paths.get("src/main/c/keys.c");
                    try {
                        Matcher m = Pattern.compile("STREAM_KEY\\s*(?:\\[\\s*\\])?\\s*=?\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
                                .matcher(Files.readString(f));
                        if (!m.find()) {
                            throw new IllegalStateException("no STREAM_KEY constant in " + f);
                        }
                        streamKey = m.group(1).replaceAll("\\\\(.)", "$1").getBytes(StandardCharsets.UTF_8);
                    } catch (IOException e) {
                        throw new UncheckedIOException("cannot read the stream key from " + f.toAbsolutePath(), e);
                    }
                }
            }
        }
        return streamKey;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            requests.add(uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            String host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(uri.getPath().replaceAll("/{2,}", "/"), uri.getRawQuery(),
                    "http://" + (host == null ? "127.0.0.1:" + port : host), ex.getRemoteAddress().getAddress().getHostAddress());
            Resp resp;
            try {
                synchronized (this) {
                    resp = route(r);
                }
            } catch (RuntimeException e) {
                resp = xml(500, new Xml().open("error").el("result", "server error: " + e).close("error"));
            }
            ex.getResponseHeaders().set("Content-Type", resp.type);
            ex.sendResponseHeaders(resp.code, resp.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(resp.body);
            }
        } finally {
            ex.close();
        }
    }

    private static Resp xml(Xml x) {
        return xml(200, x);
    }

    private static Resp xml(int code, Xml x) {
        return new Resp(code, XML_TYPE, x.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Resp text(String s) {
        return new Resp(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private Resp route(Req r) {
        String p = r.path;
        if (failing.stream().anyMatch(p::contains)) {
            return new Resp(500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
        }
        if (p.startsWith("/api-m/") || p.startsWith("/api-xml/")) {
            String a = p.substring(p.indexOf('/', 1) + 1);
            while (a.endsWith("/")) {
                a = a.substring(0, a.length() - 1);
            }
            if (a.endsWith("/index.php")) {
                a = a.substring(0, a.length() - "/index.php".length());
            }
            return api(a, r);
        }
        if (p.startsWith("/images/")) {
            try {
                return new Resp(200, "image/png", Files.readAllBytes(IMAGES.resolve(p.split("/")[2] + ".png")));
            } catch (IOException e) {
                // no image of that kind: the not-found answer at the end
            }
        }
        if (p.startsWith("/streams/")) {
            if (p.endsWith(".m3u8")) {
                String name = p.substring(p.lastIndexOf('/') + 1, p.length() - 5);
                String list = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n"
                        + "#EXTINF:4.0,\n" + name + "-0.ts\n#EXTINF:4.0,\n" + name + "-1.ts\n#EXT-X-ENDLIST\n";
                return new Resp(200, "application/vnd.apple.mpegurl", list.getBytes(StandardCharsets.UTF_8));
            }
            return new Resp(200, "video/mp2t", TS);
        }
        if (p.equals("/app/version.xml")) {
            return xml(new Xml().open("version").open("app").el("last_version_v2", data.set.get("app_version"))
                    .el("changelog", data.set.get("changelog")).el("splash_video", r.base + "/app/intro.mp4")
                    .close("app").close("version"));
        }
        if (p.endsWith(".apk")) {
            return new Resp(200, "application/vnd.android.package-archive", APK);
        }
        if (p.endsWith(".mp4")) {
            return new Resp(200, "video/mp4", MP4);
        }
        if (p.startsWith("/speedtest/")) {
            int size = 262144;
            try {
                size = Math.max(0, Math.min(Integer.parseInt(r.p("size")), 32 << 20));
            } catch (NumberFormatException e) {
                // the default size
            }
            return new Resp(200, "application/octet-stream", new byte[size]);
        }
        if (p.equals("/backend/youtube_filescrape/result.php")) {
            String id = r.p("videoid");
            boolean known = !id.isEmpty() && !id.equalsIgnoreCase("NA") && !id.equals("xxx")
                    && (data.movies.values().stream().anyMatch(m -> m.trailer.equals(id))
                        || data.series.values().stream().anyMatch(s -> s.trailer.equals(id)));
            Xml x = new Xml().open("result");
            return xml((known ? x.el("url", r.base + "/trailers/" + id + ".mp4") : x).close("result"));
        }
        return xml(404, new Xml().open("error").el("result", "not found: " + p).close("error"));
    }

    private Resp api(String a, Req r) {
        switch (a) {
            // ---- authentication and session
            case "user/loginnew": return login(r);
            case "user/logout": {
                sessions.remove(r.p("user_loggedsession"));
                return xml(new Xml().open("logout").el("result", "ok").close("logout"));
            }
            case "user/keepalive":
                return xml(new Xml().open("keepalive").open("sdata").el("result", user(r) != null ? "ok" : "nosession")
                        .close("sdata").close("keepalive"));
            case "user/summary": return summary(r);
            // ---- catalogue
            case "cats/get/tv": return cats(r, "tv", r.p("vip").equals("true"));
            case "cats/get/vod": return cats(r, "vod", true);
            case "cats/get/series": return cats(r, "series", true);
            case "cats/get/reruns": return cats(r, "reruns", true);
            case "cats/get/xxx_v2": return cats(r, "xxx", true);
            case "vod/get/cat": return movies(r, "vod");
            case "xxx/get/cat": return movies(r, "xxx");
            case "series/get/cat": return series(r, r.p("catid"));
            case "series/get/latest": return series(r, "rerun_latest");
            case "series/get/episodes/latest": return series(r, "new");
            case "series/get/episodes": return episodes(r);
            case "series/get/episodes/check": return episodeCheck(r);
            case "search": return search(r);
            case "tv/ch/get/cat": return channels(r);
            case "tv/ch/play_v3": return playChannel(r);
            case "epg/nowplaying": return epg(r);
            case "tv/sport": return sport(r);
            // ---- favourites, history, playback
            case "tv/fav": return tvFav(r);
            case "user/fav/get/vod": return favGet(r, "movie");
            case "user/fav/set/vod": return favSet(r, "movie");
            case "user/fav/get/serie": return favGet(r, "serie");
            case "user/fav/set/serie": return favSet(r, "serie");
            case "vod/play": return playVod(r);
            case "vod/get/lastpos": {
                User u = user(r);
                Hist h = u == null ? null : u.history.get("movie:" + r.p("movie_code"));
                return xml(new Xml().open("result").el("lastpos", h == null ? 0 : h.pos).close("result"));
            }
            case "vod/listener": return listen(r, "movie");
            case "xxx/listener": return listen(r, "xxx");
            case "series/listener": return listen(r, "serie");
            case "series/resume": return resume(r);
            case "user/latest": return latest(r);
            case "user/remove_history": return removeHistory(r);
            // ---- account
            case "user/pin": {
                User u = user(r);
                boolean ok = u != null && u.pin.equals(r.p("pin"));
                return xml(new Xml().open("pin").open("userpin").el("pinresult", ok ? "1" : "0").close("userpin").close("pin"));
            }
            case "user/saveaccount": return saveAccount(r);
            case "new/user/changepass": return changePass(r);
            case "new/user/vipcode/update": return changePin(r);
            case "new/user/register": return register(r);
            case "new/user/resetpass": return resetPass(r);
            case "user/reseller_info":
                return xml(new Xml().open("info").open("agent").el("contact", data.set.get("agent_contact")).close("agent").close("info"));
            case "feedback": return xml(new Xml().open("feedback").el("result", "ok").close("feedback"));
            // ---- packages and payments
            case "user/packages/listing": return packages(r);
            case "new/buy/package": return buy(r);
            case "user/payment/coupon/submit": return coupon(r);
            case "user/payment/truemoney/submit": return trueMoneySubmit(r);
            case "user/payment/truemoney/check_status": return trueMoneyStatus(r);
            case "user/payment/qr": return qr(r);
            case "user/payment/qr/ajax_checkqr.php": return qrStatus(r);
            case "user/payment/bank/lists": {
                Xml x = new Xml().open("banks");
                data.banks.forEach(b -> x.el("bank", b.name));
                return xml(x.close("banks"));
            }
            case "user/payment/bank/submit": return bank(r);
            // ---- settings
            case "settings": return settings(r);
            case "settings/quality_v3.php": return qualities(data.tvQualities);
            case "settings/quality_vod.php": return qualities(data.vodQualities);
            case "settings/servers_v3.php": {
                Xml x = new Xml().open("s");
                data.isps.forEach(i -> x.open("isp").el("isp_id", i.id).el("isp_name", i.name).close("isp"));
                return xml(x.close("s"));
            }
            case "settings/servers_vod.php": {
                Xml x = new Xml().open("s");
                data.vodServers.forEach(i -> x.open("server").el("server_id", i.id).el("server_public_name", i.name).close("server"));
                return xml(x.close("s"));
            }
            case "settings/preflang/set": return pref(r, "audio");
            case "settings/prefsub/set": return pref(r, "subs");
            case "settings/speedtest.php": {
                Xml x = new Xml().open("st");
                data.isps.forEach(i -> x.open("server").el("server_id", i.id).el("server_name", i.name)
                        .el("server_url", r.base + "/speedtest/" + i.id + "/file.bin?size=262144").close("server"));
                return xml(x.close("st"));
            }
            default:
                return xml(404, new Xml().open("error").el("result", "unknown endpoint: " + a).close("error"));
        }
    }

    // ---------------------------------------------------------------- users, sessions, packages

    private User newUser(String name, String password, String pin, String phone, String email) {
        User u = new User();
        u.name = name; u.password = password; u.pin = pin; u.phone = phone; u.email = email;
        for (String k : new String[] {"server_v3", "res_v3", "sv", "qv", "audio", "subs"}) {
            u.settings.put(k, data.set.getOrDefault("default_" + k, ""));
        }
        return u;
    }

    /** The user of the request's live session, or null. */
    private User user(Req r) {
        Session s = session(r);
        return s == null ? null : s.user;
    }

    private Session session(Req r) {
        return sessions.get(r.p("user_loggedsession"));
    }

    private void addPackage(User u, Data.Pack p) {
        LocalDate from = u.packs.getOrDefault(p.code, LocalDate.now());
        if (from.isBefore(LocalDate.now())) {
            from = LocalDate.now();
        }
        u.packs.put(p.code, from.plusDays(p.days));
    }

    /** Whether the user holds a live package granting tv, vod or vip. */
    private boolean grants(User u, String need) {
        if (u == null) {
            return false;
        }
        for (Map.Entry<String, LocalDate> e : u.packs.entrySet()) {
            Data.Pack p = data.packs.get(e.getKey());
            if (p != null && !e.getValue().isBefore(LocalDate.now()) && p.grants.contains(need)) {
                return true;
            }
        }
        return false;
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private Resp login(Req r) {
        String name = r.p("user_email");
        User u = users.get(name);
        if (u == null) {
            u = users.values().stream().filter(x -> x.email.equalsIgnoreCase(name)).findFirst().orElse(null);
        }
        if (u == null || !u.password.equals(r.p("user_password"))) {
            return loginAnswer("na", "", "0", r.ip, "", "");
        }
        final User who = u;
        Session live = sessions.values().stream().filter(s -> s.user == who).findFirst().orElse(null);
        if (live != null && !r.p("forcelogin").equals("1")) {
            return loginAnswer("na", "alreadylogged", "1", r.ip, u.name, live.ip);
        }
        sessions.values().removeIf(s -> s.user == who);
        Session s = new Session();
        byte[] b = new byte[16];
        RNG.nextBytes(b);
        s.token = HexFormat.of().formatHex(b);
        s.ip = r.ip;
        s.user = u;
        sessions.put(s.token, s);
        return loginAnswer(s.token, r.base + "/images/avatars/" + u.name + ".png", "1", s.ip, u.name, s.ip);
    }

    private Resp loginAnswer(String token, String avatar, String status, String ip, String name, String sessionIp) {
        return xml(new Xml().open("login").open("user").el("user_loggedsession", token).el("user_avatar", avatar)
                .el("user_status", status).el("user_ip", ip).el("user_name", name)
                .el("contact_info", data.set.get("contact_info")).el("user_loggedsession_ip", sessionIp)
                .close("user").close("login"));
    }

    private Resp summary(Req r) {
        Session s = session(r);
        User u = s == null ? null : s.user;
        String recap = "";
        if (u != null) {
            List<String> names = new ArrayList<>();
            LocalDate until = null;
            for (Map.Entry<String, LocalDate> e : u.packs.entrySet()) {
                if (!e.getValue().isBefore(LocalDate.now())) {
                    names.add(data.packs.get(e.getKey()).name);
                    until = until == null || e.getValue().isAfter(until) ? e.getValue() : until;
                }
            }
            recap = names.isEmpty() ? "No package|Top up points to buy one" : String.join(", ", names) + "|until " + until;
        }
        return xml(new Xml().open("summary").open("packages").el("pack_recap_v3", recap)
                .el("username", u == null ? "" : u.name).el("phone", u == null ? "" : u.phone)
                .el("email", u == null ? "" : u.email).el("allow_tm", data.set.get("allow_tm"))
                .el("contact_details", data.set.get("agent_contact")).el("balance", u == null ? 0 : u.points)
                .el("user_ip", s == null ? "" : s.ip).close("packages")
                .open("session").el("status", u == null ? "nosession" : "ok").close("session").close("summary"));
    }

    // ---------------------------------------------------------------- catalogue

    private Resp cats(Req r, String section, boolean vip) {
        Xml x = new Xml().open("categories");
        for (Data.Cat c : data.cats) {
            if (c.section.equals(section) && (vip || !(section.equals("tv") && c.id.equals("99")))) {
                x.open("category").el("category_id", c.id).el("category_name", r.p("lang").equals("th") ? c.nameTh : c.nameEn)
                        .close("category");
            }
        }
        return xml(x.close("categories"));
    }

    private String img(Req r, String path) {
        return r.base + "/images/" + path;
    }

    private String languages(String codes) {
        Map<String, String> names = new HashMap<>();
        for (String pair : data.set.getOrDefault("languages", "").split(",")) {
            String[] kv = pair.split("=", 2);
            names.put(kv[0], kv.length > 1 ? kv[1] : kv[0]);
        }
        return Arrays.stream(codes.split(",")).map(c -> names.getOrDefault(c, c)).collect(Collectors.joining(","));
    }

    private Resp movies(Req r, String section) {
        User u = user(r);
        String cat = r.p("catid");
        Xml x = new Xml().open("vod");
        if (cat.equals("fav") && u == null) {
            x.open("session").el("status", "nosession").close("session");
        }
        for (Data.Movie m : data.movies.values()) {
            boolean in = cat.equals("fav") ? u != null && u.favMovies.contains(m.code) : m.cats.contains(cat);
            if (m.section.equals(section) && in) {
                Hist h = u == null ? null : u.history.get(section.equals("xxx") ? "xxx:" + m.code : "movie:" + m.code);
                x.open("movie").el("movie_code", m.code).el("movie_name_en", m.name).el("movie_youtubeid", m.trailer)
                        .el("movie_director", m.director).el("movie_actors", m.actors).el("movie_year", m.year)
                        .el("movie_poster", img(r, "posters/" + m.code + ".jpg"))
                        .el("movie_background", img(r, "backgrounds/" + m.code + ".jpg"))
                        .el("movie_studio", m.studio).el("movie_country", m.country).el("movie_runtime", m.runtime)
                        .el("movie_rating", m.rating).el("movie_imdbrating", m.imdb).el("available_res", m.res)
                        .el("movie_description", m.description).el("movie_audio", languages(m.audio))
                        .el("movie_audio_id", m.audio).el("movie_subtitles", m.subs).el("lastpos", h == null ? 0 : h.pos)
                        .el("have_package", flag(grants(u, section.equals("xxx") ? "vip" : "vod")))
                        .el("has_mkv", "0").el("tag1", "").close("movie");
            }
        }
        return xml(x.close("vod"));
    }

    /** serie_seasons: the season count, or "number;title;poster" joined by '@' for titled series. */
    private String seasons(Req r, Data.Serie s) {
        if (!s.titled) {
            return String.valueOf(s.seasons.size());
        }
        return s.seasons.stream().map(n -> n.number + ";" + n.title + ";" + img(r, "series/thumbs/" + s.code + "/S" + n.number + "/thumb.jpg"))
                .collect(Collectors.joining("@"));
    }

    private static String episodeTitle(Data.Season n, int ep) {
        return n.names.getOrDefault(ep, "Episode " + ep);
    }

    private static String episodeId(Data.Serie s, int season, int ep) {
        return s.code + season + String.format("%02d", ep);
    }

    private Resp series(Req r, String cat) {
        User u = user(r);
        Xml x = new Xml().open("series");
        if (cat.equals("fav") && u == null) {
            x.open("session").el("status", "nosession").close("session");
        }
        Set<String> rerunCats = data.cats.stream().filter(c -> c.section.equals("reruns")).map(c -> c.id).collect(Collectors.toSet());
        List<Data.Serie> list = new ArrayList<>();
        for (Data.Serie s : data.series.values()) {
            boolean in = cat.equals("fav") ? u != null && u.favSeries.contains(s.code)
                    : cat.equals("rerun_latest") ? s.cats.stream().anyMatch(rerunCats::contains) : s.cats.contains(cat);
            if (in) {
                list.add(s);
            }
        }
        if (cat.equals("rerun_latest")) {
            Collections.reverse(list);
        }
        for (Data.Serie s : list) {
            Data.Season last = s.seasons.get(s.seasons.size() - 1);
            x.open("serie").el("serie_code", s.code).el("serie_name", s.name)
                    .el("serie_lastep_title", "S" + last.number + " Ep. " + last.episodes + ": " + episodeTitle(last, last.episodes))
                    .el("serie_lastep", last.episodes).el("serie_youtubeid", s.trailer).el("serie_director", s.director)
                    .el("serie_actors", s.actors).el("serie_year", s.year).el("serie_studio", s.studio).el("serie_rating", s.rating)
                    .el("serie_poster", img(r, "posters/s" + s.code + ".jpg")).el("serie_background", img(r, "backgrounds/s" + s.code + ".jpg"))
                    .el("serie_imdbrating", s.imdb).el("serie_country", s.country).el("serie_audio", languages(s.audio))
                    .el("serie_subtitles", s.subs).el("serie_description", s.description).el("available_res", s.res)
                    .el("serie_seasons", seasons(r, s)).el("serie_tags", String.join(",", s.cats)).el("ep_number", last.episodes)
                    .el("have_package", flag(grants(u, "vod"))).el("has_mkv", "0").close("serie");
        }
        return xml(x.close("series"));
    }

    private Data.Season season(Data.Serie s, String number) {
        for (Data.Season n : s.seasons) {
            if (String.valueOf(n.number).equals(number)) {
                return n;
            }
        }
        return null;
    }

    private Resp episodes(Req r) {
        User u = user(r);
        Data.Serie s = data.series.get(r.p("serie_code"));
        Data.Season n = s == null ? null : season(s, r.p("season"));
        Xml x = new Xml().open("episodes");
        for (int ep = 1; n != null && ep <= n.episodes; ep++) {
            String id = episodeId(s, n.number, ep);
            x.open("episode").el("ep_id", id).el("ep_number", ep).el("ep_title", episodeTitle(n, ep))
                    .el("ep_subtitles", s.subs).el("ep_audios", languages(s.audio))
                    .el("ep_thumbnail", img(r, "series/thumbs/" + s.code + "/S" + n.number + "/E" + ep + ".jpg"))
                    .el("available_res", s.res).el("episode_lastposition", u == null ? 0 : u.episodePos.getOrDefault(id, 0L))
                    .el("ep_duration", n.minutes).el("has_mkv", "0").close("episode");
        }
        return xml(x.close("episodes"));
    }

    private Resp episodeCheck(Req r) {
        Data.Serie s = data.series.get(r.p("serie_code"));
        Data.Season n = s == null ? null : season(s, r.p("season"));
        int ep;
        try {
            ep = Integer.parseInt(r.p("episode"));
        } catch (NumberFormatException e) {
            ep = 0;
        }
        boolean ok = n != null && ep >= 1 && ep <= n.episodes;
        return xml(new Xml().open("check").open("ep_valid").el("ep_result", ok ? "yes" : "no")
                .el("ep_id", ok ? episodeId(s, n.number, ep) : "").close("ep_valid").close("check"));
    }

    /** A "continue watching" or search item. */
    private void content(Xml x, Req r, User u, Data.Title t, Hist h) {
        boolean movie = t instanceof Data.Movie;
        String lastpos = "NA", perc = "0", runtime, sub = "NA";
        if (movie) {
            runtime = String.valueOf(((Data.Movie) t).runtime);
        } else {
            Data.Serie s = (Data.Serie) t;
            Data.Season n = h == null ? s.seasons.get(0) : season(s, String.valueOf(h.season));
            runtime = String.valueOf(n == null ? 0 : n.minutes);
            if (h != null && n != null) {
                sub = "S" + h.season + " Ep. " + h.episode + ": " + episodeTitle(n, h.episode);
            }
        }
        if (h != null) {
            lastpos = String.valueOf(h.pos);
            int minutes = Integer.parseInt(runtime);
            perc = String.valueOf(minutes == 0 ? 0 : Math.min(100, h.pos * 100 / (minutes * 60000L)));
        }
        String code = movie ? t.code : "s" + t.code;
        x.open("scontent").el("content_type", movie ? "movie" : "serie").el("content_code", t.code)
                .el("content_poster", img(r, "posters/" + code + ".jpg")).el("content_background", img(r, "backgrounds/" + code + ".jpg"))
                .el("content_name_en", t.name).el("content_sub_title", sub).el("content_youtubeid", t.trailer)
                .el("content_director", t.director).el("content_actors", t.actors).el("content_year", t.year)
                .el("content_studio", t.studio).el("content_runtime", runtime).el("content_rating", t.rating)
                .el("content_imdbrating", t.imdb).el("content_country", t.country).el("content_audio", languages(t.audio))
                .el("content_subtitles", t.subs).el("content_description", t.description).el("content_available_res", t.res)
                .el("content_tags", String.join(",", t.cats)).el("content_lastpos", lastpos).el("content_lastpos_perc", perc)
                .el("have_package", flag(grants(u, "vod"))).el("content_seasons", movie ? "0" : seasons(r, (Data.Serie) t))
                .el("has_mkv", "0").el("tag1", "").close("scontent");
    }

    private Resp search(Req r) {
        User u = user(r);
        String q = r.p("searchfor").trim().toLowerCase();
        Xml x = new Xml().open("search");
        if (!q.isEmpty()) {
            for (Data.Movie m : data.movies.values()) {
                if (m.section.equals("vod") && m.name.toLowerCase().contains(q)) {
                    content(x, r, u, m, null);
                }
            }
            for (Data.Serie s : data.series.values()) {
                if (s.name.toLowerCase().contains(q)) {
                    content(x, r, u, s, null);
                }
            }
        }
        return xml(x.close("search"));
    }

    private Resp latest(Req r) {
        User u = user(r);
        Xml x = new Xml().open("latest");
        if (u == null) {
            return xml(x.open("session").el("status", "nosession").close("session").close("latest"));
        }
        List<Hist> list = new ArrayList<>(u.history.values());
        Collections.reverse(list);
        for (Hist h : list) {
            if (h.type.equals("movie") && data.movies.containsKey(h.code)) {
                content(x, r, u, data.movies.get(h.code), h);
            } else if (h.type.equals("serie") && data.series.containsKey(h.code)) {
                content(x, r, u, data.series.get(h.code), h);
            }
        }
        return xml(x.close("latest"));
    }

    private Resp channels(Req r) {
        User u = user(r);
        if (u == null) {
            return text("session failed");
        }
        String cat = r.p("catid").equals("tv_99") ? "99" : r.p("catid");
        Xml x = new Xml().open("channels");
        for (Data.Channel c : data.channels.values()) {
            if (cat.equals("fav") ? u.favChannels.contains(c.code) : c.cats.contains(cat)) {
                List<Data.Show> now = nowNext(c);
                String has = flag(grants(u, c.needs));
                x.open("channel").el("channel_code", c.code).el("channel_name", c.name)
                        .el("channel_icon", img(r, "channels/" + c.code + ".png"))
                        .el("channel_screenshot", img(r, "screenshots/" + c.code + ".jpg"))
                        .el("have_package", has).el("has_package", has)
                        .el("epg_now", now.isEmpty() ? "" : now.get(0).title).close("channel");
            }
        }
        return xml(x.close("channels"));
    }

    private Resp playChannel(Req r) {
        User u = user(r);
        if (u == null) {
            return text("session failed");
        }
        Data.Channel c = data.channels.get(r.p("c"));
        boolean has = c != null && grants(u, c.needs);
        Xml x = new Xml().open("play").open("channel").el("channel_code", r.p("c")).el("has_package", flag(has));
        if (has && r.p("rerun").equals("1")) {
            x.el("clear_url", r.base + "/streams/catchup/" + c.code + ".m3u8?start=" + r.p("start_time"));
        }
        x.el("crypt_url", crypt(has ? r.base + "/streams/live/" + c.code + ".m3u8?q=" + (r.p("q").isEmpty() ? "auto" : r.p("q")) : ""));
        return xml(x.el("zap", "0").close("channel").close("play"));
    }

    /** The programme on now and the two after it, from the channel's daily schedule. */
    private List<Data.Show> nowNext(Data.Channel c) {
        List<Data.Show> day = data.epg.containsKey(c.code) ? data.epg.get(c.code) : data.epg.get("*");
        List<Data.Show> out = new ArrayList<>();
        if (day == null || day.isEmpty()) {
            return out;
        }
        int minute = LocalTime.now().toSecondOfDay() / 60, idx = day.size() - 1;
        for (int i = 0; i < day.size(); i++) {
            if (day.get(i).minute <= minute) {
                idx = i;
            }
        }
        for (int i = 0; i < Math.min(3, day.size()); i++) {
            Data.Show s = day.get((idx + i) % day.size()), o = new Data.Show();
            o.start = s.start; o.minute = s.minute; o.desc = s.desc;
            o.title = s.title.replace("{channel}", c.name);
            out.add(o);
        }
        return out;
    }

    private Resp epg(Req r) {
        Data.Channel c = data.channels.get(r.p("channel"));
        Xml x = new Xml().open("epg");
        if (c != null) {
            for (Data.Show s : nowNext(c)) {
                x.open("show").el("title_name_tha", s.title).el("start_time_human", s.start)
                        .el("desc", s.desc).close("show");
            }
        }
        return xml(x.close("epg"));
    }

    private Resp sport(Req r) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM HH:mm");
        long now = System.currentTimeMillis();
        Xml x = new Xml().open("sport");
        for (Data.Match m : data.matches) {
            x.open("match").el("match_league", m.league).el("match_country", m.country).el("match_home", m.home)
                    .el("match_away", m.away)
                    .el("match_home_logo", img(r, "teams/" + m.home.replace(' ', '_') + ".png"))
                    .el("match_away_logo", img(r, "teams/" + m.away.replace(' ', '_') + ".png"))
                    .el("match_date", f.format(Instant.ofEpochMilli(m.start).atZone(ZoneId.systemDefault())))
                    .el("match_date_end", f.format(Instant.ofEpochMilli(m.end).atZone(ZoneId.systemDefault())))
                    .el("match_channel1", m.ch1).el("match_channel1_icon", img(r, "channels/" + m.ch1 + ".png"))
                    .el("match_channel2", m.ch2).el("match_channel2_icon", m.ch2.equals("na") ? "na" : img(r, "channels/" + m.ch2 + ".png"))
                    .el("match_title", m.title).el("match_active", now >= m.start && now < m.end ? "active" : "inactive")
                    .close("match");
        }
        return xml(x.close("sport"));
    }

    // ---------------------------------------------------------------- favourites, playback, history

    private Resp tvFav(Req r) {
        User u = user(r);
        String code = r.p("channel_code"), result;
        if (u == null) {
            result = "nosession";
        } else if (!data.channels.containsKey(code)) {
            result = "unknown channel";
        } else if (u.favChannels.remove(code)) {
            result = "rem";
        } else {
            u.favChannels.add(code);
            result = "add";
        }
        return xml(new Xml().open("fav").open("favaction").el("favresult", result).close("favaction").close("fav"));
    }

    private Resp favGet(Req r, String kind) {
        User u = user(r);
        String code = r.p(kind + "_code");
        boolean fav = u != null && (kind.equals("movie") ? u.favMovies : u.favSeries).contains(code);
        return xml(new Xml().open("fav").open(kind).el("isfav", flag(fav)).close(kind).close("fav"));
    }

    private Resp favSet(Req r, String kind) {
        User u = user(r);
        String code = r.p(kind + "_code");
        boolean known = kind.equals("movie") ? data.movies.containsKey(code) : data.series.containsKey(code);
        String result = u == null ? "nosession" : known ? "ok" : "unknown " + kind;
        if (u != null && known) {
            Set<String> set = kind.equals("movie") ? u.favMovies : u.favSeries;
            if (r.p("mode").equals("rem")) {
                set.remove(code);
            } else {
                set.add(code);
            }
        }
        return xml(new Xml().open("fav").el("result", result).close("fav"));
    }

    /** Picks the requested value when offered, else the preference when offered, else the first offered. */
    private static String pick(List<String> offered, String asked, String pref) {
        if (offered.contains(asked)) {
            return asked;
        }
        return offered.contains(pref) ? pref : offered.isEmpty() ? "" : offered.get(0);
    }

    private Resp playVod(Req r) {
        Session s = session(r);
        User u = s == null ? null : s.user;
        String type = r.p("vod_type"), id = r.p("vod_content_id");
        Data.Title t = null;
        String title = "", streamPath = "", need = "vod";
        long lastpos = 0;
        if ((type.equals("movie") || type.equals("xxx")) && data.movies.containsKey(id)
                && data.movies.get(id).section.equals(type.equals("xxx") ? "xxx" : "vod")) {
            t = data.movies.get(id);
            title = t.name;
            need = type.equals("xxx") ? "vip" : "vod";
            Hist h = u == null ? null : u.history.get((type.equals("xxx") ? "xxx:" : "movie:") + id);
            lastpos = h == null ? 0 : h.pos;
            streamPath = "/streams/" + type + "/" + id;
        } else if (type.equals("series")) {
            for (Data.Serie se : data.series.values()) {
                for (Data.Season n : se.seasons) {
                    for (int ep = 1; ep <= n.episodes; ep++) {
                        if (episodeId(se, n.number, ep).equals(id)) {
                            t = se;
                            title = se.name + " S" + n.number + " Ep. " + ep + ": " + episodeTitle(n, ep);
                            lastpos = u == null ? 0 : u.episodePos.getOrDefault(id, 0L);
                            streamPath = "/streams/series/" + id;
                        }
                    }
                }
            }
        }
        boolean has = t != null && grants(u, need);
        Xml x = new Xml().open("play");
        if (u == null) {
            x.open("session").el("status", "nosession").close("session");
        }
        x.open("user").el("has_package", flag(has)).el("ip", s == null ? r.ip : s.ip).close("user");
        if (t != null) {
            List<String> res = new ArrayList<>(List.of("auto"));
            res.addAll(Arrays.asList(t.res.split(",")));
            List<String> audio = Arrays.asList(t.audio.split(",")), subs = Arrays.asList(t.subs.split(","));
            String audioPref = u == null ? "" : u.settings.get("audio");
            String audioWanted = audioPref.equals("Thai") ? "th" : audio.stream().filter(a -> !a.equals("th")).findFirst().orElse("th");
            String resSel = pick(res, r.p("res"), u == null ? "auto" : u.settings.get("qv"));
            String audioSel = pick(audio, r.p("vod_sound"), audioWanted);
            String subsSel = pick(subs, r.p("subs"), u == null ? "" : u.settings.get("subs"));
            x.open("movie").el("title", title).el("lastpos", lastpos)
                    .el("crypt_url", crypt(has ? r.base + streamPath + ".m3u8?res=" + resSel + "&audio=" + audioSel : ""))
                    .el("res", String.join(",", res)).el("res_selected", resSel)
                    .el("audio", t.audio).el("audio_full", languages(t.audio)).el("audio_selected", languages(audioSel))
                    .el("subs_available", t.subs).el("subs_selected", subsSel).close("movie");
        }
        return xml(x.close("play"));
    }

    private static long number(String s) {
        try {
            return Math.max(0, Long.parseLong(s.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** vod/listener, xxx/listener, series/listener: remembers the position and moves the title to the front of the history. */
    private Resp listen(Req r, String type) {
        User u = user(r);
        String result = "nosession";
        if (u != null) {
            Hist h = new Hist();
            h.type = type;
            if (type.equals("serie")) {
                h.code = r.p("serie_code");
                h.pos = number(r.p("episode_lastposition"));
                h.season = (int) number(r.p("serie_season"));
                h.episode = (int) number(r.p("serie_episode"));
                Data.Serie s = data.series.get(h.code);
                Data.Season n = s == null ? null : season(s, String.valueOf(h.season));
                if (n != null && h.episode >= 1 && h.episode <= n.episodes) {
                    u.episodePos.put(episodeId(s, h.season, h.episode), h.pos);
                    u.history.remove("serie:" + h.code);
                    u.history.put("serie:" + h.code, h);
                    result = "ok";
                } else {
                    result = "unknown episode";
                }
            } else {
                h.code = r.p("movie_code");
                h.pos = number(r.p("movie_lastposition"));
                if (data.movies.containsKey(h.code)) {
                    u.history.remove(type + ":" + h.code);
                    u.history.put(type + ":" + h.code, h);
                    result = "ok";
                } else {
                    result = "unknown movie";
                }
            }
        }
        return xml(new Xml().open("listener").el("result", result).close("listener"));
    }

    private Resp resume(Req r) {
        User u = user(r);
        Data.Serie s = data.series.get(r.p("serie_code"));
        if (u == null) {
            return text("session failed");
        }
        Hist h = u.history.get("serie:" + r.p("serie_code"));
        int season = h == null ? 1 : h.season, ep = h == null ? 1 : h.episode;
        String id = s == null ? "" : episodeId(s, season, ep);
        long pos = h == null ? u.episodePos.getOrDefault(id, 0L) : h.pos;
        return xml(new Xml().open("resume").el("season", season).el("episode", ep).el("episode_id", id)
                .el("last_position", pos).close("resume"));
    }

    private Resp removeHistory(Req r) {
        User u = user(r);
        // the app sends the content_type and content_code of a "continue watching" item: the history key
        boolean removed = u != null && u.history.remove(r.p("content_type") + ":" + r.p("content_id")) != null;
        return xml(new Xml().open("history").el("result", u == null ? "nosession" : removed ? "ok" : "not found").close("history"));
    }

    // ---------------------------------------------------------------- account

    private Resp saveAccount(Req r) {
        User u = user(r);
        if (u == null) {
            return text("session failed");
        }
        String result = "success", message = "Saved";
        String oldPass = r.p("old_pass"), newPass = r.p("new_pass");
        if (!oldPass.isEmpty() || !newPass.isEmpty()) {
            if (!oldPass.equals(u.password)) {
                result = "error";
                message = "Old password is incorrect";
            } else if (newPass.isEmpty() || !newPass.equals(r.p("new_pass_confirm"))) {
                result = "error";
                message = "New passwords do not match";
            }
        }
        if (result.equals("success")) {
            if (!newPass.isEmpty()) {
                u.password = newPass;
            }
            if (!r.p("phone").isEmpty()) {
                u.phone = r.p("phone");
            }
            if (!r.p("email").isEmpty()) {
                u.email = r.p("email");
            }
        }
        return xml(new Xml().open("save").open("data").el("result", result).el("message", message).el("debug", "")
                .close("data").close("save"));
    }

    private Resp changePass(Req r) {
        User u = user(r);
        String result;
        if (u == null) {
            result = "Session expired, please log in again";
        } else if (!u.password.equals(r.p("oldpassword"))) {
            result = "Old password is incorrect";
        } else if (r.p("newpassword").length() < 4) {
            result = "New password is too short";
        } else {
            u.password = r.p("newpassword");
            result = "ok";
        }
        return xml(new Xml().open("changepass").el("result", result).close("changepass"));
    }

    private Resp changePin(Req r) {
        User u = user(r);
        String result;
        if (u == null) {
            result = "Session expired, please log in again";
        } else if (!u.pin.equals(r.p("oldcode"))) {
            result = "Old PIN is incorrect";
        } else if (!r.p("newcode").matches("\\d{4,8}")) {
            result = "The new PIN must be 4 to 8 digits";
        } else {
            u.pin = r.p("newcode");
            result = "ok";
        }
        return xml(new Xml().open("changevipcode").el("result", result).close("changevipcode"));
    }

    private Resp register(Req r) {
        String name = r.p("username").trim(), pass = r.p("password"), phone = r.p("phone").trim(), email = r.p("email").trim();
        String result;
        if (name.isEmpty() || pass.isEmpty() || phone.isEmpty() || email.isEmpty()) {
            result = "Please fill in every field";
        } else if (!name.matches("[A-Za-z0-9_.-]{3,32}")) {
            result = "The user ID must be 3 to 32 letters or digits";
        } else if (users.containsKey(name)) {
            result = "This user ID is already taken";
        } else if (pass.length() < 4) {
            result = "The password is too short";
        } else if (!pass.equals(r.p("passwordconfirm"))) {
            result = "The passwords do not match";
        } else {
            users.put(name, newUser(name, pass, data.set.get("new_user_pin"), phone, email));
            result = "ok";
        }
        return xml(new Xml().open("register").el("result", result).close("register"));
    }

    private Resp resetPass(Req r) {
        User u = users.get(r.p("userid").trim());
        String contact = r.p("contact").trim();
        boolean ok = u != null && !contact.isEmpty() && (contact.equalsIgnoreCase(u.email) || contact.equals(u.phone));
        return xml(new Xml().open("resetpass").el("result", ok ? "ok" : "The user ID and contact do not match").close("resetpass"));
    }

    // ---------------------------------------------------------------- packages and payments

    private Resp packages(Req r) {
        Xml x = new Xml().open("packages");
        for (Data.Pack p : data.packs.values()) {
            x.open("package").el("package_code", p.code).el("package_price", p.price)
                    .el("package_image_mobile", img(r, "packages/v3/" + p.code + "_T")).close("package");
        }
        return xml(x.close("packages"));
    }

    private Resp buy(Req r) {
        User u = user(r);
        Data.Pack p = data.packs.get(r.p("package_code"));
        String result;
        if (u == null) {
            result = "Session expired, please log in again";
        } else if (p == null) {
            result = "Unknown package";
        } else if (u.points < p.price) {
            result = "Not enough points! Please Top Up First";
        } else {
            u.points -= p.price;
            addPackage(u, p);
            result = "done";
        }
        return xml(new Xml().open("buy").open("buypack").el("result", result).el("balance", u == null ? 0 : u.points)
                .close("buypack").close("buy"));
    }

    private Payment payment(String kind, String ref) {
        for (Payment p : payments) {
            if (p.kind.equals(kind) && p.ref.equals(ref)) {
                return p;
            }
        }
        return null;
    }

    private Payment newPayment(String kind, String ref, User u, int points, Data.Pack pack) {
        Payment p = new Payment();
        p.kind = kind; p.ref = ref; p.user = u; p.points = points; p.pack = pack;
        payments.add(p);
        if (preapproved.remove(kind + ":" + ref)) {
            settle(p);
        }
        return p;
    }

    private void settle(Payment p) {
        p.paid = true;
        if (p.pack != null) {
            addPackage(p.user, p.pack); // a QR payment for a package pays for that package
        } else {
            p.user.points += p.points;
        }
    }

    private static Resp udata(String root, String result, String status, String text) {
        return xml(new Xml().open(root).open("udata").el("result", result).el("status", status).close("udata")
                .open("data").el("result", text).el("status", status).close("data").close(root));
    }

    private Resp coupon(Req r) {
        User u = user(r);
        String code = r.p("code").trim();
        if (u == null) {
            return udata("coupon", "Session expired, please log in again", "failed", "Session expired, please log in again");
        }
        if (code.isEmpty()) {
            return udata("coupon", "Please enter a coupon code", "failed", "Please enter a coupon code");
        }
        if (payment("coupon", code) != null) {
            return udata("coupon", "This coupon has already been used", "failed", "This coupon has already been used");
        }
        if (!preapproved.contains("coupon:" + code)) {
            return udata("coupon", "Invalid coupon code", "failed", "Invalid coupon code");
        }
        newPayment("coupon", code, u, Integer.parseInt(data.set.get("coupon_points")), null);
        return udata("coupon", "ok", "ok", "ok");
    }

    private Resp trueMoneySubmit(Req r) {
        User u = user(r);
        String code = r.p("code").trim();
        if (u == null) {
            return udata("tm", "Session expired, please log in again", "failed", "Session expired, please log in again");
        }
        if (code.isEmpty()) {
            return udata("tm", "Please enter the TrueMoney code", "failed", "Please enter the TrueMoney code");
        }
        Payment p = payment("truemoney", code);
        if (p != null && p.user != u) {
            return udata("tm", "This TrueMoney code has already been used", "failed", "This TrueMoney code has already been used");
        }
        if (p == null) {
            p = newPayment("truemoney", code, u, Integer.parseInt(data.set.get("truemoney_points")), null);
        }
        return p.paid ? udata("tm", "ok", "ok", "ok")
                : udata("tm", "ok", "pending", "TrueMoney code received, waiting for confirmation");
    }

    private Resp trueMoneyStatus(Req r) {
        Payment p = payment("truemoney", r.p("code").trim());
        String status = r.p("code").trim().isEmpty() ? "danger" : p != null && p.paid ? "success" : "pending";
        String result = status.equals("danger") ? "Invalid TrueMoney code"
                : status.equals("success") ? "Top-up of " + p.points + " points completed" : "Waiting for TrueMoney confirmation";
        return xml(new Xml().open("tm").open("data").el("result", result).el("status", status).close("data").close("tm"));
    }

    private Resp qr(Req r) {
        User u = user(r);
        String code = r.p("package_code");
        Data.Pack pack = data.packs.get(code);
        Xml x = new Xml().open("qr").open("udata");
        if (u == null || pack == null) {
            return xml(x.el("qr_image", "").el("txn_id", "").el("result", u == null ? "nosession" : "Unknown package")
                    .close("udata").close("qr"));
        }
        Payment p = newPayment("qr", "TXN" + (++txnCounter), u, 0, pack); // pays for the package, adds no points
        return xml(x.el("qr_image", img(r, "qr/" + p.ref + ".png")).el("txn_id", p.ref).close("udata").close("qr"));
    }

    private Resp qrStatus(Req r) {
        Payment p = payment("qr", r.p("txn_id"));
        String status = p == null ? "danger" : p.paid ? "success" : "pending";
        String result = p == null ? "Unknown transaction" : p.paid ? "Payment received: " + p.pack.name + " activated" : "Waiting for payment";
        return xml(new Xml().open("check").open("data").el("result", result).el("status", status).close("data").close("check"));
    }

    private Resp bank(Req r) {
        User u = user(r);
        String result, status = "failed";
        long amount = number(r.p("amount"));
        if (u == null) {
            result = "Session expired, please log in again";
        } else if (amount <= 0 || !r.p("amount").trim().matches("\\d+")) {
            result = "Please enter the amount";
        } else if (data.banks.stream().noneMatch(b -> b.name.equals(r.p("bank")))) {
            result = "Please choose a bank";
        } else if (r.p("date").isEmpty() || r.p("time").isEmpty()) {
            result = "Please enter the date and time of the transfer";
        } else {
            String ref = "BANK" + (++bankCounter);
            String amountText = r.p("amount").trim();
            if (preapproved.remove("bank:" + amountText)) {
                preapproved.add("bank:" + ref);
            }
            Payment p = newPayment("bank", ref, u, (int) amount, null);
            p.amount = amountText;
            status = p.paid ? "ok" : "pending";
            result = p.paid ? "ok" : "Transfer " + ref + " of " + amountText + " THB received, waiting for verification";
        }
        return xml(new Xml().open("bank").open("data").el("result", result).el("status", status).close("data").close("bank"));
    }

    // ---------------------------------------------------------------- settings

    private static String name(List<Data.Item> items, String id) {
        return items.stream().filter(i -> i.id.equals(id)).map(i -> i.name).findFirst().orElse(id);
    }

    private Resp settings(Req r) {
        User u = user(r);
        if (u != null && r.p("set").equals("1")) {
            Map<String, List<Data.Item>> keys = Map.of("res_v3", data.tvQualities, "server_v3", data.isps,
                    "sv", data.vodServers, "qv", data.vodQualities);
            keys.forEach((k, items) -> {
                if (items.stream().anyMatch(i -> i.id.equals(r.p(k)))) {
                    u.settings.put(k, r.p(k));
                }
            });
        }
        Xml x = new Xml().open("settings");
        if (u == null) {
            return xml(x.open("session").el("status", "nosession").close("session").close("settings"));
        }
        return xml(x.open("result").el("v3_server", name(data.isps, u.settings.get("server_v3")))
                .el("v3_res", u.settings.get("res_v3")).el("vod_server", name(data.vodServers, u.settings.get("sv")))
                .el("vod_default_res", u.settings.get("qv")).el("vod_default_audio", u.settings.get("audio"))
                .el("vod_default_subs", u.settings.get("subs")).close("result").close("settings"));
    }

    private Resp pref(Req r, String key) {
        User u = user(r);
        if (u != null && !r.p("lang").isEmpty()) {
            u.settings.put(key, r.p("lang"));
        }
        return xml(new Xml().open("settings").el("status", u == null ? "nosession" : "ok").close("settings"));
    }

    private static Resp qualities(List<Data.Item> items) {
        Xml x = new Xml().open("q");
        items.forEach(i -> x.open("quality").el("quality_value", i.id).el("quality_name", i.name).close("quality"));
        return xml(x.close("q"));
    }
}

/*
 * Answers the app's JSON calls from in-memory maps built once from the parsed seed data, as maps
 * of string keys to values that the caller serialises. Calls enter through api (dispatched by
 * endpoint path), recommendation or continueWatching, each holding the instance lock while it
 * reads or changes the shared maps. A session token from device or sign-in is looked up on later
 * calls to find the user, language and device. Watch records are keyed by an owner string ("u"
 * plus user id, or "d" plus device id), ordered by a running counter, and feed home sections,
 * history and recommendations. Paid orders add a user/program entitlement that episode checks
 * before giving a video URL.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend (part of stubs/server, see BackendServer): the state and the
 * answers of the JSON endpoints. The catalogue, users, coupons and pages come from data.json;
 * sessions, watch records, view counts, orders and entitlements are kept in memory.
 */
class Backend {

    static final String GUEST_EMAIL = "guest@service.example";
    static final long DAY = 24L * 3600 * 1000;

    /** One incoming call: its form and query fields, the headers the app sends, and the server's own base URL. */
    static class Req {
        Map<String, String> params = new HashMap<String, String>();
        String idfvHeader;
        String languageHeader;
        String base;

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    // ---- seed data, read from data.json by Gson (field names are its keys) ----
    static class Data {
        Config config;
        List<Category> categories;
        List<Program> programs;
        List<Episode> episodes;
        List<String> banners;
        List<Map<String, String>> home;
        List<SeedUser> users;
        List<Coupon> coupons;
        Map<String, String> pages;
    }

    static class Config {
        int skip, watching_log_frequency, newDays;
        String latestVersion, minimumVersion, updateUrl, recommendTitle;
    }

    static class Category {
        String id, alternativeProgramId, alternativeProgramName;
        int order;
        List<String> names;
        Map<String, Boolean> enabledSort;
    }

    static class Program {
        int id, plusOnly, views;
        String categoryId, title, content, tags, status, type, slug;
        String ppvType, ppvProductName, ppvProductPrice, ppvServiceLifetime, ppvProductDescription, ppvIAPProductId;
        /** Age rating: "All", "12", "15" or "19" (adults only). */
        String rating;
        transient List<Long> viewTimes;
        transient List<Episode> episodes;
    }

    static class Episode {
        String id, title, titleDescription, broadcastDate;
        int programId, duration;
        Integer daysAgo;
        Map<String, String> subtitles;
        /** Ad breaks: pos in seconds (0 before the video, "post" after it) and the VAST tag of the ad server. */
        List<AdBreak> ad;
        transient Program program;
    }

    static class AdBreak {
        String pos, tag;
    }

    static class SeedUser {
        String email, password;
        int plusDays;
    }

    static class Coupon {
        String code, validUntil;
        int plusDays, maxUses;
        transient int uses;
    }

    // ---- live state ----
    static class User {
        int id;
        String email, guid, salt, passwordHash;
        boolean facebook;
        long plusUntil;
        Set<String> coupons = new HashSet<String>();
    }

    static class Session {
        String token, device;
        User user;
        int language = -1;
    }

    static class Watch {
        Episode episode;
        int position, duration;
        long updated, order;
        boolean finished;
    }

    static class Order {
        String id, amount, currency, platform, appType, remoteIp;
        User user;
        Program program;
        String status = "created";
        long created = System.currentTimeMillis();
        List<Map<String, String>> payments = new ArrayList<Map<String, String>>();
    }

    final Data data;
    final Map<String, Category> categories = new LinkedHashMap<String, Category>();
    final Map<String, Program> programs = new LinkedHashMap<String, Program>();
    final Map<String, Episode> episodes = new LinkedHashMap<String, Episode>();
    final Map<String, Coupon> coupons = new HashMap<String, Coupon>();
    final Map<String, User> usersByEmail = new HashMap<String, User>();
    final Map<String, User> usersByGuid = new HashMap<String, User>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final Map<String, String> deviceSessions = new HashMap<String, String>();
    final Map<String, Map<String, Watch>> watches = new HashMap<String, Map<String, Watch>>();
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final Map<String, Long> entitlements = new HashMap<String, Long>();
    final SecureRandom random = new SecureRandom();
    long counter;

    Backend(Reader dataFile) {
        JsonObject json = JsonParser.parseReader(dataFile).getAsJsonObject();
        data = new Gson().fromJson(json, Data.class);
        for (Category c : data.categories) {
            categories.put(c.id, c);
        }
        for (Program p : data.programs) {
            p.viewTimes = new ArrayList<Long>();
            p.episodes = new ArrayList<Episode>();
            programs.put(String.valueOf(p.id), p);
        }
        for (Episode e : data.episodes) {
            if (e.daysAgo != null) {
                e.broadcastDate = LocalDate.now().minusDays(e.daysAgo).toString();
            }
            e.program = programs.get(String.valueOf(e.programId));
            e.program.episodes.add(e);
            episodes.put(e.id, e);
        }
        for (Program p : programs.values()) {
            // newest first, as every episode list is served
            Collections.sort(p.episodes, new Comparator<Episode>() {
                public int compare(Episode a, Episode b) {
                    int c = b.broadcastDate.compareTo(a.broadcastDate);
                    return c != 0 ? c : b.id.compareTo(a.id);
                }
            });
        }
        for (Coupon c : data.coupons) {
            coupons.put(c.code.toLowerCase(), c);
        }
        for (SeedUser u : data.users) {
            User user = newUser(u.email, u.password);
            if (u.plusDays > 0) {
                user.plusUntil = System.currentTimeMillis() + u.plusDays * DAY;
            }
        }
    }

    // ---- helpers ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("result", "success");
        m.putAll(obj(kv));
        return m;
    }

    static Map<String, Object> fail(String message) {
        return obj("result", "fail", "errorMessage", message);
    }

    String newId() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    User newUser(String email, String password) {
        User u = new User();
        u.id = usersByEmail.size() + 1;
        u.email = email;
        u.guid = newId();
        u.salt = newId();
        u.passwordHash = password == null ? null : hash(u.salt, password);
        usersByEmail.put(email.toLowerCase(), u);
        usersByGuid.put(u.guid, u);
        return u;
    }

    static boolean isPlus(User u) {
        return u != null && u.plusUntil > System.currentTimeMillis();
    }

    Session session(Req r) {
        return sessions.get(r.get("accessToken"));
    }

    /** The signed-in (non-guest) user of the call's session, or null. */
    User user(Req r) {
        Session s = session(r);
        return s == null ? null : s.user;
    }

    Session newSession(String device) {
        Session s = new Session();
        s.token = newId();
        s.device = device;
        sessions.put(s.token, s);
        if (device != null) {
            deviceSessions.put(device, s.token);
        }
        return s;
    }

    int language(Req r) {
        Session s = session(r);
        int lang = s != null ? s.language : -1;
        if (lang < 0) {
            try {
                lang = Integer.parseInt(r.languageHeader);
            } catch (Exception e) {
                lang = 1;
            }
        }
        return lang >= 0 && lang <= 3 ? lang : 1;
    }

    String categoryName(Category c, Req r) {
        return c.names.get(language(r));
    }

    /** Watch records are kept per signed-in user, or per device for calls no user signs. */
    String owner(Req r) {
        Session s = session(r);
        if (s == null) {
            return null;
        }
        if (s.user != null) {
            return "u" + s.user.id;
        }
        return s.device == null ? null : "d" + s.device;
    }

    Map<String, Watch> watchesOf(String owner) {
        Map<String, Watch> m = watches.get(owner);
        if (m == null) {
            m = new HashMap<String, Watch>();
            watches.put(owner, m);
        }
        return m;
    }

    /** The owner's records, newest first; with unfinishedOnly only those started and not finished. */
    List<Watch> watchList(String owner, boolean unfinishedOnly) {
        List<Watch> list = new ArrayList<Watch>();
        if (owner == null || !watches.containsKey(owner)) {
            return list;
        }
        for (Watch w : watches.get(owner).values()) {
            if (!unfinishedOnly || (!w.finished && w.position > 0)) {
                list.add(w);
            }
        }
        Collections.sort(list, new Comparator<Watch>() {
            public int compare(Watch a, Watch b) {
                return Long.compare(b.order, a.order);
            }
        });
        return list;
    }

    static int endingPoint(String categoryId) {
        if (categoryId.equals("808") || categoryId.equals("2175")) {
            return 180;
        }
        if (categoryId.equals("2") || categoryId.equals("6") || categoryId.equals("450") || categoryId.equals("452")
                || categoryId.equals("453") || categoryId.equals("455")) {
            return 30;
        }
        return 5;
    }

    long popularity(Program p) {
        return p.views + p.viewTimes.size();
    }

    long dailyViews(Program p) {
        long since = System.currentTimeMillis() - DAY;
        long n = 0;
        for (long t : p.viewTimes) {
            if (t > since) {
                n++;
            }
        }
        return n;
    }

    String latestDate(Program p) {
        return p.episodes.isEmpty() ? "" : p.episodes.get(0).broadcastDate;
    }

    List<Program> byPopularity(List<Program> list, final boolean daily) {
        List<Program> sorted = new ArrayList<Program>(list);
        Collections.sort(sorted, new Comparator<Program>() {
            public int compare(Program a, Program b) {
                int c = daily ? Long.compare(dailyViews(b), dailyViews(a)) : 0;
                if (c == 0) {
                    c = Long.compare(popularity(b), popularity(a));
                }
                return c != 0 ? c : latestDate(b).compareTo(latestDate(a));
            }
        });
        return sorted;
    }

    List<Program> programsOf(String categoryId) {
        List<Program> list = new ArrayList<Program>();
        for (Program p : programs.values()) {
            if (categoryId == null || p.categoryId.equals(categoryId)) {
                list.add(p);
            }
        }
        return list;
    }

    static Map<String, Integer> ranks(List<Program> sorted) {
        Map<String, Integer> m = new HashMap<String, Integer>();
        for (int i = 0; i < sorted.size(); i++) {
            m.put(String.valueOf(sorted.get(i).id), i + 1);
        }
        return m;
    }

    // ---- JSON shapes the client reads ----

    String poster(Req r, Program p) {
        return r.base + "/files/poster/" + p.id + ".png";
    }

    String thumbnail(Req r, Episode e) {
        return r.base + "/files/thumb/" + e.id + ".png";
    }

    static Map<String, String> subtitles(Episode e) {
        return e.subtitles == null ? new LinkedHashMap<String, String>() : e.subtitles;
    }

    String slug(Episode e) {
        return e.program.slug + "-" + e.id;
    }

    /** An episode tile (home sections, continue watching). */
    Map<String, Object> show(Req r, Episode e) {
        return obj("id", e.id, "programId", String.valueOf(e.programId), "categoryId", e.program.categoryId,
                "title", e.program.title + " " + e.title, "thumbnailUrl", thumbnail(r, e), "posterUrl", poster(r, e.program),
                "duration", e.duration, "availableSubtitleData", subtitles(e), "plusOnly", e.program.plusOnly,
                "slug", slug(e));
    }

    /** An episode row of a program's episode list. */
    Map<String, Object> episodeItem(Req r, Episode e) {
        return obj("programId", String.valueOf(e.programId), "id", e.id, "title", e.title,
                "titleDescription", e.titleDescription, "thumbnailUrl", thumbnail(r, e), "broadcastDate", e.broadcastDate,
                "categoryId", e.program.categoryId, "posterUrl", poster(r, e.program), "plusOnly", e.program.plusOnly,
                "ppvType", e.program.ppvType, "duration", e.duration, "availableSubtitleData", subtitles(e));
    }

    /** The recommendation item, in the field types of the client's Gson model. */
    Map<String, Object> recommendItem(Req r, Episode e, String owner) {
        Watch w = owner == null ? null : watchesOf(owner).get(e.id);
        return obj("type", "episode", "id", e.id, "guid", e.id, "title", e.program.title + ": " + e.title,
                "titleDescription", e.titleDescription, "thumbnailUrl", thumbnail(r, e), "broadcastDate", e.broadcastDate,
                "categoryId", e.program.categoryId, "programId", String.valueOf(e.programId),
                "plusOnly", String.valueOf(e.program.plusOnly), "slug", slug(e), "duration", e.duration,
                "position", w == null || w.finished ? 0 : w.position, "posterUrl", poster(r, e.program),
                "availableSubtitleData", subtitles(e));
    }

    // ---- endpoints ----

    /** The main API host; endpoint is the path after /api3/ without index.php and slashes. Null when unknown. */
    synchronized Map<String, Object> api(String endpoint, Req r) {
        if (endpoint.equals("device")) return device(r);
        if (endpoint.equals("device/language")) return deviceLanguage(r);
        if (endpoint.equals("user/info")) return userInfo(r);
        if (endpoint.equals("user/register")) return register(r);
        if (endpoint.equals("user/authenticate")) return authenticate(r);
        if (endpoint.equals("user/forgotpassword")) return forgotPassword(r);
        if (endpoint.equals("user/changepassword")) return changePassword(r);
        if (endpoint.equals("user/coupon")) return coupon(r);
        if (endpoint.equals("user/history")) return history(r);
        if (endpoint.equals("user/logout")) return logout(r);
        if (endpoint.equals("list/category")) return listCategory(r);
        if (endpoint.equals("home2")) return home(r);
        if (endpoint.equals("category")) return category(r);
        if (endpoint.equals("program")) return program(r);
        if (endpoint.equals("search")) return search(r);
        if (endpoint.equals("episode")) return episode(r);
        if (endpoint.equals("page")) return page(r);
        if (endpoint.equals("orders")) return createOrder(r);
        if (endpoint.equals("orders/payments")) return payment(r);
        return null;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    Map<String, Object> device(Req r) {
        String device = r.get("idfv").isEmpty() ? r.idfvHeader : r.get("idfv");
        if (device != null && (device.isEmpty() || device.equals("null"))) {
            device = null;
        }
        Session s = session(r);
        if (s == null && r.get("accessToken").isEmpty() && device != null && deviceSessions.containsKey(device)) {
            // no token: the device's live session still counts when a user signed in on it
            Session live = sessions.get(deviceSessions.get(device));
            if (live != null && live.user != null) {
                s = live;
            }
        }
        if (s == null) {
            s = newSession(device);
        } else if (device != null) {
            s.device = device;
            deviceSessions.put(device, s.token);
        }
        int available = 0;
        int must = 0;
        try {
            String version = r.get("appShorterVersion");
            available = compareVersions(version, data.config.latestVersion) < 0 ? 1 : 0;
            must = compareVersions(version, data.config.minimumVersion) < 0 ? 1 : 0;
        } catch (Exception e) {
            // a version that is not dotted numbers is not offered an update
        }
        return ok("accessToken", s.token, "authStatus", s.user != null ? 1 : 0,
                "userGuid", s.user != null ? s.user.guid : "",
                "update", obj("available", available, "mustUpdate", must, "updateUrl", data.config.updateUrl),
                "config", obj("skip", data.config.skip, "watching_log_frequency", data.config.watching_log_frequency));
    }

    Map<String, Object> deviceLanguage(Req r) {
        Session s = session(r);
        if (s == null) {
            return fail("Invalid session.");
        }
        int language;
        try {
            language = Integer.parseInt(r.get("language"));
        } catch (NumberFormatException e) {
            language = -1;
        }
        if (language < 0 || language > 3) {
            return fail("Unknown language.");
        }
        s.language = language;
        return ok();
    }

    Map<String, Object> profile(Session s) {
        User u = s.user;
        if (u == null) {
            return obj("id", "", "email", GUEST_EMAIL, "isPlus", 0, "hasConnectedFbAccount", 0, "fbEmail", "",
                    "loggedInMethod", "0");
        }
        return obj("id", String.valueOf(u.id), "email", u.email, "isPlus", isPlus(u) ? 1 : 0,
                "hasConnectedFbAccount", u.facebook ? 1 : 0, "fbEmail", u.facebook ? u.email : "",
                "loggedInMethod", u.facebook ? "1" : "0");
    }

    Map<String, Object> userInfo(Req r) {
        Session s = session(r);
        if (s == null) {
            return fail("Invalid session.");
        }
        return ok("user", profile(s));
    }

    /** The answer to a sign-in or sign-up: the session, now bound to its user. */
    Map<String, Object> signedIn(Session s) {
        return ok("accessToken", s.token, "authStatus", s.user != null ? 1 : 0,
                "userGuid", s.user != null ? s.user.guid : "", "user", profile(s));
    }

    Session sessionOrNew(Req r) {
        Session s = session(r);
        return s != null ? s : newSession(null);
    }

    Map<String, Object> register(Req r) {
        String email = r.get("email");
        String password = r.get("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("Please enter a valid email address.");
        }
        if (password.isEmpty()) {
            return fail("Please enter a password.");
        }
        if (usersByEmail.containsKey(email.toLowerCase())) {
            return fail("This email address is already registered.");
        }
        Session s = sessionOrNew(r);
        s.user = newUser(email, password);
        return signedIn(s);
    }

    Map<String, Object> authenticate(Req r) {
        if (r.get("guestLogin").equals("true")) {
            if (data.config.skip != 1) {
                return fail("Please sign in.");
            }
            Session s = sessionOrNew(r);
            s.user = null;
            return signedIn(s);
        }
        if (!r.get("fbAccessToken").isEmpty()) {
            return facebookSignIn(r);
        }
        User u = usersByEmail.get(r.get("email").toLowerCase());
        if (u == null || u.passwordHash == null || !u.passwordHash.equals(hash(u.salt, r.get("password")))) {
            return fail("Invalid email or password.");
        }
        Session s = sessionOrNew(r);
        s.user = u;
        return signedIn(s);
    }

    /**
     * The backend signs in to the Facebook account a token stands for once Facebook vouches for the token. The
     * stand-in can't ask Facebook: it takes each token as one Facebook account, whose e-mail it makes from the token
     * ("fb-" and the first 16 hex digits of the token's SHA-256, at facebook.example), made on first use with no
     * password; the same token finds the same account again.
     */
    Map<String, Object> facebookSignIn(Req r) {
        String digest = hash("", r.get("fbAccessToken"));
        StringBuilder hex = new StringBuilder();
        for (byte b : Base64.getDecoder().decode(digest)) {
            hex.append(String.format("%02x", b));
        }
        String email = "fb-" + hex.substring(0, 16) + "@facebook.example";
        User u = usersByEmail.get(email);
        if (u == null) {
            u = newUser(email, null);
            u.facebook = true;
        }
        Session s = sessionOrNew(r);
        s.user = u;
        return signedIn(s);
    }

    Map<String, Object> forgotPassword(Req r) {
        String email = r.get("email");
        if (!usersByEmail.containsKey(email.toLowerCase())) {
            return fail("No account uses " + email + ".");
        }
        return ok("errorMessage", "A link to reset your password has been sent to " + email + ".");
    }

    Map<String, Object> changePassword(Req r) {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in.");
        }
        if (r.get("password").isEmpty()) {
            return fail("Please enter a password.");
        }
        u.passwordHash = hash(u.salt, r.get("password"));
        return ok("errorMessage", "Your password has been changed.");
    }

    Map<String, Object> coupon(Req r) {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in.");
        }
        Coupon c = coupons.get(r.get("coupon").toLowerCase());
        if (c == null) {
            return fail("Invalid coupon code.");
        }
        if (c.validUntil.compareTo(LocalDate.now().toString()) < 0) {
            return fail("This coupon has expired.");
        }
        if (u.coupons.contains(c.code)) {
            return fail("You have already used this coupon.");
        }
        if (c.uses >= c.maxUses) {
            return fail("This coupon has been used up.");
        }
        c.uses++;
        u.coupons.add(c.code);
        u.plusUntil = Math.max(u.plusUntil, System.currentTimeMillis()) + c.plusDays * DAY;
        return ok("errorMessage", "Coupon applied: " + c.plusDays + " days of Plus.");
    }

    Map<String, Object> history(Req r) {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in.");
        }
        List<Object> list = new ArrayList<Object>();
        for (Watch w : watchList("u" + u.id, false)) {
            list.add(show(r, w.episode));
        }
        return ok("data", list);
    }

    Map<String, Object> logout(Req r) {
        Session s = session(r);
        if (s == null) {
            return fail("Invalid session.");
        }
        sessions.remove(s.token);
        if (s.device != null && s.token.equals(deviceSessions.get(s.device))) {
            deviceSessions.remove(s.device);
        }
        return ok();
    }

    Map<String, Object> listCategory(Req r) {
        List<Category> sorted = new ArrayList<Category>(categories.values());
        Collections.sort(sorted, new Comparator<Category>() {
            public int compare(Category a, Category b) {
                return Integer.compare(a.order, b.order);
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (Category c : sorted) {
            String icon = r.base + "/files/icon/" + c.id;
            list.add(obj("id", c.id, "name", categoryName(c, r), "name_en", c.names.get(1),
                    "iconNormal", icon + "-normal.png", "iconSmall", icon + "-small.png", "iconMicro", icon + "-micro.png",
                    "order", c.order, "alternativeProgramId", c.alternativeProgramId,
                    "alternativeProgramName", c.alternativeProgramName));
        }
        return ok("data", list);
    }

    /** Newest episode of each program, in the programs' order. */
    List<Object> latestShows(Req r, List<Program> sorted, int max) {
        List<Object> list = new ArrayList<Object>();
        for (Program p : sorted) {
            if (!p.episodes.isEmpty() && list.size() < max) {
                list.add(show(r, p.episodes.get(0)));
            }
        }
        return list;
    }

    /** For a user: unwatched episodes of programs in the categories they watched, newest first; then the popular list. */
    List<Episode> recommended(String owner) {
        Set<String> watchedCategories = new HashSet<String>();
        Set<String> watched = new HashSet<String>();
        for (Watch w : watchList(owner, false)) {
            watchedCategories.add(w.episode.program.categoryId);
            watched.add(w.episode.id);
        }
        List<Episode> list = new ArrayList<Episode>();
        for (Episode e : episodes.values()) {
            if (watchedCategories.contains(e.program.categoryId) && !watched.contains(e.id)) {
                list.add(e);
            }
        }
        Collections.sort(list, new Comparator<Episode>() {
            public int compare(Episode a, Episode b) {
                return b.broadcastDate.compareTo(a.broadcastDate);
            }
        });
        for (Program p : byPopularity(programsOf(null), false)) {
            if (!p.episodes.isEmpty() && !list.contains(p.episodes.get(0)) && !watched.contains(p.episodes.get(0).id)) {
                list.add(p.episodes.get(0));
            }
        }
        return list.size() > 10 ? list.subList(0, 10) : list;
    }

    Map<String, Object> home(Req r) {
        List<Object> sections = new ArrayList<Object>();
        String owner = owner(r);
        for (Map<String, String> section : data.home) {
            String type = section.get("type");
            List<Object> shows = new ArrayList<Object>();
            if (type.equals("banner")) {
                for (String id : data.banners) {
                    Episode e = episodes.get(id);
                    shows.add(obj("type", "episode-partial", "programId", e.programId, "id", e.id,
                            "bannerUrl", r.base + "/files/banner/" + e.id + ".png", "title", e.program.title + " " + e.title));
                }
                if (!shows.isEmpty()) {
                    sections.add(obj("type", type, "data", shows));
                }
                continue;
            }
            String title = section.get("title");
            String alternative = null;
            if (type.equals("watching")) {
                for (Watch w : watchList(owner, true)) {
                    if (shows.size() < 20) {
                        shows.add(show(r, w.episode));
                    }
                }
            } else if (type.equals("recommendation")) {
                title = data.config.recommendTitle;
                for (Episode e : recommended(owner)) {
                    shows.add(show(r, e));
                }
            } else if (type.equals("trending")) {
                shows = latestShows(r, byPopularity(programsOf(null), true), 8);
            } else {
                Category c = categories.get(section.get("parent_id"));
                title = categoryName(c, r);
                alternative = c.alternativeProgramId;
                if (alternative != null) {
                    for (Episode e : programs.get(alternative).episodes) {
                        if (shows.size() < 8) {
                            shows.add(show(r, e));
                        }
                    }
                } else {
                    shows = latestShows(r, byPopularity(programsOf(c.id), false), 8);
                }
            }
            sections.add(obj("type", type, "parent_id", section.get("parent_id"), "title", title,
                    "alternativeProgramId", alternative, "data", shows));
        }
        return ok("data", sections);
    }

    Map<String, Object> category(Req r) {
        String id = r.get("id");
        Category c = categories.get(id);
        boolean trending = id.equals("2") && c == null;
        if (c == null && !trending) {
            return fail("Unknown category.");
        }
        List<Program> list = programsOf(trending ? null : id);
        List<Program> order = byPopularity(list, trending);
        Map<String, Integer> popular = ranks(byPopularity(list, false));
        Map<String, Integer> daily = ranks(byPopularity(list, true));
        List<Program> byDate = new ArrayList<Program>(list);
        Collections.sort(byDate, new Comparator<Program>() {
            public int compare(Program a, Program b) {
                return latestDate(b).compareTo(latestDate(a));
            }
        });
        Map<String, Integer> recent = ranks(byDate);
        List<Program> byTitle = new ArrayList<Program>(list);
        Collections.sort(byTitle, new Comparator<Program>() {
            public int compare(Program a, Program b) {
                return a.title.compareToIgnoreCase(b.title);
            }
        });
        Map<String, Integer> alphabetical = ranks(byTitle);
        String newSince = LocalDate.now().minusDays(data.config.newDays).toString();
        List<Object> items = new ArrayList<Object>();
        for (Program p : order) {
            String pid = String.valueOf(p.id);
            Set<String> languages = new HashSet<String>();
            for (Episode e : p.episodes) {
                languages.addAll(subtitles(e).keySet());
            }
            items.add(obj("id", pid, "title", p.title, "content", p.content, "posterUrl", poster(r, p),
                    "status", p.status, "new", latestDate(p).compareTo(newSince) >= 0,
                    "availableSubtitles", new ArrayList<String>(languages), "latestDate", latestDate(p),
                    "odkPlus", p.plusOnly, "plusOnly", p.plusOnly, "ppvType", p.ppvType,
                    "sort", obj("daily", daily.get(pid), "popular", popular.get(pid),
                            "recent", String.valueOf(recent.get(pid)), "alphabetical", alphabetical.get(pid))));
        }
        Object enabled = c != null && c.enabledSort != null ? c.enabledSort
                : obj("popular", true, "recent", true, "alphabetical", true, "daily", false);
        return ok("enabledSort", enabled, "data", items);
    }

    Map<String, Object> program(Req r) {
        Program p = programs.get(r.get("id"));
        if (p == null) {
            return fail("Unknown program.");
        }
        int from;
        int size;
        try {
            from = r.get("from").isEmpty() ? 0 : Integer.parseInt(r.get("from"));
            size = r.get("size").isEmpty() ? 20 : Integer.parseInt(r.get("size"));
        } catch (NumberFormatException e) {
            return fail("Bad paging.");
        }
        List<Object> list = new ArrayList<Object>();
        for (int i = Math.max(from, 0); i < p.episodes.size() && i < from + size; i++) {
            list.add(episodeItem(r, p.episodes.get(i)));
        }
        return ok("data", list);
    }

    Map<String, Object> search(Req r) {
        String q = r.get("q").toLowerCase();
        if (q.isEmpty()) {
            return fail("Please enter a search term.");
        }
        List<Object> shows = new ArrayList<Object>();
        List<Object> movies = new ArrayList<Object>();
        for (Program p : byPopularity(programsOf(null), false)) {
            if (p.title.toLowerCase().contains(q) || p.tags.toLowerCase().contains(q)) {
                boolean movie = p.type.equals("movie");
                (movie ? movies : shows).add(obj("term_id", String.valueOf(p.id), "title", p.title,
                        "type", p.type, "main_poster", poster(r, p), "tags", p.tags));
            }
        }
        return ok("programs", shows, "movies", movies);
    }

    void countView(Program p) {
        p.viewTimes.add(System.currentTimeMillis());
    }

    /** When the user's rental of the program ends, or null when they never bought it. */
    Long rentalEnd(User u, Program p) {
        return u == null ? null : entitlements.get(u.id + "/" + p.id);
    }

    boolean entitled(User u, Program p) {
        Long until = rentalEnd(u, p);
        return until != null && until > System.currentTimeMillis();
    }

    /**
     * A pay-per-view episode also gives ppvRemainingTime: the seconds left of the signed-in viewer's rental, 0 once
     * it has run out, absent when the viewer never bought it.
     */
    Map<String, Object> episode(Req r) {
        Episode e = episodes.get(r.get("id"));
        if (e == null) {
            return fail("Unknown episode.");
        }
        Program p = e.program;
        User u = user(r);
        if (r.get("watch").equals("y")) {
            countView(p);
        }
        boolean playable = p.ppvType != null ? entitled(u, p) : p.plusOnly == 0 || isPlus(u);
        if (!playable && p.ppvType == null) {
            return fail("This episode is for Plus members.");
        }
        Long until = rentalEnd(u, p);
        String owner = owner(r);
        Map<String, Object> item = recommendItem(r, e, owner);
        item.putAll(obj("title", e.title, "isClip", p.slug.contains("odk-clips") ? "1" : "0", "ppvType", p.ppvType,
                "rating", p.rating, "ad", isPlus(u) ? null : e.ad,
                "ppvOnly", p.ppvType != null ? 1 : 0, "regionBlocked", "0",
                "videoSrc", playable ? r.base + "/files/video/" + e.id + "/master.m3u8" : null,
                "ppvProductName", p.ppvProductName, "ppvProductPrice", p.ppvProductPrice,
                "ppvServiceLifetime", p.ppvServiceLifetime, "ppvProductDescription", p.ppvProductDescription,
                "ppvIAPProductId", p.ppvIAPProductId, "ppvOrderCheckResult", p.ppvType == null ? null : playable ? "paid" : "unpaid",
                "ppvRemainingTime", until == null ? null : Math.max(0, (until - System.currentTimeMillis()) / 1000)));
        return ok("episode", item);
    }

    Map<String, Object> page(Req r) {
        String slug = r.get("pageSlug").isEmpty() ? r.get("staticPage") : r.get("pageSlug");
        String html = data.pages.get(slug);
        if (html == null) {
            return fail("Page not found.");
        }
        return ok("page", obj("content", html));
    }

    Map<String, Object> createOrder(Req r) {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in.");
        }
        Program p = programs.get(r.get("order_product_id"));
        if (p == null || p.ppvType == null) {
            return fail("This title is not for sale.");
        }
        try {
            Double.parseDouble(r.get("order_amount"));
        } catch (NumberFormatException e) {
            return fail("Bad order amount.");
        }
        Order o = new Order();
        o.id = "ORD" + (1000 + orders.size() + 1);
        o.user = u;
        o.program = p;
        o.amount = r.get("order_amount");
        o.currency = r.get("order_currency");
        o.platform = r.get("platform_type");
        o.appType = r.get("app_type");
        o.remoteIp = r.get("remote_ip");
        orders.put(o.id, o);
        return ok("order_id", o.id);
    }

    /** The developer payload's first field inside misc_data (base64 JSON {receipt: base64 purchase JSON, signature}). */
    static String payloadOrder(String miscData) {
        try {
            JsonObject wrapper = JsonParser.parseString(new String(Base64.getDecoder().decode(miscData), StandardCharsets.UTF_8)).getAsJsonObject();
            String receipt = new String(Base64.getDecoder().decode(wrapper.get("receipt").getAsString()), StandardCharsets.UTF_8);
            return JsonParser.parseString(receipt).getAsJsonObject().get("developerPayload").getAsString().split(",")[0];
        } catch (Exception e) {
            return null;
        }
    }

    Map<String, Object> payment(Req r) {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in.");
        }
        Order o = orders.get(r.get("order_id"));
        if (o == null || o.user != u) {
            return fail("Unknown order.");
        }
        Map<String, String> record = new HashMap<String, String>(r.params);
        record.remove("accessToken");
        o.payments.add(record);
        if (o.status.equals("paid")) {
            return ok();
        }
        if (!r.get("response_code").equals("0")) {
            return fail("The payment was not completed.");
        }
        if (!o.id.equals(payloadOrder(r.get("misc_data")))) {
            return fail("The receipt does not belong to this order.");
        }
        o.status = "paid";
        long hours = Long.parseLong(o.program.ppvServiceLifetime);
        entitlements.put(u.id + "/" + o.program.id, System.currentTimeMillis() + hours * 3600 * 1000);
        return ok();
    }

    /** The stage host's recommendation row. */
    synchronized Map<String, Object> recommendation(Req r) {
        String owner = owner(r);
        List<Object> list = new ArrayList<Object>();
        for (Episode e : recommended(owner)) {
            list.add(recommendItem(r, e, owner));
        }
        return ok("title", data.config.recommendTitle, "icon", r.base + "/files/icon/recommend.png", "data", list);
    }

    /** Whose record a ucw.php call writes: guid as a user's guid, else as a device (or the X-IDFV header). */
    String cwOwner(Req r) {
        String guid = r.get("guid");
        User u = usersByGuid.get(guid);
        if (u != null) {
            return "u" + u.id;
        }
        String device = guid.isEmpty() || guid.equals("null") ? r.idfvHeader : guid;
        if (device == null || device.isEmpty() || device.equals("null")) {
            return null;
        }
        Session s = sessions.get(deviceSessions.get(device));
        return s != null && s.user != null ? "u" + s.user.id : "d" + device;
    }

    /** ucw.php writes a watch point; rcw.php reads the unfinished ones back. */
    synchronized Map<String, Object> continueWatching(String file, Req r) {
        String owner = cwOwner(r);
        if (file.equals("rcw.php")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            List<Object> list = new ArrayList<Object>();
            for (Watch w : watchList(owner, true)) {
                list.add(obj("post_id", w.episode.id, "last_watched_position", String.valueOf(w.position),
                        "duration_from_player", String.valueOf(w.duration), "cat_id", String.valueOf(w.episode.programId),
                        "last_play_updated", format.format(new Date(w.updated))));
            }
            return ok("history", list);
        }
        Episode e = episodes.get(r.get("post_id"));
        if (owner == null || e == null) {
            return fail("Unknown viewer or episode.");
        }
        int position;
        int duration;
        try {
            position = Integer.parseInt(r.get("last_watched_position"));
            duration = Integer.parseInt(r.get("duration"));
        } catch (NumberFormatException ex) {
            return fail("Bad position.");
        }
        Map<String, Watch> mine = watchesOf(owner);
        Watch w = mine.get(e.id);
        boolean first = w == null;
        if (first) {
            w = new Watch();
            w.episode = e;
            mine.put(e.id, w);
        }
        if (first || position == 0) {
            countView(e.program);
        }
        // a start log (position 0) keeps the point already saved
        if (first || position > 0) {
            w.position = position;
            w.duration = duration;
            w.finished = duration > 0 && duration - position <= endingPoint(e.program.categoryId);
        }
        w.updated = System.currentTimeMillis();
        w.order = ++counter;
        return ok();
    }
}

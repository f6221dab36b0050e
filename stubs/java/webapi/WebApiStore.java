// Stand-in of the app's web API (not served here): the server's store. It loads the data files of
// stubs/resources/webapi and keeps in memory what the app sends (accounts, sessions, profile edits,
// favourites, comments, votes, user reviews, reports, newsletter choices, captcha sessions).
package webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Loads the JSON resources into maps keyed by each item's id, kept in file order, and holds in
 * further maps the sessions, captcha answers, reports and images that requests add while the store
 * lives. Its view methods copy or rebuild stored objects into the shapes the API returns: contents
 * get their related game and pages, games get their release date as French text, press and user
 * review marks and per-machine stores, and accounts and comments get author, level and vote
 * tallies computed from the stored data. A captcha made by newCaptcha is held under a random
 * session token together with its right value, and solveCaptcha removes that entry before
 * comparing, so each session can be checked once. New ids come from a synchronized counter that
 * starts above 100000, and an RSA key pair is generated in the constructor, which throws
 * IllegalStateException if that fails.
 */
final class WebApiStore {
    static final DateTimeFormatter ISO = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
    static final String[] CAPTCHA_COLOURS = {"rouge", "bleue", "verte", "jaune", "violette", "orange", "grise", "noire", "cyan"};

    final JsonObject config = Json.resource("config.json");
    final JsonObject appProfile = Json.resource("app-profile.json");
    final JsonArray reportReasons = Json.resource("reports.json").getAsJsonArray("categories");
    final Map<Integer, JsonObject> contents = byId(Json.resource("contents.json").getAsJsonArray("items"));
    final Map<Integer, JsonObject> games = byId(Json.resource("games.json").getAsJsonArray("items"));
    final Map<Integer, JsonObject> forums;
    final Map<Integer, JsonObject> topics;
    final Map<Integer, JsonObject> accounts;
    final Map<Integer, JsonObject> comments;
    final Map<Integer, JsonObject> reviews;
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, JsonObject> captchas = new HashMap<>();
    /** Report target ("comment:12", "review:3", "account:4") to reporter id to the report sent. */
    final Map<String, Map<Integer, JsonObject>> reports = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    /** Purchases are signed with a key made at start, so only a test holding this store can sign one. */
    final KeyPair purchaseKeys;
    private int nextId = 100000;

    WebApiStore() {
        JsonObject forumData = Json.resource("forums.json");
        forums = byId(forumData.getAsJsonArray("forums"));
        topics = byId(forumData.getAsJsonArray("topics"));
        JsonObject users = Json.resource("users.json");
        accounts = byId(users.getAsJsonArray("accounts"));
        comments = byId(users.getAsJsonArray("comments"));
        reviews = byId(users.getAsJsonArray("reviews"));
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            purchaseKeys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<Integer, JsonObject> byId(JsonArray items) {
        Map<Integer, JsonObject> out = new LinkedHashMap<>();
        for (JsonElement e : items) {
            out.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        return out;
    }

    synchronized int newId() {
        return ++nextId;
    }

    static String now() {
        return OffsetDateTime.now(ZoneOffset.ofHours(1)).withNano(0).format(ISO);
    }

    String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    // ---- machines -------------------------------------------------------------------------

    /** A machine given as id or alias; null when the config has no such machine. */
    Integer machineId(String value) {
        for (JsonElement m : config.getAsJsonObject("tags").getAsJsonArray("machines")) {
            JsonObject o = m.getAsJsonObject();
            if (o.get("id").getAsString().equals(value) || o.get("alias").getAsString().equalsIgnoreCase(value)) {
                return o.get("id").getAsInt();
            }
        }
        return null;
    }

    static Set<Integer> idSet(String csv) {
        Set<Integer> out = new TreeSet<>();
        if (csv != null) {
            for (String part : csv.split(",")) {
                try {
                    out.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException ignored) {
                    // Not an id: ignored, as the filter only holds ids.
                }
            }
        }
        return out;
    }

    /** Hidden by the excluded machines when it names machines and every one of them is excluded. */
    static boolean excluded(JsonObject item, Set<Integer> excludedMachines) {
        List<Integer> machines = Json.ints(item, "machines");
        return !excludedMachines.isEmpty() && !machines.isEmpty() && excludedMachines.containsAll(machines);
    }

    // ---- contents -------------------------------------------------------------------------

    List<JsonObject> newestFirst(Predicate<JsonObject> filter) {
        return contents.values().stream().filter(filter)
                .sorted(Comparator.comparing((JsonObject o) -> OffsetDateTime.parse(Json.str(o, "publishDate"), ISO)).reversed())
                .collect(Collectors.toList());
    }

    /** A content as the app reads it: its related game (light) and its pages filled in. */
    JsonObject contentView(JsonObject item) {
        JsonObject out = item.deepCopy();
        Integer gameId = item.has("_game") ? item.get("_game").getAsInt() : null;
        if (gameId != null && games.containsKey(gameId)) {
            out.add("relatedGame", gameLight(games.get(gameId), null));
        }
        if (item.has("_pages")) {
            JsonArray pages = new JsonArray();
            for (int id : Json.ints(item, "_pages")) {
                if (contents.containsKey(id)) {
                    pages.add(contents.get(id).deepCopy());
                }
            }
            out.add("pages", pages);
        }
        if (gameId != null && Json.integer(item, "type", 0) == 56) {
            double average = reviewAverage(gameId, null);
            if (average >= 0) {
                out.addProperty("userReviewAverage", (int) Math.round(average));
                out.addProperty("userReviewAverageDecimal", Math.round(average * 10) / 10.0);
            }
        }
        return out;
    }

    List<JsonObject> relatedContents(JsonObject item, Predicate<JsonObject> kind) {
        if (!item.has("_game")) {
            return new ArrayList<>();
        }
        int gameId = item.get("_game").getAsInt();
        int id = item.get("id").getAsInt();
        return newestFirst(o -> o.get("id").getAsInt() != id && o.has("_game") && o.get("_game").getAsInt() == gameId && kind.test(o));
    }

    static boolean isVideo(JsonObject o) {
        return Json.integer(o, "category", 0) == 13;
    }

    static boolean isNews(JsonObject o) {
        return Json.integer(o, "category", 0) == 50;
    }

    static boolean isWiki(JsonObject o) {
        int type = Json.integer(o, "type", 0);
        return Json.integer(o, "category", 0) == 51 && (type == 74 || type == 104);
    }

    int commentCount(int contentId) {
        int n = 0;
        for (JsonObject c : comments.values()) {
            if (Json.integer(c, "content", 0) == contentId && !"deleted_author".equals(Json.str(c, "state"))) {
                n++;
            }
        }
        return n;
    }

    // ---- games ----------------------------------------------------------------------------

    JsonObject gameLight(JsonObject game, Integer machine) {
        JsonObject out = game.deepCopy();
        // Kept as ISO for sorting and filtering; the API shows it as French text ("20 novembre 2026").
        if (game.has("releaseDate")) {
            out.addProperty("releaseDate", java.time.LocalDate.parse(Json.str(game, "releaseDate"))
                    .format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.FRENCH)));
        }
        if (machine != null) {
            out.addProperty("machine", machine);
        }
        return out;
    }

    /** The user reviews' average mark of a game (on one machine, or all when null); -1 without any. */
    double reviewAverage(int gameId, Integer machine) {
        List<JsonObject> list = userReviews(gameId, machine);
        return list.isEmpty() ? -1 : list.stream().mapToInt(r -> Json.integer(r, "mark", 0)).average().orElse(-1);
    }

    List<JsonObject> userReviews(int gameId, Integer machine) {
        return reviews.values().stream()
                .filter(r -> Json.integer(r, "game", 0) == gameId && (machine == null || Json.integer(r, "machine", 0) == machine))
                .sorted(Comparator.comparing((JsonObject r) -> OffsetDateTime.parse(Json.str(r, "date"), ISO)).reversed())
                .collect(Collectors.toList());
    }

    JsonObject pressReview(int gameId, int type) {
        for (JsonObject o : contents.values()) {
            if (o.has("_game") && o.get("_game").getAsInt() == gameId && Json.integer(o, "type", 0) == type) {
                return Json.obj("id", o.get("id").getAsInt(), "mark", Json.integer(o, "mark", 0));
            }
        }
        return null;
    }

    /** Press and user marks of a game on one machine (all machines when null). */
    JsonObject reviewsView(int gameId, Integer machine, Integer viewer) {
        JsonObject out = new JsonObject();
        if (machine != null) {
            out.addProperty("machine", machine);
        }
        JsonObject test = pressReview(gameId, 56);
        JsonObject preview = pressReview(gameId, 55);
        if (test != null) {
            out.add("test", test);
        }
        if (preview != null) {
            out.add("preview", preview);
        }
        double average = reviewAverage(gameId, machine);
        if (average >= 0) {
            out.addProperty("userReviewAverage", (int) Math.round(average));
            out.addProperty("userReviewAverageDecimal", Math.round(average * 10) / 10.0);
        }
        out.addProperty("userReviewCount", userReviews(gameId, machine).size());
        if (viewer != null) {
            for (JsonObject r : userReviews(gameId, machine)) {
                if (Json.integer(r, "author", 0) == viewer) {
                    out.add("user", reviewView(r, viewer));
                    break;
                }
            }
        }
        return out;
    }

    JsonObject reviewDetails(List<JsonObject> list, Integer viewer) {
        int[] buckets = new int[4];
        double sum = 0;
        for (JsonObject r : list) {
            int mark = Json.integer(r, "mark", 0);
            sum += mark;
            buckets[mark <= 5 ? 0 : mark <= 10 ? 1 : mark <= 15 ? 2 : 3]++;
        }
        double average = list.isEmpty() ? 0 : sum / list.size();
        JsonArray top = new JsonArray();
        list.stream().sorted(Comparator.comparingInt((JsonObject r) -> Json.integer(r, "mark", 0)).reversed()).limit(3)
                .forEach(r -> top.add(reviewView(r, viewer)));
        return Json.obj("reviewAverage", (int) Math.round(average), "reviewAverageDecimal", Math.round(average * 10) / 10.0,
                "reviewCount", list.size(), "reviewCount0to5", buckets[0], "reviewCount6to10", buckets[1],
                "reviewCount11to15", buckets[2], "reviewCount16to20", buckets[3], "topReviews", top);
    }

    JsonObject reviewView(JsonObject r, Integer viewer) {
        JsonObject author = accounts.get(Json.integer(r, "author", 0));
        return Json.obj("id", r.get("id").getAsInt(), "mark", Json.integer(r, "mark", 0),
                "content", Json.obj("raw", Json.str(r, "text"), "tree", new JsonArray()),
                "user", author == null ? null : userView(author), "publishDate", Json.str(r, "date"),
                "machine", Json.integer(r, "machine", 0), "gameId", Json.integer(r, "game", 0),
                "isMe", viewer != null && viewer == Json.integer(r, "author", 0));
    }

    JsonArray stores(JsonObject game, Integer machine) {
        JsonArray out = new JsonArray();
        JsonArray all = game.getAsJsonArray("_stores");
        if (all != null) {
            for (JsonElement e : all) {
                if (machine == null || Json.integer(e.getAsJsonObject(), "machine", 0) == machine) {
                    out.add(e.deepCopy());
                }
            }
        }
        return out;
    }

    // ---- accounts -------------------------------------------------------------------------

    JsonObject accountByAlias(String alias) {
        for (JsonObject a : accounts.values()) {
            if (alias != null && Json.str(a, "alias").equalsIgnoreCase(alias.trim())) {
                return a;
            }
        }
        return null;
    }

    JsonObject accountByEmail(String email) {
        for (JsonObject a : accounts.values()) {
            if (email != null && email.trim().equalsIgnoreCase(Json.str(a, "email"))) {
                return a;
            }
        }
        return null;
    }

    /** The hash sent in the confirmation mail of a registered account, or null once confirmed. */
    synchronized String confirmationHash(String alias) {
        JsonObject a = accountByAlias(alias);
        return a == null || Json.bool(a, "confirmed") ? null : Json.str(a, "hash");
    }

    JsonObject userView(JsonObject a) {
        int id = a.get("id").getAsInt();
        JsonObject level = levelView(Json.integer(a, "level", 1));
        return Json.obj("id", id, "group", Json.str(a, "group"), "alias", Json.str(a, "alias"),
                "avatarUrl", a.has("_avatar") ? "{base}/media/users/" + id + "/" + Json.str(a, "_avatar") : null,
                "bgCoverUrl", a.has("_cover") ? "{base}/media/users/" + id + "/" + Json.str(a, "_cover") : null,
                "level", level, "machines", Json.ints(a, "machines"), "excludedMachines", Json.ints(a, "excludedMachines"),
                "hasNftBadge", false);
    }

    JsonObject levelView(int levelId) {
        for (JsonElement l : config.getAsJsonArray("levels")) {
            if (Json.integer(l.getAsJsonObject(), "id", 0) == levelId) {
                return Json.obj("id", levelId, "name", Json.str(l.getAsJsonObject(), "label"));
            }
        }
        return Json.obj("id", levelId, "name", null);
    }

    JsonObject profileView(JsonObject a, Integer viewer) {
        int id = a.get("id").getAsInt();
        long nbComments = comments.values().stream().filter(c -> Json.integer(c, "author", 0) == id).count();
        long nbReviews = reviews.values().stream().filter(r -> Json.integer(r, "author", 0) == id).count();
        long nbTopics = topics.values().stream().filter(t -> Json.integer(t.getAsJsonObject("author"), "id", 0) == id).count();
        JsonObject info = Json.obj("creationDate", Json.str(a, "created"), "forumCount", nbTopics, "commentCount", nbComments);
        return Json.obj("user", userView(a), "description", Json.str(a, "description"), "badges", new JsonArray(), "info", info,
                "nbComments", nbComments, "nbReviews", nbReviews, "isMe", viewer != null && viewer == id);
    }

    JsonObject newsletters(JsonObject a) {
        JsonObject n = a.getAsJsonObject("newsletters");
        if (n == null) {
            n = Json.obj("editorial", false, "partners", false);
            a.add("newsletters", n);
        }
        return n;
    }

    // ---- comments -------------------------------------------------------------------------

    JsonObject commentView(JsonObject c, Integer viewer) {
        int id = c.get("id").getAsInt();
        int plus = 0;
        int minus = 0;
        int mine = 0;
        JsonObject votes = c.getAsJsonObject("votes");
        for (Map.Entry<String, JsonElement> v : votes.entrySet()) {
            if (v.getValue().getAsInt() > 0) {
                plus++;
            } else if (v.getValue().getAsInt() < 0) {
                minus++;
            }
            if (viewer != null && v.getKey().equals(String.valueOf(viewer))) {
                mine = v.getValue().getAsInt();
            }
        }
        String state = c.has("state") ? Json.str(c, "state") : "visible";
        JsonObject author = accounts.get(Json.integer(c, "author", 0));
        return Json.obj("id", id, "idParent", Json.integer(c, "parent", 0), "contentId", Json.integer(c, "content", 0),
                "commentState", state, "user", author == null ? null : userView(author),
                "content", Json.obj("raw", "visible".equals(state) ? Json.str(c, "text") : "", "tree", new JsonArray()),
                "publishDate", Json.str(c, "date"), "nbAnswers", answers(id).size(),
                "votes", Json.obj("plus", plus, "minus", minus), "userVote", mine);
    }

    List<JsonObject> answers(int commentId) {
        return comments.values().stream().filter(c -> Json.integer(c, "parent", 0) == commentId)
                .sorted(Comparator.comparing((JsonObject c) -> OffsetDateTime.parse(Json.str(c, "date"), ISO)))
                .collect(Collectors.toList());
    }

    int score(JsonObject c) {
        int s = 0;
        for (Map.Entry<String, JsonElement> v : c.getAsJsonObject("votes").entrySet()) {
            s += v.getValue().getAsInt();
        }
        return s;
    }

    // ---- captcha --------------------------------------------------------------------------

    synchronized JsonObject newCaptcha(int count) {
        int n = Math.max(2, Math.min(count, CAPTCHA_COLOURS.length));
        String session = token();
        int answer = random.nextInt(n);
        List<String> values = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            values.add(Long.toHexString(random.nextLong()));
            colours.add(i == answer ? 0 : 1 + (i + random.nextInt(CAPTCHA_COLOURS.length - 1)) % (CAPTCHA_COLOURS.length - 1));
        }
        String key = "c" + Integer.toHexString(random.nextInt(0xffff));
        JsonObject held = Json.obj("key", key, "answer", values.get(answer), "colours", colours);
        captchas.put(session, held);
        return Json.obj("session", session, "imageName", "Choisissez l'image " + CAPTCHA_COLOURS[0],
                "imageKey", key, "imageValues", values);
    }

    synchronized int captchaAnswer(String session) {
        JsonObject held = captchas.get(session);
        return held == null ? -1 : Json.ints(held, "colours").indexOf(0);
    }

    /** True once for a captcha answered right: the session is used up either way. */
    synchronized boolean solveCaptcha(JsonObject captcha) {
        if (captcha == null) {
            return false;
        }
        JsonObject held = captchas.remove(Json.str(captcha, "session"));
        return held != null && Json.str(held, "answer").equals(Json.str(captcha, Json.str(held, "key")));
    }

    static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}

// Stand-in of the app's web API (not served here): a small HTTP server on 127.0.0.1 that answers the
// /v4/ endpoints of JVApiService and the profile service's app/{id}/config from the data files in
// stubs/resources/webapi, keeps what the app sends, and refuses requests whose
// signature doesn't match. Start it alone (port 8080; none or 0 picks a free one) with:
//   mvn -q compile && java -cp "target/classes:$(cat target/classpath.txt)" webapi.WebApiServer 8080
// and point the app at it with -Dapi.host=<base url> -Dprofile.host=<base url> (pointAppAtThis()).
package webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.Normalizer;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class WebApiServer {
    /** System property read by ApiFactory.getApiHost(): scheme, host and port, without /v4. */
    public static final String API_HOST_PROPERTY = "api.host";
    /** System property read by ApiFactory.createAppProfileService(): scheme, host and port, without /api/. */
    public static final String PROFILE_HOST_PROPERTY = "profile.host";
    static final String SESSION_COOKIE = "coniunctio";
    static final int SESSION_DAYS = 30;

    private final HttpServer http;
    private final ExecutorService executor;
    private final WebApiStore store = new WebApiStore();
    private final RequestSignature signature = new RequestSignature();
    private volatile String lastMail;

    private WebApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "webapi");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static WebApiServer start(int port) throws IOException {
        WebApiServer server = new WebApiServer(port);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Sets the system properties ApiFactory reads, so the app's API and profile hosts are this server. */
    public void pointAppAtThis() {
        System.setProperty(API_HOST_PROPERTY, baseUrl());
        System.setProperty(PROFILE_HOST_PROPERTY, baseUrl());
    }

    /** The hash a registered account's confirmation mail would carry (null when none is pending). */
    public String confirmationHash(String alias) {
        return store.confirmationHash(alias);
    }

    /** The text of the last mail sent (null before any), as its reader would see it. */
    public String lastMail() {
        return lastMail;
    }

    /** The machines an account's profile keeps (null when there is no such account). */
    public List<Integer> machines(String alias) {
        synchronized (store) {
            JsonObject a = store.accountByAlias(alias);
            return a == null ? null : Json.ints(a, "machines");
        }
    }

    /** The index of the image a person would pick in a captcha session (the one of the asked colour), or -1. */
    public int captchaAnswer(String sessionId) {
        return store.captchaAnswer(sessionId);
    }

    /** Copies of the comments kept on a content, answers included (id, parent, author, text, state). */
    public List<JsonObject> comments(int contentId) {
        synchronized (store) {
            return store.comments.values().stream().filter(c -> Json.integer(c, "content", 0) == contentId)
                    .map(JsonObject::deepCopy).collect(Collectors.toList());
        }
    }

    /** Signs purchase data with the key this server made at start, as the store's billing would. */
    public String signPurchase(String signedData) {
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(store.purchaseKeys.getPrivate());
            s.update(signedData.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        WebApiServer server = start(port);
        System.out.println("Stand-in web API listening on " + server.baseUrl());
        System.out.println("Point the app at it with -D" + API_HOST_PROPERTY + "=" + server.baseUrl()
                + " -D" + PROFILE_HOST_PROPERTY + "=" + server.baseUrl());
    }

    // ---- HTTP plumbing --------------------------------------------------------------------

    static final class Reply {
        int status;
        JsonElement json;
        byte[] raw;
        String contentType = "application/json; charset=utf-8";
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, JsonElement json) {
            this.status = status;
            this.json = json;
        }
    }

    static Reply ok(JsonElement json) {
        return new Reply(200, json);
    }

    static Reply empty(int status) {
        return new Reply(status, null);
    }

    static Reply error(int status, String message, String type) {
        return new Reply(status, Json.obj("message", message, "type", type));
    }

    static Reply notFound(String what) {
        return error(404, what + " introuvable", "not_found");
    }

    static Reply notLogged() {
        return error(401, "Vous devez être connecté", "not_logged");
    }

    final class Req {
        String method;
        String[] seg;
        final Map<String, String> query = new HashMap<>();
        JsonObject body;
        byte[] rawBody;
        HttpExchange exchange;
        Integer viewer;
        String session;

        String q(String key) {
            return query.get(key);
        }

        int page() {
            return Math.max(1, intParam("page", 1));
        }

        int perPage() {
            int perPage = intParam("perPage", 20);
            return perPage < 1 ? 20 : Math.min(perPage, 100);
        }

        int intParam(String key, int fallback) {
            try {
                return query.containsKey(key) ? Integer.parseInt(query.get(key).trim()) : fallback;
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        Set<Integer> excludedMachines() {
            return WebApiStore.idSet(q("machines"));
        }

        boolean is(String m, int length) {
            return method.equals(m) && seg.length == length;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req();
            req.exchange = ex;
            req.method = ex.getRequestMethod();
            req.rawBody = ex.getRequestBody().readAllBytes();
            req.body = Json.body(new String(req.rawBody, StandardCharsets.UTF_8));
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String part : rawQuery.split("&")) {
                    int eq = part.indexOf('=');
                    req.query.putIfAbsent(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
                }
            }
            String path = ex.getRequestURI().getPath();
            synchronized (store) {
                req.session = cookie(ex, SESSION_COOKIE);
                req.viewer = req.session == null ? null : store.sessions.get(req.session);
                if (path.startsWith("/forums/") || path.startsWith("/v4/forums/redirect/")) {
                    // The forum pages that the app's web views open (unsigned, as a browser asks).
                    reply = forumPage(path);
                } else if (path.startsWith("/v4/captcha/image/")) {
                    // Loaded by the image client, which signs nothing.
                    reply = captchaImage(path.substring("/v4/captcha/image/".length()), req.q("session"));
                } else if (path.startsWith("/v4/")) {
                    String host = ex.getRequestHeaders().getFirst("Host");
                    host = host == null ? "127.0.0.1" : host.replaceFirst(":\\d+$", "");
                    String refusal = signature.refusal(ex.getRequestHeaders().getFirst(RequestSignature.HEADER),
                            req.method, host, path, rawQuery);
                    if (refusal != null) {
                        reply = error(401, refusal, "technical");
                        reply.headers.put("Jvc-Error-Type", "technical");
                    } else {
                        req.seg = path.substring(4).split("/");
                        reply = api(req);
                    }
                } else if (path.matches("/api/app/\\d+/config")) {
                    reply = req.q("token") == null || req.q("token").isEmpty()
                            ? error(401, "Jeton manquant", "token") : ok(store.appProfile);
                } else if (path.startsWith("/media/")) {
                    reply = media(path.substring("/media/".length()));
                } else {
                    reply = notFound("Page");
                }
            }
        } catch (RuntimeException e) {
            reply = error(500, String.valueOf(e), "technical");
            reply.headers.put("Jvc-Error-Type", "technical");
        }
        send(ex, reply);
    }

    private void send(HttpExchange ex, Reply reply) throws IOException {
        byte[] bytes = reply.raw;
        if (bytes == null && reply.json != null) {
            String text = Json.GSON.toJson(Json.visible(reply.json)).replace("{base}", baseUrl());
            bytes = text.getBytes(StandardCharsets.UTF_8);
            if (reply.status == 200 && "GET".equals(ex.getRequestMethod())) {
                String etag = "\"" + sha1(bytes) + "\"";
                reply.headers.put("ETag", etag);
                List<String> sent = ex.getRequestHeaders().get("If-None-Match");
                if (sent != null && sent.contains(etag)) {
                    reply.status = 304;
                    bytes = null;
                }
            }
        }
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        if (bytes != null) {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        boolean noBody = bytes == null || reply.status == 204 || reply.status == 304 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, noBody ? -1 : bytes.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1];
                    }
                }
            }
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- paging ---------------------------------------------------------------------------

    static <T> JsonObject page(List<T> all, Req req, Function<T, JsonElement> view) {
        int page = req.page();
        int perPage = req.perPage();
        int from = Math.min(all.size(), (page - 1) * perPage);
        int to = Math.min(all.size(), from + perPage);
        JsonArray items = new JsonArray();
        for (T t : all.subList(from, to)) {
            items.add(view.apply(t));
        }
        JsonObject paging = Json.obj("itemCount", to - from, "perPage", perPage,
                "totalPageCount", (all.size() + perPage - 1) / perPage, "page", page, "totalItemCount", all.size());
        return Json.obj("paging", paging, "items", items);
    }

    // ---- routes ---------------------------------------------------------------------------

    private Reply api(Req req) {
        String[] s = req.seg;
        switch (s[0]) {
            case "general":
                return general(req);
            case "contents":
                return s.length >= 3 && s[2].equals("comments") ? comments(req) : contents(req);
            case "videos":
                if (req.is("GET", 2)) {
                    JsonObject item = store.contents.get(parseId(s[1]));
                    return item == null || !WebApiStore.isVideo(item) ? notFound("Vidéo") : ok(store.contentView(item));
                }
                break;
            case "games":
                return s.length >= 5 && s[3].equals("reviews") && s[4].equals("users") ? userReviews(req) : games(req);
            case "accounts":
                return accounts(req);
            case "captcha":
                if (req.is("GET", 2) && s[1].equals("start")) {
                    return ok(store.newCaptcha(req.intParam("nb", 4)));
                }
                break;
            case "search":
                return search(req);
            default:
                break;
        }
        return notFound("Ressource");
    }

    private Reply general(Req req) {
        String[] s = req.seg;
        if (req.is("GET", 2) && s[1].equals("config")) {
            return ok(store.config);
        }
        if (req.is("GET", 2) && s[1].equals("nativeads")) {
            return ok(Json.obj("currentActiveNativeAds", new JsonObject()));
        }
        if (req.is("POST", 4) && s[1].equals("stores") && s[2].equals("android") && s[3].equals("validation")) {
            String data = Json.str(req.body, "signed_data");
            String sig = Json.str(req.body, "signature");
            return purchaseSigned(data, sig) ? ok(Json.obj("status", "valid")) : new Reply(403, Json.obj("status", "invalid"));
        }
        return notFound("Ressource");
    }

    private boolean purchaseSigned(String data, String sig) {
        if (data == null || sig == null) {
            return false;
        }
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(store.purchaseKeys.getPublic());
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(sig));
        } catch (Exception e) {
            return false;
        }
    }

    // ---- contents -------------------------------------------------------------------------

    private Reply contents(Req req) {
        String[] s = req.seg;
        if (!req.method.equals("GET")) {
            return error(405, "Méthode non permise", "method");
        }
        Set<Integer> excluded = req.excludedMachines();
        if (s.length == 1) {
            Set<Integer> categories = WebApiStore.idSet(req.q("categories"));
            Set<Integer> types = WebApiStore.idSet(req.q("types"));
            Set<Integer> events = WebApiStore.idSet(req.q("events"));
            Set<Integer> chronicles = WebApiStore.idSet(req.q("chronicles"));
            // The feed's filters send one list of ids as both categories and types, mixing category ids
            // (50 news, 13 videos) and type ids (56 tests, 55 previews, 53 folders): an item is kept when
            // its category or its type is among the ids asked.
            List<JsonObject> list = store.newestFirst(o -> !WebApiStore.excluded(o, excluded)
                    && (categories.isEmpty() && types.isEmpty() || categories.contains(Json.integer(o, "category", 0))
                            || types.contains(Json.integer(o, "type", 0)))
                    && (events.isEmpty() || Json.ints(o, "events").stream().anyMatch(events::contains))
                    && (chronicles.isEmpty() || chronicles.contains(Json.integer(o, "chronicle", 0))));
            return ok(page(list, req, store::contentView));
        }
        if (s.length == 2) {
            switch (s[1]) {
                case "trending": {
                    // Most commented first, then newest.
                    List<JsonObject> list = store.newestFirst(o -> !WebApiStore.excluded(o, excluded));
                    list.sort(Comparator.comparingInt((JsonObject o) -> store.commentCount(o.get("id").getAsInt())).reversed());
                    return ok(page(list, req, store::contentView));
                }
                case "hightech":
                    return ok(summary(Map.of("news", o -> Json.integer(o, "type", 0) == 59, "reviews", o -> Json.integer(o, "type", 0) == 76,
                            "guides", o -> Json.integer(o, "type", 0) == 77, "bonplan", o -> Json.integer(o, "type", 0) == 63), excluded));
                case "videos": {
                    Map<String, Predicate<JsonObject>> keys = new LinkedHashMap<>();
                    String[][] types = {{"gameplays", "20"}, {"reviews", "145"}, {"coverages", "17"}, {"gaming_lives", "6"}, {"replays", "72"},
                            {"chronicles", "19"}, {"trailers", "14"}, {"makingofs", "16"}, {"extracts", "15"}};
                    for (String[] t : types) {
                        keys.put(t[0], o -> WebApiStore.isVideo(o) && Json.integer(o, "type", 0) == Integer.parseInt(t[1]));
                    }
                    return ok(summary(keys, excluded));
                }
                case "chronicles": {
                    Map<String, Predicate<JsonObject>> keys = new LinkedHashMap<>();
                    for (JsonElement c : store.config.getAsJsonObject("tags").getAsJsonArray("chronicles")) {
                        int id = c.getAsJsonObject().get("id").getAsInt();
                        keys.put(String.valueOf(id), o -> WebApiStore.isVideo(o) && Json.integer(o, "chronicle", 0) == id);
                    }
                    return ok(summary(keys, excluded));
                }
                case "games":
                    return ok(gameSummary(excluded));
                case "wikis":
                    return ok(page(store.newestFirst(WebApiStore::isWiki), req, store::contentView));
                default: {
                    JsonObject item = store.contents.get(parseId(s[1]));
                    if (item == null) {
                        return notFound("Contenu");
                    }
                    // A page's detail carries its first page of related news.
                    JsonObject view = store.contentView(item);
                    view.add("relatedNews", firstPage(store.relatedContents(item, WebApiStore::isNews), store::contentView));
                    return ok(view);
                }
            }
        }
        if (s.length == 3) {
            JsonObject item = store.contents.get(parseId(s[1]));
            if (item == null) {
                return notFound("Contenu");
            }
            switch (s[2]) {
                case "videos":
                    return ok(page(store.relatedContents(item, WebApiStore::isVideo), req, store::contentView));
                case "news":
                    return ok(page(store.relatedContents(item, WebApiStore::isNews), req, store::contentView));
                case "wikis":
                    return ok(page(store.relatedContents(item, WebApiStore::isWiki), req, store::contentView));
                default:
                    break;
            }
        }
        return notFound("Ressource");
    }

    /** A Summary: one paged list per key, each holding the contents its predicate keeps. */
    private JsonObject summary(Map<String, Predicate<JsonObject>> keys, Set<Integer> excluded) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, Predicate<JsonObject>> k : keys.entrySet()) {
            List<JsonObject> list = store.newestFirst(o -> !WebApiStore.excluded(o, excluded) && k.getValue().test(o));
            out.add(k.getKey(), firstPage(list, store::contentView));
        }
        return out;
    }

    private JsonObject gameSummary(Set<Integer> excluded) {
        JsonObject out = new JsonObject();
        out.add("trending", firstPage(flaggedGames("_trending", excluded), g -> store.gameLight(g, null)));
        out.add("awaited", firstPage(flaggedGames("_awaited", excluded), g -> store.gameLight(g, null)));
        out.add("releases", firstPage(releases(null, null, excluded), g -> store.gameLight(g, null)));
        out.add("reviews", firstPage(store.newestFirst(o -> !WebApiStore.excluded(o, excluded) && Json.integer(o, "type", 0) == 56), store::contentView));
        out.add("previews", firstPage(store.newestFirst(o -> !WebApiStore.excluded(o, excluded) && Json.integer(o, "type", 0) == 55), store::contentView));
        out.add("tipsnews", firstPage(store.newestFirst(o -> !WebApiStore.excluded(o, excluded) && WebApiStore.isWiki(o)), store::contentView));
        return out;
    }

    private static <T> JsonObject firstPage(List<T> list, Function<T, JsonElement> view) {
        JsonArray items = new JsonArray();
        list.stream().limit(10).forEach(t -> items.add(view.apply(t)));
        return Json.obj("paging", Json.obj("itemCount", items.size(), "perPage", 10, "totalPageCount", (list.size() + 9) / 10,
                "page", 1, "totalItemCount", list.size()), "items", items);
    }

    // ---- games ----------------------------------------------------------------------------

    private List<JsonObject> flaggedGames(String flag, Set<Integer> excluded) {
        return store.games.values().stream().filter(g -> g.has(flag) && !WebApiStore.excluded(g, excluded))
                .sorted(Comparator.comparingInt(g -> g.get(flag).getAsInt())).collect(Collectors.toList());
    }

    private List<JsonObject> releases(String month, String year, Set<Integer> excluded) {
        return store.games.values().stream().filter(g -> g.has("releaseMachines")
                        && !(excluded.containsAll(Json.ints(g, "releaseMachines")) && !excluded.isEmpty())
                        && (year == null || Json.str(g, "releaseDate").startsWith(year + "-"))
                        && (month == null || Json.str(g, "releaseDate").substring(5, 7).equals(month.length() == 1 ? "0" + month : month)))
                .sorted(Comparator.comparing(g -> Json.str(g, "releaseDate"))).collect(Collectors.toList());
    }

    private Reply games(Req req) {
        String[] s = req.seg;
        if (!req.method.equals("GET") && !(s.length == 4 && s[3].equals("reviews"))) {
            return error(405, "Méthode non permise", "method");
        }
        Set<Integer> excluded = req.excludedMachines();
        if (s.length == 2 && (s[1].equals("trending") || s[1].equals("awaited"))) {
            Integer machine = req.q("machine") == null ? null : store.machineId(req.q("machine"));
            int genre = req.intParam("genre", 0);
            int mode = req.intParam("mode", 0);
            List<JsonObject> list = flaggedGames("_" + s[1], excluded).stream()
                    .filter(g -> machine == null || Json.ints(g, "machines").contains(machine))
                    .filter(g -> genre == 0 || Json.ints(g, "genres").contains(genre))
                    .filter(g -> mode == 0 || Json.ints(g.getAsJsonObject("_details"), "modes").contains(mode))
                    .collect(Collectors.toList());
            return ok(page(list, req, g -> store.gameLight(g, null)));
        }
        if (s.length == 2 && s[1].equals("releases")) {
            return ok(page(releases(req.q("month"), req.q("year"), excluded), req, g -> store.gameLight(g, null)));
        }
        if (s.length < 3) {
            return notFound("Ressource");
        }
        JsonObject game = store.games.get(parseId(s[1]));
        if (game == null) {
            return notFound("Jeu");
        }
        Integer machine = null;
        if (!s[2].equals("any")) {
            machine = store.machineId(s[2]);
            if (machine == null || !Json.ints(game, "machines").contains(machine)) {
                return notFound("Machine");
            }
        }
        int gameId = game.get("id").getAsInt();
        Integer m = machine;
        if (s.length == 3) {
            return ok(fullGame(game, machine, req.viewer));
        }
        if (s.length == 4) {
            switch (s[3]) {
                case "light":
                    return ok(store.gameLight(game, machine));
                case "details": {
                    JsonObject details = game.getAsJsonObject("_details").deepCopy();
                    details.add("content", game.get("content"));
                    details.add("pegi", game.get("pegi"));
                    details.add("publishers", game.get("publishers"));
                    details.add("genres", game.get("genres"));
                    return ok(details);
                }
                case "news":
                    return ok(page(gameContents(gameId, o -> !WebApiStore.isVideo(o) && !WebApiStore.isWiki(o)), req, store::contentView));
                case "videos":
                    return ok(page(gameContents(gameId, WebApiStore::isVideo), req, store::contentView));
                case "wikis":
                    return ok(page(gameContents(gameId, WebApiStore::isWiki), req, store::contentView));
                case "images":
                    return ok(page(images(game), req, e -> e));
                case "stores":
                    return ok(storesView(game, machine));
                case "reviews":
                    if (!req.method.equals("GET")) {
                        return error(405, "Méthode non permise", "method");
                    }
                    if (machine == null) {
                        List<Integer> machines = Json.ints(game, "machines");
                        JsonObject out = page(machines, req, id -> store.reviewsView(gameId, id, req.viewer));
                        out.add("details", store.reviewDetails(store.userReviews(gameId, null), req.viewer));
                        return ok(out);
                    }
                    return ok(store.reviewsView(gameId, m, req.viewer));
                default:
                    break;
            }
        }
        return notFound("Ressource");
    }

    private List<JsonObject> gameContents(int gameId, Predicate<JsonObject> kind) {
        return store.newestFirst(o -> o.has("_game") && o.get("_game").getAsInt() == gameId && kind.test(o));
    }

    private static List<JsonElement> images(JsonObject game) {
        List<JsonElement> out = new ArrayList<>();
        int i = 0;
        for (JsonElement url : game.getAsJsonArray("_images")) {
            out.add(Json.obj("id", ++i, "url", url.getAsString()));
        }
        return out;
    }

    /** Offers grouped per machine (one group for a given machine), with the best price in the details. */
    private JsonObject storesView(JsonObject game, Integer machine) {
        JsonArray groups = new JsonArray();
        Float best = null;
        for (int m : machine == null ? Json.ints(game, "machines") : List.of(machine)) {
            JsonArray offers = store.stores(game, m);
            for (JsonElement o : offers) {
                float price = o.getAsJsonObject().get("price").getAsFloat();
                best = best == null ? price : Math.min(best, price);
            }
            if (offers.size() > 0) {
                groups.add(Json.obj("machine", m, "stores", offers));
            }
        }
        JsonObject out = Json.obj("paging", Json.obj("itemCount", groups.size(), "perPage", Math.max(1, groups.size()),
                "totalPageCount", 1, "page", 1, "totalItemCount", groups.size()), "items", groups);
        out.add("details", Json.obj("bestPrice", best, "playStoreId", Json.str(game, "_playStoreId")));
        return out;
    }

    private JsonObject fullGame(JsonObject game, Integer machine, Integer viewer) {
        int gameId = game.get("id").getAsInt();
        JsonObject out = store.gameLight(game, machine);
        out.add("videos", firstPage(gameContents(gameId, WebApiStore::isVideo), store::contentView));
        List<JsonElement> images = images(game);
        out.add("images", firstPage(images, e -> e));
        out.add("news", firstPage(gameContents(gameId, o -> !WebApiStore.isVideo(o) && !WebApiStore.isWiki(o)), store::contentView));
        out.add("wikis", firstPage(gameContents(gameId, WebApiStore::isWiki), store::contentView));
        out.add("reviews", store.reviewsView(gameId, machine, viewer));
        out.add("stores", storesView(game, machine));
        List<JsonObject> gameTopics = new ArrayList<>();
        Integer forumId = null;
        for (JsonObject f : store.forums.values()) {
            if (Json.integer(f, "_game", 0) == gameId) {
                forumId = f.get("id").getAsInt();
                for (JsonObject t : store.topics.values()) {
                    if (Json.integer(t, "forumId", 0) == forumId) {
                        gameTopics.add(t);
                    }
                }
            }
        }
        JsonObject topics = firstPage(gameTopics, t -> t);
        topics.add("details", Json.obj("forumId", forumId));
        out.add("topics", topics);
        return out;
    }

    // ---- user reviews ---------------------------------------------------------------------

    private Reply userReviews(Req req) {
        String[] s = req.seg;
        JsonObject game = store.games.get(parseId(s[1]));
        Integer machine = s[2].equals("any") ? null : store.machineId(s[2]);
        if (game == null) {
            return notFound("Jeu");
        }
        boolean anyListed = s[2].equals("any") && req.method.equals("GET") && s.length == 5;
        if (!anyListed && (machine == null || !Json.ints(game, "machines").contains(machine))) {
            return s[2].equals("any") && req.method.equals("POST") ? error(400, "Choisissez une machine", "machine") : notFound("Machine");
        }
        int gameId = game.get("id").getAsInt();
        if (s.length == 5) {
            if (req.method.equals("GET")) {
                List<JsonObject> list = store.userReviews(gameId, machine);
                JsonObject out = page(list, req, r -> store.reviewView(r, req.viewer));
                out.add("details", store.reviewDetails(list, req.viewer));
                return ok(out);
            }
            if (req.method.equals("POST")) {
                if (req.viewer == null) {
                    return notLogged();
                }
                int mark = firstInt(req.body, "mark", "note");
                String text = firstString(req.body, "content", "text", "review");
                if (mark < 0 || mark > 20) {
                    return error(400, "La note doit aller de 0 à 20", "mark");
                }
                if (text == null || text.trim().length() < 10) {
                    return error(400, "L'avis doit compter au moins 10 caractères", "content");
                }
                JsonObject review = null;
                for (JsonObject r : store.userReviews(gameId, machine)) {
                    if (Json.integer(r, "author", 0) == req.viewer) {
                        review = r;
                    }
                }
                if (review == null) {
                    review = Json.obj("id", store.newId(), "game", gameId, "machine", machine, "author", req.viewer);
                    store.reviews.put(review.get("id").getAsInt(), review);
                }
                review.addProperty("mark", mark);
                review.addProperty("text", text.trim());
                review.addProperty("date", WebApiStore.now());
                return new Reply(201, store.reviewView(review, req.viewer));
            }
            return error(405, "Méthode non permise", "method");
        }
        JsonObject review = store.reviews.get(parseId(s[5]));
        if (review == null || Json.integer(review, "game", 0) != gameId || Json.integer(review, "machine", 0) != machine) {
            return notFound("Avis");
        }
        if (s.length == 6 && req.method.equals("GET")) {
            return ok(store.reviewView(review, req.viewer));
        }
        if (s.length == 7 && s[6].equals("report")) {
            return report(req, "review:" + review.get("id").getAsInt());
        }
        return notFound("Ressource");
    }

    // ---- comments -------------------------------------------------------------------------

    private Reply comments(Req req) {
        String[] s = req.seg;
        JsonObject content = store.contents.get(parseId(s[1]));
        if (content == null) {
            return notFound("Contenu");
        }
        int contentId = content.get("id").getAsInt();
        String state = content.has("commentState") ? Json.str(content, "commentState") : "open";
        if (s.length == 3 || (s.length == 4 && s[3].equals("tops"))) {
            if (s.length == 3 && req.method.equals("POST")) {
                return addComment(req, contentId, 0, state);
            }
            if (!req.method.equals("GET")) {
                return error(405, "Méthode non permise", "method");
            }
            List<JsonObject> top = store.comments.values().stream()
                    .filter(c -> Json.integer(c, "content", 0) == contentId && Json.integer(c, "parent", 0) == 0)
                    .collect(Collectors.toList());
            List<JsonObject> best = top.stream().filter(c -> "visible".equals(stateOf(c)) && store.score(c) > 0)
                    .sorted(Comparator.comparingInt(store::score).reversed()).limit(3).collect(Collectors.toList());
            List<JsonObject> list = s.length == 4 ? best : top.stream()
                    .sorted(Comparator.comparing((JsonObject c) -> Json.str(c, "date")).reversed()).collect(Collectors.toList());
            JsonObject out = page(list, req, c -> store.commentView(c, req.viewer));
            out.add("details", Json.obj("state", state, "topComments", Json.array(best.stream()
                    .map(c -> store.commentView(c, req.viewer)).collect(Collectors.toList()))));
            return ok(out);
        }
        JsonObject comment = store.comments.get(parseId(s[3]));
        if (comment == null || Json.integer(comment, "content", 0) != contentId) {
            return notFound("Commentaire");
        }
        int commentId = comment.get("id").getAsInt();
        boolean mine = req.viewer != null && Json.integer(comment, "author", 0) == req.viewer;
        if (s.length == 4) {
            switch (req.method) {
                case "GET":
                    return ok(store.commentView(comment, req.viewer));
                case "PUT": {
                    if (req.viewer == null) {
                        return notLogged();
                    }
                    if (!mine || !"visible".equals(stateOf(comment))) {
                        return error(403, "Vous ne pouvez pas modifier ce commentaire", "forbidden");
                    }
                    String text = firstString(req.body, "content", "comment", "text");
                    if (text == null || text.trim().isEmpty()) {
                        return error(400, "Le commentaire est vide", "content");
                    }
                    comment.addProperty("text", text.trim());
                    return ok(store.commentView(comment, req.viewer));
                }
                case "DELETE":
                    if (req.viewer == null) {
                        return notLogged();
                    }
                    if (!mine) {
                        return error(403, "Vous ne pouvez pas supprimer ce commentaire", "forbidden");
                    }
                    comment.addProperty("state", "deleted_author");
                    return empty(204);
                case "POST":
                    if (req.viewer == null) {
                        return notLogged();
                    }
                    if (!mine || !"deleted_author".equals(stateOf(comment))) {
                        return error(403, "Vous ne pouvez pas restaurer ce commentaire", "forbidden");
                    }
                    comment.addProperty("state", "visible");
                    return ok(store.commentView(comment, req.viewer));
                default:
                    return error(405, "Méthode non permise", "method");
            }
        }
        switch (s[4]) {
            case "answers":
                if (req.method.equals("POST")) {
                    return addComment(req, contentId, commentId, state);
                }
                JsonObject out = page(store.answers(commentId), req, c -> store.commentView(c, req.viewer));
                out.add("details", Json.obj("state", state, "topComments", new JsonArray()));
                return ok(out);
            case "vote":
                if (req.viewer == null) {
                    return notLogged();
                }
                if (mine) {
                    return error(403, "Vous ne pouvez pas voter pour votre commentaire", "forbidden");
                }
                if (req.method.equals("DELETE")) {
                    comment.getAsJsonObject("votes").remove(String.valueOf(req.viewer));
                    return empty(204);
                }
                int vote = Integer.signum(firstInt(req.body, "vote", "value"));
                if (vote == 0) {
                    return error(400, "Vote invalide", "vote");
                }
                comment.getAsJsonObject("votes").addProperty(String.valueOf(req.viewer), vote);
                return ok(store.commentView(comment, req.viewer));
            case "report":
                return report(req, "comment:" + commentId);
            default:
                return notFound("Ressource");
        }
    }

    private static String stateOf(JsonObject c) {
        return c.has("state") ? Json.str(c, "state") : "visible";
    }

    private Reply addComment(Req req, int contentId, int parent, String state) {
        if (req.viewer == null) {
            return notLogged();
        }
        if ("closed".equalsIgnoreCase(state)) {
            return error(403, "Les commentaires sont fermés", "closed");
        }
        String text = firstString(req.body, "content", "comment", "text");
        if (text == null || text.trim().isEmpty()) {
            return error(400, "Le commentaire est vide", "content");
        }
        JsonObject c = Json.obj("id", store.newId(), "content", contentId, "parent", parent, "author", req.viewer,
                "text", text.trim(), "date", WebApiStore.now(), "votes", new JsonObject());
        store.comments.put(c.get("id").getAsInt(), c);
        return new Reply(201, store.commentView(c, req.viewer));
    }

    // ---- reports --------------------------------------------------------------------------

    private Reply report(Req req, String target) {
        Map<Integer, JsonObject> filed = store.reports.computeIfAbsent(target, k -> new HashMap<>());
        if (req.method.equals("GET")) {
            JsonObject mine = req.viewer == null ? null : filed.get(req.viewer);
            return ok(Json.obj("reason", mine == null ? null : reason(Json.integer(mine, "reason", 0)), "categories", store.reportReasons));
        }
        if (!req.method.equals("POST")) {
            return error(405, "Méthode non permise", "method");
        }
        if (req.viewer == null) {
            return notLogged();
        }
        JsonElement captcha = req.body.get("captcha");
        if (captcha == null || !captcha.isJsonObject() || !store.solveCaptcha(captcha.getAsJsonObject())) {
            return error(403, "Captcha incorrect", "captcha");
        }
        int reasonId = Json.integer(req.body, "reason", 0);
        if (reason(reasonId) == null) {
            return error(400, "Choisissez une raison", "reason");
        }
        filed.put(req.viewer, Json.obj("reason", reasonId, "message", Json.str(req.body, "message"), "date", WebApiStore.now()));
        return empty(204);
    }

    private JsonObject reason(int id) {
        for (JsonElement c : store.reportReasons) {
            for (JsonElement r : c.getAsJsonObject().getAsJsonArray("reasons")) {
                if (Json.integer(r.getAsJsonObject(), "id", -1) == id) {
                    return r.getAsJsonObject();
                }
            }
        }
        return null;
    }

    // ---- accounts -------------------------------------------------------------------------

    private Reply accounts(Req req) {
        String[] s = req.seg;
        if (s.length == 2 && req.method.equals("POST")) {
            switch (s[1]) {
                case "register":
                    return register(req);
                case "confirm":
                    return confirm(req);
                case "login":
                    return login(req);
                case "logout": {
                    if (req.session != null) {
                        store.sessions.remove(req.session);
                    }
                    Reply r = empty(204);
                    r.headers.put("Set-Cookie", SESSION_COOKIE + "=deleted; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Path=/");
                    return r;
                }
                case "reset": {
                    String alias = Json.str(req.body, "alias");
                    JsonObject a = store.accountByAlias(alias) != null ? store.accountByAlias(alias) : store.accountByEmail(alias);
                    return a == null ? notFound("Compte") : empty(204);
                }
                default:
                    break;
            }
        }
        if (s.length >= 3 && s[1].equals("me") && req.method.equals("PUT")) {
            return editMe(req);
        }
        if (s.length < 2) {
            return notFound("Ressource");
        }
        JsonObject account;
        if (s[1].equals("me")) {
            if (req.viewer == null) {
                return notLogged();
            }
            account = store.accounts.get(req.viewer);
        } else {
            account = store.accounts.get(parseId(s[1]));
        }
        if (account == null || !Json.bool(account, "confirmed")) {
            return notFound("Compte");
        }
        int id = account.get("id").getAsInt();
        boolean isMe = req.viewer != null && req.viewer == id;
        if (s.length == 2 && req.method.equals("GET")) {
            return ok(store.userView(account));
        }
        switch (s[2]) {
            case "profile":
                return s.length == 3 && req.method.equals("GET") ? ok(store.profileView(account, req.viewer)) : notFound("Ressource");
            case "page":
                return profilePage(req, account);
            case "favorites":
                return favorites(req, account, isMe);
            case "newsletter":
                if (!isMe) {
                    return req.viewer == null ? notLogged() : error(403, "Accès refusé", "forbidden");
                }
                if (s.length == 4 && s[3].equals("status") && req.method.equals("GET")) {
                    return ok(store.newsletters(account));
                }
                if (s.length == 4 && s[3].equals("update") && req.method.equals("POST")) {
                    JsonObject n = store.newsletters(account);
                    for (Map.Entry<String, JsonElement> e : req.body.entrySet()) {
                        if (n.has(e.getKey()) && e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isBoolean()) {
                            n.add(e.getKey(), e.getValue());
                        }
                    }
                    return ok(n);
                }
                return notFound("Ressource");
            case "report":
                return report(req, "account:" + id);
            default:
                return notFound("Ressource");
        }
    }

    private Reply register(Req req) {
        String token = req.exchange.getRequestHeaders().getFirst("Jvc-Auth-Token");
        if (token == null || token.trim().isEmpty()) {
            return error(403, "Jeton d'inscription manquant", "token");
        }
        String email = Json.str(req.body, "email");
        String alias = Json.str(req.body, "alias");
        String password = Json.str(req.body, "password");
        if (alias == null || !alias.matches("[A-Za-z0-9_\\-\\[\\]]{3,15}")) {
            return error(400, "Le pseudo doit compter de 3 à 15 lettres ou chiffres", "alias");
        }
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(400, "Adresse e-mail invalide", "email");
        }
        if (password == null || password.length() < 6) {
            return error(400, "Le mot de passe doit compter au moins 6 caractères", "password");
        }
        if (store.accountByAlias(alias) != null) {
            return error(409, "Ce pseudo est déjà pris", "alias");
        }
        if (store.accountByEmail(email) != null) {
            return error(409, "Cette adresse e-mail est déjà utilisée", "email");
        }
        int id = store.newId();
        String hash = store.token();
        JsonObject a = Json.obj("id", id, "alias", alias, "email", email, "password", password, "confirmed", false, "hash", hash,
                "created", WebApiStore.now(), "group", "user", "level", 1, "description", "", "machines", new JsonArray(), "excludedMachines", new JsonArray(),
                "favoriteGames", new JsonArray(), "favoriteForums", new JsonArray(), "favoriteTopics", new JsonArray(),
                "newsletters", Json.obj("editorial", Json.bool(req.body, "newsletter"), "partners", Json.bool(req.body, "optin")));
        store.accounts.put(id, a);
        // The link opens the app's ValidateUserActivity (its intent filter in the manifest).
        lastMail = "confirmation mail for " + alias + " <" + email + ">: quabezo://validation?id=" + id + "&h=" + hash;
        System.out.println("[webapi] " + lastMail);
        return empty(201);
    }

    private Reply confirm(Req req) {
        JsonObject a = store.accounts.get(Json.integer(req.body, "id", -1));
        if (a == null) {
            a = store.accountByAlias(Json.str(req.body, "alias"));
        }
        if (a == null || Json.bool(a, "confirmed") || !String.valueOf(Json.str(a, "hash")).equals(Json.str(req.body, "hash"))) {
            return error(400, "Lien de validation invalide ou déjà utilisé", "hash");
        }
        if (!Json.str(a, "password").equals(Json.str(req.body, "password"))) {
            return error(403, "Mot de passe incorrect", "password");
        }
        a.addProperty("confirmed", true);
        a.remove("hash");
        return withSession(ok(store.userView(a)), a);
    }

    private Reply login(Req req) {
        JsonElement captcha = req.body.get("captcha");
        boolean withCaptcha = captcha != null && captcha.isJsonObject();
        if (withCaptcha && !store.solveCaptcha(captcha.getAsJsonObject())) {
            return error(403, "Captcha incorrect", "captcha");
        }
        String alias = Json.str(req.body, "alias");
        JsonObject a = store.accountByAlias(alias) != null ? store.accountByAlias(alias) : store.accountByEmail(alias);
        if (a == null || !Json.str(a, "password").equals(Json.str(req.body, "password"))) {
            // Without a captcha the app answers a 403 with the captcha dialog, then sends it again.
            return error(403, "Identifiant ou mot de passe incorrect", withCaptcha ? "credentials" : "captcha_required");
        }
        if (!Json.bool(a, "confirmed")) {
            return error(401, "Ce compte n'est pas encore validé", "not_confirmed");
        }
        return withSession(ok(store.userView(a)), a);
    }

    private Reply withSession(Reply reply, JsonObject account) {
        String token = store.token();
        store.sessions.put(token, account.get("id").getAsInt());
        String expires = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(java.time.ZoneOffset.UTC).plusDays(SESSION_DAYS));
        reply.headers.put("Set-Cookie", SESSION_COOKIE + "=" + token + "; Expires=" + expires + "; Path=/; HttpOnly");
        return reply;
    }

    private Reply editMe(Req req) {
        if (req.viewer == null) {
            return notLogged();
        }
        JsonObject a = store.accounts.get(req.viewer);
        String[] s = req.seg;
        if (s.length == 3 && (s[2].equals("avatar") || s[2].equals("cover"))) {
            String type = imageType(req.rawBody);
            if (type == null) {
                return error(400, "Image invalide", "image");
            }
            String name = s[2] + "-" + store.newId() + "." + type;
            store.images.put("users/" + req.viewer + "/" + name, req.rawBody);
            a.addProperty(s[2].equals("avatar") ? "_avatar" : "_cover", name);
            return ok(store.userView(a));
        }
        if (s.length == 4 && s[2].equals("profile")) {
            switch (s[3]) {
                case "description": {
                    String text = firstString(req.body, "description", "content");
                    if (text == null || text.length() > 1000) {
                        return error(400, "Description invalide", "description");
                    }
                    a.addProperty("description", text.trim());
                    return ok(store.profileView(a, req.viewer));
                }
                case "machines":
                case "excluded-machines": {
                    List<Integer> ids = Json.ints(req.body, "machines");
                    for (int id : ids) {
                        if (store.machineId(String.valueOf(id)) == null) {
                            return error(400, "Machine inconnue : " + id, "machines");
                        }
                    }
                    a.add(s[3].equals("machines") ? "machines" : "excludedMachines", Json.array(new java.util.TreeSet<>(ids)));
                    return ok(store.profileView(a, req.viewer));
                }
                default:
                    break;
            }
        }
        return notFound("Ressource");
    }

    private static String imageType(byte[] b) {
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        }
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "jpg";
        }
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "gif";
        }
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return "webp";
        }
        return null;
    }

    private Reply profilePage(Req req, JsonObject account) {
        String[] s = req.seg;
        int id = account.get("id").getAsInt();
        List<JsonObject> authored = store.newestFirst(o -> o.has("author") && Json.integer(o.getAsJsonObject("author"), "id", 0) == id);
        List<JsonObject> reviewed = store.reviews.values().stream().filter(r -> Json.integer(r, "author", 0) == id)
                .sorted(Comparator.comparing((JsonObject r) -> Json.str(r, "date")).reversed()).collect(Collectors.toList());
        if (s.length == 3) {
            JsonObject out = store.profileView(account, req.viewer);
            out.add("contents", firstPage(authored, store::contentView));
            out.add("reviews", firstPage(reviewed, this::reviewedGame));
            return ok(out);
        }
        if (s.length == 4 && s[3].equals("contents")) {
            return ok(page(authored, req, store::contentView));
        }
        if (s.length == 4 && s[3].equals("reviews")) {
            return ok(page(reviewed, req, this::reviewedGame));
        }
        return notFound("Ressource");
    }

    private JsonObject reviewedGame(JsonObject review) {
        JsonObject out = store.gameLight(store.games.get(Json.integer(review, "game", 0)), Json.integer(review, "machine", 0));
        out.addProperty("reviewId", review.get("id").getAsInt());
        out.addProperty("mark", Json.integer(review, "mark", 0));
        out.add("reviewText", Json.obj("raw", Json.str(review, "text"), "tree", new JsonArray()));
        return out;
    }

    private Reply favorites(Req req, JsonObject account, boolean isMe) {
        String[] s = req.seg;
        if (!req.method.equals("GET") && !isMe) {
            return req.viewer == null ? notLogged() : error(403, "Accès refusé", "forbidden");
        }
        JsonArray favGames = account.getAsJsonArray("favoriteGames");
        Function<JsonElement, JsonElement> gameView = k -> store.gameLight(store.games.get(Json.integer(k.getAsJsonObject(), "id", 0)),
                Json.integer(k.getAsJsonObject(), "machine", 0));
        List<JsonElement> games = new ArrayList<>();
        favGames.forEach(games::add);
        List<JsonObject> forums = Json.ints(account, "favoriteForums").stream().map(store.forums::get).collect(Collectors.toList());
        List<JsonObject> topics = Json.ints(account, "favoriteTopics").stream().map(store.topics::get).collect(Collectors.toList());
        if (s.length == 3 && req.method.equals("GET")) {
            return ok(Json.obj("games", page(games, req, gameView), "forums", page(forums, req, f -> f),
                    "topics", page(topics, req, t -> t)));
        }
        if (s.length == 5 && s[3].equals("games") && s[4].equals("all") && req.method.equals("GET")) {
            JsonObject out = page(games, req, gameView);
            return ok(out);
        }
        if (s.length != 4) {
            return notFound("Ressource");
        }
        switch (s[3]) {
            case "games": {
                if (req.method.equals("POST") || req.method.equals("DELETE")) {
                    JsonElement keys = req.body.get("games");
                    if (keys == null || !keys.isJsonArray()) {
                        return error(400, "Aucun jeu donné", "games");
                    }
                    for (JsonElement k : keys.getAsJsonArray()) {
                        int gameId = Json.integer(k.getAsJsonObject(), "id", 0);
                        int machine = Json.integer(k.getAsJsonObject(), "machine", 0);
                        JsonObject game = store.games.get(gameId);
                        if (game == null || !Json.ints(game, "machines").contains(machine)) {
                            return notFound("Jeu");
                        }
                        JsonObject key = Json.obj("id", gameId, "machine", machine);
                        favGames.remove(key);
                        if (req.method.equals("POST")) {
                            favGames.add(key);
                        }
                    }
                    games.clear();
                    favGames.forEach(games::add);
                }
                return ok(page(games, req, gameView));
            }
            case "forums":
            case "topics": {
                String field = s[3].equals("forums") ? "favoriteForums" : "favoriteTopics";
                if (req.method.equals("DELETE")) {
                    List<Integer> remove = Json.ints(req.body, s[3]);
                    JsonArray kept = new JsonArray();
                    for (int id : Json.ints(account, field)) {
                        if (!remove.contains(id)) {
                            kept.add(id);
                        }
                    }
                    account.add(field, kept);
                }
                Map<Integer, JsonObject> all = s[3].equals("forums") ? store.forums : store.topics;
                return ok(page(Json.ints(account, field).stream().map(all::get).collect(Collectors.toList()), req, o -> o));
            }
            default:
                return notFound("Ressource");
        }
    }

    // ---- search ---------------------------------------------------------------------------

    private static String fold(String s) {
        return Normalizer.normalize(WebApiStore.lower(s), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    private Reply search(Req req) {
        String[] s = req.seg;
        String q = fold(req.q("q")).trim();
        Predicate<JsonObject> matches = o -> !q.isEmpty() && fold(Json.str(o, "title")).contains(q);
        List<JsonObject> games = store.games.values().stream().filter(matches)
                .sorted(Comparator.comparing((JsonObject g) -> !fold(Json.str(g, "title")).startsWith(q)).thenComparing(g -> Json.str(g, "title")))
                .collect(Collectors.toList());
        Map<String, List<JsonObject>> found = new LinkedHashMap<>();
        found.put("games", games);
        found.put("news", store.newestFirst(o -> WebApiStore.isNews(o) && matches.test(o)));
        found.put("articles", store.newestFirst(o -> Json.integer(o, "category", 0) == 51 && !WebApiStore.isWiki(o) && matches.test(o)));
        found.put("videos", store.newestFirst(o -> WebApiStore.isVideo(o) && matches.test(o)));
        found.put("wikis", store.newestFirst(o -> WebApiStore.isWiki(o) && matches.test(o)));
        if (!req.method.equals("GET")) {
            return error(405, "Méthode non permise", "method");
        }
        if (s.length == 1) {
            JsonObject out = new JsonObject();
            found.forEach((k, v) -> out.add(k, Json.obj("itemCount", v.size())));
            return ok(out);
        }
        if (s.length == 3 && s[1].equals("games") && s[2].equals("autocomplete")) {
            return ok(firstPage(games, g -> store.gameLight(g, null)));
        }
        if (s.length == 2 && found.containsKey(s[1])) {
            return ok(page(found.get(s[1]), req, s[1].equals("games") ? g -> store.gameLight(g, null) : store::contentView));
        }
        return notFound("Ressource");
    }

    // ---- media ----------------------------------------------------------------------------

    /** The forums' home (/forums/...htm) or one forum's topics (/v4/forums/redirect/{forum}[/{topic}/{page}]), as HTML. */
    private Reply forumPage(String path) {
        StringBuilder html = new StringBuilder("<html><body>");
        if (path.startsWith("/forums/")) {
            html.append("<h1>Forums</h1><ul>");
            for (JsonObject f : store.forums.values()) {
                html.append("<li><a href=\"").append(baseUrl()).append("/v4/forums/redirect/").append(f.get("id").getAsInt())
                        .append("\">").append(Json.str(f, "title")).append("</a></li>");
            }
        } else {
            String[] s = path.substring("/v4/forums/redirect/".length()).split("/");
            JsonObject forum = store.forums.get(parseId(s[0]));
            if (forum == null) {
                return notFound("Forum");
            }
            html.append("<h1>").append(Json.str(forum, "title")).append("</h1><ul>");
            for (JsonObject t : store.topics.values()) {
                if (Json.integer(t, "forumId", 0) == forum.get("id").getAsInt() && (s.length < 2 || s[1].equals(String.valueOf(t.get("id").getAsInt())))) {
                    html.append("<li>").append(Json.str(t, "title")).append(" (").append(Json.integer(t, "nbAnswers", 0)).append(")</li>");
                }
            }
        }
        Reply r = new Reply(200, null);
        r.raw = html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
        r.contentType = "text/html; charset=utf-8";
        return r;
    }

    private Reply media(String name) {
        try {
            byte[] bytes = store.images.get(name);
            String type = name.substring(name.lastIndexOf('.') + 1);
            if (bytes == null && name.equals("sample.mp4")) {
                bytes = Json.bytes("sample.mp4");
            } else if (bytes == null && name.matches("[a-z0-9\\-]+\\.png")) {
                // Artwork of the data files: a plain tile, its colour taken from the name.
                bytes = png(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f), 64, 36);
            }
            if (bytes == null) {
                return notFound("Fichier");
            }
            Reply r = new Reply(200, null);
            r.raw = bytes;
            r.contentType = type.equals("mp4") ? "video/mp4" : "image/" + (type.equals("jpg") ? "jpeg" : type);
            return r;
        } catch (IOException e) {
            return error(500, String.valueOf(e), "technical");
        }
    }

    private Reply captchaImage(String index, String session) {
        JsonObject held = session == null ? null : store.captchas.get(session);
        int i = parseId(index);
        List<Integer> colours = held == null ? null : Json.ints(held, "colours");
        if (colours == null || i < 0 || i >= colours.size()) {
            return notFound("Image");
        }
        Color[] palette = {Color.RED, Color.BLUE, new Color(0, 160, 0), Color.YELLOW, new Color(128, 0, 160), Color.ORANGE,
                Color.GRAY, Color.BLACK, Color.CYAN};
        try {
            Reply r = new Reply(200, null);
            r.raw = png(palette[colours.get(i)], 48, 48);
            r.contentType = "image/png";
            return r;
        } catch (IOException e) {
            return error(500, String.valueOf(e), "technical");
        }
    }

    private static byte[] png(Color colour, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- body helpers ---------------------------------------------------------------------

    private static int parseId(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The first of the named string fields, else the body's only string field. */
    private static String firstString(JsonObject body, String... names) {
        for (String n : names) {
            if (body.has(n) && body.get(n).isJsonPrimitive()) {
                return body.get(n).getAsString();
            }
        }
        List<String> strings = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) {
                strings.add(e.getValue().getAsString());
            }
        }
        return strings.size() == 1 ? strings.get(0) : null;
    }

    /** The first of the named number fields, else the body's only number field; 0 without one. */
    private static int firstInt(JsonObject body, String... names) {
        for (String n : names) {
            if (body.has(n) && body.get(n).isJsonPrimitive()) {
                try {
                    return body.get(n).getAsInt();
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        List<Integer> numbers = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && ((JsonPrimitive) v).isNumber()) {
                numbers.add(v.getAsInt());
            }
        }
        return numbers.size() == 1 ? numbers.get(0) : 0;
    }
}

// Stand-in for the app's backend API (the real one can't be had): a small in-memory HTTP server on loopback.
package stubserver;

import com.bramevo.android.similarity.utils.AesCrypto;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * The backend stand-in. Replies have the form the app parses:
 * {"code":200,"message":"","data":[...],"extra":{...}}. A POST with ?http_method_override=PUT or
 * DELETE is routed as that method. Bodies may be JSON or form fields; the "_" field is AES-encrypted
 * JSON, decrypted with the app's own AesCrypto. Everything is kept in memory.
 *
 * Each area adds its endpoints in its own class stubserver.XxxRoutes with a static
 * register(BackendServer) that calls route(...); start() calls each of them.
 */
public class BackendServer {

    /**
     * Answers one request.
     */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /**
     * A user account and the profile sent back to the app as its login result and user info.
     */
    public static class User {
        public final String uid;
        /**
         * Lowercase hex SHA-256 of the password, as the app sends it.
         */
        public String passwordSha;
        /**
         * Login identities by type: "email", "mobile" ("+1-5551234") and "fast" (fast id).
         */
        public final Map<String, String> identities = new ConcurrentHashMap<>();
        /**
         * The user's fields in the app's naming (name, avatar, vbadge, counts...).
         */
        public final Map<String, Object> profile = new ConcurrentHashMap<>();
        /**
         * A disabled account is refused with 401.
         */
        public volatile boolean disabled;
        /**
         * Wrong passwords since the last good login; from 3 on a captcha is required.
         */
        public volatile int failedLogins;

        User(String uid) {
            this.uid = uid;
        }

        /**
         * The named profile fields that are set, as strings, for a user's summary in a list.
         */
        public Map<String, Object> fields(String... names) {
            Map<String, Object> item = new LinkedHashMap<>();
            for (String name : names) {
                Object value = profile.get(name);
                if (value != null) {
                    item.put(name, String.valueOf(value));
                }
            }
            return item;
        }
    }

    private static final Gson GSON = new Gson();

    private final HttpServer httpServer;
    private final ExecutorService executor;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> records = new ConcurrentHashMap<>();
    private int nextUid = 10001;
    /** The IM stand-in: it holds the chat rooms and tells users of new notices. */
    ImRoutes im;
    /** The GIF panel's catalogue: category -> GIF images, in the order added. */
    final Map<Integer, List<byte[]>> gifs = new ConcurrentHashMap<>();
    /** The looking-for tags users can pick: id -> name, in the order added. */
    final Map<String, String> lookingForTags = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    private BackendServer(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        httpServer.setExecutor(executor);
        httpServer.createContext("/", this::dispatch);
    }

    /**
     * Starts a server on the loopback interface; port 0 picks a free port.
     */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        // Before UserRoutes: its GET /users/{uid} would also take /users/search.
        FindRoutes.register(server);
        // Before UserRoutes: its /users/{uid}/privacy/{target} would take /privacy/close.
        SettingRoutes.register(server);
        UserRoutes.register(server);
        PassportRoutes.register(server);
        ImRoutes.register(server);
        ShareRoutes.register(server);
        LoginRoutes.register(server);
        GroupRoutes.register(server);
        MsgRoutes.register(server);
        FeedRoutes.register(server);
        BackgroundRoutes.register(server);
        // Other areas add their XxxRoutes.register(server) calls here.
        server.httpServer.start();
        return server;
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    /**
     * The address to give the app's server-address setting (BluedHttpUrl.setBaseUrl).
     */
    public String getBaseUrl() {
        return "http://localhost:" + getPort();
    }

    /**
     * Adds an endpoint. pattern is a path whose "{name}" segments match anything and are read
     * with Request.pathParam(name), e.g. "/users/{uid}/lang". method is GET, POST, PUT or DELETE.
     */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern.split("/"), handler));
    }

    // ---- accounts and sessions ----

    /**
     * Creates an account that can log in with the given identity ("email", "mobile" as
     * "+1-5551234", or "fast" id) and password. Returns it for further setup.
     */
    public synchronized User addUser(String type, String identity, String password, String name) {
        User user = new User(String.valueOf(nextUid++));
        user.identities.put(type, identity);
        user.passwordSha = sha256(password);
        user.profile.put("uid", user.uid);
        user.profile.put("name", name);
        user.profile.put("avatar", "");
        user.profile.put("vbadge", "0");
        user.profile.put("followed_count", "0");
        user.profile.put("followers_count", "0");
        user.profile.put("black_count", "0");
        user.profile.put("black_allowed_count", "50");
        users.put(user.uid, user);
        return user;
    }

    /** Adds a chat room that users can join. */
    public void addChatRoom(int cid, String name, String info, int capacity) {
        im.addRoom(cid, name, info, capacity);
    }

    /** Adds a GIF (the image's bytes) to a category of the GIF panel. */
    public void addGif(int category, byte[] gif) {
        gifs.computeIfAbsent(category, c -> new CopyOnWriteArrayList<>()).add(gif);
    }

    /** Adds a looking-for tag that users can pick for their profile. */
    public void addLookingForTag(String id, String name) {
        lookingForTags.put(id, name);
    }

    public User getUser(String uid) {
        return uid == null ? null : users.get(uid);
    }

    public User findUser(String type, String identity) {
        for (User user : users.values()) {
            if (identity != null && identity.equalsIgnoreCase(user.identities.get(type))) {
                return user;
            }
        }
        return null;
    }

    public List<User> getUsers() {
        return new ArrayList<>(users.values());
    }

    /**
     * Opens a session for the user; the token is what the app sends back as "Basic <token>".
     */
    public String createSession(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.uid);
        return token;
    }

    public void endSession(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    // ---- what the app sent ----

    /**
     * Keeps something the app sent under a kind such as "device" or "event".
     */
    public void record(String kind, Map<String, Object> entry) {
        records.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>()).add(entry);
    }

    public List<Map<String, Object>> getRecords(String kind) {
        return new ArrayList<>(records.getOrDefault(kind, Collections.<Map<String, Object>>emptyList()));
    }

    // ---- shared helpers for routes ----

    public static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * {"_": AES(JSON of value)}, the encrypted item passport replies carry.
     */
    public static Map<String, Object> encryptedItem(Object value) throws Exception {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("_", AesCrypto.encrypt(GSON.toJson(value)));
        return item;
    }

    /**
     * The signed-in user, who must be the one the path's {uid} names (else 403).
     */
    public static User ownUser(Request request) {
        User user = request.requireUser();
        if (!user.uid.equals(request.pathParam("uid"))) {
            throw new Reply.Failure(Reply.error(403, 403, "not your account"));
        }
        return user;
    }

    /**
     * The param as a whole number, or defValue when it is missing or not one.
     */
    public static int intParam(Request request, String name, int defValue) {
        try {
            return Integer.parseInt(request.param(name));
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    /**
     * The value as a whole number (decimals cut off), or 0 when it is not a number.
     */
    public static int intOrZero(Object value) {
        try {
            return (int) Double.parseDouble(String.valueOf(value));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The strings of a list param: a JSON array, or one non-empty value.
     */
    public static List<String> strings(Object value) {
        List<String> list = new ArrayList<>();
        if (value instanceof JsonElement && ((JsonElement) value).isJsonArray()) {
            for (JsonElement element : ((JsonElement) value).getAsJsonArray()) {
                list.add(element.getAsString());
            }
        } else if (value instanceof String && !((String) value).isEmpty()) {
            list.add((String) value);
        }
        return list;
    }

    /**
     * A string field of a JSON object, or null.
     */
    public static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    public static String valueOrEmpty(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * An extra saying whether more items follow ("hasmore" 1 or 0).
     */
    public static Map<String, Object> hasMore(boolean more) {
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("hasmore", more ? 1 : 0);
        return extra;
    }

    /**
     * Where the request says the user is (latitude/longitude, not both 0), else the location the
     * user last sent, else 0,0.
     */
    public static double[] location(Request request, User me) {
        try {
            double latitude = Double.parseDouble(request.param("latitude"));
            double longitude = Double.parseDouble(request.param("longitude"));
            if (latitude != 0 || longitude != 0) {
                return new double[]{latitude, longitude};
            }
        } catch (RuntimeException e) {
            // no usable location in the request
        }
        double[] stored = location(me);
        return stored == null ? new double[]{0, 0} : stored;
    }

    /**
     * The location the user last sent, or null.
     */
    public static double[] location(User user) {
        try {
            return new double[]{Double.parseDouble(String.valueOf(user.profile.get("latitude"))),
                    Double.parseDouble(String.valueOf(user.profile.get("longitude")))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Great-circle distance in km between two latitude/longitude pairs.
     */
    public static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // ---- HTTP plumbing ----

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(this, exchange);
            reply = null;
            for (Route route : routes) {
                Map<String, String> pathParams = route.match(request.method, request.path);
                if (pathParams != null) {
                    request.pathParams = pathParams;
                    reply = route.handler.handle(request);
                    break;
                }
            }
            if (reply == null) {
                reply = Reply.error(404, 404, "no such endpoint: " + request.method + " " + request.path);
            }
        } catch (Reply.Failure failure) {
            reply = failure.reply;
        } catch (Exception e) {
            reply = Reply.error(500, 500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String[] segments, Handler handler) {
            this.method = method;
            this.segments = segments;
            this.handler = handler;
        }

        Map<String, String> match(String requestMethod, String path) {
            String[] parts = path.split("/");
            if (!method.equals(requestMethod) || parts.length != segments.length) {
                return null;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{") && segments[i].endsWith("}")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), parts[i]);
                } else if (!segments[i].equals(parts[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    /**
     * One incoming request: method (after override), path, query and body params, headers.
     */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new LinkedHashMap<>();
        /**
         * Query and body params; body values may be nested JSON (JsonElement).
         */
        public final Map<String, Object> params = new LinkedHashMap<>();
        public final byte[] body;
        Map<String, String> pathParams;
        private final BackendServer server;

        Request(BackendServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(headers.get("content-encoding"))) {
                in = new GZIPInputStream(in);
            }
            body = readAll(in);
            String contentType = headers.get("content-type");
            if (contentType != null && contentType.startsWith("application/json") && body.length > 0) {
                for (Map.Entry<String, JsonElement> field : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    params.put(field.getKey(), field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : field.getValue());
                }
            } else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Object override = params.get("http_method_override");
            String requestMethod = exchange.getRequestMethod();
            method = "POST".equals(requestMethod) && override != null ? override.toString().toUpperCase() : requestMethod;
        }

        public String param(String name) {
            Object value = params.get(name);
            return value == null ? null : value.toString();
        }

        public String pathParam(String name) {
            return pathParams.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /**
         * The decrypted "_" field as a JSON object (empty when there is none).
         */
        public JsonObject secret() throws Exception {
            String encrypted = param("_");
            if (encrypted == null || encrypted.isEmpty()) {
                return new JsonObject();
            }
            return new JsonParser().parse(AesCrypto.decrypt(encrypted)).getAsJsonObject();
        }

        /**
         * The session token sent as "Authorization: Basic <token>", or null.
         */
        public String token() {
            String authorization = header("Authorization");
            if (authorization == null || !authorization.startsWith("Basic ")) {
                return null;
            }
            return authorization.substring("Basic ".length());
        }

        /**
         * The signed-in user, or null.
         */
        public User user() {
            String token = token();
            return token == null ? null : server.getUser(server.sessions.get(token));
        }

        /**
         * The signed-in user; without one the request is answered 401.
         */
        public User requireUser() {
            User user = user();
            if (user == null) {
                throw new Reply.Failure(Reply.error(401, 401, "not signed in"));
            }
            return user;
        }

        /**
         * Scheme and host the app used, for URLs that point back here.
         */
        public String baseUrl() {
            return "http://" + header("Host");
        }

        private static void parseForm(String form, Map<String, Object> into) throws UnsupportedEncodingException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            }
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    /**
     * A response: the JSON envelope, or raw bytes.
     */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        private Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply ok(List<?> data) {
            return ok(data, new LinkedHashMap<String, Object>());
        }

        public static Reply ok(List<?> data, Map<String, ?> extra) {
            return envelope(200, 200, "", data, extra);
        }

        /**
         * The items [offset, offset + size) of the list (clipped to it), with "hasmore" added to extra.
         */
        public static Reply page(List<?> all, int offset, int size, Map<String, Object> extra) {
            int start = Math.min(Math.max(offset, 0), all.size());
            int end = Math.min(start + size, all.size());
            extra.putAll(hasMore(end < all.size()));
            return ok(new ArrayList<>(all.subList(start, end)), extra);
        }

        /**
         * The request's page of the list: "page" from 1, "size" items (defaultSize unless sent).
         */
        public static Reply page(Request request, List<?> all, int defaultSize) {
            return page(request, all, defaultSize, new LinkedHashMap<String, Object>());
        }

        public static Reply page(Request request, List<?> all, int defaultSize, Map<String, Object> extra) {
            int size = Math.max(intParam(request, "size", defaultSize), 1);
            return page(all, (Math.max(intParam(request, "page", 1), 1) - 1) * size, size, extra);
        }

        public static Reply error(int status, int code, String message) {
            return error(status, code, message, new ArrayList<>());
        }

        /**
         * An error that also carries data items (e.g. a new captcha).
         */
        public static Reply error(int status, int code, String message, List<?> data) {
            return envelope(status, code, message, data, new LinkedHashMap<String, Object>());
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }

        private static Reply envelope(int status, int code, String message, List<?> data, Map<String, ?> extra) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("code", code);
            json.put("message", message);
            json.put("data", data);
            json.put("extra", extra);
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Thrown from a handler to answer at once with the reply.
         */
        public static class Failure extends RuntimeException {
            final Reply reply;

            public Failure(Reply reply) {
                super("reply " + reply.status);
                this.reply = reply;
            }
        }
    }
}

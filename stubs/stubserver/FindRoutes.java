// Stand-in for the app's backend API: the find screens (nearby, new and popular users, recommended users, search, visitors, a post's likers, follow, ads).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.BackendServer.Reply;
import stubserver.BackendServer.Request;
import stubserver.BackendServer.User;

import static stubserver.BackendServer.distance;
import static stubserver.BackendServer.hasMore;
import static stubserver.BackendServer.intOrZero;
import static stubserver.BackendServer.intParam;
import static stubserver.BackendServer.location;
import static stubserver.BackendServer.ownUser;

/**
 * Users are the server's accounts; their profile gives name, avatar, age, height (cm), weight (kg),
 * ethnicity, online_state, is_new, vbadge and a location ("latitude"/"longitude"). GET /users
 * answers by sort_by: "index_oversea" the users with a location, nearest first (cursor
 * next_min_dist/next_skip_uid or start, limit; extra.reg the new users, extra.hot the popular
 * ones), "new_oversea" the new users, "popular_oversea" the most followed, "scroll_oversea" the
 * recommended users (not yet followed, most followed first, by next_page), "distance" all users
 * nearest first (start, limit; the group invite list). The filters JSON keeps
 * age, height, weight, has_avatar, online, vbadge (verified) and ethnicity.
 * <p>
 * Follows are kept here; a user's relationship to another is 1 (follows), 2 (followed by), 3
 * (both) or 0. Visits come from "visit" records {visitor, visited, time}, likes from "like"
 * records {tid, uid, liked} (the latest per user counts; no liked means liked), ads from "ad" records.
 */
public class FindRoutes {

    private static final int SEARCH_PAGE_SIZE = 10;
    private static final int RECOMMEND_PAGE_SIZE = 20;
    private static final int STRIP_SIZE = 12;

    private final BackendServer server;
    /** uid -> the uids that user follows. */
    private final Map<String, Set<String>> following = new ConcurrentHashMap<>();
    /** uid -> the uids that user closed in the popular strip. */
    private final Map<String, Set<String>> closed = new ConcurrentHashMap<>();

    private FindRoutes(BackendServer server) {
        this.server = server;
    }

    /** Each server's follow lists, for the other areas' routes (profiles, follower lists, blocks). */
    private static final Map<BackendServer, FindRoutes> INSTANCES = new ConcurrentHashMap<>();

    /** The uids the user follows, as kept here (live: changes show in it). */
    static Set<String> following(BackendServer server, String uid) {
        return INSTANCES.get(server).followingOf(uid);
    }

    /** One user's relationship to another, as the lists show it (for the other areas' items). */
    static String relationship(BackendServer server, String from, String to) {
        return INSTANCES.get(server).relationship(from, to);
    }

    public static void register(BackendServer server) {
        FindRoutes routes = new FindRoutes(server);
        INSTANCES.put(server, routes);
        server.route("GET", "/users", routes::users);
        server.route("GET", "/users/search", routes::search);
        server.route("GET", "/users/{uid}/visitors", request -> routes.visits(request, "visited", "visitor", "visitors_time"));
        server.route("GET", "/users/{uid}/visited", request -> routes.visits(request, "visitor", "visited", "visited_time"));
        server.route("POST", "/users/{uid}/followed/{target}", request -> routes.follow(request, true));
        server.route("DELETE", "/users/{uid}/followed/{target}", request -> routes.follow(request, false));
        server.route("POST", "/users/{uid}/close_oversea/{target}", routes::close);
        server.route("GET", "/ticktocks/{tid}/liked", routes::likers);
        server.route("GET", "/blued/ads", request -> Reply.ok(server.getRecords("ad")));
        // Where an ad's show/click URLs may point: the report is kept as an "ad_show"/"ad_click" record.
        server.route("GET", "/blued/ads/{aid}/{event}", request -> {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("aid", request.pathParam("aid"));
            entry.put("uid", request.user() == null ? null : request.user().uid);
            server.record("ad_" + request.pathParam("event"), entry);
            return Reply.ok(new ArrayList<>());
        });
    }

    // ---- lists of users ----

    private Reply users(Request request) {
        User me = request.requireUser();
        String sortBy = String.valueOf(request.param("sort_by"));
        double[] from = location(request, me);
        JsonObject filters = filters(request);
        List<User> users = new ArrayList<>();
        for (User user : server.getUsers()) {
            if (!user.uid.equals(me.uid) && matches(user, filters)) {
                users.add(user);
            }
        }
        switch (sortBy) {
            case "index_oversea":
                return nearby(request, me, from, users);
            case "new_oversea":
                return page(request, me, from, sortByDistance(newUsers(users), from));
            case "popular_oversea":
                return page(request, me, from, sortByFollowers(users));
            case "distance":
                return page(request, me, from, sortByDistance(users, from));
            case "scroll_oversea":
                return recommended(request, me, users);
            default:
                return Reply.error(400, 400, "unknown sort_by " + sortBy);
        }
    }

    /** Nearest first, after the cursor (or from start); the first page carries the new and popular users. */
    private Reply nearby(Request request, User me, double[] from, List<User> users) {
        List<User> located = new ArrayList<>();
        for (User user : users) {
            if (location(user) != null) {
                located.add(user);
            }
        }
        located = sortByDistance(located, from);
        int limit = intParam(request, "limit", 60);
        String minDist = request.param("next_min_dist");
        String skipUid = request.param("next_skip_uid");
        int first = 0;
        if (minDist != null && !minDist.isEmpty() && skipUid != null && !skipUid.isEmpty()) {
            while (first < located.size() && !after(located.get(first), from, Double.parseDouble(minDist), skipUid)) {
                first++;
            }
        } else {
            first = Math.min(intParam(request, "start", 0), located.size());
        }
        List<User> shown = located.subList(first, Math.min(first + limit, located.size()));

        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("hasmore", first + shown.size() < located.size() ? 1 : 0);
        extra.put("has_avatar", isEmpty(me.profile.get("avatar")) ? 0 : 1);
        if (!shown.isEmpty()) {
            User last = shown.get(shown.size() - 1);
            extra.put("next_min_dist", String.valueOf(distance(from, location(last))));
            extra.put("next_skip_uid", last.uid);
        }
        if (first == 0) {
            extra.put("reg", items(me, from, head(sortByDistance(newUsers(located), from), STRIP_SIZE)));
            List<User> popular = new ArrayList<>();
            for (User user : sortByFollowers(users)) {
                if (!closedBy(me).contains(user.uid)) {
                    popular.add(user);
                }
            }
            extra.put("hot", items(me, from, head(popular, STRIP_SIZE)));
        }
        return Reply.ok(items(me, from, shown), extra);
    }

    /** One page of start/limit. */
    private Reply page(Request request, User me, double[] from, List<User> users) {
        int start = Math.min(intParam(request, "start", 0), users.size());
        int end = Math.min(start + intParam(request, "limit", 60), users.size());
        return Reply.ok(items(me, from, users.subList(start, end)), hasMore(end < users.size()));
    }

    /** Users not yet followed, most followed first, RECOMMEND_PAGE_SIZE a page (next_page from 1). */
    private Reply recommended(Request request, User me, List<User> users) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (User user : sortByFollowers(users)) {
            if (!followingOf(me.uid).contains(user.uid)) {
                Map<String, Object> item = item(me, null, user);
                // The recommend list reads height and weight as numbers.
                item.put("height", intOrZero(user.profile.get("height")));
                item.put("weight", intOrZero(user.profile.get("weight")));
                item.put("following", "0");
                all.add(item);
            }
        }
        int page = Math.max(intParam(request, "next_page", 1), 1);
        return Reply.page(all, (page - 1) * RECOMMEND_PAGE_SIZE, RECOMMEND_PAGE_SIZE, new LinkedHashMap<String, Object>());
    }

    // ---- search, visits, likers ----

    /** Users whose uid is the keyword or whose name contains it. */
    private Reply search(Request request) {
        User me = request.requireUser();
        String keyword = String.valueOf(request.param("keywords")).trim().toLowerCase();
        List<Map<String, Object>> found = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (User user : sortByUid(server.getUsers())) {
                String name = String.valueOf(user.profile.get("name")).toLowerCase();
                if (user.uid.equals(keyword) || name.contains(keyword)) {
                    found.add(item(me, location(request, me), user));
                }
            }
        }
        return Reply.page(request, found, SEARCH_PAGE_SIZE);
    }

    /**
     * The latest visit per other user, newest first. whose is the record field naming the path
     * user, other the field naming the listed users, timeField the item field for the time.
     */
    private Reply visits(Request request, String whose, String other, String timeField) {
        User me = request.requireUser();
        String uid = request.pathParam("uid");
        Map<String, Long> latest = new LinkedHashMap<>();
        for (Map<String, Object> visit : server.getRecords("visit")) {
            if (uid.equals(String.valueOf(visit.get(whose)))) {
                long time = Long.parseLong(String.valueOf(visit.get("time")));
                latest.merge(String.valueOf(visit.get(other)), time, Math::max);
            }
        }
        List<Map.Entry<String, Long>> entries = new ArrayList<>(latest.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Long> entry : entries) {
            User user = server.getUser(entry.getKey());
            if (user != null) {
                Map<String, Object> item = item(me, location(request, me), user);
                item.put(timeField, String.valueOf(entry.getValue()));
                list.add(item);
            }
        }
        return Reply.page(request, list, 20);
    }

    /** The users whose latest "like" record for the post says liked, in the order they liked it. */
    private Reply likers(Request request) {
        User me = request.requireUser();
        List<Map<String, Object>> list = new ArrayList<>();
        for (String uid : FeedRoutes.likers(server, request.pathParam("tid"))) {
            User user = server.getUser(uid);
            if (user != null) {
                Map<String, Object> item = item(me, location(request, me), user);
                // The likers list reads distance and online_state as numbers.
                item.put("distance", item.containsKey("distance") ? Double.parseDouble((String) item.get("distance")) : 0);
                item.put("online_state", intOrZero(user.profile.get("online_state")));
                list.add(item);
            }
        }
        return Reply.page(request, list, 10);
    }

    // ---- follow and close ----

    private Reply follow(Request request, boolean follow) {
        User me = ownUser(request);
        User target = server.getUser(request.pathParam("target"));
        if (target == null) {
            return Reply.error(404, 404, "no such user");
        }
        boolean changed = follow ? followingOf(me.uid).add(target.uid) : followingOf(me.uid).remove(target.uid);
        if (changed) {
            int step = follow ? 1 : -1;
            me.profile.put("followed_count", String.valueOf(intOrZero(me.profile.get("followed_count")) + step));
            target.profile.put("followers_count", String.valueOf(intOrZero(target.profile.get("followers_count")) + step));
        }
        if (changed && follow) {
            MsgRoutes.recordFollowNotice(server, me, target);
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("uid", target.uid);
        item.put("relationship", relationship(me.uid, target.uid));
        return Reply.ok(Collections.singletonList(item));
    }

    private Reply close(Request request) {
        User me = ownUser(request);
        closedBy(me).add(request.pathParam("target"));
        return Reply.ok(new ArrayList<>());
    }

    // ---- helpers ----

    /** The profile fields the find lists show, with distance (km) and relationship seen from me. */
    private Map<String, Object> item(User me, double[] from, User user) {
        Map<String, Object> item = user.fields("name", "avatar", "age", "height", "weight", "role", "description",
                "online_state", "last_operate", "is_new", "vbadge", "live", "city_settled", "note");
        item.put("uid", user.uid);
        double[] at = location(user);
        if (from != null && at != null) {
            item.put("distance", String.format(java.util.Locale.US, "%.2f", distance(from, at)));
        }
        item.put("hot", String.valueOf(followersOf(user.uid)));
        item.put("relationship", relationship(me.uid, user.uid));
        return item;
    }

    private List<Map<String, Object>> items(User me, double[] from, List<User> users) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (User user : users) {
            items.add(item(me, from, user));
        }
        return items;
    }

    private String relationship(String from, String to) {
        int relationship = (followingOf(from).contains(to) ? 1 : 0) | (followingOf(to).contains(from) ? 2 : 0);
        return String.valueOf(relationship);
    }

    private Set<String> followingOf(String uid) {
        return following.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    private Set<String> closedBy(User user) {
        return closed.computeIfAbsent(user.uid, k -> ConcurrentHashMap.newKeySet());
    }

    private int followersOf(String uid) {
        int count = 0;
        for (Set<String> followed : following.values()) {
            if (followed.contains(uid)) {
                count++;
            }
        }
        return count;
    }

    private static JsonObject filters(Request request) {
        String filters = request.param("filters");
        if (filters == null || filters.isEmpty()) {
            return new JsonObject();
        }
        JsonElement json = new JsonParser().parse(filters);
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    private static boolean matches(User user, JsonObject filters) {
        Map<String, Object> profile = user.profile;
        if (filters.has("age") && !inRange(profile.get("age"), filters.get("age").getAsString())
                || filters.has("height") && !inRange(profile.get("height"), filters.get("height").getAsString())
                || filters.has("weight") && !inRange(profile.get("weight"), filters.get("weight").getAsString())) {
            return false;
        }
        if (filters.has("has_avatar") && isEmpty(profile.get("avatar"))
                || filters.has("online") && !"1".equals(String.valueOf(profile.get("online_state")))
                || filters.has("vbadge") && intOrZero(profile.get("vbadge")) <= 0) {
            return false;
        }
        if (filters.has("ethnicity")) {
            Set<String> wanted = new HashSet<>();
            for (String ethnicity : filters.get("ethnicity").getAsString().split(",")) {
                wanted.add(ethnicity.trim());
            }
            return wanted.contains(String.valueOf(profile.get("ethnicity")));
        }
        return true;
    }

    /** range is "min-max"; a value that is not a number is out of every range. */
    private static boolean inRange(Object value, String range) {
        String[] bounds = range.split("-");
        try {
            double number = Double.parseDouble(String.valueOf(value));
            return number >= Double.parseDouble(bounds[0]) && number <= Double.parseDouble(bounds[1]);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static List<User> newUsers(List<User> users) {
        List<User> result = new ArrayList<>();
        for (User user : users) {
            if ("1".equals(String.valueOf(user.profile.get("is_new")))) {
                result.add(user);
            }
        }
        return result;
    }

    private static List<User> sortByUid(List<User> users) {
        List<User> sorted = new ArrayList<>(users);
        sorted.sort(Comparator.comparingLong(user -> Long.parseLong(user.uid)));
        return sorted;
    }

    /** Nearest first, then by uid; users without a location last. */
    private static List<User> sortByDistance(List<User> users, double[] from) {
        List<User> sorted = sortByUid(users);
        sorted.sort(Comparator.comparingDouble(user -> location(user) == null ? Double.MAX_VALUE : distance(from, location(user))));
        return sorted;
    }

    private List<User> sortByFollowers(List<User> users) {
        List<User> sorted = sortByUid(users);
        sorted.sort((a, b) -> Integer.compare(followersOf(b.uid), followersOf(a.uid)));
        return sorted;
    }

    /** Whether the user comes after the cursor (distance, uid) in sortByDistance order. */
    private static boolean after(User user, double[] from, double minDist, String skipUid) {
        double dist = distance(from, location(user));
        return dist > minDist || dist == minDist && Long.parseLong(user.uid) > Long.parseLong(skipUid);
    }

    private static <T> List<T> head(List<T> list, int count) {
        return list.subList(0, Math.min(count, list.size()));
    }

    private static boolean isEmpty(Object value) {
        return value == null || String.valueOf(value).isEmpty();
    }
}

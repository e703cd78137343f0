// Stand-in for the app's backend API: user profiles (by uid or name), profile edits and avatar, notes, private photos and their access rights, blocks, reports, follower lists and tags.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.BackendServer.Reply;
import stubserver.BackendServer.Request;
import stubserver.BackendServer.User;

import static stubserver.BackendServer.intOrZero;
import static stubserver.BackendServer.ownUser;

/**
 * A profile is the account's profile fields plus what depends on the viewer: relationship (bits:
 * 1 I follow, 2 follows me, 4 blocked me, 8 I blocked; follows are FindRoutes'), in_blacklist, my
 * note for him, his private photos, privacy_status (my photos towards him: 0 I have none, 1 locked,
 * 2 unlocked) and privacy_photos_has_locked (his towards me: 0 locked, 1 unlocked, 2 asked).
 * Looking at another user's profile leaves a "visit" record {visitor, visited, time}; reports are
 * kept as "report" records {reporter, type, target, reason, contents, attachments}.
 */
public class UserRoutes {

    /** The profile fields sent as they are kept. */
    private static final String[] PROFILE_FIELDS = {"uid", "name", "avatar", "raw_avatar", "avatar_pid", "age", "height",
            "weight", "description", "online_state", "last_operate", "role", "shape", "mate", "ethnicity", "vbadge",
            "city_settled", "hometown", "languages", "languages_text", "tags_oversea", "fast_id", "followed_count",
            "followers_count", "black_count", "black_allowed_count",
            "instagram_status", "instagram_name", "instagram_sync"};

    private final BackendServer server;
    /** owner -> private photos {avatar, avatar_thumb, pid}. */
    private final Map<String, List<Map<String, Object>>> privatePhotos = new ConcurrentHashMap<>();
    /** owner -> the users who may see the owner's private photos. */
    private final Map<String, Set<String>> sharedWith = new ConcurrentHashMap<>();
    /** owner -> the users who asked to see them. */
    private final Map<String, Set<String>> askedBy = new ConcurrentHashMap<>();
    /** uid -> the users that user blocked. */
    private final Map<String, Set<String>> blocked = new ConcurrentHashMap<>();
    /** uid -> (other uid -> the note uid keeps for him). */
    private final Map<String, Map<String, String>> notes = new ConcurrentHashMap<>();
    /** Report photos by key. */
    private final Map<String, byte[]> reportFiles = new ConcurrentHashMap<>();

    private UserRoutes(BackendServer server) {
        this.server = server;
    }

    private static final Map<BackendServer, UserRoutes> INSTANCES = new ConcurrentHashMap<>();

    /** The users uid lets see his private photos, as kept here (live). */
    static Set<String> sharedWith(BackendServer server, String uid) {
        return INSTANCES.get(server).sharesOf(uid);
    }

    /** The users uid blocked, as kept here (live). */
    static Set<String> blocked(BackendServer server, String uid) {
        return INSTANCES.get(server).blockedBy(uid);
    }

    public static void register(BackendServer server) {
        UserRoutes routes = new UserRoutes(server);
        INSTANCES.put(server, routes);
        server.route("GET", "/users/name", routes::byName);
        server.route("GET", "/users/tags", request -> Reply.ok(Collections.singletonList(routes.lookingFor(null))));
        server.route("GET", "/users/{uid}", routes::profile);
        server.route("PUT", "/users/{uid}", routes::edit);
        server.route("PUT", "/users/{uid}/avatar", routes::avatar);
        server.route("POST", "/users/{uid}/notes", routes::note);
        server.route("POST", "/users/{uid}/privacy/photos", request -> routes.privatePhoto(request, true));
        server.route("DELETE", "/users/{uid}/privacy/photos", request -> routes.privatePhoto(request, false));
        server.route("POST", "/users/{uid}/privacy/{target}", routes::privacyAccess);
        server.route("POST", "/users/{uid}/blacklist/{target}", request -> routes.block(request, true));
        server.route("DELETE", "/users/{uid}/blacklist/{target}", request -> routes.block(request, false));
        server.route("GET", "/users/{uid}/followers", request -> routes.followList(request, false));
        server.route("GET", "/users/{uid}/followed", request -> routes.followList(request, true));
        server.route("POST", "/blued/report/attachments", routes::reportPhoto);
        server.route("GET", "/blued/report/files/{key}", request -> {
            byte[] file = routes.reportFiles.get(request.pathParam("key"));
            return file == null ? Reply.error(404, 404, "no such file") : Reply.bytes("image/jpeg", file);
        });
        server.route("POST", "/blued/report/{type}/{target}", routes::report);
    }

    // ---- profiles ----

    private Reply profile(Request request) {
        User me = request.requireUser();
        User user = server.getUser(request.pathParam("uid"));
        if (user == null) {
            return Reply.error(404, 404, "no such user");
        }
        if (!user.uid.equals(me.uid)) {
            Map<String, Object> visit = new LinkedHashMap<>();
            visit.put("visitor", me.uid);
            visit.put("visited", user.uid);
            visit.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            server.record("visit", visit);
        }
        return Reply.ok(Collections.singletonList(profileOf(me, user)));
    }

    private Reply byName(Request request) {
        User me = request.requireUser();
        for (User user : server.getUsers()) {
            if (String.valueOf(user.profile.get("name")).equalsIgnoreCase(request.param("name"))) {
                return Reply.ok(Collections.singletonList(profileOf(me, user)));
            }
        }
        return Reply.error(404, 404, "no such user");
    }

    /** The user's profile as the viewer me sees it. */
    private Map<String, Object> profileOf(User me, User user) {
        Map<String, Object> profile = new LinkedHashMap<>();
        for (String field : PROFILE_FIELDS) {
            if (user.profile.get(field) != null) {
                profile.put(field, user.profile.get(field));
            }
        }
        boolean iBlocked = blockedBy(me.uid).contains(user.uid);
        int relationship = (FindRoutes.following(server, me.uid).contains(user.uid) ? 1 : 0)
                | (FindRoutes.following(server, user.uid).contains(me.uid) ? 2 : 0)
                | (blockedBy(user.uid).contains(me.uid) ? 4 : 0)
                | (iBlocked ? 8 : 0);
        profile.put("relationship", String.valueOf(relationship));
        putCounts(server, user, profile);
        profile.put("in_blacklist", iBlocked ? "1" : "0");
        String note = notesOf(me.uid).get(user.uid);
        profile.put("note", note == null ? "" : note);
        profile.put("privacy_photos", photosOf(user.uid));
        // No public album here; the "mine" tab reads the list.
        profile.put("album", new ArrayList<>());
        if (user.uid.equals(me.uid)) {
            profile.put("privacy_photos_has_locked", 1);
        } else {
            profile.put("privacy_status", photosOf(me.uid).isEmpty() ? 0 : sharesOf(me.uid).contains(user.uid) ? 2 : 1);
            profile.put("privacy_photos_has_locked", sharesOf(user.uid).contains(me.uid) ? 1
                    : askersOf(user.uid).contains(me.uid) ? 2 : 0);
        }
        Set<String> visitors = new java.util.HashSet<>();
        for (Map<String, Object> visit : server.getRecords("visit")) {
            if (user.uid.equals(visit.get("visited"))) {
                visitors.add(String.valueOf(visit.get("visitor")));
            }
        }
        profile.put("visited_count", visitors.size());
        return profile;
    }

    /** The own profile's editable fields, as the editor sends them; answers the new profile. */
    private Reply edit(Request request) {
        User me = ownUser(request);
        for (String field : new String[]{"name", "description", "height", "weight", "city_settled", "languages"}) {
            if (request.param(field) != null) {
                me.profile.put(field, request.param(field));
            }
        }
        if (request.param("languages_text") != null) {
            me.profile.put("languages_text", splitList(request.param("languages_text")));
        }
        if (request.param("looking_for") != null) {
            me.profile.put("tags_oversea", lookingFor(splitList(request.param("looking_for"))));
        }
        return Reply.ok(Collections.singletonList(profileOf(me, me)));
    }

    /** The uploaded avatar (cropped and original) becomes the profile's; answers {url, pid}. */
    private Reply avatar(Request request) {
        User me = ownUser(request);
        String pid = UUID.randomUUID().toString().replace("-", "");
        me.profile.put("avatar", String.valueOf(request.param("avatar")));
        me.profile.put("raw_avatar", String.valueOf(request.param("raw_avatar")));
        me.profile.put("avatar_pid", pid);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("url", me.profile.get("avatar"));
        item.put("pid", pid);
        return Reply.ok(Collections.singletonList(item));
    }

    private Reply note(Request request) {
        User me = ownUser(request);
        notesOf(me.uid).put(String.valueOf(request.param("uid")), String.valueOf(request.param("note")));
        return Reply.ok(new ArrayList<>());
    }

    // ---- private photos ----

    /** Adds the photo {avatar, pid} or deletes the one with pid; answers the owner's photos. */
    private Reply privatePhoto(Request request, boolean add) {
        User me = ownUser(request);
        List<Map<String, Object>> photos = photosOf(me.uid);
        String pid = String.valueOf(request.param("pid"));
        photos.removeIf(photo -> pid.equals(String.valueOf(photo.get("pid"))));
        if (add) {
            Map<String, Object> photo = new LinkedHashMap<>();
            photo.put("avatar", request.param("avatar"));
            photo.put("avatar_thumb", request.param("avatar"));
            photo.put("pid", Integer.parseInt(pid));
            photos.add(photo);
        }
        return Reply.ok(photos);
    }

    /**
     * stage "apply": the user asks to see target's private photos; "open" / "close": the user lets
     * target see his own, or not any more.
     */
    private Reply privacyAccess(Request request) {
        User me = ownUser(request);
        User target = server.getUser(request.pathParam("target"));
        if (target == null) {
            return Reply.error(404, 404, "no such user");
        }
        String stage = String.valueOf(request.param("stage"));
        switch (stage) {
            case "apply":
                askersOf(target.uid).add(me.uid);
                break;
            case "open":
                sharesOf(me.uid).add(target.uid);
                askersOf(me.uid).remove(target.uid);
                break;
            case "close":
                sharesOf(me.uid).remove(target.uid);
                break;
            default:
                return Reply.error(400, 400, "unknown stage " + stage);
        }
        return Reply.ok(new ArrayList<>());
    }

    // ---- blocks and follows ----

    /** A block ends the follows both ways. */
    private Reply block(Request request, boolean block) {
        User me = ownUser(request);
        User target = server.getUser(request.pathParam("target"));
        if (target == null) {
            return Reply.error(404, 404, "no such user");
        }
        boolean changed = block ? blockedBy(me.uid).add(target.uid) : blockedBy(me.uid).remove(target.uid);
        if (changed) {
            me.profile.put("black_count", String.valueOf(intOrZero(me.profile.get("black_count")) + (block ? 1 : -1)));
        }
        if (block) {
            unfollow(me, target);
            unfollow(target, me);
        }
        return Reply.ok(new ArrayList<>());
    }

    private void unfollow(User from, User to) {
        if (FindRoutes.following(server, from.uid).remove(to.uid)) {
            from.profile.put("followed_count", String.valueOf(intOrZero(from.profile.get("followed_count")) - 1));
            to.profile.put("followers_count", String.valueOf(intOrZero(to.profile.get("followers_count")) - 1));
        }
    }

    /**
     * The users uid follows (followed) or who follow uid, by uid; sort "online" puts the online
     * ones first. page from 1, size items a page.
     */
    private Reply followList(Request request, boolean followed) {
        User me = request.requireUser();
        String uid = request.pathParam("uid");
        List<User> users = new ArrayList<>();
        for (User user : server.getUsers()) {
            boolean listed = followed ? FindRoutes.following(server, uid).contains(user.uid)
                    : FindRoutes.following(server, user.uid).contains(uid);
            if (listed) {
                users.add(user);
            }
        }
        users.sort(Comparator.comparingLong(user -> Long.parseLong(user.uid)));
        if ("online".equals(request.param("sort"))) {
            users.sort(Comparator.comparingInt(user -> -intOrZero(user.profile.get("online_state"))));
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (User user : users) {
            Map<String, Object> item = user.fields("uid", "name", "avatar", "age", "height", "weight", "role", "description", "vbadge", "city_settled");
            item.put("online_state", intOrZero(user.profile.get("online_state")));
            item.put("note", notesOf(me.uid).getOrDefault(user.uid, ""));
            item.put("relationship", FindRoutes.relationship(server, me.uid, user.uid));
            items.add(item);
        }
        return Reply.page(request, items, 20);
    }

    // ---- reports ----

    /** One report photo (field "pic[]"); answers its {url}. */
    private Reply reportPhoto(Request request) {
        request.requireUser();
        byte[] file = ShareRoutes.multipartFile(request, "pic[]");
        if (file == null) {
            return Reply.error(400, 400, "no file");
        }
        String key = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        reportFiles.put(key, file);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("url", request.baseUrl() + "/blued/report/files/" + key);
        return Reply.ok(Collections.singletonList(item));
    }

    private Reply report(Request request) {
        User me = request.requireUser();
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("reporter", me.uid);
        report.put("type", request.pathParam("type"));
        report.put("target", request.pathParam("target"));
        report.put("reason", request.param("reason"));
        report.put("contents", request.param("contents"));
        report.put("attachments", request.params.get("attachments"));
        server.record("report", report);
        return Reply.ok(new ArrayList<>());
    }

    // ---- helpers ----

    /** The user's friends (mutual follows) and groups, counted from what is stored. */
    static void putCounts(BackendServer server, User user, Map<String, Object> profile) {
        int friends = 0;
        for (String uid : new ArrayList<>(FindRoutes.following(server, user.uid))) {
            if (FindRoutes.following(server, uid).contains(user.uid)) {
                friends++;
            }
        }
        profile.put("friends_count", String.valueOf(friends));
        profile.put("groups_count", String.valueOf(GroupRoutes.groupsOf(server, user.uid)));
    }

    /** {looking_for: [{id, name}]}: all the tags added, or those with the given ids. */
    private Map<String, Object> lookingFor(List<String> ids) {
        List<Map<String, Object>> tags = new ArrayList<>();
        for (Map.Entry<String, String> tag : new ArrayList<>(server.lookingForTags.entrySet())) {
            if (ids == null || ids.contains(tag.getKey())) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", tag.getKey());
                item.put("name", tag.getValue());
                tags.add(item);
            }
        }
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("looking_for", tags);
        return all;
    }

    private static List<String> splitList(String text) {
        List<String> list = new ArrayList<>();
        for (String part : text.split(",")) {
            if (!part.trim().isEmpty()) {
                list.add(part.trim());
            }
        }
        return list;
    }

    private List<Map<String, Object>> photosOf(String uid) {
        return privatePhotos.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
    }

    private Set<String> sharesOf(String uid) {
        return sharedWith.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    private Set<String> askersOf(String uid) {
        return askedBy.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    private Set<String> blockedBy(String uid) {
        return blocked.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    private Map<String, String> notesOf(String uid) {
        return notes.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
    }

}

// Stand-in for the app's backend API: the signed-in user's settings, blocked-user and private photo sharing lists, friends, feedback, password, account deletion and linked accounts.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.BackendServer.Reply;
import stubserver.BackendServer.Request;
import stubserver.BackendServer.User;

import static stubserver.BackendServer.intParam;
import static stubserver.BackendServer.ownUser;
import static stubserver.BackendServer.string;

/**
 * Settings are one object per user (GET/PUT /users/{uid}/setting): push flags, notification
 * scopes and privacy flags, all numbers. Blocks and private photo shares are UserRoutes', follows
 * FindRoutes'. Feedback is kept as "feedback" records {uid, contents}, deleted accounts as
 * "account_deletion" records {uid, reason_option, reason_other}; a deleted account is disabled.
 * A Facebook, Twitter or Google account is linked as a login identity of that type (its user id).
 * App releases are "release" records {version, description, download_url}; the update check
 * answers the newest one above the version the app sent.
 */
public class SettingRoutes {

    /** The settings and their values for a user who never changed them. */
    private static final String[][] DEFAULTS = {
            {"is_show_msg_txt", "1"}, {"is_followed_push", "1"}, {"is_comment_push", "2"}, {"is_live_push", "1"},
            {"is_strangers_msg", "1"}, {"is_like_push", "2"}, {"is_at_push", "2"}, {"is_access_follows", "1"},
            {"is_access_groups", "1"}, {"is_invisible", "0"}, {"video_1v1_permissions", "0"}, {"video_1v1_warning", "0"}};
    /** Backend code: the link can't go, it is the only way left to sign in. */
    static final int CODE_ONLY_LOGIN = 40302001;
    /** Backend codes by platform: that account is linked to another user. */
    private static final Map<String, Integer> CODE_LINKED_ELSEWHERE = new LinkedHashMap<>();

    static {
        CODE_LINKED_ELSEWHERE.put("facebook", 40302002);
        CODE_LINKED_ELSEWHERE.put("twitter", 40302003);
        CODE_LINKED_ELSEWHERE.put("google", 40302004);
    }

    private final BackendServer server;
    private final Map<String, Map<String, Object>> settings = new ConcurrentHashMap<>();

    private SettingRoutes(BackendServer server) {
        this.server = server;
    }

    public static void register(final BackendServer server) {
        SettingRoutes routes = new SettingRoutes(server);
        server.route("GET", "/users/{uid}/setting", request -> Reply.ok(Collections.singletonList(routes.settingsOf(ownUser(request).uid))));
        server.route("PUT", "/users/{uid}/setting", routes::updateSettings);
        server.route("GET", "/users/{uid}/blacklist", routes::blacklist);
        server.route("GET", "/users/{uid}/friends", routes::friends);
        server.route("GET", "/users/{uid}/privacy/sharing", request -> routes.sharing(request, true));
        server.route("GET", "/users/{uid}/privacy/shared", request -> routes.sharing(request, false));
        server.route("POST", "/users/{uid}/privacy/close", request -> {
            UserRoutes.sharedWith(server, ownUser(request).uid).clear();
            return Reply.ok(new ArrayList<>());
        });
        server.route("POST", "/blued/feedback", request -> {
            Map<String, Object> feedback = new LinkedHashMap<>();
            feedback.put("uid", request.requireUser().uid);
            feedback.put("contents", request.param("contents"));
            server.record("feedback", feedback);
            return Reply.ok(new ArrayList<>());
        });
        server.route("PUT", "/users/{uid}/password", request -> {
            User user = ownUser(request);
            if (!user.passwordSha.equals(request.param("current"))) {
                return Reply.error(403, PassportRoutes.CODE_WRONG_PASSWORD, "wrong password");
            }
            user.passwordSha = request.param("new");
            return Reply.ok(new ArrayList<>());
        });
        server.route("POST", "/users/{uid}/cancel", request -> {
            User user = ownUser(request);
            Map<String, Object> deletion = new LinkedHashMap<>();
            deletion.put("uid", user.uid);
            deletion.put("reason_option", request.param("reason_option"));
            deletion.put("reason_other", request.param("reason_other"));
            server.record("account_deletion", deletion);
            user.disabled = true;
            server.endSession(request.token());
            return Reply.ok(new ArrayList<>());
        });
        server.route("POST", "/users/{uid}/3rd/instagram/sync", request -> {
            ownUser(request).profile.put("instagram_sync", String.valueOf(request.param("is_sync")));
            return Reply.ok(new ArrayList<>());
        });
        server.route("GET", "/blued", request -> {
            Map<String, Object> newest = null;
            for (Map<String, Object> release : server.getRecords("release")) {
                String version = String.valueOf(release.get("version"));
                if (compareVersions(version, request.param("version")) > 0
                        && (newest == null || compareVersions(version, String.valueOf(newest.get("version"))) > 0)) {
                    newest = release;
                }
            }
            return Reply.ok(newest == null ? new ArrayList<>() : Collections.singletonList(newest));
        });
        server.route("POST", "/users/{uid}/3rd/{platform}/binding", routes::link);
        server.route("POST", "/users/{uid}/3rd/{platform}/unbinding", routes::unlink);
    }

    private Map<String, Object> settingsOf(String uid) {
        return settings.computeIfAbsent(uid, k -> {
            Map<String, Object> values = new ConcurrentHashMap<>();
            for (String[] setting : DEFAULTS) {
                values.put(setting[0], Integer.parseInt(setting[1]));
            }
            return values;
        });
    }

    /** Takes the settings the app sent, e.g. is_strangers_msg=0; answers all of them. */
    private Reply updateSettings(Request request) {
        Map<String, Object> values = settingsOf(ownUser(request).uid);
        for (String[] setting : DEFAULTS) {
            String value = request.param(setting[0]);
            if (value != null) {
                try {
                    values.put(setting[0], Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    return Reply.error(400, 400, "bad value for " + setting[0]);
                }
            }
        }
        return Reply.ok(Collections.singletonList(values));
    }

    /** The users the user blocked, from offset, size of them. */
    private Reply blacklist(Request request) {
        User me = ownUser(request);
        int offset = intParam(request, "offset", 0);
        int size = Math.max(intParam(request, "size", 20), 1);
        return Reply.page(usersOf(UserRoutes.blocked(server, me.uid)), offset, size, new LinkedHashMap<String, Object>());
    }

    /** The users who follow the user and whom the user follows, page from 1. */
    private Reply friends(Request request) {
        User me = ownUser(request);
        List<String> friends = new ArrayList<>();
        for (String uid : FindRoutes.following(server, me.uid)) {
            if (FindRoutes.following(server, uid).contains(me.uid)) {
                friends.add(uid);
            }
        }
        return Reply.page(request, usersOf(friends), 20);
    }

    /** outgoing: the users the user shares private photos with; else those sharing with the user. */
    private Reply sharing(Request request, boolean outgoing) {
        User me = ownUser(request);
        List<String> uids = new ArrayList<>();
        if (outgoing) {
            uids.addAll(UserRoutes.sharedWith(server, me.uid));
        } else {
            for (User user : server.getUsers()) {
                if (UserRoutes.sharedWith(server, user.uid).contains(me.uid)) {
                    uids.add(user.uid);
                }
            }
        }
        return Reply.page(request, usersOf(uids), 20);
    }

    /**
     * Links the account sent in "_" {access_token, user_id, confirm, name_3rd}. One linked to
     * another user is refused (40302002 Facebook, 40302003 Twitter, 40302004 Google) unless
     * confirm is 1, which moves it here.
     */
    private Reply link(Request request) throws Exception {
        User me = ownUser(request);
        String platform = request.pathParam("platform");
        JsonObject fields = request.secret();
        String userId = string(fields, "user_id");
        if ("instagram".equals(platform)) {
            me.profile.put("instagram_status", "1");
            me.profile.put("instagram_name", String.valueOf(string(fields, "name_3rd")));
            return Reply.ok(new ArrayList<>());
        }
        User holder = server.findUser(platform, userId);
        if (holder != null && holder != me) {
            if (!"1".equals(string(fields, "confirm"))) {
                return Reply.error(403, CODE_LINKED_ELSEWHERE.get(platform), "linked to another account");
            }
            holder.identities.remove(platform);
        }
        me.identities.put(platform, userId);
        return Reply.ok(new ArrayList<>());
    }

    /** The only way left to sign in can't be unlinked. */
    private Reply unlink(Request request) {
        User me = ownUser(request);
        String platform = request.pathParam("platform");
        if (me.identities.containsKey(platform) && me.identities.size() == 1) {
            return Reply.error(403, CODE_ONLY_LOGIN, "the only way to sign in");
        }
        me.identities.remove(platform);
        return Reply.ok(new ArrayList<>());
    }

    // ---- helpers ----

    /** Dotted versions compared number by number, e.g. 1.10 above 1.9; a missing one is lowest. */
    private static int compareVersions(String a, String b) {
        if (b == null) {
            return 1;
        }
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int difference = (i < x.length ? parseNumber(x[i]) : 0) - (i < y.length ? parseNumber(y[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int parseNumber(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Short profiles of the users, by uid. */
    private List<Map<String, Object>> usersOf(Collection<String> uids) {
        List<String> sorted = new ArrayList<>(uids);
        sorted.sort(Comparator.comparingLong(Long::parseLong));
        List<Map<String, Object>> items = new ArrayList<>();
        for (String uid : sorted) {
            User user = server.getUser(uid);
            if (user == null) {
                continue;
            }
            items.add(user.fields("uid", "name", "avatar", "vbadge", "age", "height", "weight", "description", "city_settled"));
        }
        return items;
    }
}

// Stand-in for the app's backend API: groups (lists, creating, a group's page, members, admins, join requests and invitations, settings, search).
package stubserver;

import com.google.gson.JsonElement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import stubserver.BackendServer.Reply;
import stubserver.BackendServer.Request;
import stubserver.BackendServer.User;

import static stubserver.BackendServer.hasMore;
import static stubserver.BackendServer.intParam;
import static stubserver.BackendServer.location;
import static stubserver.BackendServer.ownUser;
import static stubserver.BackendServer.strings;
import static stubserver.BackendServer.valueOrEmpty;

/**
 * Groups are kept here: name (2 to 20 characters), description (at most 256), city code, type
 * (type_2: 0 to 7), place, avatar, hidden flag, the creator, admins (at most ADMINS_TOTAL, creator
 * not counted) and members in the order they joined (creator first). A user creates at most
 * CREATE_LIMIT groups: beyond that the permission check and the create answer 403 with code
 * 40300902. A group holds at most MEMBERS_TOTAL members.
 * <p>
 * A join request (POST members with "message", at most 90 characters) becomes an "apply"
 * notification for the creator and each admin; an invitation (POST members with "target_id"s) an
 * "invite" notification for each invited user. The receiver answers one with POST
 * /groups/users/{uid}/information (iid, filter "refuse" to refuse): agreeing adds the applicant,
 * or the invited user, to the group; the other copies of a request get the same answer.
 * Notification settings are kept per user and group (nodisturb 1 or 0); reports as "group_report"
 * records {gid, uid, reason}. GET /passport/qrcode draws the user's QR image for the group QR sheet.
 */
public class GroupRoutes {
    static final int CREATE_LIMIT = 3;
    static final int ADMINS_TOTAL = 5;
    static final int MEMBERS_TOTAL = 200;
    static final int CODE_CREATE_LIMIT = 40300902;

    static class Group {
        final String gid;
        final String creator;
        String name;
        String description;
        String city;
        String avatar = "";
        int type;
        boolean hidden;
        double latitude;
        double longitude;
        final List<String> admins = new ArrayList<>();
        final List<String> members = new ArrayList<>();

        Group(String gid, String creator) {
            this.gid = gid;
            this.creator = creator;
            members.add(creator);
        }
    }

    /** A notification to one user. */
    static class Information {
        final String iid;
        final String to;
        final String type;
        final String gid;
        final String uid;
        final String message;
        int status;

        Information(String iid, String to, String type, String gid, String uid, String message) {
            this.iid = iid;
            this.to = to;
            this.type = type;
            this.gid = gid;
            this.uid = uid;
            this.message = message;
        }
    }

    private final BackendServer server;
    /** gid -> group, oldest first. */
    private final Map<String, Group> groups = Collections.synchronizedMap(new LinkedHashMap<String, Group>());
    private final List<Information> informations = new ArrayList<>();
    /** uid -> gid -> nodisturb. */
    private final Map<String, Map<String, Integer>> settings = new ConcurrentHashMap<>();
    private int nextGid = 3001;
    private int nextIid = 1;

    private GroupRoutes(BackendServer server) {
        this.server = server;
    }

    /** Each server's groups, for the profiles' counts. */
    private static final Map<BackendServer, GroupRoutes> INSTANCES = new ConcurrentHashMap<>();

    /** How many groups the user is a member of. */
    static int groupsOf(BackendServer server, String uid) {
        Map<String, Group> groups = INSTANCES.get(server).groups;
        int count = 0;
        synchronized (groups) {
            for (Group group : groups.values()) {
                count += group.members.contains(uid) ? 1 : 0;
            }
        }
        return count;
    }

    /** The group's members, for the IM stand-in's group chat; null when there is no such group. */
    static List<String> membersOf(BackendServer server, String gid) {
        GroupRoutes routes = INSTANCES.get(server);
        synchronized (routes) {
            Group group = routes.groups.get(gid);
            return group == null ? null : new ArrayList<>(group.members);
        }
    }

    public static void register(BackendServer server) {
        GroupRoutes routes = new GroupRoutes(server);
        INSTANCES.put(server, routes);
        server.route("GET", "/groups/recommend", routes::recommend);
        server.route("GET", "/groups/search", routes::search);
        server.route("GET", "/groups/classify/{type}", routes::classify);
        server.route("GET", "/groups/users/{uid}/setting", routes::getSettings);
        server.route("PUT", "/groups/users/{uid}/setting", routes::putSettings);
        server.route("GET", "/groups/users/{uid}/information", routes::informationList);
        server.route("POST", "/groups/users/{uid}/information", routes::answer);
        server.route("POST", "/groups/users/{uid}/information/clean", routes::clean);
        server.route("GET", "/groups/users/{uid}", routes::userGroups);
        server.route("POST", "/groups", routes::create);
        server.route("GET", "/groups/{gid}/me", routes::checkCreate);
        server.route("GET", "/groups/{gid}", routes::info);
        server.route("PUT", "/groups/{gid}", routes::update);
        server.route("DELETE", "/groups/{gid}", routes::dismiss);
        server.route("POST", "/groups/{gid}/attachments", routes::avatar);
        server.route("GET", "/groups/{gid}/members", routes::members);
        server.route("GET", "/groups/{gid}/members/search", routes::searchMembers);
        server.route("POST", "/groups/{gid}/members", routes::join);
        server.route("DELETE", "/groups/{gid}/members", routes::leave);
        server.route("GET", "/groups/{gid}/admins", routes::admins);
        server.route("POST", "/groups/{gid}/admins", request -> routes.setAdmin(request, true));
        server.route("DELETE", "/groups/{gid}/admins", request -> routes.setAdmin(request, false));
        server.route("POST", "/blued/objectionable/groups/{gid}", routes::report);
        // The login user's QR image, which the group QR sheet (GroupUtils.loadQrCode) shows and saves.
        server.route("GET", "/passport/qrcode", routes::qrCode);
    }

    /** A PNG QR code of a link to the signed-in user's profile. */
    private Reply qrCode(Request request) throws Exception {
        User me = request.requireUser();
        BitMatrix matrix = new QRCodeWriter().encode(request.baseUrl() + "/user?uid=" + me.uid, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Reply.bytes("image/png", png.toByteArray());
    }

    // ---- creating and changing a group ----

    private Reply checkCreate(Request request) {
        checkCreateLimit(request.requireUser());
        return Reply.ok(new ArrayList<>());
    }

    private void checkCreateLimit(User me) {
        int created = 0;
        for (Group group : allGroups()) {
            if (group.creator.equals(me.uid)) {
                created++;
            }
        }
        if (created >= CREATE_LIMIT) {
            throw new Reply.Failure(Reply.error(403, CODE_CREATE_LIMIT, "You can create at most " + CREATE_LIMIT + " groups."));
        }
    }

    private Reply create(Request request) {
        User me = request.requireUser();
        String name = text(request, "name");
        if (name.length() < 2 || name.length() > 20) {
            return Reply.error(400, 400, "A group name has 2 to 20 characters.");
        }
        if (text(request, "description").length() > 256) {
            return Reply.error(400, 400, "The introduction is too long.");
        }
        Group group;
        synchronized (this) {
            checkCreateLimit(me);
            group = new Group(String.valueOf(nextGid++), me.uid);
            groups.put(group.gid, group);
        }
        group.name = name;
        group.description = text(request, "description");
        group.city = text(request, "city");
        group.type = intParam(request, "type_2", 0);
        group.latitude = doubleParam(request, "latitude");
        group.longitude = doubleParam(request, "longitude");
        return Reply.ok(Collections.singletonList(info(me, group)));
    }

    private Reply update(Request request) {
        User me = request.requireUser();
        Group group = manage(me, request);
        String name = request.param("name");
        if (name != null) {
            if (name.length() < 2 || name.length() > 20) {
                return Reply.error(400, 400, "A group name has 2 to 20 characters.");
            }
            group.name = name;
        }
        if (request.param("description") != null) {
            group.description = request.param("description");
        }
        if (request.param("city") != null) {
            group.city = request.param("city");
        }
        if (request.param("type_2") != null) {
            group.type = intParam(request, "type_2", 0);
        }
        if (request.param("action") != null) {
            group.hidden = "hide".equals(request.param("action"));
        }
        return Reply.ok(Collections.singletonList(info(me, group)));
    }

    private Reply avatar(Request request) {
        User me = request.requireUser();
        Group group = manage(me, request);
        group.avatar = text(request, "avatar");
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("url", group.avatar);
        return Reply.ok(Collections.singletonList(item));
    }

    private Reply dismiss(Request request) {
        User me = request.requireUser();
        Group group = group(request);
        if (!group.creator.equals(me.uid)) {
            return Reply.error(403, 403, "Only the owner can dismiss the group.");
        }
        groups.remove(group.gid);
        return Reply.ok(new ArrayList<>());
    }

    private Reply report(Request request) {
        User me = request.requireUser();
        Group group = group(request);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("gid", group.gid);
        entry.put("uid", me.uid);
        entry.put("reason", text(request, "reason"));
        server.record("group_report", entry);
        return Reply.ok(new ArrayList<>());
    }

    // ---- a group's page and members ----

    private Reply info(Request request) {
        User me = request.requireUser();
        return Reply.ok(Collections.singletonList(info(me, group(request))));
    }

    /** Members in join order ("asc") or latest first ("desc"), page by page. */
    private Reply members(Request request) {
        User me = request.requireUser();
        Group group = group(request);
        List<String> uids = new ArrayList<>(group.members);
        if (!"asc".equals(request.param("sort"))) {
            Collections.reverse(uids);
        }
        int page = Math.max(intParam(request, "page", 1), 1);
        int size = Math.max(intParam(request, "size", 20), 1);
        int from = Math.min((page - 1) * size, uids.size());
        int to = Math.min(from + size, uids.size());
        return Reply.ok(Collections.singletonList(memberPage(group, uids.subList(from, to))), hasMore(to < uids.size()));
    }

    /** Members whose uid is the keyword or whose name contains it. */
    private Reply searchMembers(Request request) {
        request.requireUser();
        Group group = group(request);
        String keyword = text(request, "keywords").toLowerCase();
        List<String> found = new ArrayList<>();
        for (String uid : group.members) {
            if (uid.equals(keyword) || nameOf(uid).toLowerCase().contains(keyword)) {
                found.add(uid);
            }
        }
        if (found.isEmpty()) {
            return Reply.ok(new ArrayList<>());
        }
        return Reply.ok(Collections.singletonList(memberPage(group, found)));
    }

    /**
     * With target_id: invites those users. Without: asks to join, with the message.
     */
    private Reply join(Request request) {
        User me = request.requireUser();
        Group group = group(request);
        List<String> targets = strings(request.params.get("target_id"));
        synchronized (this) {
            if (!targets.isEmpty()) {
                if (!group.members.contains(me.uid)) {
                    return Reply.error(403, 403, "You are not in this group.");
                }
                for (String target : targets) {
                    if (server.getUser(target) != null && !group.members.contains(target)) {
                        inform(target, "invite", group.gid, me.uid, "");
                    }
                }
                return Reply.ok(new ArrayList<>());
            }
            if (group.members.contains(me.uid)) {
                return Reply.error(400, 400, "You are already in this group.");
            }
            String message = text(request, "message");
            if (message.length() > 90) {
                return Reply.error(400, 400, "The request message has at most 90 characters.");
            }
            List<String> deciders = new ArrayList<>(group.admins);
            deciders.add(0, group.creator);
            for (String decider : deciders) {
                inform(decider, "apply", group.gid, me.uid, message);
            }
        }
        return Reply.ok(new ArrayList<>());
    }

    /**
     * Without target_id: the user leaves (the creator can only dismiss). With: the creator, or an
     * admin for plain members, removes those members.
     */
    private synchronized Reply leave(Request request) {
        User me = request.requireUser();
        Group group = group(request);
        List<String> targets = strings(request.params.get("target_id"));
        if (targets.isEmpty()) {
            if (group.creator.equals(me.uid)) {
                return Reply.error(403, 403, "The owner can't leave; dismiss the group instead.");
            }
            if (!group.members.remove(me.uid)) {
                return Reply.error(400, 400, "You are not in this group.");
            }
            group.admins.remove(me.uid);
            return Reply.ok(new ArrayList<>());
        }
        boolean creator = group.creator.equals(me.uid);
        if (!creator && !group.admins.contains(me.uid)) {
            return Reply.error(403, 403, "Only the owner and admins can remove members.");
        }
        for (String target : targets) {
            if (target.equals(group.creator) || (!creator && group.admins.contains(target))) {
                return Reply.error(403, 403, "You can't remove this member.");
            }
        }
        group.members.removeAll(targets);
        group.admins.removeAll(targets);
        return Reply.ok(new ArrayList<>());
    }

    private Reply admins(Request request) {
        request.requireUser();
        Group group = group(request);
        List<Map<String, Object>> list = new ArrayList<>();
        for (String uid : group.admins) {
            list.add(userItem(uid));
        }
        return Reply.ok(list);
    }

    private synchronized Reply setAdmin(Request request, boolean add) {
        User me = request.requireUser();
        Group group = group(request);
        String target = text(request, "target_id");
        if (!group.creator.equals(me.uid)) {
            return Reply.error(403, 403, "Only the owner sets admins.");
        }
        if (!add) {
            group.admins.remove(target);
        } else if (!group.admins.contains(target)) {
            if (!group.members.contains(target) || target.equals(group.creator)) {
                return Reply.error(400, 400, "Only a member can become an admin.");
            }
            if (group.admins.size() >= ADMINS_TOTAL) {
                return Reply.error(403, 403, "A group has at most " + ADMINS_TOTAL + " admins.");
            }
            group.admins.add(target);
        }
        return Reply.ok(new ArrayList<>());
    }

    // ---- notifications ----

    private void inform(String to, String type, String gid, String uid, String message) {
        for (Information information : informations) {
            // An open request or invitation is not repeated.
            if (information.status == 0 && information.to.equals(to) && information.type.equals(type)
                    && information.gid.equals(gid) && information.uid.equals(uid)) {
                return;
            }
        }
        informations.add(new Information(String.valueOf(nextIid++), to, type, gid, uid, message));
    }

    private synchronized Reply informationList(Request request) {
        User me = ownUser(request);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = informations.size() - 1; i >= 0; i--) {
            Information information = informations.get(i);
            Group group = groups.get(information.gid);
            if (information.to.equals(me.uid) && group != null) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("iid", information.iid);
                item.put("type", information.type);
                item.put("status", information.status);
                item.put("gid", group.gid);
                item.put("groups_name", group.name);
                item.put("groups_avatar", group.avatar);
                item.put("uid", information.uid);
                item.put("name", nameOf(information.uid));
                item.put("message", information.message);
                list.add(item);
            }
        }
        return Reply.page(request, list, 10);
    }

    private synchronized Reply answer(Request request) {
        User me = ownUser(request);
        Information information = null;
        for (Information each : informations) {
            if (each.iid.equals(request.param("iid")) && each.to.equals(me.uid)) {
                information = each;
            }
        }
        if (information == null || information.status != 0) {
            return Reply.error(400, 400, "This notification has been answered.");
        }
        Group group = groups.get(information.gid);
        if (group == null) {
            return Reply.error(404, 404, "This group no longer exists.");
        }
        int status = "refuse".equals(request.param("filter")) ? 2 : 1;
        if (status == 1) {
            String joiner = "apply".equals(information.type) ? information.uid : me.uid;
            if (!group.members.contains(joiner)) {
                if (group.members.size() >= MEMBERS_TOTAL) {
                    return Reply.error(403, 403, "This group is full.");
                }
                group.members.add(joiner);
            }
        }
        for (Information each : informations) {
            if (each.status == 0 && each.type.equals(information.type) && each.gid.equals(information.gid)
                    && each.uid.equals(information.uid) && ("apply".equals(each.type) || each == information)) {
                each.status = status;
            }
        }
        return Reply.ok(Collections.singletonList(info(me, group)));
    }

    private synchronized Reply clean(Request request) {
        User me = ownUser(request);
        for (int i = informations.size() - 1; i >= 0; i--) {
            if (informations.get(i).to.equals(me.uid)) {
                informations.remove(i);
            }
        }
        return Reply.ok(new ArrayList<>());
    }

    private Reply getSettings(Request request) {
        User me = ownUser(request);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Integer> setting : settingsOf(me.uid).entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("gid", setting.getKey());
            item.put("nodisturb", setting.getValue());
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("groups", list);
        return Reply.ok(Collections.singletonList(data));
    }

    private Reply putSettings(Request request) {
        User me = ownUser(request);
        Object sent = request.params.get("groups");
        if (sent instanceof JsonElement) {
            for (JsonElement setting : ((JsonElement) sent).getAsJsonArray()) {
                settingsOf(me.uid).put(setting.getAsJsonObject().get("gid").getAsString(),
                        setting.getAsJsonObject().get("nodisturb").getAsInt());
            }
        }
        return Reply.ok(new ArrayList<>());
    }

    // ---- lists of groups ----

    /** "new": newest first; otherwise ("nearby") nearest to the place sent first. Hidden groups are left out. */
    private Reply recommend(Request request) {
        User me = request.requireUser();
        double[] from = location(request, me);
        List<Group> shown = visibleGroups();
        if ("new".equals(request.param("filter"))) {
            Collections.reverse(shown);
        } else {
            sortByDistance(shown, from);
        }
        return Reply.page(request, items(me, from, shown), 10);
    }

    /** Groups of one type: "nearby" nearest first, "hot" most members first. */
    private Reply classify(Request request) {
        User me = request.requireUser();
        double[] from = location(request, me);
        int type = Integer.parseInt(request.pathParam("type"));
        List<Group> shown = new ArrayList<>();
        for (Group group : visibleGroups()) {
            if (group.type == type) {
                shown.add(group);
            }
        }
        if ("hot".equals(request.param("filter"))) {
            shown.sort(Comparator.comparingInt((Group group) -> -group.members.size()));
        } else {
            sortByDistance(shown, from);
        }
        return Reply.page(request, items(me, from, shown), 10);
    }

    /** Groups whose id is the keyword or whose name contains it. */
    private Reply search(Request request) {
        User me = request.requireUser();
        double[] from = location(request, me);
        String keyword = text(request, "keywords").trim().toLowerCase();
        List<Group> found = new ArrayList<>();
        for (Group group : visibleGroups()) {
            if (!keyword.isEmpty() && (group.gid.equals(keyword) || group.name.toLowerCase().contains(keyword))) {
                found.add(group);
            }
        }
        return Reply.page(request, items(me, from, found), 10);
    }

    /** A user's groups in three sections; another user's hidden groups are left out. */
    private Reply userGroups(Request request) {
        User me = request.requireUser();
        String uid = request.pathParam("uid");
        double[] from = location(request, me);
        List<Map<String, Object>> created = new ArrayList<>();
        List<Map<String, Object>> admin = new ArrayList<>();
        List<Map<String, Object>> joined = new ArrayList<>();
        for (Group group : allGroups()) {
            if (!group.members.contains(uid) || (group.hidden && !uid.equals(me.uid))) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("groups_gid", group.gid);
            item.put("groups_avatar", group.avatar);
            item.put("groups_name", group.name);
            item.put("groups_city", group.city);
            item.put("groups_distance", String.valueOf(distance(from, group)));
            item.put("groups_members_count", String.valueOf(group.members.size()));
            item.put("groups_description", group.description);
            item.put("created_uid", group.creator);
            item.put("groups_is_created", flag(group.creator.equals(uid)));
            item.put("groups_is_admins", flag(group.admins.contains(uid)));
            (group.creator.equals(uid) ? created : group.admins.contains(uid) ? admin : joined).add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("created", created);
        data.put("admin", admin);
        data.put("joined", joined);
        return Reply.ok(Collections.singletonList(data));
    }

    // ---- items ----

    /** The group as its page shows it to me. */
    private Map<String, Object> info(User me, Group group) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("groups_gid", group.gid);
        item.put("groups_name", group.name);
        item.put("groups_avatar", group.avatar);
        item.put("groups_description", group.description);
        item.put("groups_city", group.city);
        item.put("groups_members_count", String.valueOf(group.members.size()));
        item.put("groups_members_total", String.valueOf(MEMBERS_TOTAL));
        item.put("groups_admins_count", String.valueOf(group.admins.size()));
        item.put("groups_admins_total", String.valueOf(ADMINS_TOTAL));
        item.put("groups_is_created", flag(group.creator.equals(me.uid)));
        item.put("groups_is_admins", flag(group.admins.contains(me.uid)));
        item.put("groups_in_members", flag(group.members.contains(me.uid)));
        item.put("created_uid", group.creator);
        User creator = server.getUser(group.creator);
        item.put("created_avatar", creator == null ? "" : String.valueOf(creator.profile.get("avatar")));
        item.put("vbadge", "0");
        item.put("groups_type_2", group.type);
        item.put("groups_is_hide", group.hidden ? 1 : 0);
        List<Map<String, Object>> admins = new ArrayList<>();
        List<Map<String, Object>> members = new ArrayList<>();
        for (String uid : group.members) {
            if (group.admins.contains(uid)) {
                admins.add(userItem(uid));
            } else if (!uid.equals(group.creator)) {
                members.add(userItem(uid));
            }
        }
        item.put("groups_admins", admins);
        item.put("groups_members", members);
        return item;
    }

    /** The group in a list. */
    private List<Map<String, Object>> items(User me, double[] from, List<Group> list) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Group group : list) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("groups_gid", Integer.parseInt(group.gid));
            item.put("groups_name", group.name);
            item.put("groups_avatar", group.avatar);
            item.put("groups_description", group.description);
            item.put("groups_distance", distance(from, group));
            item.put("groups_members_count", group.members.size());
            item.put("groups_in_members", group.members.contains(me.uid) ? 1 : 0);
            item.put("vbadge", 0);
            items.add(item);
        }
        return items;
    }

    private Map<String, Object> memberPage(Group group, List<String> uids) {
        List<Map<String, Object>> members = new ArrayList<>();
        for (String uid : uids) {
            User user = server.getUser(uid);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("uid", uid);
            item.put("name", nameOf(uid));
            item.put("avatar", user == null ? "" : valueOrEmpty(user.profile.get("avatar")));
            item.put("vbadge", user == null ? "0" : valueOrEmpty(user.profile.get("vbadge")));
            item.put("age", user == null ? "" : valueOrEmpty(user.profile.get("age")));
            item.put("height", user == null ? "" : valueOrEmpty(user.profile.get("height")));
            item.put("weight", user == null ? "" : valueOrEmpty(user.profile.get("weight")));
            item.put("is_admin", flag(group.admins.contains(uid)));
            item.put("is_creator", flag(group.creator.equals(uid)));
            members.add(item);
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("members", members);
        return page;
    }

    private Map<String, Object> userItem(String uid) {
        User user = server.getUser(uid);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("users_uid", uid);
        item.put("users_name", nameOf(uid));
        item.put("users_avatar", user == null ? "" : valueOrEmpty(user.profile.get("avatar")));
        return item;
    }

    // ---- helpers ----

    private Group group(Request request) {
        Group group = groups.get(request.pathParam("gid"));
        if (group == null) {
            throw new Reply.Failure(Reply.error(404, 404, "This group does not exist."));
        }
        return group;
    }

    /** The group, when the user is its creator or an admin. */
    private Group manage(User me, Request request) {
        Group group = group(request);
        if (!group.creator.equals(me.uid) && !group.admins.contains(me.uid)) {
            throw new Reply.Failure(Reply.error(403, 403, "Only the owner and admins can change the group."));
        }
        return group;
    }

    private List<Group> allGroups() {
        synchronized (groups) {
            return new ArrayList<>(groups.values());
        }
    }

    private List<Group> visibleGroups() {
        List<Group> list = new ArrayList<>();
        for (Group group : allGroups()) {
            if (!group.hidden) {
                list.add(group);
            }
        }
        return list;
    }

    private Map<String, Integer> settingsOf(String uid) {
        return settings.computeIfAbsent(uid, k -> new ConcurrentHashMap<String, Integer>());
    }

    private String nameOf(String uid) {
        User user = server.getUser(uid);
        return user == null ? "" : valueOrEmpty(user.profile.get("name"));
    }

    private static void sortByDistance(List<Group> list, final double[] from) {
        list.sort(Comparator.comparingDouble((Group group) -> distance(from, group)));
    }

    /** Great-circle distance in km, to two decimals. */
    private static double distance(double[] from, Group group) {
        return Math.round(BackendServer.distance(from, new double[]{group.latitude, group.longitude}) * 100) / 100.0;
    }

    private static String text(Request request, String name) {
        return valueOrEmpty(request.param(name));
    }

    private static double doubleParam(Request request, String name) {
        try {
            return Double.parseDouble(request.param(name));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }
}

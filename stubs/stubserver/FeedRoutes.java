// Stand-in for the app's backend API: the feed (posts, comments, likes, reports, topics, translation).
package stubserver;

import com.google.gson.JsonElement;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.BackendServer.Reply;
import stubserver.BackendServer.Request;
import stubserver.BackendServer.User;

import static stubserver.BackendServer.hasMore;
import static stubserver.BackendServer.intParam;
import static stubserver.BackendServer.ownUser;
import static stubserver.BackendServer.strings;
import static stubserver.BackendServer.valueOrEmpty;

/**
 * Posts are what POST /ticktocks/me was sent (text, pictures or a video with their sizes, or a
 * link card, a place), with their comments; likes are "like" records {tid, uid, liked} (the latest
 * per user counts), which FindRoutes also reads for a post's likers; reports are "feed_report"
 * records {tid, uid, reason}. Follows are FindRoutes'.
 * <p>
 * GET /ticktocks/users/{uid} answers by filter: "follows" the posts of the users uid follows and
 * uid's own, "explore" every post with pictures (as grid items), anything else uid's posts; newest
 * first, a page at a time. A post carries its three newest comments; GET /ticktocks/{tid}/comments
 * pages all of them (newest first) inside data[0], and a deleted post answers 404.
 * <p>
 * Topics are the "#name" words of the posts' texts. A topic's page lists its posts newest first
 * (filter time) or most liked and commented first (filter hot); each first-page visit counts.
 */
public class FeedRoutes {

    private static final Pattern TOPIC = Pattern.compile("#([^#\\s]+)");
    private static final int FEED_COMMENTS = 3;

    /** A post; media lists hold URLs and sizes as the app sent them. */
    private static class Post {
        String id;
        String uid;
        String text;
        long time;
        List<String> pics = new ArrayList<>();
        List<String> widths = new ArrayList<>();
        List<String> heights = new ArrayList<>();
        List<String> videos = new ArrayList<>();
        JsonElement extras;
        String lat;
        String lot;
        String location;
        String locationLat;
        String locationLot;
        /** Newest last. */
        final List<Map<String, Object>> comments = new CopyOnWriteArrayList<>();
    }

    private final BackendServer server;
    /** Newest last. */
    private final List<Post> posts = new CopyOnWriteArrayList<>();
    /** Topic name (lower case) -> first-page visits of its page. */
    private final Map<String, Integer> topicVisits = new LinkedHashMap<>();
    private int nextId = 1;

    private FeedRoutes(BackendServer server) {
        this.server = server;
    }

    public static void register(BackendServer server) {
        FeedRoutes routes = new FeedRoutes(server);
        server.route("POST", "/ticktocks/me", routes::publish);
        server.route("GET", "/ticktocks/users/{uid}", routes::feed);
        // A user's own posts, as the user's posts page (UserFeedFragment) asks for them.
        server.route("GET", "/ticktocks/users/{uid}/timeline", routes::feed);
        server.route("DELETE", "/ticktocks/{tid}", routes::delete);
        server.route("GET", "/ticktocks/{tid}/comments", routes::comments);
        server.route("POST", "/ticktocks/{tid}/comments", routes::comment);
        server.route("DELETE", "/ticktocks/{tid}/comments", routes::deleteComment);
        server.route("POST", "/ticktocks/{tid}/liked/{uid}", request -> routes.like(request, true));
        server.route("DELETE", "/ticktocks/{tid}/liked/{uid}", request -> routes.like(request, false));
        server.route("POST", "/blued/objectionable/ticktocks/{tid}", routes::report);
        server.route("GET", "/ticktocks/topics/hot", routes::hotTopics);
        server.route("GET", "/ticktocks/topics/search", routes::searchTopics);
        server.route("GET", "/ticktocks/topics", routes::topic);
        server.route("POST", "/blued/translator", FeedRoutes::translate);
    }

    // ---- posts ----

    private Reply publish(Request request) {
        User me = request.requireUser();
        Post post = new Post();
        post.uid = me.uid;
        post.text = valueOrEmpty(request.param("text"));
        post.time = System.currentTimeMillis();
        post.lat = request.param("lat");
        post.lot = request.param("lot");
        post.location = request.param("location");
        post.locationLat = request.param("location_lat");
        post.locationLot = request.param("location_lot");
        if ("1".equals(request.param("is_url"))) {
            post.extras = (JsonElement) request.params.get("extras");
        } else {
            post.pics = strings(request.params.get("pics"));
            post.videos = strings(request.params.get("videos"));
            post.widths = split(request.param("width"));
            post.heights = split(request.param("height"));
        }
        if (post.text.trim().isEmpty() && post.pics.isEmpty() && post.videos.isEmpty() && post.extras == null) {
            return Reply.error(400, 400, "empty post");
        }
        synchronized (this) {
            post.id = String.valueOf(nextId++);
        }
        posts.add(post);
        return Reply.ok(Collections.singletonList(item(me, post, request)));
    }

    private Reply feed(Request request) {
        User me = request.requireUser();
        String uid = request.pathParam("uid");
        String filter = String.valueOf(request.param("filter"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Post post : newestFirst()) {
            if ("explore".equals(filter)) {
                if (!post.pics.isEmpty()) {
                    items.add(gridItem(me, post, request));
                }
            } else if ("follows".equals(filter)) {
                if (post.uid.equals(uid) || FindRoutes.following(server, uid).contains(post.uid)) {
                    items.add(item(me, post, request));
                }
            } else if (post.uid.equals(uid)) {
                items.add(item(me, post, request));
            }
        }
        return Reply.page(request, items, 10);
    }

    private Reply delete(Request request) {
        User me = request.requireUser();
        Post post = findPost(request);
        if (!post.uid.equals(me.uid)) {
            return Reply.error(403, 403, "not your post");
        }
        posts.remove(post);
        return Reply.ok(new ArrayList<>());
    }

    // ---- comments ----

    /** data[0] is the post with one page of its comments, newest first. */
    private Reply comments(Request request) {
        User me = request.requireUser();
        Post post = findPost(request);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> comment : post.comments) {
            all.add(0, commentItem(me, post, comment));
        }
        int page = Math.max(intParam(request, "page", 1), 1);
        int size = intParam(request, "size", 20);
        int start = Math.min((page - 1) * size, all.size());
        int end = Math.min(start + size, all.size());
        Map<String, Object> item = item(me, post, request);
        item.put("comments", new ArrayList<>(all.subList(start, end)));
        return Reply.ok(Collections.singletonList(item), hasMore(end < all.size()));
    }

    private Reply comment(Request request) {
        User me = request.requireUser();
        Post post = findPost(request);
        String text = valueOrEmpty(request.param("text"));
        if (text.trim().isEmpty()) {
            return Reply.error(400, 400, "empty comment");
        }
        Map<String, Object> comment = new LinkedHashMap<>();
        synchronized (this) {
            comment.put("comment_id", String.valueOf(nextId++));
        }
        comment.put("comment_uid", me.uid);
        comment.put("comment_content", text);
        comment.put("comment_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        comment.put("is_reply", "0");
        if ("1".equals(request.param("is_reply"))) {
            Map<String, Object> replied = findComment(post, request.param("reply_id"));
            if (replied == null) {
                return Reply.error(404, 404, "no such comment");
            }
            comment.put("is_reply", "1");
            comment.put("reply_uid", replied.get("comment_uid"));
        }
        post.comments.add(comment);
        return Reply.ok(Collections.singletonList(commentItem(me, post, comment)));
    }

    /** The comment's writer or the post's owner may delete it. */
    private Reply deleteComment(Request request) {
        User me = request.requireUser();
        Post post = findPost(request);
        Map<String, Object> comment = findComment(post, request.param("cid"));
        if (comment == null) {
            return Reply.error(404, 404, "no such comment");
        }
        if (!me.uid.equals(comment.get("comment_uid")) && !me.uid.equals(post.uid)) {
            return Reply.error(403, 403, "not your comment");
        }
        post.comments.remove(comment);
        return Reply.ok(new ArrayList<>());
    }

    // ---- likes and reports ----

    private Reply like(Request request, boolean liked) {
        User me = ownUser(request);
        Post post = findPost(request);
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("tid", post.id);
        record.put("uid", me.uid);
        record.put("liked", liked);
        server.record("like", record);
        return Reply.ok(new ArrayList<>());
    }

    private Reply report(Request request) {
        User me = request.requireUser();
        Post post = findPost(request);
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("tid", post.id);
        record.put("uid", me.uid);
        record.put("reason", request.param("reason"));
        server.record("feed_report", record);
        return Reply.ok(new ArrayList<>());
    }

    // ---- topics ----

    private Reply hotTopics(Request request) {
        request.requireUser();
        List<String> names = topicNames();
        final Map<String, Integer> counts = new LinkedHashMap<>();
        for (String name : names) {
            counts.put(name, postsOfTopic(name).size());
        }
        names.sort((a, b) -> Integer.compare(counts.get(b), counts.get(a)));
        List<Map<String, Object>> items = new ArrayList<>();
        for (String name : names) {
            items.add(topicItem(name));
        }
        return Reply.page(request, items, 20);
    }

    /** Topics whose name holds q; extra says whether one is exactly q. */
    private Reply searchTopics(Request request) throws UnsupportedEncodingException {
        request.requireUser();
        String q = valueOrEmpty(request.param("q"));
        // The app encodes q before its params are encoded again.
        q = URLDecoder.decode(q, "UTF-8").trim();
        if (q.startsWith("#")) {
            q = q.substring(1);
        }
        List<Map<String, Object>> items = new ArrayList<>();
        boolean exists = false;
        for (String name : topicNames()) {
            if (name.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) {
                items.add(topicItem(name));
                exists |= name.equalsIgnoreCase(q);
            }
        }
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("q", q);
        extra.put("topics_exist", exists ? 1 : 0);
        return Reply.page(request, items, 20, extra);
    }

    /** data[0] is the topic with one page of its posts in tt. */
    private Reply topic(Request request) {
        User me = request.requireUser();
        String name = request.param("name");
        if (request.param("topics_id") != null) {
            name = null;
            for (String known : topicNames()) {
                if (topicId(known).equals(request.param("topics_id"))) {
                    name = known;
                }
            }
            if (name == null) {
                return Reply.error(404, 404, "no such topic");
            }
        }
        List<Post> topicPosts = postsOfTopic(name);
        if ("hot".equals(request.param("filter"))) {
            topicPosts.sort((a, b) -> Integer.compare(likers(server, b.id).size() + b.comments.size(), likers(server, a.id).size() + a.comments.size()));
        }
        int page = Math.max(intParam(request, "page", 1), 1);
        int size = intParam(request, "size", 20);
        if (page == 1 && "time".equals(request.param("filter"))) {
            synchronized (topicVisits) {
                topicVisits.merge(name.toLowerCase(Locale.ROOT), 1, Integer::sum);
            }
        }
        int start = Math.min((page - 1) * size, topicPosts.size());
        int end = Math.min(start + size, topicPosts.size());
        List<Map<String, Object>> tt = new ArrayList<>();
        for (Post post : topicPosts.subList(start, end)) {
            tt.add(gridItem(me, post, request));
        }
        Map<String, Object> item = topicItem(name);
        item.put("tt", tt);
        return Reply.ok(Collections.singletonList(item), hasMore(end < topicPosts.size()));
    }

    // ---- translation ----

    /** No translation service here: the text comes back marked with the wanted language. */
    private static Reply translate(Request request) {
        request.requireUser();
        String contents = valueOrEmpty(request.param("contents"));
        String to = valueOrEmpty(request.param("to"));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("src", contents);
        result.put("dst", "[" + to + "] " + contents);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("from", request.param("from"));
        item.put("to", to);
        item.put("trans_result", Collections.singletonList(result));
        return Reply.ok(Collections.singletonList(item));
    }

    // ---- items as the app reads them ----

    /** A post as BluedIngSelfFeed, seen by me. */
    private Map<String, Object> item(User me, Post post, Request request) {
        User author = server.getUser(post.uid);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("feed_id", post.id);
        item.put("feed_uid", post.uid);
        item.put("feed_content", post.text);
        item.put("feed_timestamp", String.valueOf(post.time / 1000));
        item.put("feed_comment", String.valueOf(post.comments.size()));
        Set<String> likers = likers(server, post.id);
        item.put("feed_dig", String.valueOf(likers.size()));
        item.put("iliked", likers.contains(me.uid) ? "1" : "0");
        item.put("relationship", FindRoutes.relationship(server, me.uid, post.uid));
        item.put("user_name", author.profile.get("name"));
        item.put("user_avatar", author.profile.get("avatar"));
        item.put("note", "");
        item.put("vbadge", String.valueOf(author.profile.get("vbadge")));
        item.put("live", "0");
        item.put("distance", distance(request, post));
        item.put("location", valueOrEmpty(post.location));
        item.put("location_lat", post.locationLat == null ? "0" : post.locationLat);
        item.put("location_lot", post.locationLot == null ? "0" : post.locationLot);
        item.put("is_videos", post.videos.isEmpty() ? "0" : "1");
        item.put("is_url", post.extras == null ? "0" : "1");
        if (post.extras != null) {
            item.put("feed_extras", post.extras);
        }
        item.put("feed_pics", post.pics);
        item.put("feed_pics_width", post.widths);
        item.put("feed_pics_height", post.heights);
        item.put("feed_videos", post.videos);
        item.put("feed_videos_width", post.videos.isEmpty() ? new ArrayList<String>() : post.widths);
        item.put("feed_videos_height", post.videos.isEmpty() ? new ArrayList<String>() : post.heights);
        List<Map<String, Object>> comments = new ArrayList<>();
        for (int i = post.comments.size() - 1; i >= 0 && comments.size() < FEED_COMMENTS; i--) {
            comments.add(commentItem(me, post, post.comments.get(i)));
        }
        item.put("comments", comments);
        List<Map<String, Object>> liked = new ArrayList<>();
        for (String uid : likers) {
            User user = server.getUser(uid);
            Map<String, Object> liker = new LinkedHashMap<>();
            liker.put("uid", uid);
            liker.put("name", user.profile.get("name"));
            liker.put("avatar", user.profile.get("avatar"));
            liker.put("vbadge", String.valueOf(user.profile.get("vbadge")));
            liker.put("note", "");
            liked.add(liker);
        }
        item.put("liked", liked);
        return item;
    }

    /** A post as BluedIngWaterfallFeed (explore and topic grids). */
    private Map<String, Object> gridItem(User me, Post post, Request request) {
        Map<String, Object> full = item(me, post, request);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("feed_id", post.id);
        item.put("feed_uid", post.uid);
        item.put("feed_pic", post.pics);
        item.put("feed_pics_width", post.widths);
        item.put("feed_pics_height", post.heights);
        item.put("feed_videos", post.videos);
        item.put("feed_videos_width", full.get("feed_videos_width"));
        item.put("feed_videos_height", full.get("feed_videos_height"));
        item.put("feed_dig", likers(server, post.id).size());
        item.put("has_more_pic", post.pics.size() > 1 ? 1 : 0);
        item.put("feed_timestamp", full.get("feed_timestamp"));
        item.put("feed_is_voice", full.get("is_videos"));
        item.put("distance", full.get("distance"));
        item.put("liked", full.get("liked"));
        return item;
    }

    private Map<String, Object> commentItem(User me, Post post, Map<String, Object> comment) {
        User writer = server.getUser((String) comment.get("comment_uid"));
        Map<String, Object> item = new LinkedHashMap<>(comment);
        item.remove("reply_uid");
        item.put("feed_id", post.id);
        item.put("feed_uid", post.uid);
        item.put("user_name", writer.profile.get("name"));
        item.put("user_avatar", writer.profile.get("avatar"));
        item.put("note", "");
        item.put("vbadge", String.valueOf(writer.profile.get("vbadge")));
        item.put("live", "0");
        boolean mine = me.uid.equals(comment.get("comment_uid")) || me.uid.equals(post.uid);
        item.put("comment_allow_delete", mine ? "1" : "0");
        if (comment.get("reply_uid") != null) {
            User replied = server.getUser((String) comment.get("reply_uid"));
            item.put("reply_name", replied.profile.get("name"));
        }
        return item;
    }

    /** A topic as BluedTopic / BluedTopicDetails (without its posts). */
    private Map<String, Object> topicItem(String name) {
        List<Post> topicPosts = postsOfTopic(name);
        Set<String> authors = new HashSet<>();
        String avatar = "";
        for (Post post : topicPosts) {
            authors.add(post.uid);
            if (avatar.isEmpty() && !post.pics.isEmpty()) {
                avatar = post.pics.get(0);
            }
        }
        int visits;
        synchronized (topicVisits) {
            visits = topicVisits.getOrDefault(name.toLowerCase(Locale.ROOT), 0);
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("did", topicId(name));
        item.put("name", name);
        item.put("avatar", avatar);
        item.put("description", "");
        item.put("color", "#0f8efe");
        item.put("is_locked", "N");
        item.put("ticktocks_total", String.valueOf(topicPosts.size()));
        item.put("join_total", String.valueOf(authors.size()));
        item.put("visited_total", String.valueOf(visits));
        item.put("comments_total", "0");
        item.put("liked_total", "0");
        item.put("is_new", "0");
        return item;
    }

    // ---- helpers ----

    private List<Post> newestFirst() {
        List<Post> list = new ArrayList<>(posts);
        Collections.reverse(list);
        return list;
    }

    private Post findPost(Request request) {
        for (Post post : posts) {
            if (post.id.equals(request.pathParam("tid"))) {
                return post;
            }
        }
        throw new Reply.Failure(Reply.error(404, 404, "no such post"));
    }

    private static Map<String, Object> findComment(Post post, String id) {
        for (Map<String, Object> comment : post.comments) {
            if (comment.get("comment_id").equals(id)) {
                return comment;
            }
        }
        return null;
    }

    /** Who likes the post now, in the order they liked it (FindRoutes lists them too). */
    static Set<String> likers(BackendServer server, String tid) {
        Map<String, Boolean> latest = new LinkedHashMap<>();
        for (Map<String, Object> like : server.getRecords("like")) {
            if (tid.equals(String.valueOf(like.get("tid")))) {
                String uid = String.valueOf(like.get("uid"));
                latest.remove(uid);
                latest.put(uid, !"false".equals(String.valueOf(like.get("liked"))));
            }
        }
        Set<String> likers = new java.util.LinkedHashSet<>();
        for (Map.Entry<String, Boolean> entry : latest.entrySet()) {
            if (entry.getValue()) {
                likers.add(entry.getKey());
            }
        }
        return likers;
    }

    /** The distinct topics of the posts, in the order they first appeared. */
    private List<String> topicNames() {
        List<String> names = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Post post : posts) {
            Matcher matcher = TOPIC.matcher(post.text);
            while (matcher.find()) {
                if (seen.add(matcher.group(1).toLowerCase(Locale.ROOT))) {
                    names.add(matcher.group(1));
                }
            }
        }
        return names;
    }

    /** The posts naming the topic, newest first. */
    private List<Post> postsOfTopic(String name) {
        List<Post> list = new ArrayList<>();
        for (Post post : newestFirst()) {
            Matcher matcher = TOPIC.matcher(post.text);
            while (matcher.find()) {
                if (matcher.group(1).equalsIgnoreCase(name)) {
                    list.add(post);
                    break;
                }
            }
        }
        return list;
    }

    private static String topicId(String name) {
        return Integer.toHexString(name.toLowerCase(Locale.ROOT).hashCode());
    }

    /** Km from where the request says the reader is to where the post was written, or "". */
    private static String distance(Request request, Post post) {
        try {
            double[] reader = {Double.parseDouble(request.param("lat")), Double.parseDouble(request.param("lot"))};
            double[] written = {Double.parseDouble(post.lat), Double.parseDouble(post.lot)};
            return String.format(Locale.US, "%.2f", BackendServer.distance(reader, written));
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static List<String> split(String text) {
        List<String> list = new ArrayList<>();
        if (text != null && !text.isEmpty()) {
            Collections.addAll(list, text.split(","));
        }
        return list;
    }
}

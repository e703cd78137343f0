// Stand-in for the backend's notification list and GIF catalogue (the real ones can't be had).
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.BackendServer.Reply;
import stubserver.BackendServer.Request;
import stubserver.BackendServer.User;

import static stubserver.BackendServer.intParam;
import static stubserver.BackendServer.ownUser;

/**
 * Notifications: what happens to a user's account (follows, comments, likes, mentions) is kept as
 * a record of kind "notification" {to_uid, type, info}; GET /ticktocks/users/{uid}/information
 * answers the signed-in user's, newest first, a page at a time (type 3 = a follow, with the
 * follower's profile as info). recordFollowNotice adds one when a user follows another, and the IM
 * stand-in tells the user.
 * <p>
 * GIFs: GET /users/gif/index?cid=&page=&size= answers one page of a category's GIFs (those added
 * with BackendServer.addGif) as the app's Gif items; each item's url (GET /gif/{cid}/{n}.gif)
 * answers the n-th GIF added to the category.
 */
public class MsgRoutes {
    static final int NOTIFICATION_FOLLOW = 3;
    private static final String KIND_NOTIFICATION = "notification";

    public static void register(final BackendServer server) {
        server.route("GET", "/ticktocks/users/{uid}/information", request -> notifications(server, request));
        server.route("GET", "/users/gif/index", request -> gifs(server, request));
        server.route("GET", "/gif/{cid}/{file}", request -> gifImage(server, request));
    }

    /**
     * Tells target that follower follows them now.
     */
    public static void recordFollowNotice(BackendServer server, User follower, User target) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", follower.uid);
        info.put("name", follower.profile.get("name"));
        info.put("avatar", follower.profile.get("avatar"));
        info.put("vbadge", follower.profile.get("vbadge"));
        // Seen from the target: followed by the follower.
        info.put("relationship", "2");
        info.put("type", NOTIFICATION_FOLLOW);
        info.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("to_uid", target.uid);
        notice.put("type", NOTIFICATION_FOLLOW);
        notice.put("info", info);
        server.record(KIND_NOTIFICATION, notice);
        server.im.notice(follower, target.uid);
    }

    private static Reply notifications(BackendServer server, Request request) {
        User user = ownUser(request);
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> notice : server.getRecords(KIND_NOTIFICATION)) {
            if (user.uid.equals(notice.get("to_uid"))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("type", notice.get("type"));
                item.put("info", notice.get("info"));
                mine.add(0, item);
            }
        }
        return Reply.page(request, mine, 20);
    }

    private static Reply gifs(BackendServer server, Request request) throws Exception {
        request.requireUser();
        int category = intParam(request, "cid", 0);
        List<Map<String, Object>> catalogue = new ArrayList<>();
        List<byte[]> images = server.gifs.getOrDefault(category, new ArrayList<>());
        for (int i = 1; i <= images.size(); i++) {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(images.get(i - 1)));
            String url = request.baseUrl() + "/gif/" + category + "/" + i + ".gif";
            Map<String, Object> gif = new LinkedHashMap<>();
            gif.put("id", category + "_" + i);
            gif.put("classify", String.valueOf(category));
            gif.put("url", url);
            gif.put("preview", url);
            gif.put("dims", new int[]{image.getWidth(), image.getHeight()});
            gif.put("is_gif", 1);
            catalogue.add(gif);
        }
        return Reply.page(request, catalogue, 10);
    }

    private static Reply gifImage(BackendServer server, Request request) {
        List<byte[]> images = server.gifs.getOrDefault(Integer.parseInt(request.pathParam("cid")), new ArrayList<>());
        int number = Integer.parseInt(request.pathParam("file").replace(".gif", ""));
        if (number < 1 || number > images.size()) {
            return Reply.error(404, 404, "no such GIF");
        }
        return Reply.bytes("image/gif", images.get(number - 1));
    }
}

// Stand-in for the backend's notification list and GIF catalogue (the real ones can't be had).
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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
 * GIFs: GET /users/gif/index?cid=&page=&size= answers one page of a category's GIFs (a fixed
 * catalogue of GIFS_PER_CATEGORY per category, 4 categories) as the app's Gif items; each item's
 * url (GET /gif/{cid}/{file}) answers a GIF of one colour, set by the category and the number.
 */
public class MsgRoutes {
    static final int NOTIFICATION_FOLLOW = 3;
    private static final String KIND_NOTIFICATION = "notification";
    private static final int GIF_CATEGORIES = 4;
    private static final int GIFS_PER_CATEGORY = 15;

    public static void register(final BackendServer server) {
        server.route("GET", "/ticktocks/users/{uid}/information", request -> notifications(server, request));
        server.route("GET", "/users/gif/index", MsgRoutes::gifs);
        server.route("GET", "/gif/{cid}/{file}", MsgRoutes::gifImage);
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

    private static Reply gifs(Request request) {
        request.requireUser();
        int category = intParam(request, "cid", 0);
        List<Map<String, Object>> catalogue = new ArrayList<>();
        if (category >= 0 && category < GIF_CATEGORIES) {
            for (int i = 1; i <= GIFS_PER_CATEGORY; i++) {
                String url = request.baseUrl() + "/gif/" + category + "/" + i + ".gif";
                Map<String, Object> gif = new LinkedHashMap<>();
                gif.put("id", category + "_" + i);
                gif.put("classify", String.valueOf(category));
                gif.put("url", url);
                gif.put("preview", url);
                gif.put("dims", new int[]{200, 160});
                gif.put("is_gif", 1);
                catalogue.add(gif);
            }
        }
        return Reply.page(request, catalogue, 10);
    }

    private static Reply gifImage(Request request) throws Exception {
        int number = Integer.parseInt(request.pathParam("file").replace(".gif", ""));
        float hue = (Integer.parseInt(request.pathParam("cid")) * GIFS_PER_CATEGORY + number)
                / (float) (GIF_CATEGORIES * GIFS_PER_CATEGORY);
        BufferedImage image = new BufferedImage(200, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor(hue, 0.6f, 0.9f));
        graphics.fillRect(0, 0, 200, 160);
        graphics.dispose();
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", gif);
        return Reply.bytes("image/gif", gif.toByteArray());
    }
}

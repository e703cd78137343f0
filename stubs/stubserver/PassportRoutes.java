// Stand-in for the app's backend API: sign-in (passport), device tracking, splash and the signed-in user's own settings.
package stubserver;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.BackendServer.Reply;
import stubserver.BackendServer.Request;
import stubserver.BackendServer.User;

import static stubserver.BackendServer.ownUser;
import static stubserver.BackendServer.string;

/**
 * Login by email, mobile or fast id checks the password hash against the account. After three
 * wrong passwords the account wants a captcha: the reply is 403 with code 4036002 and an encrypted
 * {token, captcha image URL}; the next login must send that token and the digits of the image.
 * A disabled account gets 401.
 */
public class PassportRoutes {

    /**
     * Wrong passwords after which a captcha is required.
     */
    static final int CAPTCHA_AFTER_FAILURES = 3;
    static final int CODE_WRONG_PASSWORD = 4036003;
    static final int CODE_CAPTCHA_REQUIRED = 4036002;

    private static final SecureRandom random = new SecureRandom();

    public static void register(final BackendServer server) {
        server.route("POST", "/passport/auth", request -> login(server, request));
        server.route("DELETE", "/passport/auth", request -> {
            server.endSession(request.token());
            return Reply.ok(new ArrayList<>());
        });
        server.route("GET", "/passport/captcha", request -> {
            Map<String, Object> captcha = findCaptcha(server, request.param("token"));
            if (captcha == null) {
                return Reply.error(404, 404, "no such captcha");
            }
            return Reply.bytes("image/png", captchaImage((String) captcha.get("answer")));
        });
        // Device info sent at first start; "_" holds the encrypted fields.
        server.route("POST", "/biotrack/a", request -> {
            server.record("device", toMap(request.secret()));
            return Reply.ok(new ArrayList<>());
        });
        server.route("POST", "/biotrack/e", request -> {
            server.record("event", toMap(request.secret()));
            return Reply.ok(new ArrayList<>());
        });
        server.route("POST", "/blued/monitor/qrcode", request -> {
            server.record("monitor", new LinkedHashMap<String, Object>(request.params));
            return Reply.ok(new ArrayList<>());
        });
        // No splash ads here.
        server.route("GET", "/blued/splash", request -> Reply.ok(new ArrayList<>()));
        server.route("PUT", "/users/{uid}/lang", request -> {
            ownUser(request).profile.put("lang", String.valueOf(request.header("Accept-Language")));
            return Reply.ok(new ArrayList<>());
        });
        server.route("POST", "/users/{uid}/device", request -> {
            ownUser(request).profile.put("device_token", String.valueOf(request.param("device_token")));
            return Reply.ok(new ArrayList<>());
        });
        server.route("PUT", "/users/{uid}/location", request -> {
            User user = ownUser(request);
            user.profile.put("longitude", String.valueOf(request.param("longitude")));
            user.profile.put("latitude", String.valueOf(request.param("latitude")));
            return Reply.ok(new ArrayList<>());
        });
    }

    private static Reply login(BackendServer server, Request request) throws Exception {
        JsonObject login = request.secret();
        String type = string(login, "type");
        User user = server.findUser(type, string(login, "identity"));
        if (user != null && user.disabled) {
            return Reply.error(401, 401, "account disabled");
        }
        if (user != null && user.failedLogins >= CAPTCHA_AFTER_FAILURES) {
            // Each captcha can be answered once.
            Map<String, Object> captcha = findCaptcha(server, string(login, "token"));
            if (captcha == null || captcha.put("used", true) != null || !captcha.get("answer").equals(string(login, "captcha"))) {
                return captchaReply(server, request);
            }
        }
        if (user == null || !user.passwordSha.equals(string(login, "password"))) {
            if (user != null && ++user.failedLogins >= CAPTCHA_AFTER_FAILURES) {
                return captchaReply(server, request);
            }
            return Reply.error(403, CODE_WRONG_PASSWORD, "wrong account or password");
        }
        user.failedLogins = 0;
        server.record("login", toMap(login));
        return Reply.ok(Collections.singletonList(BackendServer.encryptedItem(LoginRoutes.signIn(server, user))));
    }

    /**
     * 403 / 4036002 with a new captcha token and the URL of its image. The captcha is kept as a
     * "captcha" record {token, answer} (tests read the answer there).
     */
    private static Reply captchaReply(BackendServer server, Request request) throws Exception {
        String token = Long.toHexString(random.nextLong());
        Map<String, Object> captcha = new LinkedHashMap<>();
        captcha.put("token", token);
        captcha.put("answer", String.valueOf(1000 + random.nextInt(9000)));
        server.record("captcha", captcha);
        Map<String, Object> check = new LinkedHashMap<>();
        check.put("token", token);
        check.put("captcha", request.baseUrl() + "/passport/captcha?token=" + token);
        return Reply.error(403, CODE_CAPTCHA_REQUIRED, "captcha required",
                Collections.singletonList(BackendServer.encryptedItem(check)));
    }

    private static Map<String, Object> findCaptcha(BackendServer server, String token) {
        for (Map<String, Object> captcha : server.getRecords("captcha")) {
            if (captcha.get("token").equals(token)) {
                return captcha;
            }
        }
        return null;
    }

    private static Map<String, Object> toMap(JsonObject json) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String name : json.keySet()) {
            map.put(name, json.get(name).isJsonPrimitive() ? json.get(name).getAsString() : json.get(name).toString());
        }
        return map;
    }

    /**
     * The digits drawn in a 3x5 pixel font, scaled up, black on white, as PNG (no fonts needed).
     */
    private static byte[] captchaImage(String digits) throws Exception {
        String[] font = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
        int scale = 6;
        BufferedImage image = new BufferedImage((digits.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int d = 0; d < digits.length(); d++) {
            String glyph = font[digits.charAt(d) - '0'];
            for (int i = 0; i < 15; i++) {
                if (glyph.charAt(i) == '1') {
                    int left = (1 + d * 4 + i % 3) * scale;
                    int top = (1 + i / 3) * scale;
                    for (int x = left; x < left + scale; x++) {
                        for (int y = top; y < top + scale; y++) {
                            image.setRGB(x, y, 0x000000);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}

// Stand-in for the app's backend API: sign-up, profile completion, third-party sign-in and linking an email or phone.
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.BackendServer.Reply;
import stubserver.BackendServer.Request;
import stubserver.BackendServer.User;

import static stubserver.BackendServer.string;

/**
 * Sign-up goes in three steps. "token" opens a check with a captcha image; "reg" passes it with the
 * captcha's digits and an identity (email or fast id) nobody has; the profile ("binding") then
 * creates the account and signs it in. A third-party account the server doesn't know gets a passed
 * check too, so its profile creates the account. Linking an email or phone sends a 6-digit code
 * (kept as an "email_code" or "sms_code" record, where tests read it) that the next request must
 * carry. All fields travel AES-encrypted in "_".
 */
public class LoginRoutes {

    static final int CODE_CHECK_EXPIRED = 4036001;
    static final int CODE_WRONG_CAPTCHA = 4036002;
    static final int CODE_BAD_EMAIL = 4036101;
    static final int CODE_WRONG_CODE = 4036203;
    static final int CODE_CANNOT_LINK = 4036207;
    static final int CODE_LINKED_ELSEWHERE = 4036209;
    static final int CODE_NOTHING_TO_MOVE = 4036210;
    static final int CODE_TAKEN = 4038001;
    static final int CODE_ID_TAKEN = 4038002;

    private static final SecureRandom random = new SecureRandom();

    /**
     * A sign-up under way: the digits of its current captcha, then the identity that passed.
     */
    private static class Check {
        String answer;
        String type;
        String identity;
        boolean passed;
    }

    /**
     * A code sent for linking an identity to the signed-in user.
     */
    private static class Link {
        String type;
        String identity;
        String stage;
        String code;
        String passwordSha;
        User holder;
    }

    public static void register(final BackendServer server) {
        final Map<String, Check> checks = new ConcurrentHashMap<>();
        final Map<String, Link> links = new ConcurrentHashMap<>();
        server.route("POST", "/passport/identity", request -> identity(server, checks, request));
        server.route("POST", "/passport/name", request -> {
            JsonObject fields = request.secret();
            requireCheck(checks, string(fields, "token"));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("msg", nameTaken(server, string(fields, "name")) ? "This name is already taken" : "");
            return Reply.ok(Collections.singletonList(BackendServer.encryptedItem(result)));
        });
        server.route("POST", "/passport/binding", request -> completeProfile(server, checks, request));
        server.route("POST", "/passport/3rd/{type}/auth", request -> {
            JsonObject fields = request.secret();
            String type = request.pathParam("type");
            User user = server.findUser(type, string(fields, "user_id"));
            if (user != null && user.disabled) {
                return Reply.error(401, 401, "account disabled");
            }
            if (user != null) {
                return Reply.ok(Collections.singletonList(BackendServer.encryptedItem(signIn(server, user))));
            }
            Check check = new Check();
            check.type = type;
            check.identity = string(fields, "user_id");
            check.passed = true;
            return Reply.ok(Collections.singletonList(BackendServer.encryptedItem(Collections.singletonMap("token", newToken(checks, check)))));
        });
        server.route("POST", "/passport/identity/binding", request -> linkMobile(server, links, request));
        server.route("POST", "/passport/email/binding", request -> linkEmail(server, links, request));
    }

    private static Reply identity(BackendServer server, Map<String, Check> checks, Request request) throws Exception {
        JsonObject fields = request.secret();
        String stage = string(fields, "stage");
        if ("token".equals(stage)) {
            Check check = new Check();
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("token", newToken(checks, check));
            result.put("captcha", newCaptcha(server, request, check));
            return Reply.ok(Collections.singletonList(BackendServer.encryptedItem(result)));
        }
        if (!"reg".equals(stage)) {
            return Reply.error(400, 400, "unknown stage: " + stage);
        }
        String token = string(fields, "token");
        Check check = requireCheck(checks, token);
        if (!check.answer.equals(string(fields, "captcha"))) {
            // A wrong answer gets a new image; the token stays.
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("token", token);
            result.put("captcha", newCaptcha(server, request, check));
            return Reply.error(403, CODE_WRONG_CAPTCHA, "wrong captcha", Collections.singletonList(BackendServer.encryptedItem(result)));
        }
        String type = string(fields, "type");
        String identity = string(fields, "identity");
        if ("email".equals(type) && (identity == null || !identity.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
            return Reply.error(403, CODE_BAD_EMAIL, "not an email address");
        }
        if (server.findUser(type, identity) != null) {
            if (!"fast".equals(type)) {
                return Reply.error(403, CODE_TAKEN, "already registered");
            }
            Map<String, Object> suggestions = new LinkedHashMap<>();
            suggestions.put("remind_fast_id", freeIds(server, identity));
            return Reply.error(403, CODE_ID_TAKEN, "This ID is taken", Collections.singletonList(suggestions));
        }
        check.type = type;
        check.identity = identity;
        check.passed = true;
        return Reply.ok(new ArrayList<>());
    }

    /**
     * Creates the account of a passed check with the profile sent, and signs it in.
     */
    private static Reply completeProfile(BackendServer server, Map<String, Check> checks, Request request) throws Exception {
        JsonObject fields = request.secret();
        Check check = requireCheck(checks, string(fields, "token"));
        if (!check.passed) {
            return Reply.error(403, CODE_CHECK_EXPIRED, "sign-up not checked");
        }
        checks.remove(string(fields, "token"));
        User user = server.addUser(check.type, check.identity, "", string(fields, "name"));
        // The app sends the password's hash; a third-party account has none.
        boolean thirdParty = !Arrays.asList("email", "mobile", "fast").contains(check.type);
        user.passwordSha = thirdParty ? "" : string(fields, "password");
        for (String field : new String[]{"height", "weight", "birthday", "ethnicity"}) {
            user.profile.put(field, String.valueOf(string(fields, field)));
        }
        Map<String, Object> entry = new LinkedHashMap<>(user.profile);
        entry.put("type", check.type);
        entry.put("identity", check.identity);
        server.record("register", entry);
        return Reply.ok(Collections.singletonList(BackendServer.encryptedItem(signIn(server, user))));
    }

    /**
     * Stages: "identify" sends a code to a number to link, "pre" to the linked number being
     * replaced; "verify" and "pre_verify" take the code; "transfer" moves a number linked to
     * another account, after "verify" said so.
     */
    private static Reply linkMobile(BackendServer server, Map<String, Link> links, Request request) throws Exception {
        User user = request.requireUser();
        JsonObject fields = request.secret();
        String stage = string(fields, "stage");
        if ("identify".equals(stage) || "pre".equals(stage)) {
            Link link = new Link();
            link.type = string(fields, "type");
            link.identity = string(fields, "identity");
            if ("pre".equals(stage) && !link.identity.equals(user.identities.get(link.type))) {
                return Reply.error(403, CODE_CANNOT_LINK, "not your number");
            }
            link.stage = stage;
            link.code = newCode();
            links.put(user.uid, link);
            Map<String, Object> sms = new LinkedHashMap<>();
            sms.put("identity", link.identity);
            sms.put("code", link.code);
            server.record("sms_code", sms);
            return Reply.ok(Collections.singletonList(BackendServer.encryptedItem(Collections.singletonMap("token", Long.toHexString(random.nextLong())))));
        }
        Link link = links.get(user.uid);
        if ("transfer".equals(stage)) {
            if (link == null || link.holder == null) {
                return Reply.error(403, CODE_NOTHING_TO_MOVE, "nothing to move");
            }
            link.holder.identities.remove(link.type);
            user.identities.put(link.type, link.identity);
            links.remove(user.uid);
            return Reply.ok(new ArrayList<>());
        }
        String linkStage = "pre_verify".equals(stage) ? "pre" : "identify";
        if (link == null || !link.stage.equals(linkStage) || !link.code.equals(string(fields, "code"))) {
            return Reply.error(403, CODE_WRONG_CODE, "wrong code");
        }
        if ("identify".equals(linkStage)) {
            User holder = server.findUser(link.type, link.identity);
            if (holder != null && holder != user) {
                link.holder = holder;
                return Reply.error(403, CODE_LINKED_ELSEWHERE, "This number is linked to another account. Move it to this account?");
            }
            user.identities.put(link.type, link.identity);
        }
        links.remove(user.uid);
        return Reply.ok(new ArrayList<>());
    }

    /**
     * "query" sends a code to the email, "verify" takes it. An account without a password (a
     * third-party one) gets the password sent with the query.
     */
    private static Reply linkEmail(BackendServer server, Map<String, Link> links, Request request) throws Exception {
        User user = request.requireUser();
        JsonObject fields = request.secret();
        String email = string(fields, "email");
        if ("query".equals(string(fields, "stage"))) {
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return Reply.error(403, CODE_BAD_EMAIL, "not an email address");
            }
            User holder = server.findUser("email", email);
            if (holder != null && holder != user) {
                return Reply.error(403, CODE_TAKEN, "already registered");
            }
            Link link = new Link();
            link.type = "email";
            link.identity = email;
            link.stage = "email";
            link.code = newCode();
            link.passwordSha = string(fields, "password");
            links.put(user.uid, link);
            Map<String, Object> mail = new LinkedHashMap<>();
            mail.put("email", email);
            mail.put("code", link.code);
            server.record("email_code", mail);
            return Reply.ok(new ArrayList<>());
        }
        Link link = links.get(user.uid);
        if (link == null || !"email".equals(link.stage) || !link.identity.equalsIgnoreCase(email) || !link.code.equals(string(fields, "code"))) {
            return Reply.error(403, CODE_WRONG_CODE, "wrong code");
        }
        user.identities.put("email", email);
        if (user.passwordSha.isEmpty() && !BackendServer.sha256("").equals(link.passwordSha)) {
            user.passwordSha = link.passwordSha;
        }
        links.remove(user.uid);
        return Reply.ok(new ArrayList<>());
    }

    private static Check requireCheck(Map<String, Check> checks, String token) {
        Check check = token == null ? null : checks.get(token);
        if (check == null) {
            throw new Reply.Failure(Reply.error(403, CODE_CHECK_EXPIRED, "sign-up expired"));
        }
        return check;
    }

    private static String newToken(Map<String, Check> checks, Check check) {
        String token = Long.toHexString(random.nextLong());
        checks.put(token, check);
        return token;
    }

    /**
     * A new captcha for the check: kept as a "captcha" record, whose image PassportRoutes serves.
     */
    private static String newCaptcha(BackendServer server, Request request, Check check) {
        String captchaToken = Long.toHexString(random.nextLong());
        check.answer = String.valueOf(1000 + random.nextInt(9000));
        Map<String, Object> captcha = new LinkedHashMap<>();
        captcha.put("token", captchaToken);
        captcha.put("answer", check.answer);
        server.record("captcha", captcha);
        return request.baseUrl() + "/passport/captcha?token=" + captchaToken;
    }

    private static String newCode() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    /**
     * Up to three fast ids like the taken one that nobody has.
     */
    private static List<String> freeIds(BackendServer server, String id) {
        List<String> ids = new ArrayList<>();
        for (int n = 1; ids.size() < 3; n++) {
            if (server.findUser("fast", id + n) == null) {
                ids.add(id + n);
            }
        }
        return ids;
    }

    private static boolean nameTaken(BackendServer server, String name) {
        for (User user : server.getUsers()) {
            if (name != null && name.equalsIgnoreCase(String.valueOf(user.profile.get("name")))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The user's profile with a new session token: what login replies carry (PassportRoutes' too).
     */
    static Map<String, Object> signIn(BackendServer server, User user) {
        Map<String, Object> result = new LinkedHashMap<>(user.profile);
        UserRoutes.putCounts(server, user, result);
        result.put("access_token", server.createSession(user));
        // The linked email, mobile and third-party accounts (no third-party nickname is kept).
        Map<String, Object> bindings = new LinkedHashMap<>();
        bindings.put("email", user.identities.get("email"));
        bindings.put("mobile", user.identities.get("mobile"));
        for (String platform : new String[]{"facebook", "google", "twitter"}) {
            if (user.identities.containsKey(platform)) {
                bindings.put("third_" + platform + "_new", new LinkedHashMap<>());
            }
        }
        result.put("verified_bindings", bindings);
        return result;
    }
}

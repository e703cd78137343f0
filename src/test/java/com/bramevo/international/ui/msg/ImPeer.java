package com.bramevo.international.ui.msg;

import com.bramevo.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.app.Activity;
import android.content.Intent;

import com.bramevo.android.chat.BluedChat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.BackendServer;

/**
 * The other side of a chat in tests: a second user who talks to the IM stand-in directly, over
 * its routes, as another device would.
 */
final class ImPeer {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    final BackendServer.User user;
    private final String token;
    private final OkHttpClient http = new OkHttpClient();

    ImPeer(String name) {
        user = TestSupport.server.addUser("email", name.toLowerCase() + "@example.com", "secret1", name);
        token = TestSupport.server.createSession(user);
    }

    String uid() {
        return user.uid;
    }

    /** Sends a private message to the user with uid toUid. */
    void send(String toUid, int msgType, String content) throws IOException {
        call("/im/send", new FormBody.Builder().add("session_type", "2").add("session_id", toUid)
                .add("msg_type", String.valueOf(msgType)).add("content", content).add("extra", "").build());
    }

    /** Follows the user with uid target, as the profile's follow button does. */
    void follow(String target) throws IOException {
        call("/users/" + uid() + "/followed/" + target, new FormBody.Builder().build());
    }

    /** Everything the IM server holds for this user, oldest first. */
    JsonArray received() throws IOException {
        return call("/im/messages?since=0", null);
    }

    private JsonArray call(String path, FormBody body) throws IOException {
        Request.Builder request = new Request.Builder().url(TestSupport.server.getBaseUrl() + path)
                .header("Authorization", "Basic " + token);
        if (body != null) {
            request.post(body);
        }
        try (Response response = http.newCall(request.build()).execute()) {
            JsonObject reply = new JsonParser().parse(response.body().string()).getAsJsonObject();
            return reply.getAsJsonArray("data");
        }
    }

    /** Idles the app (its chat thread polls every second) until the condition holds, at most 10 s. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            TestSupport.idleFor(100);
        }
        TestSupport.idle();
    }

    /** Builds and shows an activity the app asked for; closeAll ends it. */
    static <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        TestSupport.idle();
        return controller.get();
    }

    /** Ends the screens (their chat listeners go) and the IM client, so the next test starts clean. */
    static void closeAll() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        BluedChat.getInstance().stopIMService(RuntimeEnvironment.getApplication());
        TestSupport.idleFor(200);
    }
}

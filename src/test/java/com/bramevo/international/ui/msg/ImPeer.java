package com.bramevo.international.ui.msg;

import com.bramevo.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.app.Activity;
import android.content.Intent;

import com.bramevo.android.chat.BluedChat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

/**
 * The other side of a chat in tests: a second user who talks to the IM stand-in directly, over
 * its routes, as another device would.
 */
final class ImPeer {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    final BackendServer.User user;

    ImPeer(String name) {
        user = TestSupport.server.addUser("email", name.toLowerCase() + "@example.com", "secret1", name);
    }

    String uid() {
        return user.uid;
    }

    /** Sends a private message to the user with uid toUid. */
    void send(String toUid, int msgType, String content) throws IOException {
        JsonObject message = new JsonObject();
        message.addProperty("session_type", "2");
        message.addProperty("session_id", toUid);
        message.addProperty("msg_type", String.valueOf(msgType));
        message.addProperty("content", content);
        message.addProperty("extra", "");
        TestSupport.call(user, "POST", "/im/send", message.toString());
    }

    /** Follows the user with uid target, as the profile's follow button does. */
    void follow(String target) throws IOException {
        TestSupport.call(user, "POST", "/users/" + uid() + "/followed/" + target, null);
    }

    /** Everything the IM server holds for this user, oldest first. */
    JsonArray received() throws IOException {
        return TestSupport.call(user, "GET", "/im/messages?since=0", null);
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

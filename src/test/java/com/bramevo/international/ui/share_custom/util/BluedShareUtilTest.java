/*
 * Runs the profile-forwarding flow end to end against a stub backend. It logs in, seeds one
 * earlier chat session, and forwards a profile map from an activity that has been set up. It then
 * follows the started activity into the forward chooser, checks that the chooser lists exactly
 * that one session, and taps it. Last, it reads the recipient's messages from the server and
 * checks the card's type, content and JSON extra. The session is seeded and idled before the
 * chooser opens, because the chooser's one-row assertion depends on it.
 */
package com.bramevo.international.ui.share_custom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.bramevo.TestSupport;
import com.bramevo.android.chat.utils.ChatHelper;
import com.bramevo.international.R;
import com.bramevo.international.ui.forward.BluedForwardUtils;
import com.bramevo.international.ui.forward.ForwardSelectFragment;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stubserver.BackendServer;

/**
 * Forwarding a profile into a chat (the profile's share sheet, "Blued"): the user picks one of his
 * conversations and the other user receives the profile card.
 */
@RunWith(RobolectricTestRunner.class)
public class BluedShareUtilTest {

    @Test
    public void profileForwardedToAConversationReachesThatUser() throws Exception {
        BackendServer server = TestSupport.startServer();
        TestSupport.login("Ann");
        // The new user's uid is a string, and it is parsed to a long for the chat model below, so
        // it must be numeric.
        BackendServer.User bob = server.addUser("email", "bob@example.org", "secret1", "Bob");
        // An earlier conversation with Bob, started from the chat screen.
        ChatHelperV4.getInstance().updateSessionProfile(ChatHelper.getChattingModelForSendmsg(Long.parseLong(bob.uid),
                (short) 1, "hi Bob", ChatHelperV4.getInstance().getSenderInfo(), "", (short) 2), "Bob", "", 0, true);
        // Lets the session update settle on the main looper before the profile screen is built,
        // because the chooser's count of one below relies on that session.
        TestSupport.idle();

        Activity profile = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Every value in the map is a string: the uid and age come back unchanged in the card's
        // extra, and the name becomes the card's content.
        HashMap<String, Object> user = new HashMap<>();
        user.put("uid", "20002");
        user.put("name", "Carl");
        user.put("age", "30");
        new BluedShareUtil(profile, null).forwardProfile(user);
        Activity chooser = TestSupport.followStartedActivities(profile);
        assertTrue(TestSupport.page(chooser) instanceof ForwardSelectFragment);
        ListView chats = (ListView) chooser.findViewById(R.id.lv_forward_sessions);
        assertEquals(1, chats.getAdapter().getCount());
        // The item at position 0 is compared with a String, so the chooser's adapter yields
        // session names as its items.
        assertEquals("Bob", chats.getAdapter().getItem(0));

        // Clicking through the ListView runs its item-click listener with position 0 and id 0.
        chats.performItemClick(chats.getChildAt(0), 0, 0);
        TestSupport.idle();
        assertTrue(chooser.isFinishing());
        // Reads as the recipient from the start (since=0) and takes the card as the last element,
        // so any earlier messages do not affect the checks.
        JsonArray received = TestSupport.call(bob, "GET", "/im/messages?since=0", null);
        JsonObject card = received.get(received.size() - 1).getAsJsonObject();
        assertEquals(BluedForwardUtils.MSG_TYPE_PROFILE, card.get("msg_type").getAsInt());
        assertEquals("Carl", card.get("content").getAsString());
        // The extra arrives as a JSON string rather than an object, so it is parsed a second time.
        JsonObject extra = new JsonParser().parse(card.get("extra").getAsString()).getAsJsonObject();
        assertEquals("20002", extra.get("uid").getAsString());
        assertEquals("30", extra.get("age").getAsString());
    }
}

/*
 * Tests group chat end to end against the stub backend. One member opens the chat from the group
 * page and sends a message. The owner's message endpoint is then polled until that message
 * arrives, and the owner's own chat view must show it. openChat logs in through openGroup as the
 * given user, taps the page's chat button and returns the chat fragment. tearDown stops the IM
 * service after each test.
 */
package com.bramevo.international.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.bramevo.TestSupport;
import com.bramevo.android.chat.BluedChat;
import com.bramevo.international.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.BackendServer.User;

/**
 * A group's chat, opened from the group's page: a member's message reaches the other members.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class GroupChatTest {

    @After
    public void tearDown() {
        // Stops the chat client's IM service, so it does not carry over into later tests.
        BluedChat.getInstance().stopIMService(RuntimeEnvironment.getApplication());
    }

    /** The group's chat, opened with the chat button of its page as user. */
    private static Fragment openChat(User user, String gid) throws Exception {
        // Opens the group's page as the given user.
        GroupInfoFragment page = GroupTestData.openGroup(user, gid);
        page.getView().findViewById(R.id.group_to_chat).performClick();
        return TestSupport.page(TestSupport.followStartedActivities(page.getActivity()));
    }

    @Test
    public void membersMessageReachesTheOtherMember() throws Exception {
        // There is no setUp here, so the test starts the server itself before creating any users.
        TestSupport.startServer();
        User owner = GroupTestData.user("Owner", 31.20, 121.40);
        User ann = GroupTestData.user("Ann", 31.20, 121.40);
        String gid = GroupTestData.createGroup(owner, "Near Gym", 3, 31.20, 121.40);
        // Ann is added as a member, so she can open the chat and the owner can receive her
        // message.
        GroupTestData.addMember(owner, gid, ann);

        Fragment chat = openChat(ann, gid);
        assertTrue(TestSupport.visibleTexts(chat.getView()).contains("Near Gym"));
        ((EditText) chat.getView().findViewById(R.id.msg_chatting_input)).setText("Hello gym");
        chat.getView().findViewById(R.id.msg_chatting_send).performClick();

        // A one-element array, so the lambda can keep the last response for the assertions after
        // waiting.
        JsonArray[] received = new JsonArray[1];
        // Polls the owner's messages from the start until at least one arrives. The checked
        // exception from call is rethrown as AssertionError, because the lambda cannot throw it.
        TestSupport.waitFor(() -> {
            try {
                received[0] = TestSupport.call(owner, "GET", "/im/messages?since=0", null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return received[0].size() > 0;
        });
        JsonObject message = received[0].get(0).getAsJsonObject();
        assertEquals("Hello gym", message.get("content").getAsString());
        // The message must be addressed to the group session: session type 3, with the group id as
        // session id.
        assertEquals(3, message.get("session_type").getAsInt());
        assertEquals(gid, message.get("session_id").getAsString());
        // No send-failure text may show in the sender's chat.
        assertFalse(TestSupport.visibleTexts(chat.getView()).contains(chat.getString(R.string.msg_send_failed)));

        Fragment ownersChat = openChat(owner, gid);
        // waitFor returns whether the condition came true, so this line fails if the owner's chat
        // never shows the message.
        assertTrue(TestSupport.waitFor(() -> TestSupport.visibleTexts(ownersChat.getView()).contains("Hello gym")));
    }
}

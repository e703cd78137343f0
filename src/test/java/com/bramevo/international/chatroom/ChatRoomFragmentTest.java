/*
 * Exercises the chat room screen against a local test server. setUp creates three rooms, the third
 * holding only two people, and signs the user in. openRoom waits until the IM client has joined a
 * room and then opens the room fragment. The helpers let other server users join rooms, speak,
 * send invites and read what was delivered to them. Each test polls with waitFor for asynchronous
 * IM traffic before asserting, and tearDown stops the IM service and resets the ChatRoomManager
 * singleton so every test starts with no current room or invites.
 */
package com.bramevo.international.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.android.chat.BluedChat;
import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.chat.model.SessionModel;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.utils.BluedPreferences;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer.User;

/**
 * The chat room, entered the way the app does once its IM client has joined a room: messages
 * between the user and others in the room (who talk to the stand-in directly), the room panel,
 * and private-chat invites both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomFragmentTest {
    /**
     * The signed-in user's id, used as the target uid of every invite the helper sends.
     */
    private String myUid;
    /**
     * Kept so tearDown can take the activity down. It stays null when a test fails before openRoom
     * builds it.
     */
    private ActivityController<TerminalActivity> screen;
    /**
     * The room fragment taken from the activity; every view lookup in the tests goes through its
     * view.
     */
    private ChatRoomFragment room;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Arguments are id, name, description and capacity. Room 3 holds two people, so two other
        // users placed in it make it full for the panel test.
        TestSupport.server.addChatRoom(1, "Bubble Lobby", "Say hi to everyone", 500);
        TestSupport.server.addChatRoom(2, "Night Owls", "For the late hours", 500);
        TestSupport.server.addChatRoom(3, "Small Talk", "A room for two", 2);
        myUid = TestSupport.login("Me").uid;
    }

    @After
    public void tearDown() {
        // Only tear down an activity that was actually built.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // Stops the IM service and idles for 200 ms so its shutdown work runs before the manager
        // singleton's room and invite state is cleared.
        BluedChat.getInstance().stopIMService(RuntimeEnvironment.getApplication());
        TestSupport.idleFor(200);
        ChatRoomManager.getInstance().reset();
    }

    /** Waits for the IM client to join a room on connecting, opens the room screen and closes the first-visit guide. */
    private void openRoom() {
        // Polls until ChatRoomManager reports a current room, which the IM client sets after
        // connecting.
        TestSupport.waitFor(() -> ChatRoomManager.getInstance().getCurrentChatRoom() != null);
        ChatRoomFragment.open(RuntimeEnvironment.getApplication());
        // open only issues an intent from the application context. The test builds
        // TerminalActivity from that intent because Robolectric does not launch it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        screen = Robolectric.buildActivity(TerminalActivity.class, intent).setup();
        TestSupport.idle();
        // The room fragment is taken as the activity's first support fragment.
        room = (ChatRoomFragment) ((FragmentActivity) screen.get()).getSupportFragmentManager().getFragments().get(0);
        // The first-visit guide is a dialog over the room. Closing it lets later clicks and
        // latest-dialog lookups reach the room and its own dialogs.
        ShadowDialog.getLatestDialog().findViewById(R.id.got_it).performClick();
        TestSupport.idle();
    }

    /** Another user of the stand-in, in room cid. */
    private static User inRoom(String name, int cid) throws Exception {
        // The email is made from the lowercased name, so the names used within one test must
        // differ.
        User user = TestSupport.server.addUser("email", name.toLowerCase() + "@example.com", "secret1", name);
        // Choosing the channel through the API is what places the user in room cid on the server.
        TestSupport.call(user, "POST", "/blued/chat_channel/choose", "{\"cid\":" + cid + "}");
        return user;
    }

    private static void say(User user, int cid, String text) throws Exception {
        // The JSON is built by concatenation, so text must not contain quotes or backslashes.
        TestSupport.call(user, "POST", "/im/send", "{\"session_type\":7,\"session_id\":" + cid + ",\"msg_type\":1,\"content\":\"" + text + "\"}");
    }

    private void invite(User from) throws Exception {
        // Always invites from room 1, the room the user is in when these tests send invites.
        TestSupport.call(from, "POST", "/blued/chat_channel/private_chat", "{\"cid\":1,\"uid\":" + myUid + "}");
    }

    /** The messages the IM stand-in has delivered to user. */
    private static List<JsonObject> received(User user) throws Exception {
        List<JsonObject> messages = new ArrayList<>();
        // The tests take the last element of this list as the newest message delivered to the
        // user.
        for (JsonElement message : TestSupport.call(user, "GET", "/im/messages?since=0", null)) {
            messages.add(message.getAsJsonObject());
        }
        return messages;
    }

    private static boolean hasReceived(User user, String text) {
        // Wrapped so it can run inside waitFor lambdas, which cannot throw checked exceptions; any
        // failure becomes an AssertionError.
        try {
            for (JsonObject message : received(user)) {
                if (text.equals(message.get("content").getAsString())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String title() {
        return ((TextView) room.getView().findViewById(R.id.tv_chat_room_fragment_title)).getText().toString();
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private static ListView list(View root, int id) {
        // The id names the pull-to-refresh wrapper. The ListView that holds the adapter is its
        // refreshable view.
        return ((RenrenPullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** A row of the list, made by its adapter, that shows the text. */
    private static View row(ListView list, String text) {
        // Rows are made fresh by the adapter instead of being read from the screen. Rows outside
        // the visible area are found as well, and clicks go to the view the adapter made.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (TestSupport.visibleTexts(row).contains(text)) {
                return row;
            }
        }
        // A missing row fails the test instead of returning null.
        throw new AssertionError("no row with " + text);
    }

    @Test
    public void messagesGoToTheOthersInTheRoomAndTheirsShow() throws Exception {
        openRoom();
        // The bracketed count is the number of people in the room: 1 while only the user is there,
        // 2 once the other user joins.
        assertEquals("Bubble Lobby (1)", title());
        User bob = inRoom("Bob", 1);
        TestSupport.waitFor(() -> title().equals("Bubble Lobby (2)"));
        assertEquals("Bubble Lobby (2)", title());

        // Sending with an empty input only shows an alert toast.
        room.getView().findViewById(R.id.tv_chat_room_fragment_send).performClick();
        assertEquals(text(R.string.chat_send_alert), ShadowToast.getTextOfLatestToast());

        ((TextView) room.getView().findViewById(R.id.et_chat_room_fragment_input)).setText("Hello room");
        room.getView().findViewById(R.id.tv_chat_room_fragment_send).performClick();
        // The message is checked from the other user's side, through what the server delivered to
        // them.
        TestSupport.waitFor(() -> hasReceived(bob, "Hello room"));
        assertTrue(hasReceived(bob, "Hello room"));

        say(bob, 1, "Hi everyone");
        TestSupport.waitFor(() -> TestSupport.visibleTexts(room.getView()).contains("Hi everyone"));
        List<String> texts = TestSupport.visibleTexts(room.getView());
        assertTrue(texts.toString(), texts.contains("Hello room"));
        // The three-letter sender name keeps its first and last letters, with the middle one
        // starred.
        assertTrue(texts.contains("B*b"));

        // A longer name keeps its length: two letters at each end, the rest starred.
        say(inRoom("Jonathan", 1), 1, "Hi from Jonathan");
        TestSupport.waitFor(() -> TestSupport.visibleTexts(room.getView()).contains("Hi from Jonathan"));
        assertTrue(TestSupport.visibleTexts(room.getView()).contains("Jo****an"));
    }

    @Test
    public void thePanelSwitchesRoomsButNotIntoAFullOne() throws Exception {
        // Two users fill room 3, whose capacity is two, before the user opens the screen.
        User ann = inRoom("Ann", 3);
        inRoom("Ben", 3);
        openRoom();
        room.getView().findViewById(R.id.ll_chat_room_fragment_title).performClick();
        TestSupport.idle();
        assertEquals(text(R.string.chat_room_choose_chat_room_title), title());
        ListView rooms = list(room.getView(), R.id.rprlv_chat_room_select_room_list);
        // One row for each room added (the others are section titles).
        int roomRows = 0;
        for (int i = 0; i < rooms.getAdapter().getCount(); i++) {
            roomRows += rooms.getAdapter().getItemViewType(i) == 0 ? 1 : 0;
        }
        assertEquals(3, roomRows);
        View smallTalk = row(rooms, "Small Talk");
        assertEquals(View.VISIBLE, smallTalk.findViewById(R.id.iv_chat_room_select_item_full_tag).getVisibility());

        // A tap on the full room shows a toast and leaves the current room at 1.
        smallTalk.findViewById(R.id.ll_chat_room_select_item_bg).performClick();
        TestSupport.idle();
        assertEquals("This chat room is full", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ChatRoomManager.getInstance().getCurrentChatRoom().cid);

        row(rooms, "Night Owls").findViewById(R.id.ll_chat_room_select_item_bg).performClick();
        // idleFor 400 ms gives the room switch time to finish and the panel time to close before
        // the title is read.
        TestSupport.idleFor(400);
        assertEquals("Night Owls (1)", title());
        assertFalse(room.getView().findViewById(R.id.rprlv_chat_room_select_room_list).isShown());
        // The server's room list confirms the move: the lobby drops to 0 people and the new room
        // has 1.
        String list = TestSupport.call(ann, "POST", "/blued/chat_channel/get_chatrooms", null).toString();
        assertTrue(list, list.contains("\"name\":\"Bubble Lobby\",\"info\":\"Say hi to everyone\",\"number\":0"));
        assertTrue(list, list.contains("\"name\":\"Night Owls\",\"info\":\"For the late hours\",\"number\":1"));
    }

    @Test
    public void aTapOnASendersAvatarInvitesHimToAPrivateChat() throws Exception {
        openRoom();
        User bob = inRoom("Bob", 1);
        say(bob, 1, "Anyone up for a chat?");
        TestSupport.waitFor(() -> TestSupport.visibleTexts(room.getView()).contains("Anyone up for a chat?"));
        ListView messages = list(room.getView(), R.id.rprlv_chat_room_fragment_message_list);
        // The avatar on another user's message row opens the invite dialog for that sender.
        row(messages, "Anyone up for a chat?").findViewById(R.id.riv_chat_room_left_message_avatar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivateChatInviteDialog);
        // It covers the whole screen.
        TestSupport.idle();
        assertEquals(room.getActivity().getWindow().getDecorView().getHeight(), dialog.getWindow().getDecorView().getHeight());
        assertEquals("B*b", ((TextView) dialog.findViewById(R.id.tv_chat_room_private_invite_nickname)).getText().toString());

        // The first invite asks first; "do not remind" spares the question next time.
        dialog.findViewById(R.id.ll_chat_room_private_invite_invite).performClick();
        dialog.findViewById(R.id.ll_chat_room_private_invite_notice_do_not_remind).performClick();
        dialog.findViewById(R.id.tv_chat_room_private_invite_notice_send).performClick();
        TestSupport.idle();
        TextView button = dialog.findViewById(R.id.tv_chat_room_private_invite_btn_text);
        // While the invite is pending, the button shows the awaiting-response text.
        assertEquals(text(R.string.chat_room_awaiting_his_response), button.getText().toString());
        assertTrue(BluedPreferences.getPrivateInviteDoNotRemind());
        List<JsonObject> bobs = received(bob);
        // The invite is taken as the last message delivered to the other user. Its extra JSON
        // carries the inviter's name.
        JsonObject invite = bobs.get(bobs.size() - 1);
        assertEquals(201, invite.get("msg_type").getAsInt());
        assertTrue(invite.get("extra").getAsString(), invite.get("extra").getAsString().contains("\"name\":\"Me\""));

        // Bob has left: the server refuses the next invite and the button is ready again.
        TestSupport.call(bob, "POST", "/blued/chat_channel/exit_chatroom", "{\"cid\":1}");
        // The first dialog is dismissed, so the next avatar tap opens a new dialog that is found
        // as the latest one.
        dialog.dismiss();
        row(messages, "Anyone up for a chat?").findViewById(R.id.riv_chat_room_left_message_avatar).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.ll_chat_room_private_invite_invite).performClick();
        TestSupport.idle();
        assertEquals(text(R.string.chat_room_private_invite_button),
                ((TextView) again.findViewById(R.id.tv_chat_room_private_invite_btn_text)).getText().toString());
        // After the refusal the button returns to its invite text and the error toast is shown.
        assertEquals(text(R.string.e4039006), ShadowToast.getTextOfLatestToast());

        // Blocking him hides his messages.
        again.findViewById(R.id.iv_chat_room_private_invite_block).performClick();
        TestSupport.idle();
        // The blocked user's message is no longer among the visible texts.
        assertFalse(TestSupport.visibleTexts(room.getView()).contains("Anyone up for a chat?"));
    }

    @Test
    public void anInviteShowsAsATipAndAgreeingStartsAPrivateChat() throws Exception {
        openRoom();
        User bob = inRoom("Bob", 1);
        // The invite arrives over IM, so the test polls until the tip shows the masked sender
        // name.
        invite(bob);
        View tip = room.getView().findViewById(R.id.fl_chat_room_fragment_message_content);
        TestSupport.waitFor(() -> TestSupport.visibleTexts(tip).contains("B*b"));
        assertTrue(TestSupport.visibleTexts(tip).contains(text(R.string.chat_room_private_chat_tip)));

        tip.findViewById(R.id.tv_chat_room_private_chat_tip_agree).performClick();
        Dialog agree = ShadowDialog.getLatestDialog();
        assertTrue(agree instanceof PrivateChatInviteAgreeDialog);
        agree.findViewById(R.id.tv_chat_room_private_invite_notice_send).performClick();
        long bobUid = Long.parseLong(bob.uid);
        // The poll requires both that the session exists and that it has a message time. This
        // ensures the session's last message has been written before the name and content are
        // read.
        TestSupport.waitFor(() -> ChatManager.getInstance().getSnapSessionModel((short) 2, bobUid) != null
                && ChatManager.getInstance().getSnapSessionModel((short) 2, bobUid).lastMsgTime > 0);
        SessionModel chat = ChatManager.getInstance().getSnapSessionModel((short) 2, bobUid);
        assertEquals("Bob", chat.nickName);
        assertEquals(text(R.string.chat_room_new_private_chat), chat.lastMsgContent);
        // The red dot on the back button is visible once the new private chat exists outside the
        // room.
        assertEquals(View.VISIBLE, room.getView().findViewById(R.id.iv_chat_room_fragment_title_back_red_dot).getVisibility());
        // Agreeing removes the invite tip.
        assertFalse(TestSupport.visibleTexts(tip).contains("B*b"));
    }

    @Test
    public void invitesAreKeptInTheHistoryToAgreeOrIgnore() throws Exception {
        openRoom();
        User bob = inRoom("Bob", 1);
        User carol = inRoom("Carol", 1);
        invite(bob);
        invite(carol);
        // Both invites must be recorded before the history is opened, or the list would be
        // incomplete.
        TestSupport.waitFor(() -> ChatRoomManager.getInstance().getReceivedInvites().size() == 2);

        room.getView().findViewById(R.id.iv_chat_room_fragment_title_bell).performClick();
        TestSupport.idle();
        ListView history = list(room.getView(), R.id.rprlv_chat_room_invite_history_list);
        // Newest first; names are masked and cut to four characters.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            texts.addAll(TestSupport.visibleTexts(history.getAdapter().getView(i, null, history)));
        }
        // The second inviter's row comes first. Their five-letter name is masked and cut to four
        // characters followed by an ellipsis.
        assertTrue(texts.toString(), texts.indexOf("C***...") >= 0 && texts.indexOf("C***...") < texts.indexOf("B*b"));

        row(history, "C***...").findViewById(R.id.iv_chat_room_invite_history_ignore).performClick();
        // Ignoring marks that row as ignored in place.
        assertTrue(TestSupport.visibleTexts(row(history, "C***...")).contains(text(R.string.chat_room_private_invite_history_ignored)));

        row(history, "B*b").findViewById(R.id.tv_chat_room_invite_history_agree).performClick();
        Dialog agree = ShadowDialog.getLatestDialog();
        // Ticking do-not-remind before sending mutes the agree notice, which the preference check
        // below confirms.
        agree.findViewById(R.id.ll_chat_room_private_invite_notice_do_not_remind).performClick();
        agree.findViewById(R.id.tv_chat_room_private_invite_notice_send).performClick();
        assertTrue(TestSupport.visibleTexts(row(history, "B*b")).contains(text(R.string.chat_room_private_invite_history_agreed)));
        assertTrue(BluedPreferences.isInviteAgreeNoticeMuted());
        TestSupport.waitFor(() -> ChatManager.getInstance().getSnapSessionModel((short) 2, Long.parseLong(bob.uid)) != null);
        // Only the agreed invite creates a private session; the ignored inviter has none.
        assertTrue(ChatManager.getInstance().getSnapSessionModel((short) 2, Long.parseLong(carol.uid)) == null);
    }
}

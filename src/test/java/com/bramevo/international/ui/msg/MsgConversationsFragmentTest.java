/*
 * Drives the msg tab's conversation page inside HomeActivity. openConversations opens the home
 * screen on the msg tab and finds the page among MsgFragment's child fragments; ImPeer users then
 * send messages, and the IM client turns them into sessions. Tests wait on the page's sessionList
 * or filteredSessions, then check the rows' visible texts and tap or long-press rows through
 * tapSession. MsgFragmentTest reuses openConversations. tearDown closes every opened screen and
 * the IM client.
 */
package com.bramevo.international.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.bramevo.TestSupport;
import com.bramevo.android.chat.BluedChat;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.chatroom.ChatRoomFragment;
import com.bramevo.international.chatroom.ChatRoomManager;
import com.bramevo.international.ui.home.HomeActivity;
import com.bramevo.international.ui.home.HomeArgumentHelper;
import com.bramevo.international.ui.msg.controller.tools.MsgControllerUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The conversation list of the msg tab, filled by messages other users send over the IM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgConversationsFragmentTest {
    private ImPeer bob;
    private String myUid;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        myUid = TestSupport.login("Me").uid;
        bob = new ImPeer("Bob");
    }

    /** The msg tab as HomeActivity shows it, on its conversation page. */
    static MsgConversationsFragment openConversations() {
        // openHomeTab starts HomeActivity through the application; the recorded intent is built
        // with ImPeer.open so tearDown destroys the screen.
        HomeArgumentHelper.openHomeTab(RuntimeEnvironment.getApplication(), HomeActivity.TAB_MSG, null);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity activity = ImPeer.open(HomeActivity.class, home);
        TestSupport.idle();
        // The first MsgConversationsFragment found inside a MsgFragment is returned; if there is
        // none, the test fails with an AssertionError.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MsgFragment) {
                for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                    if (page instanceof MsgConversationsFragment) {
                        return (MsgConversationsFragment) page;
                    }
                }
            }
        }
        throw new AssertionError("no conversation page");
    }

    private static List<String> listTexts(MsgConversationsFragment page) {
        return TestSupport.visibleTexts(page.getView().findViewById(R.id.msg_frient_pullrefresh));
    }

    /** Taps (or long-presses) the row of session i: the list has the pull header and the search header above. */
    private static void tapSession(MsgConversationsFragment page, int i, boolean longPress) {
        // Offset 2 skips the pull header and the search header, so session 0 is list position 2.
        ListView list = ((RenrenPullToRefreshListView) page.getView().findViewById(R.id.msg_frient_pullrefresh)).getRefreshableView();
        if (longPress) {
            // The long-click listener is called directly, with a null view.
            list.getOnItemLongClickListener().onItemLongClick(list, null, i + 2, 0);
        } else {
            list.performItemClick(null, i + 2, 0);
        }
        TestSupport.idle();
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @After
    public void tearDown() {
        ImPeer.closeAll();
    }

    @Test
    public void messagesListTheSenderWithLastMessageAndUnreadCountAndOpenTheChat() throws Exception {
        final MsgConversationsFragment page = openConversations();
        final String noMessages = text(R.string.chat_room_no_private_message_yet);
        // An empty list shows the no-messages text.
        TestSupport.waitFor(() -> TestSupport.visibleTexts(page.getView()).contains(noMessages));
        assertTrue(TestSupport.visibleTexts(page.getView()).contains(noMessages));

        bob.send(myUid, 1, "Hi there");
        bob.send(myUid, 1, "Coffee later?");
        // Both of Bob's messages go into one session with two unread.
        TestSupport.waitFor(() -> page.sessionList.size() == 1 && page.sessionList.get(0).noReadMsgCount == 2);
        List<String> texts = listTexts(page);
        assertTrue(texts.toString(), texts.contains("Bob"));
        assertTrue(texts.contains("Coffee later?"));
        // The unread count shows as the text "2".
        assertTrue(texts.contains("2"));
        assertFalse(TestSupport.visibleTexts(page.getView()).contains(text(R.string.chat_room_no_private_message_yet)));

        tapSession(page, 0, false);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TerminalActivity.class.getName(), chat.getComponent().getClassName());
        MsgChattingFragment chatting = TestSupport.page(ImPeer.open(TerminalActivity.class, chat));
        // Opening the chat marks the session read, so the badge disappears from the list.
        TestSupport.waitFor(() -> page.sessionList.get(0).noReadMsgCount == 0);
        assertTrue(TestSupport.visibleTexts(chatting.getView()).containsAll(java.util.Arrays.asList("Bob", "Hi there", "Coffee later?")));
        assertFalse(listTexts(page).contains("2"));
    }

    @Test
    public void readAllClearsUnreadAndLongPressDeletesASession() throws Exception {
        final MsgConversationsFragment page = openConversations();
        ImPeer carol = new ImPeer("Carol");
        bob.send(myUid, 1, "From Bob");
        carol.send(myUid, 1, "From Carol");
        // Two senders give two sessions.
        TestSupport.waitFor(() -> page.sessionList.size() == 2);

        page.getView().findViewById(R.id.msg_head_menu).performClick();
        TestSupport.idleFor(600);
        // The menu's first item: read all.
        android.view.ViewGroup menu = (android.view.ViewGroup) ((android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(1);
        menu.getChildAt(0).performClick();
        TestSupport.waitFor(() -> page.sessionList.get(0).noReadMsgCount + page.sessionList.get(1).noReadMsgCount == 0);
        assertEquals(0, page.sessionList.get(0).noReadMsgCount + page.sessionList.get(1).noReadMsgCount);

        // Newest first: Carol's session, deleted after the confirmation.
        tapSession(page, 0, true);
        // Confirms the delete dialog with its positive button.
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> page.sessionList.size() == 1);
        // Carol's message came last, so her session was at position 0 and only Bob's remains.
        assertEquals("Bob", page.sessionList.get(0).nickName);
        assertFalse(listTexts(page).contains("Carol"));
    }

    @Test
    public void searchShowsOnlyMatchingSessions() throws Exception {
        final MsgConversationsFragment page = openConversations();
        new ImPeer("Carol").send(myUid, 1, "See you at noon");
        bob.send(myUid, 1, "Hello");
        TestSupport.waitFor(() -> page.sessionList.size() == 2);

        // The match is on message content, not name: "noon" appears only in Carol's message.
        page.searchEdit.setText("noon");
        page.onSearch("noon");
        TestSupport.idle();
        assertEquals(1, page.filteredSessions.size());
        List<String> texts = listTexts(page);
        assertTrue(texts.contains("Carol"));
        assertFalse(texts.contains("Bob"));
    }

    @Test
    public void strangersGoToTheBoxOnceItIsOn() throws Exception {
        final MsgConversationsFragment page = openConversations();
        // Turns the stranger box on before Bob, whom Me does not follow, sends.
        MsgControllerUtils.getInstance().requestStrangerMsgSetting();
        bob.send(myUid, 1, "Hello stranger");
        // The stranger's message folds into one box session, of type 6668, instead of a private
        // session.
        TestSupport.waitFor(() -> page.sessionList.size() == 1 && page.sessionList.get(0).sessionType == 6668);
        assertTrue(listTexts(page).contains(text(R.string.msg_stranger_box)));

        tapSession(page, 0, false);
        Intent box = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Tapping the box opens the stranger list, where Bob's name and message show.
        MsgStrangerHiFragment strangers = TestSupport.page(ImPeer.open(TerminalActivity.class, box));
        TestSupport.waitFor(() -> TestSupport.visibleTexts(strangers.getView()).contains("Bob"));
        assertTrue(TestSupport.visibleTexts(strangers.getView()).contains("Hello stranger"));
    }

    @Test
    public void chatRoomRowJoinsARoomAndOpensIt() throws Exception {
        // One room on the server, so the row has something to join.
        TestSupport.server.addChatRoom(1, "Lobby", "Say hi", 500);
        MsgConversationsFragment page = openConversations();
        // The current room and the activities already started are cleared, so the checks below see
        // only what the row tap does.
        ChatRoomManager.getInstance().setCurrentChatRoom(null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        page.getView().findViewById(R.id.msg_frient_pullrefresh).findViewById(R.id.chat_room_session_row).performClick();
        TestSupport.idle();

        // A joined room has a positive cid.
        assertTrue(ChatRoomManager.getInstance().getCurrentChatRoom().cid > 0);
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatRoomFragment.class.getName(), room.getStringExtra("terminal_fragment_class"));
    }

    @Test
    public void withNoChatRoomTheRowOpensNone() throws Exception {
        MsgConversationsFragment page = openConversations();
        ChatRoomManager.getInstance().setCurrentChatRoom(null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        page.getView().findViewById(R.id.msg_frient_pullrefresh).findViewById(R.id.chat_room_session_row).performClick();
        TestSupport.idle();

        // With no room on the server, the tap only shows the network error toast: no room is set
        // and no screen starts.
        assertTrue(ShadowToast.showedToast(text(R.string.common_net_error)));
        assertEquals(null, ChatRoomManager.getInstance().getCurrentChatRoom());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

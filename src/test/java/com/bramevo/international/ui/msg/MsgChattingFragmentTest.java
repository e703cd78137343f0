package com.bramevo.international.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.bramevo.TestSupport;
import com.bramevo.android.chat.BluedChat;
import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.chat.model.SessionModel;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.customview.emoji.category.PeopleCategory;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/**
 * Chatting with another user: the chat opened as a profile or a list opens it, messages of each
 * kind sent, received by the other side over the IM stand-in, and the answers shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgChattingFragmentTest {
    /**
     * Bob is the other side of every chat here; myUid is the logged-in user's uid as a string and
     * is the target whenever Bob answers.
     */
    private ImPeer bob;
    private String myUid;
    /**
     * The chat fragment built in setUp; every test starts from it.
     */
    private MsgChattingFragment chat;

    @Before
    public void setUp() throws Exception {
        // Order matters: the server starts first, so the login and Bob's account are both made on
        // it, and the chat needs both users to exist.
        TestSupport.startServer();
        myUid = TestSupport.login("Me").uid;
        bob = new ImPeer("Bob");
        // startChat shows nothing by itself; it starts an activity, and the shadow application
        // records that intent so the next line can take it and build the screen.
        ChatHelperV4.getInstance().startChat(RuntimeEnvironment.getApplication(), Long.parseLong(bob.uid()), "Bob", "", "0", "", "test", 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Going through ImPeer.open records the controller, so tearDown destroys this screen.
        Activity activity = ImPeer.open(TerminalActivity.class, intent);
        TestSupport.idle();
        // TestSupport.page hands back the chat fragment hosted by the activity.
        chat = TestSupport.page(activity);
    }

    /**
     * The chat's text box; tests set its text directly instead of typing into it.
     */
    private EditText input() {
        return chat.getView().findViewById(R.id.msg_chatting_input);
    }

    /** The last message Bob has received, once it is there. */
    private JsonObject bobsLastMessage(int count) throws Exception {
        // A one-element array lets the lambda store each fetch, since a lambda can only capture
        // effectively final locals; the checks below read whatever the last poll saw.
        final JsonArray[] received = new JsonArray[1];
        TestSupport.waitFor(() -> {
            try {
                received[0] = bob.received();
            } catch (Exception e) {
                // A failed fetch becomes a test failure instead of a silent retry.
                throw new AssertionError(e);
            }
            // The wait ends at count or more messages, so an extra message still ends it but then
            // fails the exact check below: with count 1 and two messages, assertEquals(1, 2)
            // fails.
            return received[0].size() >= count;
        });
        assertEquals(count, received[0].size());
        // Messages come oldest first, so index count - 1 is the newest expected one, e.g. index 0
        // for count 1.
        return received[0].get(count - 1).getAsJsonObject();
    }

    @After
    public void tearDown() {
        // Without this the chat's listeners would stay alive and receive the next test's messages.
        ImPeer.closeAll();
    }

    @Test
    public void textGoesToTheOtherUserAndHisAnswerShows() throws Exception {
        // The title shows the name given to startChat.
        assertTrue(TestSupport.visibleTexts(chat.getView()).contains("Bob"));
        input().setText("Hello Bob");
        // Sending is asynchronous, so the check below polls Bob's inbox instead of reading it
        // right after the click.
        chat.getView().findViewById(R.id.msg_chatting_send).performClick();

        JsonObject sent = bobsLastMessage(1);
        assertEquals("Hello Bob", sent.get("content").getAsString());
        // Type 1 is the text kind, the same value Bob uses for his replies; from_name is the name
        // passed to login.
        assertEquals(1, sent.get("msg_type").getAsInt());
        assertEquals("Me", sent.get("from_name").getAsString());

        // Bob's reply comes in through the IM client, so the test waits until the text is visible
        // before checking both messages.
        bob.send(myUid, 1, "Hi, what's up?");
        TestSupport.waitFor(() -> TestSupport.visibleTexts(chat.getView()).contains("Hi, what's up?"));
        assertTrue(TestSupport.visibleTexts(chat.getView()).contains("Hello Bob"));
        assertTrue(TestSupport.visibleTexts(chat.getView()).contains("Hi, what's up?"));
        // The chat is on screen, so the session stays read.
        SessionModel session = ChatManager.getInstance().getSnapSessionModel((short) 2, Long.parseLong(bob.uid()));
        // Session type 2 matches the session_type ImPeer sends with.
        assertEquals(0, session.noReadMsgCount);
        // The session's last content is the newest message, Bob's reply.
        assertEquals("Hi, what's up?", session.lastMsgContent);
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        // Whitespace alone counts as empty: the fragment warns with a toast and sends nothing.
        input().setText("   ");
        chat.getView().findViewById(R.id.msg_chatting_send).performClick();
        TestSupport.idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.chat_send_alert), ShadowToast.getTextOfLatestToast());
        // A fixed pause, because polling cannot prove that nothing arrives; 1.5 s gives a stray
        // send time to reach the server.
        Thread.sleep(1500);
        assertEquals(0, bob.received().size());
    }

    @Test
    public void emojiPickedInThePanelIsSentInTheText() throws Exception {
        // Opens the emoji panel; the half-second idle lets its pages be created.
        chat.getView().findViewById(R.id.msg_chatting_emoji).performClick();
        TestSupport.idleFor(500);
        GridView grid = chat.getView().findViewById(R.id.fragment_emoji_grid);
        // The grid's adapter builds the first cell directly, so the click needs no layout pass;
        // cell 0 holds the first emoji of PeopleCategory.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.emojicon_icon).performClick();
        chat.getView().findViewById(R.id.msg_chatting_send).performClick();

        // The picked emoji goes out as its Unicode text in the message content.
        assertEquals(PeopleCategory.EMOJIS[0].getUnicode(), bobsLastMessage(1).get("content").getAsString());

        // The panel's recent page now offers it first.
        TestSupport.find(chat.getView(), android.widget.TextView.class, RuntimeEnvironment.getApplication().getString(R.string.emoji_tab_recent)).performClick();
        TestSupport.idle();
        // This is a different grid from the one the emoji was picked in.
        GridView recent = chat.getView().findViewById(R.id.fragment_recent_emoji_grid);
        assertEquals(PeopleCategory.EMOJIS[0], recent.getAdapter().getItem(0));
    }

    @Test
    public void gifPickedInThePanelIsSent() throws Exception {
        // Two GIFs in the category the picker opens on, none in the others.
        for (int i = 0; i < 2; i++) {
            ByteArrayOutputStream gif = new ByteArrayOutputStream();
            // Each GIF is a blank 20x16 image encoded by ImageIO and stored on the server under
            // category 0.
            ImageIO.write(new BufferedImage(20, 16, BufferedImage.TYPE_INT_RGB), "gif", gif);
            TestSupport.server.addGif(0, gif.toByteArray());
        }
        chat.getView().findViewById(R.id.msg_chatting_emoji).performClick();
        TestSupport.idleFor(500);
        // The panel's GIF tab, then the first GIF of the category it opens on.
        TestSupport.find(chat.getView(), android.widget.TextView.class, RuntimeEnvironment.getApplication().getString(R.string.emoji_tab_gif)).performClick();
        TestSupport.idleFor(500);
        // The category page the picker opens on fills from the server.
        final android.support.v7.widget.RecyclerView[] list = new android.support.v7.widget.RecyclerView[1];
        // The category page loads from the server asynchronously, so the view tree is searched
        // again on each poll until a list with items appears.
        TestSupport.waitFor(() -> (list[0] = gifListWithItems(chat.getView())) != null);
        // Robolectric does no layout on its own; measuring and laying out the list in a 1000x1000
        // box binds its rows so getChildAt(0) returns the first GIF.
        list[0].measure(0, 0);
        list[0].layout(0, 0, 1000, 1000);
        // Both GIFs added above, both in category 0.
        assertEquals(2, ((BaseQuickAdapter<?, ?>) list[0].getAdapter()).getData().size());
        // The next category, with nothing in it, shows the panel's retry picture.
        View wishes = null;
        // Searches the chat's child fragments and their children for the GIF page whose gif_type
        // argument is "1", the next category; pages without arguments are skipped.
        for (Fragment page : chat.getChildFragmentManager().getFragments()) {
            for (Fragment gifPage : page.getChildFragmentManager().getFragments()) {
                if ("1".equals(gifPage.getArguments() == null ? null : gifPage.getArguments().getString("gif_type"))) {
                    wishes = gifPage.getView();
                }
            }
        }
        // The empty category shows its refresh view.
        assertEquals(View.VISIBLE, wishes.findViewById(R.id.refresh_view).getVisibility());
        // Tapping the first laid-out row sends that GIF.
        list[0].getChildAt(0).findViewById(R.id.item_image).performClick();

        JsonObject sent = bobsLastMessage(1);
        // The GIF goes out as type 58 with a content URL naming category 0, item 1.
        assertEquals(58, sent.get("msg_type").getAsInt());
        assertTrue(sent.get("content").getAsString().contains("/gif/0/1.gif"));
    }

    @Test
    public void photoIsUploadedAndSent() throws Exception {
        // A 40x30 JPEG written to the app's cache dir; its path is the picker result delivered
        // below.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        chat.getView().findViewById(R.id.msg_chatting_photo).performClick();
        // The photo button starts an activity for a result, and the fragment class it names is the
        // photo picker; the test then delivers that result itself.
        Intent picker = shadowOf(chat.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals("com.bramevo.international.ui.feed.fragment.PhotoSelectFragment", picker.getStringExtra("terminal_fragment_class"));
        // Request code 1 routes the result to the photo path; the fragment uploads the file and
        // sends the resulting URL.
        chat.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));

        JsonObject sent = bobsLastMessage(1);
        assertEquals(2, sent.get("msg_type").getAsInt());
        assertTrue(sent.get("content").getAsString().startsWith("http"));
        // The width read from the file, 40, is written into the extra JSON.
        assertTrue(sent.get("extra").getAsString().contains("\"pic_width\":40"));
    }

    @Test
    public void placeChosenOnTheMapIsSent() throws Exception {
        chat.getView().findViewById(R.id.msg_chatting_position).performClick();
        Intent pick = shadowOf(chat.getActivity()).getNextStartedActivityForResult().intent;
        // The position button asks SendPositionActivity for a result, and that screen is built
        // from the same intent.
        SendPositionActivity map = ImPeer.open(SendPositionActivity.class, pick);
        // What the map would have found at its centre (Google Maps does not run here).
        map.longitude = 13.4;
        map.latitude = 52.52;
        map.address = "Alexanderplatz, Berlin";
        // The title bar's right button returns the three fields set above with RESULT_OK.
        map.findViewById(R.id.ctt_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // Request code 2 routes the map's result intent to the place path.
        chat.onActivityResult(2, Activity.RESULT_OK, shadowOf(map).getResultIntent());

        JsonObject sent = bobsLastMessage(1);
        assertEquals(4, sent.get("msg_type").getAsInt());
        // The content is longitude,latitude,address; the comma in "Alexanderplatz, Berlin" came
        // back as a period, so commas only separate the three fields.
        assertEquals("13.4,52.52,Alexanderplatz. Berlin", sent.get("content").getAsString());

        // A place Bob sends shows as such, and a tap opens it on the map screen.
        bob.send(myUid, 4, "2.35,48.85,Louvre. Paris");
        // A received place shows as the location preview string, a space, then the address.
        String label = RuntimeEnvironment.getApplication().getString(R.string.msg_preview_location) + " Louvre. Paris";
        TestSupport.waitFor(() -> TestSupport.visibleTexts(chat.getView()).contains(label));
        android.widget.ListView list = ((com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView)
                chat.getView().findViewById(R.id.msg_chatting_list)).getRefreshableView();
        // The adapter count includes headers and footers, so count minus footers minus 1 is the
        // last message row, Bob's place.
        list.performItemClick(null, list.getAdapter().getCount() - list.getFooterViewsCount() - 1, 0);
        Intent show = shadowOf(chat.getActivity()).getNextStartedActivity();
        assertEquals(ShowPositionActivity.class.getName(), show.getComponent().getClassName());
        // The map screen gets the three fields split back out of the content, each as a string.
        assertEquals("2.35", show.getStringExtra(SendPositionActivity.EXTRA_LONGITUDE));
        assertEquals("48.85", show.getStringExtra(SendPositionActivity.EXTRA_LATITUDE));
        assertEquals("Louvre. Paris", show.getStringExtra(SendPositionActivity.EXTRA_ADDRESS));
    }

    @Test
    public void aMessageTheServerRefusesIsMarkedAndCanBeSentAgain() throws Exception {
        // A chat with an account the server does not know (yet): the send fails.
        long ghostUid = Long.parseLong(bob.uid()) + 1;
        // Bob's uid plus one belongs to no account yet, so the server refuses the send.
        ChatHelperV4.getInstance().startChat(RuntimeEnvironment.getApplication(), ghostUid, "Ghost", "", "0", "", "test", 0);
        MsgChattingFragment ghostChat = TestSupport.page(ImPeer.open(TerminalActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        ((EditText) ghostChat.getView().findViewById(R.id.msg_chatting_input)).setText("Anyone there?");
        ghostChat.getView().findViewById(R.id.msg_chatting_send).performClick();
        String failed = RuntimeEnvironment.getApplication().getString(R.string.msg_send_failed);
        // The failed-send label appears once the refusal comes back.
        TestSupport.waitFor(() -> TestSupport.visibleTexts(ghostChat.getView()).contains(failed));
        assertTrue(TestSupport.visibleTexts(ghostChat.getView()).contains("Anyone there?"));

        // The account exists now; a tap on the message sends it again.
        assertEquals(String.valueOf(ghostUid), TestSupport.server.addUser("email", "ghost@example.com", "secret1", "Ghost").uid);
        android.widget.ListView list = ((com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView)
                ghostChat.getView().findViewById(R.id.msg_chatting_list)).getRefreshableView();
        // The first row after the headers is the only message; tapping a failed message sends it
        // again.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        TestSupport.waitFor(() -> !TestSupport.visibleTexts(ghostChat.getView()).contains(failed));
        assertTrue(!TestSupport.visibleTexts(ghostChat.getView()).contains(failed));
    }

    /**
     * Depth-first search of the view tree for a RecyclerView whose adapter has more than one item;
     * lists with no adapter, zero items or one item are passed over, and the first match in child
     * order wins. With the two GIFs above, category 0's list has 2 items and matches.
     */
    private static android.support.v7.widget.RecyclerView gifListWithItems(android.view.View root) {
        if (root instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) root;
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 1 ? list : null;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.support.v7.widget.RecyclerView found = gifListWithItems(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

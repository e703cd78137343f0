/*
 * Robolectric tests of writing a post in NewsFeedPostFragment and sending it to the backend
 * server. The composer is opened either from the following page's edit or add-photo button, or
 * directly with TestSupport.showFragment. Text goes in through the type helper and is sent with
 * iv_right_btn. Each check then reads what the server holds through me.feed() (newest first) and
 * what the screens show. The cases covered are topics, mentions, shared links, a camera photo, a
 * failed send retried from the feed, double taps, and the refusal rules.
 */
package com.bramevo.international.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bramevo.TestSupport;
import com.bramevo.android.similarity.utils.EncryptTool;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.fragment.AttentionFeedFragment;
import com.bramevo.international.ui.feed.fragment.NewsFeedPostFragment;
import com.bramevo.international.ui.feed.fragment.TopicListSearchFragment;
import com.bramevo.international.ui.group.GroupMemberInviteFragment;
import com.bramevo.international.ui.home.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;


/** Writing a post (NewsFeedPostFragment), with FeedSendManager sending it through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedPostFragmentTest {

    /**
     * The signed-in author of every post sent here.
     */
    private FeedTestUsers me;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        me = new FeedTestUsers("Me").signIn();
    }

    @After
    public void tearDown() {
        TestSupport.server.stop();
    }

    @Test
    public void aTextPostWithATopicIsSentAndShowsOnTopOfTheFeed() throws Exception {
        HomeActivity home = FeedScreens.openFeedTab();
        FeedScreens.followingPage(home).getView().findViewById(R.id.tv_edit_feed).performClick();
        NewsFeedPostFragment post = TestSupport.page(TestSupport.followStartedActivities(home));

        // The trailing space is kept: the server stores the text exactly as typed.
        type(post, "Beach day #summer ");
        post.getView().findViewById(R.id.iv_right_btn).performClick();
        // 600 ms of idle time lets the send finish before the screen and the server are checked.
        TestSupport.idleFor(600);

        assertTrue(post.getActivity().isFinishing());
        // me.feed() is newest first, so item 0 is the post just sent.
        assertEquals("Beach day #summer ", me.feed().get(0).getAsJsonObject().get("feed_content").getAsString());
        assertTrue(FeedScreens.texts(FeedScreens.list(FeedScreens.followingPage(home))).contains("Beach day #summer "));
    }

    @Test
    public void aDoubleTapOnSendPostsOnce() throws Exception {
        HomeActivity home = FeedScreens.openFeedTab();
        FeedScreens.followingPage(home).getView().findViewById(R.id.tv_edit_feed).performClick();
        NewsFeedPostFragment post = TestSupport.page(TestSupport.followStartedActivities(home));

        type(post, "Once only");
        post.getView().findViewById(R.id.iv_right_btn).performClick();
        // The second tap comes before any idle time, while the first send is still pending.
        post.getView().findViewById(R.id.iv_right_btn).performClick();
        TestSupport.idleFor(600);

        // Only one post reaches the server despite the two taps.
        assertEquals(1, me.feed().size());
    }

    @Test
    public void aPostThatCouldNotBeSentWaitsInTheFeedAndIsSentOnATap() throws Exception {
        HomeActivity home = FeedScreens.openFeedTab();
        AttentionFeedFragment feed = FeedScreens.followingPage(home);
        // The session is ended before sending, so the send is expected to fail and wait in the
        // feed.
        TestSupport.endSession();
        feed.getView().findViewById(R.id.tv_edit_feed).performClick();
        NewsFeedPostFragment post = TestSupport.page(TestSupport.followStartedActivities(home));
        type(post, "Retry me");
        post.getView().findViewById(R.id.iv_right_btn).performClick();
        TestSupport.idleFor(600);

        assertEquals("Couldn't post. Tap to try again.", ShadowToast.getTextOfLatestToast());
        // Posts still waiting to be sent sit in their own list, inside the feed's list.
        ListView sending = (ListView) FeedScreens.list(feed).findViewById(R.id.feed_send_list);
        assertTrue(FeedScreens.texts(sending).contains("Retry me"));

        // Signing in again gives a new session, so the retry can succeed.
        me.signIn();
        // Tapping the waiting post's row sends it again.
        sending.getChildAt(0).performClick();
        TestSupport.idle();

        assertEquals("Retry me", me.feed().get(0).getAsJsonObject().get("feed_content").getAsString());
        // Once sent, the post leaves the waiting list and shows in the feed itself.
        assertEquals(0, sending.getAdapter().getCount());
        assertTrue(FeedScreens.texts(FeedScreens.list(feed)).contains("Retry me"));
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedWithThePostAndOpensFullScreen() throws Exception {
        // The camera permission is granted so the picker may start the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = FeedScreens.openFeedTab();
        FeedScreens.followingPage(home).getView().findViewById(R.id.iv_add_feed).performClick();
        Activity picker = TestSupport.followStartedActivities(home);

        // The device has no photos: the picker offers the camera.
        GridView grid = FeedScreens.pickerGrid(picker);
        // The first cell of the empty grid is the camera cell.
        grid.getChildAt(0).findViewById(R.id.take_photo_view).performClick();
        Activity camera = TestSupport.openForResult(picker);
        // The camera screen asks for a picture with ACTION_IMAGE_CAPTURE, naming where to save it
        // in EXTRA_OUTPUT.
        Intent shot = TestSupport.startedForResult(camera).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // A 40 x 30 picture is written where the camera was asked to save it, before the result is
        // delivered.
        FeedScreens.writePhoto((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 40, 30);
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, null);
        NewsFeedPostFragment post = TestSupport.page(TestSupport.followStartedActivities(camera));
        // The photo's cell is 100dp tall, as its layout says.
        GridView cells = post.getView().findViewById(R.id.grid_view);
        // 100 dp in pixels: at density 1.0 that is 100, at 2.0 it is 200.
        assertEquals(Math.round(100 * post.getResources().getDisplayMetrics().density), cells.getChildAt(0).getHeight());

        type(post, "Sunset");
        post.getView().findViewById(R.id.iv_right_btn).performClick();
        TestSupport.idleFor(600);

        JsonObject sent = me.feed().get(0).getAsJsonObject();
        assertEquals("Sunset", sent.get("feed_content").getAsString());
        assertEquals(1, sent.getAsJsonArray("feed_pics").size());
        // The picture's size is sent with the post as text, "40" wide and "30" high.
        assertEquals("40", sent.getAsJsonArray("feed_pics_width").get(0).getAsString());
        assertEquals("30", sent.getAsJsonArray("feed_pics_height").get(0).getAsString());

        // The post's photo, tapped in the feed, opens full screen showing the uploaded picture.
        FeedScreens.texts(FeedScreens.list(FeedScreens.followingPage(home)));
        FeedScreens.list(FeedScreens.followingPage(home)).findViewById(R.id.photo_singleview).performClick();
        ImageView shown = TestSupport.followStartedActivities(home).findViewById(R.id.photo_preview);
        // The full-screen preview loads off the main thread; it counts as the uploaded picture
        // once its bitmap is 40 pixels wide.
        assertTrue(TestSupport.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40));
    }

    @Test
    public void moreThanFiveTopicsAreRefused() throws Exception {
        NewsFeedPostFragment post = TestSupport.showFragment(NewsFeedPostFragment.class, null);

        // Six topics, one more than the limit of 5.
        type(post, "#a #b #c #d #e #f ");
        post.getView().findViewById(R.id.iv_right_btn).performClick();
        TestSupport.idleFor(600);

        assertEquals("A post can have at most 5 topics", ShadowToast.getTextOfLatestToast());
        assertFalse(post.getActivity().isFinishing());
        // The post is refused: the screen stays open and nothing reaches the server.
        assertEquals(0, me.feed().size());
    }

    @Test
    public void anEmptyPostIsRefusedAndTheTextStopsAt512Characters() throws Exception {
        NewsFeedPostFragment post = TestSupport.showFragment(NewsFeedPostFragment.class, null);

        // Sending with no text and no photo is refused at once, with no idle time needed.
        post.getView().findViewById(R.id.iv_right_btn).performClick();
        assertEquals("Write something or add a photo", ShadowToast.getTextOfLatestToast());

        StringBuilder text = new StringBuilder();
        // 600 characters are typed, 88 more than the field keeps.
        for (int i = 0; i < 600; i++) {
            text.append('x');
        }
        type(post, text.toString());
        // The field holds 512 characters.
        assertEquals(512, ((EditText) post.getView().findViewById(R.id.et_news_feed)).getText().length());
    }

    @Test
    public void aSharedLinkIsPostedAsACard() throws Exception {
        Bundle args = new Bundle();
        // The link card comes in share_link_extras as JSON with title, description, domain, url
        // and thumb fields.
        args.putString("share_link_extras", "{\"title\":\"Good read\",\"description\":\"An article\","
                + "\"domain\":\"example.org\",\"url\":\"https://example.org/a\",\"thumb\":[\"https://example.org/a.png\"]}");
        NewsFeedPostFragment post = TestSupport.showFragment(NewsFeedPostFragment.class, args);
        // The card shows the link's title before sending.
        assertTrue(TestSupport.visibleTexts(post.getView()).contains("Good read"));

        post.getView().findViewById(R.id.iv_right_btn).performClick();
        TestSupport.idleFor(600);

        JsonObject sent = me.feed().get(0).getAsJsonObject();
        // The post is marked as a link ("1"), and its extras carry the card's title.
        assertEquals("1", sent.get("is_url").getAsString());
        assertEquals("Good read", sent.getAsJsonObject("feed_extras").get("title").getAsString());
    }

    @Test
    public void typingHashOpensTheTopicPickerAndThePickedTopicIsInserted() throws Exception {
        NewsFeedPostFragment post = TestSupport.showFragment(NewsFeedPostFragment.class, null);

        // Typing "#" starts the topic picker for a result.
        type(post, "#");
        Intent picker = TestSupport.startedForResult(post.getActivity()).intent;
        assertEquals(TopicListSearchFragment.class.getName(), picker.getStringExtra("terminal_fragment_class"));
        shadowOf(post.getActivity()).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result_topic_name", "summer"));

        // After picking "summer" the field reads "#summer " with a single hash and a trailing
        // space.
        assertEquals("#summer ", ((EditText) post.getView().findViewById(R.id.et_news_feed)).getText().toString());
    }

    @Test
    public void typingAtPicksAFriendWhoIsSentAsAMention() throws Exception {
        FeedTestUsers bob = new FeedTestUsers("Bob");
        NewsFeedPostFragment post = TestSupport.showFragment(NewsFeedPostFragment.class, null);

        // Typing "@" starts the friend picker for a result.
        type(post, "@");
        Intent friends = TestSupport.startedForResult(post.getActivity()).intent;
        assertEquals(GroupMemberInviteFragment.class.getName(), friends.getStringExtra("terminal_fragment_class"));
        ArrayList<String> ids = new ArrayList<>(Collections.singletonList(bob.uid()));
        ArrayList<String> names = new ArrayList<>(Collections.singletonList("Bob"));
        // The picker answers with matching lists of ids and names, here one friend.
        shadowOf(post.getActivity()).receiveResult(friends, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("at_ids", ids).putStringArrayListExtra("at_names", names));
        // The text is inserted after the mention, so the mention stays in front of it.
        type(post, "hi");
        post.getView().findViewById(R.id.iv_right_btn).performClick();
        TestSupport.idleFor(600);

        // The mention is sent as @(name:…,id:…) with EncryptTool.decodeIds applied to Bob's uid,
        // followed by the typed text.
        assertEquals("@(name:Bob,id:" + EncryptTool.decodeIds(bob.uid()) + ") hi",
                me.feed().get(0).getAsJsonObject().get("feed_content").getAsString());
    }

    private static void type(NewsFeedPostFragment post, String text) {
        EditText edit = (EditText) post.getView().findViewById(R.id.et_news_feed);
        // Inserting at the cursor keeps the text already in the field, where setText would replace
        // it.
        edit.getText().insert(edit.getSelectionStart(), text);
        // Idling lets the work that follows typing run, such as starting the topic or friend
        // picker.
        TestSupport.idle();
    }
}

/*
 * Robolectric tests of a post's details page and its comment panel, run against a local backend
 * server. Before each test the server is started, "Me" signs in through the app, and Me follows
 * Bob. Other users act on the server directly through FeedTestUsers, as their own devices would.
 * The page is opened either from the feed's "view more" link or through FeedDetailsFragment.start
 * in the open helper. Assertions read the laid-out row texts with FeedScreens.texts and the
 * contains helper.
 */
package com.bramevo.international.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.fragment.CommentListFragment;
import com.bramevo.international.ui.feed.fragment.FeedDetailsFragment;
import com.bramevo.international.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A post's page (FeedDetailsFragment, FeedCommentsAndLikersMerger) and its comment panel. */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailsFragmentTest {

    /**
     * me is the signed-in user the app acts as; bob is followed by me, so his posts reach me's
     * following feed.
     */
    private FeedTestUsers me;
    private FeedTestUsers bob;

    @Before
    public void setUp() throws Exception {
        // The server has to run first, because the FeedTestUsers constructor registers each user
        // on TestSupport.server.
        TestSupport.startServer();
        me = new FeedTestUsers("Me").signIn();
        bob = new FeedTestUsers("Bob");
        // Following Bob is what puts his post in the following page that the first test opens it
        // from.
        me.follow(bob);
    }

    @After
    public void tearDown() {
        // Each test's setUp starts a server, so this stop pairs with it.
        TestSupport.server.stop();
    }

    @Test
    public void viewAllCommentsOpensThePostWithItsLikersAndCommentsPageByPage() throws Exception {
        String post = bob.post("Long thread");
        bob.like(post);
        // 25 comments span more than one page: the first check expects Comment 25 down to Comment
        // 6 (25 - 6 + 1 = 20 comments) and not Comment 5, until the list's end loads the rest.
        for (int i = 1; i <= 25; i++) {
            bob.comment(post, "Comment " + i);
        }
        HomeActivity home = FeedScreens.openFeedTab();
        ListView feed = FeedScreens.list(FeedScreens.followingPage(home));
        // Laying out the feed creates the row views, so reply_view_more can be found and clicked.
        FeedScreens.texts(feed);
        feed.findViewById(R.id.reply_view_more).performClick();
        // The click starts an activity; it is followed, and its page fragment is taken as the
        // details page.
        FeedDetailsFragment details = TestSupport.page(TestSupport.followStartedActivities(home));
        TestSupport.idleFor(500);

        ListView list = FeedScreens.list(details);
        List<String> texts = FeedScreens.texts(list);
        assertTrue(texts.contains("Long thread"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_avatar_bar).getVisibility());
        // "1 liked this" counts Bob's own like from above.
        assertTrue(texts.toString(), texts.contains("1 liked this"));
        assertTrue(contains(texts, "Comment 25") && contains(texts, "Comment 6") && !contains(texts, "Comment 5"));
        // The end of the list loads the next page.
        TestSupport.idle();
        assertTrue(contains(FeedScreens.texts(list), "Comment 1"));
    }

    @Test
    public void aCommentSentFromThePageReloadsItsComments() throws Exception {
        String post = bob.post("Hello");
        FeedDetailsFragment details = open(post);

        ((EditText) details.getView().findViewById(R.id.edit_view_public)).setText("Hi Bob");
        details.getView().findViewById(R.id.send_btn).performClick();
        TestSupport.idle();

        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
        // The post's first comment on the server is the one typed here, so the send went through.
        assertEquals("Hi Bob", bob.details(post).getAsJsonArray("comments").get(0).getAsJsonObject().get("comment_content").getAsString());
        assertTrue(contains(FeedScreens.texts(FeedScreens.list(details)), "Hi Bob"));
    }

    @Test
    public void aDeletedPostClosesItsPage() throws Exception {
        String post = me.post("Gone soon");
        FeedDetailsFragment details = open(post);
        assertFalse(details.getActivity().isFinishing());

        me.deletePost(post);
        // Setting the list refreshing reloads the post, which no longer exists on the server.
        FeedScreens.pullList(details).setRefreshing();
        TestSupport.idle();

        assertTrue(details.getActivity().isFinishing());
    }

    @Test
    public void theAuthorIsFollowedFromThePage() throws Exception {
        // Me doesn't follow Carol, so the follow button starts visible.
        FeedTestUsers carol = new FeedTestUsers("Carol");
        String post = carol.post("Follow me");
        FeedDetailsFragment details = open(post);
        View follow = details.getView().findViewById(R.id.tv_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());

        follow.performClick();
        TestSupport.idle();
        TestSupport.idleFor(1100);

        assertEquals(View.GONE, follow.getVisibility());
        // The relationship is read as Me sees the post.
        assertEquals("1", me.details(post).get("relationship").getAsString());
    }

    @Test
    public void theOwnerDeletesThePostAndThePageCloses() throws Exception {
        String post = me.post("Mine");
        FeedDetailsFragment details = open(post);

        // ctt_right opens the post's menu; "Delete" asks for confirmation, which the positive
        // button gives.
        details.getView().findViewById(R.id.ctt_right).performClick();
        TestSupport.tapInDialog("Delete");
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        TestSupport.idle();

        assertTrue(details.getActivity().isFinishing());
        // Me's feed is empty because Bob has no posts in this test, and Me's own post was deleted.
        assertEquals(0, me.feed().size());
    }

    @Test
    public void theCommentPanelShowsOnlyTheComments() throws Exception {
        String post = bob.post("Photo of the day");
        bob.comment(post, "Lovely");
        Bundle args = new Bundle();
        args.putString("feed_id", post);
        CommentListFragment panel = TestSupport.showFragment(CommentListFragment.class, args);
        TestSupport.idleFor(1000);

        FeedDetailsFragment details = null;
        // The panel hosts a FeedDetailsFragment in its fragment manager; the last one found is
        // kept, and if none is found details stays null and the next line throws.
        for (android.support.v4.app.Fragment fragment : panel.getFragmentManager().getFragments()) {
            if (fragment instanceof FeedDetailsFragment) {
                details = (FeedDetailsFragment) fragment;
            }
        }
        List<String> texts = FeedScreens.texts(FeedScreens.list(details));
        assertTrue(contains(texts, "Lovely"));
        assertFalse(texts.contains("Photo of the day"));
        assertEquals(View.GONE, details.getView().findViewById(R.id.title).getVisibility());
    }

    /** The post's page as a row opens it. */
    private static FeedDetailsFragment open(String feedId) throws Exception {
        // Starts the page from the application context; following with null takes the activity
        // that start launched.
        FeedDetailsFragment.start(RuntimeEnvironment.getApplication(), feedId, null, "", 0);
        FeedDetailsFragment details = TestSupport.page(TestSupport.followStartedActivities(null));
        TestSupport.idleFor(500);
        return details;
    }

    private static boolean contains(List<String> texts, String part) {
        for (String text : texts) {
            // The part must follow ": " and end the text or be followed by a space. So "Comment 2"
            // doesn't match a row ending ": Comment 25", while "Comment 25" does.
            if (text.endsWith(": " + part) || text.contains(": " + part + " ")) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Covers the following feed inside the home activity, against the stub server. setUp starts the
 * server, signs Me in, creates Bob and makes Me follow him, so Bob's posts appear and other users'
 * do not; tearDown stops the server. Each test seeds posts and comments through FeedTestUsers and
 * opens the feed tab through FeedScreens. It then acts on a row found by rowOf and idles so the
 * server can answer. Finally it checks both what the list shows and what the server holds, read
 * through details or feed. rowOf lays the list out again before searching, so rows are looked up
 * afresh after every change.
 */
package com.bramevo.international.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.fragment.AttentionFeedFragment;
import com.bramevo.international.ui.home.HomeActivity;
import com.bramevo.international.ui.user.fragment.ReportFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The following feed on the feed tab (AttentionFeedFragment, HotFeedListAdapter). */
@RunWith(RobolectricTestRunner.class)
public class AttentionFeedFragmentTest {

    private FeedTestUsers me;
    private FeedTestUsers bob;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        me = new FeedTestUsers("Me").signIn();
        bob = new FeedTestUsers("Bob");
        // Following Bob is what puts his posts in Me's following feed; Carol, created in some
        // tests but not followed, stays out.
        me.follow(bob);
    }

    @After
    public void tearDown() {
        TestSupport.server.stop();
    }

    @Test
    public void showsThePostsOfFollowedUsersNewestFirst() throws Exception {
        FeedTestUsers carol = new FeedTestUsers("Carol");
        bob.post("Morning run");
        carol.post("Not followed");
        bob.post("Evening swim");

        List<String> texts = FeedScreens.texts(list(FeedScreens.openFeedTab()));

        // The first condition makes sure "Evening swim" is there at all, since indexOf gives -1
        // when missing; coming before "Morning run" means the later post is shown first.
        assertTrue(texts.toString(), texts.indexOf("Evening swim") >= 0 && texts.indexOf("Evening swim") < texts.indexOf("Morning run"));
        assertFalse(texts.toString(), texts.contains("Not followed"));
    }

    @Test
    public void loadsTheNextPageAtTheEndAndNewPostsOnASecondTapOfTheTab() throws Exception {
        // Twelve posts are more than a first page of ten, so the two oldest, Post 1 and Post 2,
        // fall on page 2.
        for (int i = 1; i <= 12; i++) {
            bob.post("Post " + i);
        }
        HomeActivity home = FeedScreens.openFeedTab();
        ListView list = list(home);

        // The first page holds 10; laying the whole list out reaches its end, which loads page 2.
        List<String> texts = FeedScreens.texts(list);
        // Before idling only page 1 is loaded, so Posts 12 down to 3 are shown.
        assertFalse(texts.contains("Post 2"));
        // Idling lets the page 2 request, triggered when layout reached the end of the list, come
        // back.
        TestSupport.idle();
        texts = FeedScreens.texts(list);
        assertTrue(texts.toString(), texts.contains("Post 2") && texts.contains("Post 1"));

        bob.post("Fresh news");
        // A second tap on the feed tab that is already selected reloads it; idleFor(1000) moves
        // the clock past any delay before the reload.
        home.findViewById(R.id.home_tab_feed).performClick();
        TestSupport.idleFor(1000);
        assertTrue(FeedScreens.texts(list).contains("Fresh news"));
    }

    @Test
    public void likeAndUnlikeGoToTheServerAndTheCountFollows() throws Exception {
        String post = bob.post("Like me");
        ListView list = list(FeedScreens.openFeedTab());
        View row = rowOf(list, "Like me");

        row.findViewById(R.id.zan_view).performClick();
        TestSupport.idle();
        // The row is fetched again because the list rebinds after the server answers; with one
        // like the count reads "1".
        assertEquals("1", ((TextView) rowOf(list, "Like me").findViewById(R.id.zan_num_text)).getText().toString());
        assertEquals("1", bob.details(post).get("feed_dig").getAsString());

        rowOf(list, "Like me").findViewById(R.id.zan_view).performClick();
        TestSupport.idle();
        // With no likes the count text is empty rather than "0", while the server reports "0".
        assertEquals("", ((TextView) rowOf(list, "Like me").findViewById(R.id.zan_num_text)).getText().toString());
        assertEquals("0", bob.details(post).get("feed_dig").getAsString());
    }

    @Test
    public void aCommentWrittenInTheReplyBarIsSentAndShownFirst() throws Exception {
        String post = bob.post("Say something");
        bob.comment(post, "First!");
        HomeActivity home = FeedScreens.openFeedTab();
        AttentionFeedFragment page = FeedScreens.followingPage(home);
        ListView list = FeedScreens.list(page);

        // Tapping the comments area opens the reply bar on the page, which holds the edit field
        // and the send button.
        rowOf(list, "Say something").findViewById(R.id.ll_details_comments).performClick();
        ((EditText) page.getView().findViewById(R.id.edit_view_public)).setText("Nice one");
        page.getView().findViewById(R.id.send_btn).performClick();
        TestSupport.idle();

        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
        // The new comment is at index 0 on the server, ahead of Bob's earlier "First!".
        assertEquals("Nice one", bob.details(post).getAsJsonArray("comments").get(0).getAsJsonObject().get("comment_content").getAsString());
        // reply_view_one is the first comment shown under the post, so it must now hold the new
        // text.
        String firstComment = ((TextView) rowOf(list, "Say something").findViewById(R.id.reply_view_one)).getText().toString();
        assertTrue(firstComment, firstComment.contains("Nice one"));
    }

    @Test
    public void aBlankCommentIsNotSent() throws Exception {
        String post = bob.post("Say something");
        AttentionFeedFragment page = FeedScreens.followingPage(FeedScreens.openFeedTab());

        rowOf(FeedScreens.list(page), "Say something").findViewById(R.id.ll_details_comments).performClick();
        ((EditText) page.getView().findViewById(R.id.edit_view_public)).setText("   ");
        // The field holds only spaces, which counts as blank: a toast asks for content and the
        // server's comment list stays at zero.
        page.getView().findViewById(R.id.send_btn).performClick();
        TestSupport.idle();

        assertEquals("Please write something", ShadowToast.getTextOfLatestToast());
        assertEquals(0, bob.details(post).getAsJsonArray("comments").size());
    }

    @Test
    public void theOwnerDeletesHisPostFromTheMenu() throws Exception {
        me.post("Delete me");
        bob.post("Keep me");
        ListView list = list(FeedScreens.openFeedTab());

        // On Me's own post the row menu offers Delete; tapInDialog picks it and answerDialog
        // confirms the dialog that follows.
        rowOf(list, "Delete me").findViewById(R.id.report_view).performClick();
        TestSupport.tapInDialog("Delete");
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        TestSupport.idle();

        List<String> texts = FeedScreens.texts(list);
        assertFalse(texts.contains("Delete me"));
        assertTrue(texts.contains("Keep me"));
        // After the delete, the server feed read through me.feed() holds one entry.
        assertEquals(1, me.feed().size());
    }

    @Test
    public void othersPostsAreReportedThroughTheReportPage() throws Exception {
        String post = bob.post("Rude words");
        ListView list = list(FeedScreens.openFeedTab());

        // On someone else's post the same menu offers Report, which starts a fragment host
        // activity.
        rowOf(list, "Rude words").findViewById(R.id.report_view).performClick();
        TestSupport.tapInDialog("Report");

        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The host activity's extras name the fragment class and carry its arguments as a bundle;
        // the report target id must be the post's id.
        assertEquals(ReportFragment.class.getName(), report.getStringExtra("terminal_fragment_class"));
        assertEquals(post, report.getBundleExtra("terminal_fragment_args").getString(ReportFragment.REPORT_TARGET_ID_KEY));
    }

    @Test
    public void aPostIsTranslatedFromItsMenu() throws Exception {
        bob.post("Bonjour");
        ListView list = list(FeedScreens.openFeedTab());

        // A long press on the text opens a menu, and item 1 asks for a translation.
        rowOf(list, "Bonjour").findViewById(R.id.ll_content).performLongClick();
        TestSupport.chooseDialogItem(1);
        TestSupport.idle();

        View row = rowOf(list, "Bonjour");
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_content_translated).getVisibility());
        // The expected text is the stub server's answer for this post, so it shows the request
        // went out and the translated block was made visible.
        assertEquals("[en-us] Bonjour", ((TextView) row.findViewById(R.id.tv_content_translated)).getText().toString());
    }

    @Test
    public void onlyOwnCommentsOfferDeleteAndDeletingRemovesIt() throws Exception {
        String post = bob.post("Talk");
        bob.comment(post, "From Bob");
        me.comment(post, "From me");
        ListView list = list(FeedScreens.openFeedTab());

        // Newest comments are shown first, so reply_view_two is Bob's comment; its menu has three
        // items and no Delete.
        rowOf(list, "Talk").findViewById(R.id.reply_view_two).performLongClick();
        assertEquals(3, FeedScreens.menu().getListView().getCount());

        rowOf(list, "Talk").findViewById(R.id.reply_view_one).performLongClick();
        // Me's own comment, now the first one shown, has Delete at index 2, and answering the
        // dialog confirms it.
        assertEquals("Delete", FeedScreens.menu().getListView().getAdapter().getItem(2));
        TestSupport.chooseDialogItem(2);
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        TestSupport.idle();

        JsonObject details = bob.details(post);
        // Only Bob's comment remains on the server, and Me's text is gone from the list as well.
        assertEquals(1, details.getAsJsonArray("comments").size());
        assertEquals("From Bob", details.getAsJsonArray("comments").get(0).getAsJsonObject().get("comment_content").getAsString());
        assertFalse(FeedScreens.texts(list).toString().contains("From me"));
    }

    @Test
    public void theFourthRowSuggestsUsersToFollow() throws Exception {
        FeedTestUsers carol = new FeedTestUsers("Carol");
        // Three posts fill the rows ahead of the suggestion card, which sits at the fourth
        // position.
        for (int i = 1; i <= 3; i++) {
            bob.post("Post " + i);
        }
        ListView list = list(FeedScreens.openFeedTab());
        // Lays out the list so that the suggestion row exists before it is searched for by id.
        FeedScreens.texts(list);
        View suggestions = list.findViewById(R.id.rv_item);
        // Idling lets the suggested users load into the row.
        TestSupport.idle();

        assertTrue(FeedScreens.texts(suggestions).contains("Carol"));
        View card = TestSupport.find(suggestions, TextView.class, "Carol");
        // The follow button is in the same card as the name, so it is found through the name's
        // parent.
        View follow = ((View) card.getParent()).findViewById(R.id.tv_follow);
        follow.performClick();
        TestSupport.idle();

        // A new post by Carol is read as Me to see the relationship; "1" is the value expected
        // once Me follows her.
        assertEquals("1", me.details(carol.post("Hi")).get("relationship").getAsString());
    }

    private static ListView list(HomeActivity home) {
        return FeedScreens.list(FeedScreens.followingPage(home));
    }

    /** The row of the post with this text. */
    static View rowOf(ListView list, String text) {
        // Laying out the list first creates a row for every post before the children are scanned.
        FeedScreens.texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView content = (TextView) row.findViewById(R.id.content_view);
            // Rows without content_view, such as the suggestion row, are skipped by the null
            // check.
            if (content != null && text.equals(content.getText().toString())) {
                return row;
            }
        }
        // Fails with the missing text in the message, instead of a later NullPointerException.
        throw new AssertionError("no row with " + text);
    }
}

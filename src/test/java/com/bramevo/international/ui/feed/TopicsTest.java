/*
 * Robolectric tests of the topic screens against a local server where "Me" signs in and follows
 * "Bob", so Bob's posts reach Me's following feed. One test taps the hashtag span in a feed row
 * and checks the topic page's title, post count and grid. Another checks that the topic list puts
 * the most posted topic first and opens it. A third checks that the search picker returns either a
 * found topic or a newly typed one, by name, in its result intent.
 */
package com.bramevo.international.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.android.similarity.view.SearchEditText;
import com.bramevo.android.similarity.view.pulltorefresh.PullToRefreshRecyclerView;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.adapter.ExploreFeedAdapter;
import com.bramevo.international.ui.feed.fragment.TopicDetailsFragment;
import com.bramevo.international.ui.feed.fragment.TopicListFragment;
import com.bramevo.international.ui.feed.fragment.TopicListSearchFragment;
import com.bramevo.international.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Topics: a topic's page, the list of topics and the topic search / picker. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    /**
     * Set in setUp: me is signed in and follows bob, and bob only posts.
     */
    private FeedTestUsers me;
    private FeedTestUsers bob;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Order matters: the server has to run before sign-in, and sign-in before following.
        me = new FeedTestUsers("Me").signIn();
        bob = new FeedTestUsers("Bob");
        me.follow(bob);
    }

    @After
    public void tearDown() {
        TestSupport.server.stop();
    }

    @Test
    public void aTopicInAPostOpensItsPageWithItsCountsAndPosts() throws Exception {
        // Two of the three posts carry #summer, one of them with a photo, so the summer topic page
        // should count 2 and list 2.
        bob.postWithPhoto("Hot day #summer", 400, 300);
        bob.post("Ice cream #summer");
        bob.post("Snow #winter");
        HomeActivity home = FeedScreens.openFeedTab();
        ListView feed = FeedScreens.list(FeedScreens.followingPage(home));
        FeedScreens.texts(feed);

        TextView content = (TextView) AttentionFeedFragmentTest.rowOf(feed, "Ice cream #summer").findViewById(R.id.content_view);
        Spanned text = (Spanned) content.getText();
        // The hashtag is taken as the first ClickableSpan of the row's text, and clicking it
        // starts the topic screen from home.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        Activity topicScreen = TestSupport.followStartedActivities(home);
        TopicDetailsFragment topic = TestSupport.page(topicScreen);
        // Waits 500 ms so the topic page can load its counts and posts.
        TestSupport.idleFor(500);

        List<String> texts = TestSupport.visibleTexts(topic.getView());
        // The topic title shows upper-cased as "#SUMMER".
        assertTrue(texts.toString(), texts.contains("#SUMMER"));
        assertTrue(texts.toString(), texts.contains("2 posts"));
        // The grid is found by its "rv_wrapper" tag and unwrapped from the pull-to-refresh view.
        // Its 2 items are the #summer posts, without the #winter one.
        RecyclerView grid = ((PullToRefreshRecyclerView) topic.getView().findViewWithTag("rv_wrapper")).getRefreshableView();
        assertEquals(2, ((ExploreFeedAdapter) grid.getAdapter()).getData().size());
    }

    @Test
    public void theTopicListShowsTheMostPostedFirstAndOpensATopic() throws Exception {
        // #dogs has 2 posts and #cats 1, so #dogs must come before #cats.
        bob.post("#cats one");
        bob.post("#dogs one");
        bob.post("#dogs two");
        Activity screen = FeedScreens.open(TopicListFragment.class, null);
        ListView list = FeedScreens.list(TestSupport.page(screen));

        List<String> texts = FeedScreens.texts(list);
        assertTrue(texts.toString(), texts.indexOf("#dogs") >= 0 && texts.indexOf("#dogs") < texts.indexOf("#cats"));

        // ListView positions count headers first, so the first data row is at the header count.
        int dogsRow = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(dogsRow), dogsRow, dogsRow);
        Intent topic = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopicDetailsFragment.class.getName(), topic.getStringExtra("terminal_fragment_class"));
        // The topic is passed under TopicDetailsFragment.mTopicKey without its leading '#'.
        assertEquals("dogs", topic.getBundleExtra("terminal_fragment_args").getString(TopicDetailsFragment.mTopicKey));
    }

    @Test
    public void thePickerReturnsAFoundTopicOrOffersANewOne() throws Exception {
        bob.post("#summer fun");
        Bundle args = new Bundle();
        args.putString("from_tag", "from_tag_create");
        Activity screen = FeedScreens.open(TopicListSearchFragment.class, args);
        TopicListSearchFragment picker = TestSupport.page(screen);
        // Before any search, the picker already lists the existing #summer topic.
        assertTrue(FeedScreens.texts(FeedScreens.list(picker)).contains("#summer"));

        // "sum" matches the existing summer topic, and the first data row of the search list is
        // tapped.
        search(picker, "sum");
        ListView results = ((com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView)
                picker.getView().findViewById(R.id.list_view_search)).getRefreshableView();
        FeedScreens.texts(results);
        int row = results.getHeaderViewsCount();
        results.performItemClick(results.getChildAt(row), row, row);
        // The picked name comes back in "result_topic_name" without the '#'.
        assertEquals("summer", shadowOf(screen).getResultIntent().getStringExtra("result_topic_name"));

        // A fresh picker screen is opened for the second case, because the first one already holds
        // its result.
        screen = FeedScreens.open(TopicListSearchFragment.class, args);
        picker = TestSupport.page(screen);
        search(picker, "autumn");
        results = ((com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView)
                picker.getView().findViewById(R.id.list_view_search)).getRefreshableView();
        List<String> texts = FeedScreens.texts(results);
        // With no match, the list offers a "New topic" row holding the typed word. Its clickable
        // view is the parent of tv_topic_name.
        assertTrue(texts.toString(), texts.contains("New topic") && texts.contains("autumn"));
        ((android.view.View) results.findViewById(R.id.tv_topic_name).getParent()).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("autumn", shadowOf(screen).getResultIntent().getStringExtra("result_topic_name"));
    }

    private static void search(TopicListSearchFragment picker, String word) {
        // Sets the field's text and then calls onSearch directly with the same word. The idle lets
        // the server's answer fill the search list.
        SearchEditText edit = (SearchEditText) picker.getView().findViewById(R.id.search_edt);
        edit.setText(word);
        picker.onSearch(word);
        TestSupport.idle();
    }
}

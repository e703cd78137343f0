/*
 * Checks the explore page of the feed tab: a two-column grid of photo posts under a header of hot
 * topics, and how scrolling the grid moves the tab bar. setUp starts the stub server and signs Me
 * in; the posts come from a user Me does not follow. openExploreGrid switches the feed tab's pager
 * to page 1 and waits for the switch. It then finds ExploreFeedFragment among the feed fragment's
 * children and takes out the RecyclerView inside its pull-to-refresh wrapper. The feed tab must
 * already be open when it is called.
 */
package com.bramevo.international.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.android.similarity.view.pulltorefresh.PullToRefreshRecyclerView;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.adapter.ExploreFeedAdapter;
import com.bramevo.international.ui.feed.fragment.ExploreFeedFragment;
import com.bramevo.international.ui.feed.fragment.FeedDetailsFragment;
import com.bramevo.international.ui.feed.fragment.FeedFragment;
import com.bramevo.international.ui.feed.fragment.TopicListFragment;
import com.bramevo.international.ui.feed.model.BluedIngWaterfallFeed;
import com.bramevo.international.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The explore page of the feed tab: a grid of posts with pictures under the hot topics. */
@RunWith(RobolectricTestRunner.class)
public class ExploreFeedFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        new FeedTestUsers("Me").signIn();
    }

    @After
    public void tearDown() {
        TestSupport.server.stop();
    }

    @Test
    public void showsEveryonesPhotoPostsAndTheHotTopics() throws Exception {
        FeedTestUsers stranger = new FeedTestUsers("Stranger");
        stranger.postWithPhoto("Mountains #travel", 300, 400);
        // A post without a photo is left out of the grid, so only two of the three posts count.
        stranger.post("Only words #travel");
        String sea = stranger.postWithPhoto("Sea", 400, 300);
        RecyclerView grid = openExploreGrid(FeedScreens.openFeedTab());
        List<BluedIngWaterfallFeed> posts = ((ExploreFeedAdapter) grid.getAdapter()).getData();
        assertEquals(2, posts.size());
        // The newest photo post, "Sea", comes first in the adapter's data.
        assertEquals(sea, posts.get(0).feed_id);
        List<String> texts = FeedScreens.texts(grid);
        assertTrue(texts.toString(), texts.contains("#travel") && texts.contains("More topics"));
        // The header rows span both columns.
        assertTrue(grid.getChildAt(0).getWidth() > grid.getWidth() * 3 / 4);

        // A cell opens the post's page; "More topics" opens the list of topics.
        ((View) grid.findViewById(R.id.photo_view).getParent()).performClick();
        // The click on the cell starts a fragment host activity whose extras name
        // FeedDetailsFragment.
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedDetailsFragment.class.getName(), details.getStringExtra("terminal_fragment_class"));
        // The click goes to the label's parent, the view that handles it, and must start the host
        // activity with TopicListFragment.
        View more = TestSupport.find(grid, TextView.class, "More topics");
        ((View) more.getParent()).performClick();
        Intent topics = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TopicListFragment.class.getName(), topics.getStringExtra("terminal_fragment_class"));
    }

    @Test
    public void scrollingTheGridSlidesTheTabBarAwayAndBack() throws Exception {
        FeedTestUsers stranger = new FeedTestUsers("Stranger");
        // Six photo posts make the grid tall enough to scroll by 30 pixels.
        for (int i = 0; i < 6; i++) {
            stranger.postWithPhoto("Sea " + i, 300, 400);
        }
        HomeActivity home = FeedScreens.openFeedTab();
        RecyclerView grid = openExploreGrid(home);
        View bar = home.findViewById(R.id.appbar);

        // Scrolling down 30 pixels moves the app bar up by setting its top padding to -30, and
        // scrolling back sets it to 0 again.
        grid.scrollBy(0, 30);
        assertEquals(-30, bar.getPaddingTop());
        grid.scrollBy(0, -30);
        assertEquals(0, bar.getPaddingTop());
    }

    private static RecyclerView openExploreGrid(HomeActivity home) {
        Fragment feed = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_FEED);
        ((ViewPager) feed.getView().findViewById(R.id.main_find_viewpager)).setCurrentItem(1);
        // idleFor(600) lets the pager's page change and the page's loading finish before the
        // search.
        TestSupport.idleFor(600);
        ExploreFeedFragment explore = null;
        // The loop keeps the last ExploreFeedFragment it finds; if there is none, explore stays
        // null and the return line throws.
        for (Fragment page : ((FeedFragment) feed).getChildFragmentManager().getFragments()) {
            if (page instanceof ExploreFeedFragment) {
                explore = (ExploreFeedFragment) page;
            }
        }
        // The wrapper is found by its tag, and getRefreshableView gives the grid that holds the
        // adapter.
        return ((PullToRefreshRecyclerView) explore.getView().findViewWithTag("rv_wrapper")).getRefreshableView();
    }
}

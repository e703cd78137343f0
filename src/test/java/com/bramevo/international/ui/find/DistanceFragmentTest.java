/*
 * Robolectric tests of the find tab's nearby page. Each test signs in the find user and adds
 * neighbours a given number of km north through FindTestData, so distance labels read like "5.00
 * km". openNearby shows the find fragment, waits out its first load and returns the nearby
 * RecyclerView. The tests then read visible texts, scroll, tap cards, banners and buttons, and
 * check both the screen and what the server recorded, such as ad shows and clicks and the follow
 * count.
 */
package com.bramevo.international.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.customview.BannerLayout;
import com.bramevo.international.ui.find.fragment.D_FindFragment;
import com.bramevo.international.ui.home.HomeTabClick;
import com.bramevo.international.ui.user.fragment.MultiUserInfoFragment;
import com.bramevo.international.ui.web.WebViewShowInfoFragment;
import com.bramevo.international.utils.BluedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

/**
 * The nearby page of the find tab (DistanceFragment, DistancePresenter, DistanceMultiItemAdapter)
 * and its popular cards (DistanceRecommendUserAdapter).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class DistanceFragmentTest {

    private BackendServer server;
    private BackendServer.User me;
    /**
     * Set by openNearby, so only tests that called it can reach the nearby page through it.
     */
    private D_FindFragment find;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        me = TestSupport.login(FindTestData.me(server), "secret1");
        BluedPreferences.setUnitSystem(1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Has a side effect: it replaces find, which later calls to FindTestData.nearbyPage(find)
     * depend on.
     */
    private RecyclerView openNearby() {
        find = FindTestData.openFind();
        return FindTestData.nearbyGrid(find);
    }

    @Test
    public void showsNewGuysPopularAndNearbyNearestFirst() {
        FindTestData.neighbour(server, "Far", 9);
        // Only Fresh is flagged new, so it alone appears under "New guys", while all three appear
        // under Popular.
        FindTestData.neighbour(server, "Fresh", 5).profile.put("is_new", "1");
        FindTestData.neighbour(server, "Near", 1);

        List<String> texts = TestSupport.visibleTexts(openNearby());

        int newGuys = texts.indexOf("New guys");
        int popular = texts.indexOf("Popular");
        int nearby = texts.indexOf("Nearby");
        assertTrue(texts.toString(), newGuys >= 0 && newGuys < popular && popular < nearby);
        // The first label after "New guys" is Fresh's distance.
        assertEquals("5.00 km", texts.get(newGuys + 1));
        assertTrue(texts.subList(popular, nearby).containsAll(Arrays.asList("Far", "Fresh", "Near")));
        // The three labels after "Nearby" run from nearest to farthest: 1, 5 and 9 km.
        assertEquals(Arrays.asList("1.00 km", "5.00 km", "9.00 km"), texts.subList(nearby + 1, nearby + 4));
    }

    @Test
    public void scrollingToTheEndLoadsThePageAfterTheCursorAndStopsAtTheLast() {
        // Adds 70 neighbours at 1 to 70 km, more than one load returns, so reaching the end needs
        // the following page.
        for (int km = 1; km <= 70; km++) {
            FindTestData.neighbour(server, "N" + km, km);
        }
        RecyclerView grid = openNearby();

        // Scrolls to the last item twice, because the first scroll's load adds items and moves the
        // end.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        TestSupport.idleFor(100);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        TestSupport.idleFor(100);

        List<String> texts = TestSupport.visibleTexts(grid);
        // 61 and 70 km both show, and 70 km shows exactly once, so the last page was not added
        // twice.
        assertTrue(texts.toString(), texts.contains("61.00 km") && texts.contains("70.00 km"));
        assertEquals(1, Collections.frequency(texts, "70.00 km"));
    }

    @Test
    public void comingBackFromTheProfilePagerScrollsFasterThanUsual() {
        for (int km = 1; km <= 60; km++) {
            FindTestData.neighbour(server, "N" + km, km);
        }
        RecyclerView grid = openNearby();
        // Row 12, below the screen, makes the grid scroll to row 16, as a plain scroll to it does.
        long usual = scrollTime(grid, () -> grid.smoothScrollToPosition(16));
        // Returns to the top before the second measurement, so both scrolls start from the same
        // place.
        grid.scrollToPosition(0);
        TestSupport.idleFor(100);
        // onSlideResult(12) is called as if coming back from the profile pager.
        long back = scrollTime(grid, () -> FindTestData.nearbyPage(find).onSlideResult(12));
        assertTrue(back + " ms, usually " + usual + " ms", back < usual);
    }

    /** How long the grid scrolls from start on, until it is still again. */
    private static long scrollTime(RecyclerView grid, Runnable start) {
        // A one-element array lets the anonymous listener record a time, since a captured local
        // must be effectively final.
        long[] stopped = new long[1];
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Each move to idle overwrites the time. If the grid never goes idle within
                    // the 1000 ms, the value stays 0 and the result comes out negative.
                    stopped[0] = SystemClock.uptimeMillis();
                }
            }
        };
        grid.addOnScrollListener(listener);
        // Under Robolectric, uptimeMillis moves forward with idleFor, so the difference is
        // simulated time.
        long started = SystemClock.uptimeMillis();
        start.run();
        TestSupport.idleFor(1000);
        // The listener is removed, so it does not affect a later measurement on the same grid.
        grid.removeOnScrollListener(listener);
        return stopped[0] - started;
    }

    @Test
    public void tappingAUserOpensTheProfilePagerAtThatUser() {
        FindTestData.neighbour(server, "First", 1);
        FindTestData.neighbour(server, "Second", 2);
        RecyclerView grid = openNearby();
        // Clears the activities started during opening, so getNextStartedActivity returns the one
        // the tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Finds the Second card by its 2.00 km label. That label's parent also holds the avatar
        // img_header2.
        View secondDistance = TestSupport.find(grid, TextView.class, "2.00 km");
        ((View) secondDistance.getParent()).findViewById(R.id.img_header2).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MultiUserInfoFragment.class.getName(), started.getStringExtra("terminal_fragment_class"));
        // Position 1 is Second's index, with First at 1 km before it.
        assertEquals(1, started.getBundleExtra("terminal_fragment_args").getInt("Position"));
    }

    @Test
    public void aFilterNobodyMatchesSaysSo() {
        FindTestData.neighbour(server, "Plain", 1);
        // With the filter on and its real option set, Plain no longer matches, so no card shows
        // and a toast explains why.
        BluedPreferences.setFilterEnabled(true);
        BluedPreferences.setFilterReal(true);

        List<String> texts = TestSupport.visibleTexts(openNearby());

        assertTrue(texts.toString(), !texts.contains("1.00 km"));
        assertEquals("No one matches your filter", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAdBannerReportsItsShowingAndItsTapOpensTheAdPage() {
        FindTestData.neighbour(server, "Near", 1);
        // The show and click URLs point at the server's ad paths, which it logs as "ad_show" and
        // "ad_click" records.
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("aid", 7);
        ad.put("image", "");
        ad.put("url", "https://ads.test/landing");
        ad.put("show_url", Collections.singletonList(server.getBaseUrl() + "/blued/ads/7/show"));
        ad.put("click_url", Collections.singletonList(server.getBaseUrl() + "/blued/ads/7/click"));
        server.record("ad", ad);

        RecyclerView grid = openNearby();
        BannerLayout banner = (BannerLayout) grid.findViewById(R.id.layout_distance_header_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Showing the banner already hits its show URL.
        assertFalse(server.getRecords("ad_show").isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        TestSupport.idle();
        assertEquals(1, server.getRecords("ad_click").size());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewShowInfoFragment.class.getName(), started.getStringExtra("terminal_fragment_class"));
        // The tap records one click and opens a web page on the ad's url.
        assertEquals("https://ads.test/landing", started.getBundleExtra("terminal_fragment_args").getString("web_url"));
    }

    /** The popular card showing name (the name sits in the card body, in the card). */
    private static View card(View grid, String name) {
        // Returns null when no visible TextView shows the name. Otherwise it goes up two levels
        // from the name to the card.
        View nameView = TestSupport.find(grid, TextView.class, name);
        return nameView == null ? null : (View) nameView.getParent().getParent();
    }

    @Test
    public void popularCardsFollowUnfollowAfterConfirmingAndClose() {
        FindTestData.neighbour(server, "Star", 1);
        FindTestData.neighbour(server, "Bore", 2);
        RecyclerView grid = openNearby();

        TextView follow = (TextView) card(grid, "Star").findViewById(R.id.tv_follow);
        assertEquals("Follow", follow.getText().toString());
        // Following takes effect at once: the button turns to "Following", and the server's
        // followed_count for me becomes "1".
        follow.performClick();
        TestSupport.idle();
        assertEquals("Following", ((TextView) card(grid, "Star").findViewById(R.id.tv_follow)).getText().toString());
        assertEquals("1", me.profile.get("followed_count"));

        card(grid, "Star").findViewById(R.id.tv_follow).performClick();
        // Unfollowing asks for confirmation first. The positive button confirms it, and the count
        // goes back to "0".
        TestSupport.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Follow", ((TextView) card(grid, "Star").findViewById(R.id.tv_follow)).getText().toString());
        assertEquals("0", me.profile.get("followed_count"));

        card(grid, "Bore").findViewById(R.id.iv_delete).performClick();
        TestSupport.idleFor(100);
        // Closing a card takes it out of the grid.
        assertEquals(null, card(grid, "Bore"));
        // The stand-in keeps the card closed: tapping the find tab again reloads without it.
        HomeTabClick.notifyTabClick("find");
        TestSupport.idleFor(1000);
        // Star still showing after the reload shows that the grid was reloaded, not emptied.
        assertNotNull(card(grid, "Star"));
        assertEquals(null, card(grid, "Bore"));
    }
}

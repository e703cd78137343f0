/*
 * Tests the screen listing who liked a post, run against the stub backend. Likes are recorded
 * straight into the server, the likers screen is opened for post "777", and the list is scrolled
 * to the end so every page loads. The test then checks which users appear, and follows and
 * unfollows one of them. setUp starts the server and logs in before each test, and tearDown stops
 * it afterwards.
 */
package com.bramevo.international.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import static com.bramevo.international.ui.find.FindTestData.rowCount;

import com.bramevo.TestSupport;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.ui.find.fragment.RecommendUsersFragment;
import com.bramevo.international.utils.BluedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

/** The users who liked a post (RecommendUsersFragment mode 2, RecommendListAdapter). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class PostLikersTest {

    /**
     * The stub backend for this test. It is started fresh in setUp and stopped in tearDown.
     */
    private BackendServer server;
    /**
     * The logged-in user. Its profile map is read to check the followed count.
     */
    private BackendServer.User me;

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
     * Records one like event for the given post and user. LinkedHashMap keeps the keys in
     * insertion order. A false "liked" entry is used below to take a user back off a post's
     * likers.
     */
    private void like(String tid, BackendServer.User user, boolean liked) {
        Map<String, Object> like = new LinkedHashMap<>();
        like.put("tid", tid);
        like.put("uid", user.uid);
        like.put("liked", liked);
        server.record("like", like);
    }

    private static TextView followButton(ListView list, String name) {
        // Goes up two parents from the name's TextView to reach the row, then looks up that row's
        // tv_follow. This depends on the name sitting exactly two levels below the row root.
        return (TextView) ((View) TestSupport.find(list, TextView.class, name).getParent().getParent()).findViewById(R.id.tv_follow);
    }

    @Test
    public void likersComeInPagesAndCanBeFollowedAndUnfollowed() throws Exception {
        for (int i = 1; i <= 12; i++) {
            like("777", FindTestData.neighbour(server, "Fan" + i, i), true);
        }
        // Fan12 is fetched by the email the test expects neighbour to have given it. Its like is
        // withdrawn, so only Fan1 to Fan11 should remain.
        like("777", server.findUser("email", "fan12@find.test"), false);
        // A like on a different post, which must not show up among the likers of 777.
        like("888", FindTestData.neighbour(server, "Other", 20), true);

        // Mode 2 opens the likers list for post 777. The activity is started from the application,
        // so followStartedActivities gets null instead of a parent activity.
        RecommendUsersFragment.startWithFeedTid(RuntimeEnvironment.getApplication(), 2, "777");
        Activity likers = TestSupport.followStartedActivities(null);
        TestSupport.idleFor(200);
        ListView list = ((RenrenPullToRefreshListView) likers.findViewById(R.id.list_view)).getRefreshableView();
        FindTestData.scrollToEnd(list);

        List<String> names = TestSupport.visibleTexts(list);
        // Twelve likes minus the one withdrawn gives 11 rows.
        assertEquals(11, rowCount(list));
        assertTrue(names.toString(), !names.contains("Fan12") && !names.contains("Other"));

        // Scrolls back to the top so that Fan1's row is laid out before its button is looked up.
        list.scrollListBy(-100000);
        TestSupport.idleFor(100);
        followButton(list, "Fan1").performClick();
        TestSupport.idle();
        assertEquals("Following", followButton(list, "Fan1").getText().toString());
        // The profile stores followed_count as a string, so the test compares against "1".
        assertEquals("1", me.profile.get("followed_count"));

        followButton(list, "Fan1").performClick();
        // Unfollowing asks for confirmation first. The positive button confirms it, and the count
        // drops back to "0".
        TestSupport.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Follow", followButton(list, "Fan1").getText().toString());
        assertEquals("0", me.profile.get("followed_count"));
    }
}

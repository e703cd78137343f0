package com.bramevo.international.ui.find;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import static com.bramevo.international.ui.find.FindTestData.rowCount;

import com.bramevo.TestSupport;
import com.bramevo.android.similarity.view.pulltorefresh.PullToRefreshRecyclerView;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.ui.find.fragment.D_FindFragment;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.ReceiverAction;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.BackendServer;

/**
 * The "More" of the nearby page's sections: new guys (DistanceNewFacesFragment, a grid of three)
 * and popular (DistanceMoreUserFragment, rows of three), both through DistanceMoreUserPresenter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class NewFacesAndMoreUsersTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(FindTestData.me(server), "secret1");
        BluedPreferences.setUnitSystem(1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the first "More" of the nearby page and returns the screen it opens, loaded. */
    private Activity openFirstMore() throws Exception {
        D_FindFragment find = FindTestData.openFind();
        TestSupport.find(FindTestData.nearbyGrid(find), TextView.class, "More").performClick();
        Activity screen = TestSupport.followStartedActivities(find.getActivity());
        TestSupport.idleFor(600);
        return screen;
    }

    @Test
    public void newGuysMoreShowsAllNewUsersPageAfterPage() throws Exception {
        for (int km = 1; km <= 70; km++) {
            FindTestData.neighbour(server, "New" + km, km).profile.put("is_new", "1");
        }
        Activity newFaces = openFirstMore();
        assertEquals("New guys", ((TextView) newFaces.findViewById(R.id.ctt_center)).getText().toString());
        RecyclerView faces = ((PullToRefreshRecyclerView) newFaces.findViewById(R.id.fragment_live_anchor_list)).getRefreshableView();
        assertEquals(60, faces.getAdapter().getItemCount());

        // Scrolling to the end asks for the next page, which is added below.
        faces.scrollBy(0, 1000000);
        TestSupport.idleFor(100);
        assertEquals(70, faces.getAdapter().getItemCount());
    }

    @Test
    public void newGuysMoreShowsEachUserOnceWhenSomeoneNewComesNearerBetweenPages() throws Exception {
        RecyclerView faces = newGuysGrid(130);
        assertEquals(60, faces.getAdapter().getItemCount());

        // The newcomer moves everyone one place down, so page two starts again at New60.
        FindTestData.neighbour(server, "Newest", 0.5).profile.put("is_new", "1");
        faces.scrollBy(0, 1000000);
        TestSupport.idleFor(100);
        faces.scrollBy(0, 1000000);
        TestSupport.idleFor(100);
        assertEquals(130, faces.getAdapter().getItemCount());
    }

    @Test
    public void newGuysFollowThePagerToAUserBelowTheScreenAndPutHisRowOnTop() throws Exception {
        RecyclerView faces = newGuysGrid(120);
        // Two pages, so user 90 is well below the screen.
        faces.scrollBy(0, 1000000);
        TestSupport.idleFor(100);
        faces.scrollToPosition(0);
        TestSupport.idleFor(100);

        // The profile pager reports that it was left at user 90.
        LiveEventBus.get().with(ReceiverAction.positionExtra).setValue(90);
        TestSupport.idleFor(3000);
        View target = faces.getLayoutManager().findViewByPosition(90);
        assertEquals(0, target.getTop());
    }

    /** The new-guys grid, with that many new users nearby, one km apart. */
    private RecyclerView newGuysGrid(int users) throws Exception {
        for (int km = 1; km <= users; km++) {
            FindTestData.neighbour(server, "New" + km, km).profile.put("is_new", "1");
        }
        Activity newFaces = openFirstMore();
        return ((PullToRefreshRecyclerView) newFaces.findViewById(R.id.fragment_live_anchor_list)).getRefreshableView();
    }

    @Test
    public void popularMoreShowsRowsOfThreePageAfterPage() throws Exception {
        for (int km = 1; km <= 70; km++) {
            FindTestData.neighbour(server, "Pop" + km, km);
        }
        Activity popular = openFirstMore();
        assertEquals("Popular", ((TextView) popular.findViewById(R.id.ctt_center)).getText().toString());
        ListView rows = ((RenrenPullToRefreshListView) popular.findViewById(R.id.fragment_live_anchor_list)).getRefreshableView();
        assertEquals(20, rowCount(rows));

        FindTestData.scrollToEnd(rows);
        // 60 + 10 users: 20 rows, then 3 full rows and one of one.
        assertEquals(24, rowCount(rows));
    }
}

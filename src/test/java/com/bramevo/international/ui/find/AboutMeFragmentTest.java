/*
 * Robolectric tests of the visitor and visited pages of AboutMeFragment. The find user is signed
 * in, and visits are written straight into the server's "visit" records with times relative to
 * now. The fragment is then shown, and each page's list is read by finding its child fragment by
 * class.
 */
package com.bramevo.international.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.ui.find.fragment.AboutMeFragment;
import com.bramevo.international.ui.find.fragment.MyVisitedFragment;
import com.bramevo.international.ui.find.fragment.MyVisitorFragment;
import com.bramevo.international.utils.BluedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

/** Who visited me and whom I visited (AboutMeFragment, MyVisitorFragment, MyVisitedFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class AboutMeFragmentTest {

    private BackendServer server;
    private BackendServer.User me;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Signs in the user FindTestData.me adds, with its password.
        me = TestSupport.login(FindTestData.me(server), "secret1");
        BluedPreferences.setUnitSystem(1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A profile view, as the stand-in keeps it. */
    private void visit(BackendServer.User visitor, BackendServer.User visited, long secondsAgo) {
        // A LinkedHashMap keeps the keys in insertion order. The time is in epoch seconds, so
        // secondsAgo 600 gives a time ten minutes before now.
        Map<String, Object> visit = new LinkedHashMap<>();
        visit.put("visitor", visitor.uid);
        visit.put("visited", visited.uid);
        visit.put("time", System.currentTimeMillis() / 1000 - secondsAgo);
        server.record("visit", visit);
    }

    private static View pageView(AboutMeFragment about, Class<? extends Fragment> pageClass) {
        // Searches the child fragments for the given page class and returns its list_view. If no
        // child has that class, it fails the test with an AssertionError naming the class.
        for (Fragment page : about.getChildFragmentManager().getFragments()) {
            if (pageClass.isInstance(page)) {
                return page.getView().findViewById(R.id.list_view);
            }
        }
        throw new AssertionError("no page " + pageClass.getSimpleName());
    }

    private static List<String> startingWith(List<String> texts, String prefix) {
        // Keeps the input order, and returns an empty list when nothing matches.
        List<String> found = new ArrayList<>();
        for (String text : texts) {
            if (text.startsWith(prefix)) {
                found.add(text);
            }
        }
        return found;
    }

    @Test
    public void visitorsNewestFirstThenWhomIVisited() {
        BackendServer.User ann = FindTestData.neighbour(server, "Ann", 3);
        BackendServer.User bob = FindTestData.neighbour(server, "Bob", 4);
        // Ann visits twice, 7200 and 3000 s ago, and Bob once, 600 s ago. Bob's visit is newer
        // than Ann's latest one, so Bob is listed first. Me's visit to Bob, 120 s ago, belongs
        // only on the Visited page.
        visit(ann, me, 7200);
        visit(bob, me, 600);
        visit(ann, me, 3000);
        visit(me, bob, 120);

        AboutMeFragment about = TestSupport.showFragment(AboutMeFragment.class, null);
        TestSupport.idleFor(200);
        assertTrue(TestSupport.visibleTexts(about.getView().findViewById(R.id.title_vp_indicator))
                .containsAll(java.util.Arrays.asList("Visitors", "Visited")));

        List<String> visitors = TestSupport.visibleTexts(pageView(about, MyVisitorFragment.class));
        assertTrue(visitors.toString(), visitors.indexOf("Bob") >= 0 && visitors.indexOf("Bob") < visitors.indexOf("Ann"));
        // Ann's latest visit counts once.
        assertEquals(2, startingWith(visitors, "Visited you ").size());

        ((ViewPager) about.getView().findViewById(R.id.main_find_viewpager)).setCurrentItem(1);
        TestSupport.idleFor(200);
        List<String> visited = TestSupport.visibleTexts(pageView(about, MyVisitedFragment.class));
        // Only Bob is there, in one row, since Me visited nobody else.
        assertTrue(visited.toString(), visited.contains("Bob") && !visited.contains("Ann"));
        assertEquals(1, startingWith(visited, "Visited ").size());
    }
}

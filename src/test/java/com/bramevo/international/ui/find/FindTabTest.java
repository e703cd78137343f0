/*
 * Robolectric tests of the find tab's pager and its right title button. One test checks that the
 * tab has two pages, hides the filter button on the Groups page and shows it again on return. The
 * other goes from the title popup menu to the filter screen, turns on the online filter, and
 * checks that the nearby grid then keeps only the online neighbour.
 */
package com.bramevo.international.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.ui.find.fragment.D_FindFragment;
import com.bramevo.international.utils.BluedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.BackendServer;

/** The find tab (D_FindFragment): its pages, its title buttons and the filter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class FindTabTest {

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

    @Test
    public void swipingToGroupsHidesTheFilterButtonAndBackShowsIt() {
        // Shown without openFind's long wait, since this test reads only the title, the pager and
        // button visibility.
        D_FindFragment find = TestSupport.showFragment(D_FindFragment.class, null);
        View root = find.getView();
        ViewPager pager = (ViewPager) root.findViewById(R.id.main_find_viewpager);

        assertEquals("Nearby people", ((TextView) root.findViewById(R.id.tv_one_text_title)).getText().toString());
        // Two pages, the second titled "Groups".
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Groups", pager.getAdapter().getPageTitle(1).toString());

        pager.setCurrentItem(1);
        TestSupport.idle();
        // On the Groups page the filter button is GONE, which takes it out of the layout rather
        // than just hiding it.
        assertEquals(View.GONE, root.findViewById(R.id.title_img_right_root).getVisibility());

        pager.setCurrentItem(0);
        TestSupport.idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.title_img_right_root).getVisibility());
    }

    @Test
    public void filterFromTheTitleMenuNarrowsTheNearbyList() throws Exception {
        FindTestData.neighbour(server, "Sleepy", 2);
        // Only Awake is marked online.
        FindTestData.neighbour(server, "Awake", 3).profile.put("online_state", "1");
        D_FindFragment find = FindTestData.openFind();
        RecyclerView grid = FindTestData.nearbyGrid(find);
        assertTrue(TestSupport.visibleTexts(grid).containsAll(java.util.Arrays.asList("2.00 km", "3.00 km")));

        // The right title button opens the menu; its filter row says the filter is off.
        find.getView().findViewById(R.id.title_img_right_root).performClick();
        TestSupport.idleFor(100);
        // The menu is read from the latest popup window on the application shadow. Its "Off" shows
        // that the filter is not yet enabled.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(TestSupport.visibleTexts(menu).containsAll(java.util.Arrays.asList("Search users", "Filter", "Off")));
        menu.findViewById(R.id.filter_layout).performClick();

        // Opens the filter screen the menu started.
        Activity filterScreen = TestSupport.followStartedActivities(find.getActivity());
        ((CheckBox) filterScreen.findViewById(R.id.filter_enabled)).setChecked(true);
        ((CheckBox) filterScreen.findViewById(R.id.filter_online)).setChecked(true);
        // ctt_right confirms the settings and finishes the filter screen.
        filterScreen.findViewById(R.id.ctt_right).performClick();
        assertTrue(filterScreen.isFinishing());
        // Waits the same 13000 ms as openFind, so the reload after filtering finishes.
        TestSupport.idleFor(13000);

        List<String> texts = TestSupport.visibleTexts(grid);
        assertTrue(texts.toString(), texts.contains("3.00 km") && !texts.contains("2.00 km"));
    }
}

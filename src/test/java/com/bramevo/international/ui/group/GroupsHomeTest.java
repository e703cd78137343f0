/*
 * Checks the groups home, reached by moving the find screen's pager to its second page, and the
 * two lists it opens. setUp creates three groups from one owner at different distances from the
 * viewer, in the order Far Runners, Near Cooks, Near Gym. It also stores the viewer's position in
 * BluedPreferences. Creation order and distance agree, so nearest-first and newest-first both give
 * Near Gym, Near Cooks, Far Runners.
 */
package com.bramevo.international.ui.group;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.ui.find.fragment.D_FindFragment;
import com.bramevo.international.ui.group.fragment.GroupNearbyRecommendFragment;
import com.bramevo.international.utils.BluedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.BackendServer.User;

/**
 * The groups home on the find tab's second page, the groups of one type and the new groups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class GroupsHomeTest {
    private User owner;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        owner = GroupTestData.user("Owner", 31.20, 121.40);
        // Near Gym and Far Runners are type 2 and Near Cooks is type 3; this is how the gym tile
        // test tells the lists apart.
        GroupTestData.createGroup(owner, "Far Runners", 2, 31.90, 121.90);
        GroupTestData.createGroup(owner, "Near Cooks", 3, 31.21, 121.41);
        GroupTestData.createGroup(owner, "Near Gym", 2, 31.20, 121.40);
        User me = GroupTestData.user("Me", 31.20, 121.40);
        TestSupport.login(me, "secret1");
        // The stored location matches the viewer's profile: Near Gym sits on it, Near Cooks is
        // 0.01 degrees off on both axes, and Far Runners is 0.70 and 0.50 off.
        BluedPreferences.setLatitude(31.20);
        BluedPreferences.setLongitude(121.40);
    }

    /**
     * Moves D_FindFragment's pager to item 1, idles, then scans its child fragments for the groups
     * page; it throws AssertionError if none is there.
     */
    private GroupNearbyRecommendFragment openGroupsHome() {
        D_FindFragment find = TestSupport.showFragment(D_FindFragment.class, null);
        ((ViewPager) find.getView().findViewById(R.id.main_find_viewpager)).setCurrentItem(1);
        TestSupport.idle();
        for (Fragment page : find.getChildFragmentManager().getFragments()) {
            if (page instanceof GroupNearbyRecommendFragment) {
                return (GroupNearbyRecommendFragment) page;
            }
        }
        throw new AssertionError("no groups page");
    }

    @Test
    public void homeListsNearbyGroupsNearestFirstAndTheNewOnes() {
        GroupNearbyRecommendFragment home = openGroupsHome();

        List<String> texts = TestSupport.visibleTexts(home.getView());
        assertTrue(texts.toString(), texts.contains("Groups nearby") && texts.contains("New groups"));
        // Nearest first: 0 degrees off before 0.01 before 0.70.
        assertTrue(texts.toString(), texts.indexOf("Near Gym") < texts.indexOf("Near Cooks"));
        assertTrue(texts.toString(), texts.indexOf("Near Cooks") < texts.indexOf("Far Runners"));
    }

    @Test
    public void typeTileOpensThatTypesGroups() throws Exception {
        GroupNearbyRecommendFragment home = openGroupsHome();

        // The gym tile starts a list of type-2 groups; the 200 ms idle lets that list load after
        // the new activity starts.
        home.getView().findViewById(R.id.gt_img_gym).performClick();
        Activity typeScreen = TestSupport.followStartedActivities(home.getActivity());
        TestSupport.idleFor(200);

        List<String> texts = TestSupport.visibleTexts(typeScreen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Gym & sports") && texts.contains("Near Gym") && texts.contains("Far Runners"));
        // Near Cooks is type 3 and must be left out.
        assertTrue(texts.toString(), !texts.contains("Near Cooks"));
    }

    @Test
    public void moreOpensAllNewGroupsNewestFirst() throws Exception {
        GroupNearbyRecommendFragment home = openGroupsHome();

        // The new-groups header control opens the full list.
        home.getView().findViewById(R.id.group_header_show).performClick();
        Activity newGroups = TestSupport.followStartedActivities(home.getActivity());
        TestSupport.idleFor(200);

        List<String> texts = TestSupport.visibleTexts(newGroups.getWindow().getDecorView());
        // Newest first: Near Gym was created last and Far Runners first.
        assertTrue(texts.toString(), texts.indexOf("Near Gym") < texts.indexOf("Near Cooks"));
        assertTrue(texts.toString(), texts.indexOf("Near Cooks") < texts.indexOf("Far Runners"));
    }
}

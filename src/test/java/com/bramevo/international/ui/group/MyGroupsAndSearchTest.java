/*
 * Covers the viewer's own groups list and group search, both reached from the groups home. setUp
 * gives the viewer one group for each relationship. My Hikers is created by the viewer. Night
 * Cooks belongs to another user, who approves the viewer and then makes the viewer an admin. Chess
 * Friends is only joined, and Runners has no tie to the viewer at all. All of this is set up on
 * the server as the respective users before the viewer logs in.
 */
package com.bramevo.international.ui.group;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.ui.group.fragment.GroupNearbyRecommendFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.BackendServer.User;

/**
 * "My groups" from the groups home, in its sections, and searching groups by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MyGroupsAndSearchTest {
    private User me;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        me = GroupTestData.user("Me", 31.20, 121.40);
        User other = GroupTestData.user("Other", 31.20, 121.40);
        GroupTestData.createGroup(me, "My Hikers", 2, 31.20, 121.40);
        // The viewer is added as a member of this group before being made its admin.
        String managed = GroupTestData.createGroup(other, "Night Cooks", 3, 31.20, 121.40);
        GroupTestData.addMember(other, managed, me);
        // target_id names the member who is promoted; the list later shows this group under
        // "Managed".
        TestSupport.call(other, "POST", "/groups/" + managed + "/admins", "{\"target_id\":\"" + me.uid + "\"}");
        GroupTestData.addMember(other, GroupTestData.createGroup(other, "Chess Friends", 5, 31.20, 121.40), me);
        GroupTestData.createGroup(other, "Runners", 2, 31.20, 121.40);
        TestSupport.login(me, "secret1");
    }

    @Test
    public void myGroupsListsCreatedManagedAndJoinedGroups() throws Exception {
        // The groups home is shown on its own, without the find screen around it.
        GroupNearbyRecommendFragment home = TestSupport.showFragment(GroupNearbyRecommendFragment.class, null);
        home.getView().findViewById(R.id.group_my_root).performClick();
        Activity myGroups = TestSupport.followStartedActivities(home.getActivity());

        List<String> texts = TestSupport.visibleTexts(myGroups.getWindow().getDecorView());
        // Each section title must come before its group: Created, My Hikers, Managed, Night Cooks,
        // Joined, Chess Friends.
        assertTrue(texts.toString(), texts.indexOf("Created") < texts.indexOf("My Hikers")
                && texts.indexOf("My Hikers") < texts.indexOf("Managed")
                && texts.indexOf("Managed") < texts.indexOf("Night Cooks")
                && texts.indexOf("Night Cooks") < texts.indexOf("Joined")
                && texts.indexOf("Joined") < texts.indexOf("Chess Friends"));
        // Runners, with no relation to the viewer, must be absent.
        assertTrue(texts.toString(), texts.contains("My groups") && !texts.contains("Runners"));
    }

    @Test
    public void searchFindsGroupsByName() throws Exception {
        GroupNearbyRecommendFragment home = TestSupport.showFragment(GroupNearbyRecommendFragment.class, null);
        home.getView().findViewById(R.id.group_top_search).performClick();
        Activity search = TestSupport.followStartedActivities(home.getActivity());
        ((EditText) search.findViewById(R.id.group_search_edit)).setText("cook");
        // The lowercase query "cook" finds "Night Cooks", so the match ignores case and accepts
        // part of a name.
        search.findViewById(R.id.group_search_btn).performClick();
        Activity results = TestSupport.followStartedActivities(search);

        List<String> texts = TestSupport.visibleTexts(results.getWindow().getDecorView());
        // "Runners" does not contain "cook" and must not be listed.
        assertTrue(texts.toString(), texts.contains("Night Cooks") && !texts.contains("Runners"));

        // Tapping the result opens that group's page, which shows its name.
        TestSupport.tap(results.getWindow().getDecorView(), "Night Cooks");
        Activity group = TestSupport.followStartedActivities(results);
        assertTrue(TestSupport.visibleTexts(group.getWindow().getDecorView()).contains("Night Cooks"));
    }

    @Test
    public void searchWithoutMatchesSaysSo() throws Exception {
        // As an in-app link to a group search opens it.
        GroupSearchListFragment.show(RuntimeEnvironment.getApplication(), "sailing");
        // show starts the results from the application context, so no activity is passed to follow
        // from.
        Activity results = TestSupport.followStartedActivities(null);

        // No group name contains "sailing", so the empty-result text appears.
        assertTrue(TestSupport.visibleTexts(results.getWindow().getDecorView()).contains("No groups found."));
    }
}

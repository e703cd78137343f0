/*
 * Tests group creation as a logged-in user. tapCreate taps "Create group" on the groups home,
 * createForm picks the second type cell and opens the form, and the test fills in the name and
 * description. Confirming the form opens an area picker, and the picker's result is fed back by
 * hand. The test then checks the created group on the server and that the invite screen opens
 * next. Other tests check the name's length rules, and check that a server refusal shows its
 * reason in a dialog and opens nothing.
 */
package com.bramevo.international.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.ui.group.fragment.GroupCreateFragment;
import com.bramevo.international.ui.group.fragment.GroupNearbyRecommendFragment;
import com.bramevo.international.ui.user.fragment.ChooseCountryFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer.User;

/**
 * Creating a group from the groups home: the permission check, the type, the form, the area.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class GroupCreateTest {
    /**
     * The logged-in user who creates the groups. setUp logs it in before each test.
     */
    private User me;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        me = GroupTestData.user("Me", 31.20, 121.40);
        TestSupport.login(me, "secret1");
    }

    /** Taps "Create group" on the groups home and returns the screen that opens. */
    private Activity tapCreate() throws Exception {
        // The groups home is shown with null arguments.
        GroupNearbyRecommendFragment home = TestSupport.showFragment(GroupNearbyRecommendFragment.class, null);
        home.getView().findViewById(R.id.group_create_root).performClick();
        return TestSupport.followStartedActivities(home.getActivity());
    }

    private GroupCreateFragment createForm(Activity typeScreen) throws Exception {
        // The second type cell is "Gym & sports", type 2.
        GridView types = (GridView) typeScreen.findViewById(R.id.group_gv_types);
        // The view argument is null, and both the position and the id are 1.
        types.performItemClick(null, 1, 1);
        Activity form = TestSupport.followStartedActivities(typeScreen);
        return TestSupport.page(form);
    }

    @Test
    public void createsTheGroupDescribedAndOpensTheInviteScreen() throws Exception {
        GroupCreateFragment form = createForm(tapCreate());
        ((EditText) form.getView().findViewById(R.id.group_create_group_name)).setText("Hikers Club");
        ((EditText) form.getView().findViewById(R.id.group_create_group_desc)).setText("Weekend hikes");
        // ctt_right confirms the form, which starts the area picker for a result instead of
        // creating the group right away.
        form.getView().findViewById(R.id.ctt_right).performClick();

        // The area picker answers with the chosen area's code.
        ShadowActivity formActivity = shadowOf(form.getActivity());
        Intent picker = formActivity.getNextStartedActivityForResult().intent;
        // The result goes back to the form's activity carrying area code "1_86_11" under the
        // picker's extra key. idle then lets the create request finish.
        formActivity.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(ChooseCountryFragment.areaCodeExtra, "1_86_11"));
        TestSupport.idle();

        assertEquals("Group created", ShadowToast.getTextOfLatestToast());
        // The test expects the created group under id 3001 on the stub server.
        JsonObject group = GroupTestData.group(me, "3001");
        assertEquals("Hikers Club", group.get("groups_name").getAsString());
        assertEquals("Weekend hikes", group.get("groups_description").getAsString());
        // The area code from the picker is stored as the group's city unchanged.
        assertEquals("1_86_11", group.get("groups_city").getAsString());
        // groups_type_2 is 2, which matches the second type cell chosen in createForm.
        assertEquals(2, group.get("groups_type_2").getAsInt());
        // After creation, the next activity started for a result is the invite screen. It is
        // identified by its terminal_fragment_class extra.
        Intent invite = formActivity.getNextStartedActivityForResult().intent;
        assertEquals(GroupMemberInviteFragment.class.getName(), invite.getStringExtra("terminal_fragment_class"));
    }

    @Test
    public void nameKeepsAtMostTwentyCharactersAndNeedsTwo() throws Exception {
        GroupCreateFragment form = createForm(tapCreate());
        EditText name = (EditText) form.getView().findViewById(R.id.group_create_group_name);

        // Typing 25 characters keeps only the first 20: "Twenty-five characte".
        GroupTestData.type(name, "Twenty-five characters!!!");
        assertEquals("Twenty-five characte", name.getText().toString());
        // Twenty characters is valid, so confirm stays enabled. A single character ("A") disables
        // it.
        assertTrue(form.getView().findViewById(R.id.ctt_right).isEnabled());
        name.setText("A");
        assertFalse(form.getView().findViewById(R.id.ctt_right).isEnabled());
    }

    @Test
    public void withoutPermissionTheServersReasonShowsAndNothingOpens() throws Exception {
        // Creates three groups up front, so the server refuses a fourth.
        for (int i = 0; i < 3; i++) {
            GroupTestData.createGroup(me, "Group " + i, 1, 31.2, 121.4);
        }
        GroupNearbyRecommendFragment home = TestSupport.showFragment(GroupNearbyRecommendFragment.class, null);
        home.getView().findViewById(R.id.group_create_root).performClick();
        TestSupport.idle();

        // The refusal starts no activity and leaves the create button enabled. The server's
        // message appears in a dialog.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(home.getView().findViewById(R.id.group_create_root).isEnabled());
        assertEquals("You can create at most 3 groups.", GroupTestData.latestDialogMessage());
    }
}

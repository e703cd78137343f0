/*
 * Tests the owner's member and admin management. setUp builds a group with the owner plus Ann and
 * Bob, and opens its page as the owner. The tests open the members or admins screen for a result,
 * act there, and hand the result back to the page with returnResult. They then check the server's
 * data and what the screen shows. Adding admins is limited to five, and a sixth attempt shows a
 * toast.
 */
package com.bramevo.international.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bramevo.TestSupport;
import com.bramevo.international.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.BackendServer.User;

/**
 * The owner's members list (removing members) and admins (adding one picked among the members,
 * removing one, the limit).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class GroupMembersTest {
    private User owner;
    private User ann;
    private User bob;
    private String gid;
    /**
     * The group page as seen by the owner. Each test starts from it.
     */
    private GroupInfoFragment page;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        owner = GroupTestData.user("Owner", 31.20, 121.40);
        ann = GroupTestData.user("Ann", 31.20, 121.40);
        bob = GroupTestData.user("Bob", 31.20, 121.40);
        gid = GroupTestData.createGroup(owner, "Hikers", 2, 31.20, 121.40);
        GroupTestData.addMember(owner, gid, ann);
        GroupTestData.addMember(owner, gid, bob);
        page = GroupTestData.openGroup(owner, gid);
    }

    @Test
    public void ownerRemovesATickedMember() throws Exception {
        // Two members and the owner: slot four is the add tile, slot five the remove tile.
        page.getView().findViewById(R.id.iv_fifth_member).performClick();
        // Opens the remove-members screen for a result.
        Activity members = TestSupport.openForResult(page.getActivity());
        List<String> texts = TestSupport.visibleTexts(members.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Remove members") && texts.contains("Ann") && texts.contains("Owner"));

        // Tapping Ann's name ticks her for removal. Confirming asks once more in a dialog.
        TestSupport.tap(members.getWindow().getDecorView(), "Ann");
        members.findViewById(R.id.tv_members_remove_confirm).performClick();
        TestSupport.tapInDialog("Ok");
        // Passes the members screen's result back to the page so that it reloads.
        TestSupport.returnResult(page.getActivity(), members);

        assertEquals(bob.uid + "," + owner.uid, GroupTestData.members(owner, gid));
        // After the removal, the page's member count reads 2 out of 200.
        assertTrue(TestSupport.visibleTexts(page.getView()).contains(" 2/200 "));
    }

    @Test
    public void ownerMakesAMemberAdminAndRemovesHim() throws Exception {
        page.getView().findViewById(R.id.liner_group_admins_set).performClick();
        // Opens the admins screen; its add button opens a member picker, also for a result.
        Activity admins = TestSupport.openForResult(page.getActivity());
        admins.findViewById(R.id.group_admin_add).performClick();
        Activity picker = TestSupport.openForResult(admins);
        TestSupport.idleFor(200);
        TestSupport.tap(picker.getWindow().getDecorView(), "Bob");
        // Returning the picker's result to the admins screen makes Bob an admin.
        TestSupport.returnResult(admins, picker);

        // Bob's uid is stored as the first entry of groups_admins.
        assertEquals(bob.uid, GroupTestData.group(owner, gid).getAsJsonArray("groups_admins").get(0).getAsJsonObject().get("users_uid").getAsString());
        List<String> texts = TestSupport.visibleTexts(admins.getWindow().getDecorView());
        // The admins screen shows Bob and a count of 1 out of 5.
        assertTrue(texts.toString(), texts.contains("Bob") && texts.contains("1/5"));

        TestSupport.tap(admins.getWindow().getDecorView(), "Remove");
        // "Remove" takes Bob off, which leaves groups_admins empty.
        assertEquals(0, GroupTestData.group(owner, gid).getAsJsonArray("groups_admins").size());
    }

    @Test
    public void noAdminCanBeAddedBeyondTheLimit() throws Exception {
        // Five members are made admins through the API, which reaches the limit of 5 before the
        // screen opens.
        for (int i = 0; i < 5; i++) {
            User member = GroupTestData.user("Member" + i, 31.20, 121.40);
            GroupTestData.addMember(owner, gid, member);
            TestSupport.call(owner, "POST", "/groups/" + gid + "/admins", "{\"target_id\":\"" + member.uid + "\"}");
        }
        page.getView().findViewById(R.id.liner_group_admins_set).performClick();
        Activity admins = TestSupport.openForResult(page.getActivity());

        // Tapping add at the limit shows a toast instead of opening the picker.
        admins.findViewById(R.id.group_admin_add).performClick();

        assertEquals("A group can have at most 5 admins.", ShadowToast.getTextOfLatestToast());
    }
}

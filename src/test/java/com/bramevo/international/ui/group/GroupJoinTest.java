/*
 * Tests the ways a user joins a group, against the stub backend. setUp creates an owner, a second
 * user "Me" and a group owned by the owner that has no other members. The tests send a join
 * request from the group page, the groups home or the API directly. They then log in as the owner,
 * whose notifications agree to or refuse it. An invitation sent from the owner's page is accepted
 * from Me's notifications. Membership is read back from the server as a comma-separated uid list.
 */
package com.bramevo.international.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.ui.group.fragment.GroupNearbyRecommendFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stubserver.BackendServer.User;

/**
 * Joining a group: the request with its message, the owner's answer in the group notifications,
 * and an invitation accepted on the group's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class GroupJoinTest {
    /**
     * Longer than the 90-character limit, so the tests can check the cut at 90.
     */
    private static final String LONG_TEXT = "0123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789";

    private User owner;
    private User me;
    /**
     * Id of the group created in setUp. At first only the owner is a member.
     */
    private String gid;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        owner = GroupTestData.user("Owner", 31.20, 121.40);
        me = GroupTestData.user("Me", 31.20, 121.40);
        gid = GroupTestData.createGroup(owner, "Hikers", 2, 31.20, 121.40);
    }

    private GroupNotifyFragment openNotifications(User user) {
        // Logs in as the given user first, so the notifications shown are that user's own. This
        // switches the session, as the tests here rely on.
        TestSupport.login(user, "secret1");
        return TestSupport.showFragment(GroupNotifyFragment.class, new Bundle());
    }

    @Test
    public void requestFromTheGroupsPageIsAgreedByTheOwner() throws Exception {
        GroupInfoFragment page = GroupTestData.openGroup(me, gid);
        // For a non-member, this button opens the join request screen.
        page.getView().findViewById(R.id.bt_chat_start).performClick();
        Activity request = TestSupport.followStartedActivities(page.getActivity());
        ((EditText) request.findViewById(R.id.et_validation_info)).setText("I love hiking");
        request.findViewById(R.id.ctt_right).performClick();
        TestSupport.idle();

        assertEquals("Your request was sent to the group's admins.", ShadowToast.getTextOfLatestToast());
        // Sending the request closes the request screen.
        assertTrue(request.isFinishing());

        GroupNotifyFragment notifications = openNotifications(owner);
        assertTrue(TestSupport.visibleTexts(notifications.getView()).contains("Me asks to join Hikers"));
        assertTrue(TestSupport.visibleTexts(notifications.getView()).contains("I love hiking"));
        // Tapping "Agree" adds Me. The member list then reads Me's uid followed by the owner's,
        // and the row shows "Agreed".
        TestSupport.tap(notifications.getView(), "Agree");

        assertEquals(me.uid + "," + owner.uid, GroupTestData.members(owner, gid));
        assertTrue(TestSupport.visibleTexts(notifications.getView()).contains("Agreed"));
    }

    @Test
    public void requestMessageIsCutAtNinetyCharacters() throws Exception {
        TestSupport.login(me, "secret1");
        Bundle args = new Bundle();
        args.putString("gid", gid);
        // Shows the request screen directly, with only the group id as argument.
        GroupJoinVerifyFragment request = TestSupport.showFragment(GroupJoinVerifyFragment.class, args);
        EditText message = (EditText) request.getView().findViewById(R.id.et_validation_info);

        GroupTestData.type(message, LONG_TEXT);

        assertEquals(90, message.length());
        // The counter shows the typed length followed by a trailing space.
        assertEquals("90 ", ((TextView) request.getView().findViewById(R.id.tv_word_count)).getText().toString());
    }

    @Test
    public void joinOnTheGroupsHomeAsksForAMessageOfAtMostNinetyCharacters() throws Exception {
        TestSupport.login(me, "secret1");
        GroupNearbyRecommendFragment home = TestSupport.showFragment(GroupNearbyRecommendFragment.class, null);
        // Taps the first "Join" on the groups home. It opens a dialog with its own message box and
        // an "n/90" counter.
        TestSupport.tap(home.getView(), "Join");

        EditText message = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.group_nearby_request_edit);
        GroupTestData.type(message, LONG_TEXT);
        assertEquals("90/90", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.group_nearby_request_textnum)).getText().toString());
        TestSupport.tapInDialog("Send");

        // The owner's first notification is the "apply" request, with the message cut to its first
        // 90 characters.
        JsonObject request = GroupTestData.notifications(owner).get(0).getAsJsonObject();
        assertEquals("apply", request.get("type").getAsString());
        assertEquals(LONG_TEXT.substring(0, 90), request.get("message").getAsString());
    }

    @Test
    public void invitedUserAcceptsOnTheGroupsPage() throws Exception {
        GroupInfoFragment page = GroupTestData.openGroup(owner, gid);
        // With no other members, the second slot is the "add" tile.
        page.getView().findViewById(R.id.iv_second_member).performClick();
        // The add tile opens the invite screen for a result.
        Activity invite = TestSupport.openForResult(page.getActivity());
        ((ViewPager) invite.findViewById(R.id.p_viewpager)).setCurrentItem(1);
        TestSupport.idle();
        View meRow = TestSupport.find(invite.getWindow().getDecorView(), TextView.class, "Me");
        ((View) meRow.getParent().getParent()).findViewById(R.id.cb_invite_select).performClick();
        invite.findViewById(R.id.ctt_right).performClick();
        TestSupport.idle();
        assertEquals("Invitations sent", ShadowToast.getTextOfLatestToast());

        GroupNotifyFragment notifications = openNotifications(me);
        // Tapping the invitation opens the group's page, where Me accepts it.
        TestSupport.tap(notifications.getView(), "Owner invites you to Hikers");
        Activity groupPage = TestSupport.followStartedActivities(notifications.getActivity());
        TestSupport.tap(groupPage.getWindow().getDecorView(), "Accept invitation");

        assertEquals("You joined the group.", ShadowToast.getTextOfLatestToast());
        assertEquals(me.uid + "," + owner.uid, GroupTestData.members(owner, gid));
    }

    @Test
    public void refusedRequestLeavesTheUserOut() throws Exception {
        // Sends the join request straight through the API, skipping the UI.
        TestSupport.call(me, "POST", "/groups/" + gid + "/members", "{\"message\":\"let me in\"}");

        GroupNotifyFragment notifications = openNotifications(owner);
        TestSupport.tap(notifications.getView(), "Refuse");

        assertTrue(TestSupport.visibleTexts(notifications.getView()).contains("Refused"));
        // After a refusal the group has only the owner's uid.
        assertEquals(owner.uid, GroupTestData.members(owner, gid));
    }
}

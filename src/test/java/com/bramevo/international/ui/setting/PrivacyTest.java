/*
 * Tests the privacy settings against the backend server: the switches for which of the user's
 * lists others can see, and the two private-photo lists. share() opens one user's private photos
 * to another through the server. sharingCount reads back how many users this user shares with. The
 * private-photo page holds one tab per direction in a ViewPager, and list() finds a tab's fragment
 * by the "android:switcher:<pager id>:<position>" tag that FragmentPagerAdapter gives its pages.
 */
package com.bramevo.international.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.bramevo.TestSupport;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.ui.setting.fragment.PrivacySettingFragment;
import com.bramevo.international.ui.setting.fragment.SystemSettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import stubserver.BackendServer;

/**
 * Privacy: which lists others see, and who sees the user's private photos.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    private BackendServer server;
    private BackendServer.User me;
    private BackendServer.User alex;
    private BackendServer.User bob;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        me = TestSupport.login("Sam");
        alex = server.addUser("email", "alex@example.com", "secret2", "Alex");
        bob = server.addUser("email", "bob@example.com", "secret3", "Bob");
    }

    private void share(BackendServer.User owner, BackendServer.User with) throws Exception {
        // stage=open is what grants access; the owner's token makes the call.
        TestSupport.call(owner, "POST", "/users/" + owner.uid + "/privacy/" + with.uid + "?stage=open", null);
    }

    private int sharingCount() throws Exception {
        // The number of entries the server returns for the users this user shares private photos
        // with.
        return TestSupport.call(me, "GET", "/users/" + me.uid + "/privacy/sharing", null).size();
    }

    /** The private photo page as the mine tab opens it, with its first list loaded. */
    private Activity openPrivatePhotos() throws Exception {
        View mine = TestSupport.showFragment(SystemSettingFragment.class, null).getView();
        SettingScreens.tap(mine, R.id.me_set_ll_private_lock);
        Activity page = TestSupport.followStartedActivities(null);
        // Waits 600 ms so the first tab's list has loaded before the page is returned.
        TestSupport.idleFor(600);
        return page;
    }

    /** The list of tab position (0 sharing with, 1 shared with me). */
    private static ListView list(Activity page, int position) {
        android.support.v4.app.Fragment tab = TestSupport.page(page).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.private_photo_setting_viewpager + ":" + position);
        return ((RenrenPullToRefreshListView) tab.getView().findViewById(R.id.private_photo_access_list)).getRefreshableView();
    }

    @Test
    public void privacySwitchesShowTheBackendAndAreSavedOnLeaving() throws Exception {
        // With is_access_follows set to 0 on the server, the follows toggle shows checked. The
        // groups toggle, left at the server's value, shows unchecked: a checked toggle stands for
        // 0.
        TestSupport.call(me, "PUT", "/users/" + me.uid + "/setting?is_access_follows=0", null);
        PrivacySettingFragment page = TestSupport.showFragment(PrivacySettingFragment.class, null);
        ToggleButton follows = (ToggleButton) page.getView().findViewById(R.id.tglbtn_attention_onoff);
        ToggleButton groups = (ToggleButton) page.getView().findViewById(R.id.tglbtn_group_list_onoff);
        assertTrue(follows.isChecked());
        assertFalse(groups.isChecked());

        // Checking the groups toggle and pressing back sends the settings, after which
        // is_access_groups is 0 as well and the page is finishing.
        groups.performClick();
        page.getActivity().onBackPressed();
        TestSupport.idle();
        assertEquals(0, SettingScreens.setting(me, "is_access_groups"));
        assertEquals(0, SettingScreens.setting(me, "is_access_follows"));
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void privatePhotoListsShowBothDirections() throws Exception {
        share(me, alex);
        share(bob, me);
        Activity page = openPrivatePhotos();
        // Rows for the users this user shares with include a Revoke button, so their text reads
        // "<name> Revoke". Rows in the other tab have no button.
        assertEquals(Collections.singletonList("Alex Revoke"), SettingScreens.rowTexts(list(page, 0)));

        ((ViewPager) page.findViewById(R.id.private_photo_setting_viewpager)).setCurrentItem(1, false);
        TestSupport.idleFor(600);
        assertEquals(Collections.singletonList("Bob"), SettingScreens.rowTexts(list(page, 1)));
    }

    @Test
    public void revokeTakesOneUserOffTheList() throws Exception {
        share(me, alex);
        share(me, bob);
        ListView list = list(openPrivatePhotos(), 0);
        // Revoking the first row (the user shared with first) leaves one user on the server and in
        // the list.
        SettingScreens.row(list, 0).findViewById(R.id.tv_revoke).performClick();
        TestSupport.idle();
        assertEquals(1, sharingCount());
        assertEquals(Arrays.asList("Bob Revoke"), SettingScreens.rowTexts(list));
    }

    @Test
    public void revokeAllAfterConfirming() throws Exception {
        share(me, alex);
        share(me, bob);
        Activity page = openPrivatePhotos();
        // The right title button opens a confirmation dialog, and its right action revokes
        // everyone, leaving the server count at 0 and the list empty.
        SettingScreens.tap(page.getWindow().getDecorView(), R.id.iv_right_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action_right).performClick();
        TestSupport.idle();
        assertEquals(0, sharingCount());
        assertTrue(SettingScreens.rowTexts(list(page, 0)).isEmpty());
    }
}

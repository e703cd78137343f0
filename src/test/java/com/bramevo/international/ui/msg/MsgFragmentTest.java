/*
 * Checks the msg tab's pager inside HomeActivity: which page shows when the user taps a title or
 * another screen asks for notifications, and when the tab strip's dots mark new data on the hidden
 * page. The first test builds HomeActivity itself and keeps its controller in home for tearDown.
 * The second opens it through MsgConversationsFragmentTest.openConversations, which registers the
 * screen with ImPeer, and leaves home null so tearDown destroys that screen only through
 * ImPeer.closeAll.
 */
package com.bramevo.international.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.customview.PagerSlidingTabStrip;
import com.bramevo.international.ui.home.HomeActivity;
import com.bramevo.international.ui.home.HomeArgumentHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The msg tab's two pages (chats, notifications), switched by the user and by other screens, with
 * their new-data dots.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgFragmentTest {
    private ActivityController<HomeActivity> home;
    private String me;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        me = TestSupport.login("Me").uid;
    }

    @After
    public void tearDown() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        ImPeer.closeAll();
    }

    @Test
    public void notificationsOpenedFromAnotherScreenSwitchTheOpenTab() {
        HomeArgumentHelper.openHomeTab(RuntimeEnvironment.getApplication(), HomeActivity.TAB_MSG, null);
        // Built directly, not through ImPeer, so tearDown destroys it through home.
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        TestSupport.idle();
        MsgFragment msg = null;
        for (Fragment fragment : home.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MsgFragment) {
                msg = (MsgFragment) fragment;
            }
        }
        // Page 0 is the chats page and page 1 the notifications page.
        ViewPager pages = msg.getView().findViewById(R.id.viewpager_msg_main);
        assertEquals(0, pages.getCurrentItem());

        // As the feed's notice bar does; the home screen is brought back with the new request.
        MsgMethodsOther.openNotifications(RuntimeEnvironment.getApplication());
        // The notifications request reaches the running activity through newIntent instead of a
        // new instance.
        home.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TestSupport.idleFor(600);
        assertEquals(1, pages.getCurrentItem());
        // The pending flag is cleared once the switch has happened.
        assertFalse(MsgFragment.pendingOpenNotifications);

        // Tapping the chats title switches back to page 0.
        TestSupport.tap(msg.getView(), RuntimeEnvironment.getApplication().getString(R.string.msg_title_conversation));
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void newDataOnTheOtherPageRaisesItsDotWhichOpeningItHides() throws Exception {
        ImPeer bob = new ImPeer("Bob");
        MsgConversationsFragment chats = MsgConversationsFragmentTest.openConversations();
        home = null;
        View msg = chats.getParentFragment().getView();
        PagerSlidingTabStrip tabs = msg.findViewById(R.id.title_vp_indicator);
        String chatsTitle = RuntimeEnvironment.getApplication().getString(R.string.msg_title_conversation);
        String notificationsTitle = RuntimeEnvironment.getApplication().getString(R.string.msg_title_notifications);

        // A message while the notifications are shown.
        TestSupport.tap(msg, notificationsTitle);
        bob.send(me, 1, "Hi there");
        // Bob's message raises dot 0, the chats page, while the notifications page is shown;
        // opening chats hides it.
        assertTrue(TestSupport.waitFor(() -> tabs.isDotShown(0)));
        TestSupport.tap(msg, chatsTitle);
        assertFalse(tabs.isDotShown(0));

        // A follow while the chats are shown.
        bob.follow(me);
        // Bob's follow raises dot 1, the notifications page, while chats are shown.
        assertTrue(TestSupport.waitFor(() -> tabs.isDotShown(1)));
        TestSupport.tap(msg, notificationsTitle);
        // Opening notifications hides its dot and lists Bob's follow, and the chats dot stays off.
        assertTrue(TestSupport.waitFor(() -> !tabs.isDotShown(1) && TestSupport.visibleTexts(msg).contains("Bob")));
        assertFalse(tabs.isDotShown(0));
    }
}

package com.bramevo.international.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.bramevo.TestSupport;
import com.bramevo.android.chat.BluedChat;
import com.bramevo.international.R;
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
 * The msg tab's two pages (chats, notifications), switched by the user and by other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgFragmentTest {
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.login("Me");
    }

    @After
    public void tearDown() {
        home.pause().stop().destroy();
        BluedChat.getInstance().stopIMService(RuntimeEnvironment.getApplication());
        TestSupport.idleFor(200);
    }

    @Test
    public void notificationsOpenedFromAnotherScreenSwitchTheOpenTab() {
        HomeArgumentHelper.openHomeTab(RuntimeEnvironment.getApplication(), HomeActivity.TAB_MSG, null);
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        TestSupport.idle();
        MsgFragment msg = null;
        for (Fragment fragment : home.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MsgFragment) {
                msg = (MsgFragment) fragment;
            }
        }
        ViewPager pages = msg.getView().findViewById(R.id.viewpager_msg_main);
        assertEquals(0, pages.getCurrentItem());

        // As the feed's notice bar does; the home screen is brought back with the new request.
        MsgMethodsOther.openNotifications(RuntimeEnvironment.getApplication());
        home.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TestSupport.idleFor(600);
        assertEquals(1, pages.getCurrentItem());
        assertFalse(MsgFragment.pendingOpenNotifications);

        TestSupport.tap(msg.getView(), RuntimeEnvironment.getApplication().getString(R.string.msg_title_conversation));
        assertEquals(0, pages.getCurrentItem());
    }
}

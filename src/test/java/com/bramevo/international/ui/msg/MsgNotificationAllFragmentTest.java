/*
 * Checks the notifications page of the msg tab as MsgMethodsOther.openNotifications opens it:
 * empty, holding one follow from Bob, and holding only notice kinds the page leaves out. Each test
 * puts its data on the server before opening the page, so the first load already includes it.
 * Checks read the page's presenter models and visible texts, and one test taps a row's follow
 * button. tearDown closes every screen and the IM client through ImPeer.
 */
package com.bramevo.international.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bramevo.TestSupport;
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

import java.util.List;

/**
 * The notifications page of the msg tab, as another user's follow reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgNotificationAllFragmentTest {
    private String myUid;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        myUid = TestSupport.login("Me").uid;
    }

    /** The msg tab opened on its notifications, as MsgMethodsOther.openNotifications does. */
    private static MsgNotificationAllFragment openNotifications() {
        MsgMethodsOther.openNotifications(RuntimeEnvironment.getApplication());
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity activity = ImPeer.open(HomeActivity.class, home);
        // 600 ms of idle gives the pager time to switch to the notifications page.
        TestSupport.idleFor(600);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MsgFragment) {
                for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                    // Only a page whose user-visible hint is set counts, so finding one proves the
                    // tab switched to notifications.
                    if (page instanceof MsgNotificationAllFragment && page.getUserVisibleHint()) {
                        return (MsgNotificationAllFragment) page;
                    }
                }
            }
        }
        throw new AssertionError("the notifications page is not shown");
    }

    @After
    public void tearDown() {
        ImPeer.closeAll();
    }

    @Test
    public void withoutNotificationsThePageSaysSo() {
        MsgNotificationAllFragment page = openNotifications();
        TestSupport.idle();
        assertTrue(TestSupport.visibleTexts(page.getView()).contains(
                RuntimeEnvironment.getApplication().getString(R.string.msg_notification_empty)));
    }

    @Test
    public void aFollowIsListedAndCanBeFollowedBack() throws Exception {
        ImPeer bob = new ImPeer("Bob");
        // Bob follows before the page opens, so the first load lists him.
        bob.follow(myUid);

        MsgNotificationAllFragment page = openNotifications();
        TestSupport.idle();
        List<String> texts = TestSupport.visibleTexts(page.getView());
        assertTrue(texts.toString(), texts.contains("Bob"));
        assertEquals(1, page.listPresenter.models.size());

        // The adapter builds row 0 directly, without a list layout pass.
        View row = page.listAdapter.getView(0, null, null);
        row.findViewById(R.id.msg_notification_follow).performClick();
        TestSupport.idle();
        // After the follow back, the row's relationship becomes "3".
        assertEquals("3", page.listPresenter.models.get(0).info.relationship);
    }

    @Test
    public void likesCommentsAndMentionsAreLeftOutOfTheList() throws Exception {
        // Notices of the kinds the page does not show (0 comment, 2 like, 4 mention), as the feed
        // routes would record them.
        for (int type : new int[]{0, 2, 4}) {
            // Each notice holds the receiver, its type and a minimal sender info map, recorded
            // straight on the server.
            java.util.Map<String, Object> info = new java.util.LinkedHashMap<>();
            info.put("uid", "1");
            info.put("name", "Someone");
            java.util.Map<String, Object> notice = new java.util.LinkedHashMap<>();
            notice.put("to_uid", myUid);
            notice.put("type", type);
            notice.put("info", info);
            TestSupport.server.record("notification", notice);
        }
        MsgNotificationAllFragment page = openNotifications();
        TestSupport.idle();
        // None of the three kinds reaches the models, so the page shows its empty text.
        assertEquals(0, page.listPresenter.models.size());
        assertTrue(TestSupport.visibleTexts(page.getView()).contains(
                RuntimeEnvironment.getApplication().getString(R.string.msg_notification_empty)));
    }
}

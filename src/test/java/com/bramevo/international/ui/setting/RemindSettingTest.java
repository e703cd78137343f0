/*
 * Robolectric tests of the notification settings page, run after setUp starts the backend server
 * and logs in as Sam. A test reaches the page through openNotifications and works its switches or
 * scope rows. It then reads the stored value back from the backend with SettingScreens.setting, so
 * it passes only if the screen both shows and saves the value.
 */
package com.bramevo.international.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.ui.setting.fragment.RemindSettingFragment;
import com.bramevo.international.ui.setting.fragment.SettingAllFragment;
import com.bramevo.international.utils.BluedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/**
 * Notification settings: switches and who may trigger comment, like and mention notices.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindSettingTest {

    private BackendServer.User me;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        me = TestSupport.login("Sam");
    }

    private Activity openNotifications() throws Exception {
        View settings = TestSupport.showFragment(SettingAllFragment.class, null).getView();
        SettingScreens.tap(settings, R.id.me_set_notification);
        // The settings row starts an activity, and following it hands back that activity, whose
        // views the tests search.
        return TestSupport.followStartedActivities(null);
    }

    @Test
    public void switchesShowAndSaveTheBackendValues() throws Exception {
        // Sets is_followed_push to 0 on the backend before the page loads, so the follower switch
        // should start off while the push switch starts on.
        TestSupport.call(me, "PUT", "/users/" + me.uid + "/setting?is_followed_push=0", null);
        Activity page = openNotifications();
        ToggleButton push = (ToggleButton) page.findViewById(R.id.tglbtn_push_notice_onoff);
        ToggleButton followers = (ToggleButton) page.findViewById(R.id.tglbtn_setting_remind_follower);
        assertTrue(push.isChecked());
        assertFalse(followers.isChecked());

        push.performClick();
        followers.performClick();
        // The checks come after idle so that the saves both clicks start have run. Push flips to 0
        // under is_show_msg_txt and in BluedPreferences, and followers goes from 0 to 1.
        TestSupport.idle();
        assertEquals(0, SettingScreens.setting(me, "is_show_msg_txt"));
        assertEquals(1, SettingScreens.setting(me, "is_followed_push"));
        assertFalse(BluedPreferences.isPushNoticeOn());
    }

    @Test
    public void scopePickedOnItsPageIsSavedAndShown() throws Exception {
        Activity page = openNotifications();
        RemindSettingFragment remind = TestSupport.page(page);
        page.findViewById(R.id.setting_remind_new_likes).performClick();
        Activity scope = TestSupport.openForResult(page);
        // The anyone option starts selected as the default scope, and tapping following picks the
        // other one.
        assertTrue(scope.findViewById(R.id.scope_anyone).isSelected());
        SettingScreens.tap(scope.getWindow().getDecorView(), R.id.scope_following);

        // The choice is stored as is_like_push 1 and shown on the fragment's likes label only
        // after the scope page's result comes back to the notification page.
        TestSupport.returnResult(page, scope);
        assertEquals(1, SettingScreens.setting(me, "is_like_push"));
        assertEquals("Following", ((TextView) remind.getView().findViewById(R.id.setting_remind_likes_select)).getText().toString());
    }
}

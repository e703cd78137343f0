package com.bramevo.international.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.Robolectric;

import stubserver.BackendServer;

/**
 * Notification settings: switches and who may trigger comment, like and mention notices.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindSettingTest {

    private BackendServer server;
    private BackendServer.User me;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        me = server.addUser("email", "sam@example.com", "secret1", "Sam");
        SettingScreens.login(me, "secret1");
    }

    private int setting(String name) throws Exception {
        return SettingScreens.get(server, me, "/users/" + me.uid + "/setting").get(name).getAsInt();
    }

    private Activity openNotifications() throws Exception {
        View settings = TestSupport.showFragment(SettingAllFragment.class, null).getView();
        SettingScreens.tap(settings, R.id.me_set_notification);
        return SettingScreens.next(null);
    }

    @Test
    public void switchesShowAndSaveTheBackendValues() throws Exception {
        SettingScreens.call(server, me, "PUT", "/users/" + me.uid + "/setting?is_followed_push=0");
        Activity page = openNotifications();
        ToggleButton push = (ToggleButton) page.findViewById(R.id.tglbtn_push_notice_onoff);
        ToggleButton followers = (ToggleButton) page.findViewById(R.id.tglbtn_setting_remind_follower);
        assertTrue(push.isChecked());
        assertFalse(followers.isChecked());

        push.performClick();
        followers.performClick();
        TestSupport.idle();
        assertEquals(0, setting("is_show_msg_txt"));
        assertEquals(1, setting("is_followed_push"));
        assertFalse(BluedPreferences.isPushNoticeOn());
    }

    @Test
    public void scopePickedOnItsPageIsSavedAndShown() throws Exception {
        Activity page = openNotifications();
        RemindSettingFragment remind = SettingScreens.page(page);
        page.findViewById(R.id.setting_remind_new_likes).performClick();
        Intent scopeIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity scope = Robolectric.buildActivity(Class.forName(scopeIntent.getComponent().getClassName()).asSubclass(Activity.class), scopeIntent).setup().get();
        TestSupport.idle();
        assertTrue(scope.findViewById(R.id.scope_anyone).isSelected());
        SettingScreens.tap(scope.getWindow().getDecorView(), R.id.scope_following);

        shadowOf(page).receiveResult(scopeIntent, shadowOf(scope).getResultCode(), shadowOf(scope).getResultIntent());
        TestSupport.idle();
        assertEquals(1, setting("is_like_push"));
        assertEquals("Following", ((TextView) remind.getView().findViewById(R.id.setting_remind_likes_select)).getText().toString());
    }
}

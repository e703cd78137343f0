/*
 * Robolectric tests of the all-settings fragment, each opened through open after setUp has started
 * a fresh backend server holding an email user, Sam. Switches kept on the backend are checked by
 * reading them back through SettingScreens.setting, and choices kept on the phone through
 * BluedPreferences. Actions guarded by a dialog are driven by answering the latest dialog with
 * TestSupport.answerDialog. Because setUp only adds the user and open logs in, a test can change
 * the profile before the page loads.
 */
package com.bramevo.international.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bramevo.TestSupport;
import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.international.R;
import com.bramevo.international.ui.setting.fragment.ServerAddressSettingFragment;
import com.bramevo.international.ui.setting.fragment.SettingAllFragment;
import com.bramevo.international.ui.welcome.FirstActivity;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BluedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.BackendServer;

/**
 * All settings: the switches kept on the backend or on the phone, units, clearing, web and debug
 * rows, and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingAllTest {

    private BackendServer server;
    private BackendServer.User me;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The user is added here but not logged in, so a test can edit its profile before open
        // logs in and loads the page.
        me = server.addUser("email", "sam@example.com", "secret1", "Sam");
    }

    private View open() throws Exception {
        TestSupport.login(me, "secret1");
        return TestSupport.showFragment(SettingAllFragment.class, null).getView();
    }

    @Test
    public void turningMessageRequestsOffAsksAndSavesIt() throws Exception {
        View page = open();
        ToggleButton requests = (ToggleButton) page.findViewById(R.id.me_set_tb_message_request);
        // Message requests start on for a new user.
        assertTrue(requests.isChecked());

        requests.performClick();
        // Turning the switch off asks first, and the negative button is the one that goes ahead,
        // as the saved 0 shows.
        TestSupport.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, SettingScreens.setting(me, "is_strangers_msg"));
    }

    @Test
    public void keepingMessageRequestsOnChangesNothing() throws Exception {
        View page = open();
        ToggleButton requests = (ToggleButton) page.findViewById(R.id.me_set_tb_message_request);
        requests.performClick();
        // Here the positive button keeps requests on: the toggle is checked again and the backend
        // still holds 1.
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(requests.isChecked());
        assertEquals(1, SettingScreens.setting(me, "is_strangers_msg"));
    }

    @Test
    public void firstVisitPublishesDefaultPrivacy() throws Exception {
        View page = open();
        // Just opening the page sets the privacy-updated flag, and without the vbadge profile
        // value the star row stays hidden.
        assertTrue(BluedPreferences.isPrivacySettingUpdated());
        assertEquals(View.GONE, page.findViewById(R.id.me_set_follow_star).getVisibility());
    }

    @Test
    public void starAccountsCanTurnInvisible() throws Exception {
        // The vbadge value is set before open so the page reads it when it loads and shows the
        // star row.
        me.profile.put("vbadge", "6");
        View page = open();
        assertEquals(View.VISIBLE, page.findViewById(R.id.me_set_follow_star).getVisibility());
        page.findViewById(R.id.me_set_tb_star).performClick();
        TestSupport.idle();
        assertEquals(1, SettingScreens.setting(me, "is_invisible"));
    }

    @Test
    public void unitsChoiceIsKept() throws Exception {
        View page = open();
        SettingScreens.tap(page, R.id.me_set_unit_system);
        ListView choices = TestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
        // Checks the second entry of the dialog's list before confirming. The page stores it as
        // unit system 2 and shows ft/lb, so list position 1 maps to stored value 2.
        choices.setItemChecked(1, true);
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, BluedPreferences.getUnitSystem());
        assertEquals("ft/lb", ((TextView) page.findViewById(R.id.me_set_unit_system_text)).getText().toString());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        File cached = new File(SettingScreens.app().getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // Writes a 2048-byte file into the app cache so clearing has something to delete.
            out.write(new byte[2048]);
        }
        View page = open();
        SettingScreens.tap(page, R.id.me_set_clear_cache);
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(cached.exists());
        assertEquals("Cache cleared", SettingScreens.lastToast());
    }

    @Test
    public void clearChatHistoryDeletesTheChats() throws Exception {
        View page = open();
        ChattingModel note = new ChattingModel();
        note.sessionType = 2;
        // The session id is the user's uid plus one, so it differs from the user's own id.
        note.sessionId = Long.parseLong(me.uid) + 1;
        note.msgType = 1;
        note.msgContent = "hello";
        note.msgTimestamp = System.currentTimeMillis();
        ChatManager.getInstance().saveMessage(note);
        // Saving does not finish on the test thread, so waitFor polls until the session can be
        // looked up. The later check polls the same way for it to be gone.
        assertTrue(TestSupport.waitFor(() -> ChatManager.getInstance().getSnapSessionModel(note.sessionType, note.sessionId) != null));

        SettingScreens.tap(page, R.id.me_set_clear_chat_history);
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestSupport.waitFor(() -> ChatManager.getInstance().getSnapSessionModel(note.sessionType, note.sessionId) == null));
        // idle runs before the toast check so the message shown when clearing ends has been
        // posted.
        TestSupport.idle();
        assertEquals("Done", SettingScreens.lastToast());
    }

    @Test
    public void debugRowLeadsToTheServerAddress() throws Exception {
        SettingScreens.tap(open(), R.id.me_set_debug);
        View debug = TestSupport.page(TestSupport.followStartedActivities(null)).getView();
        // The debug page lists the base URL of the server that setUp started among its texts.
        assertTrue(TestSupport.visibleTexts(debug).toString().contains(server.getBaseUrl()));
        TestSupport.tap(debug, "Server address");
        assertTrue(TestSupport.page(TestSupport.followStartedActivities(null)) instanceof ServerAddressSettingFragment);
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToTheStart() throws Exception {
        View page = open();
        SettingScreens.tap(page, R.id.me_set_log_out);
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(UserInfo.getInstance().isLoggedIn());
        // After logout, the next activity the application started must be FirstActivity.
        Intent next = shadowOf(SettingScreens.app()).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
    }
}

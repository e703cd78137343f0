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
        me = server.addUser("email", "sam@example.com", "secret1", "Sam");
    }

    private View open() throws Exception {
        SettingScreens.login(me, "secret1");
        return TestSupport.showFragment(SettingAllFragment.class, null).getView();
    }

    private int setting(String name) throws Exception {
        return SettingScreens.get(server, me, "/users/" + me.uid + "/setting").get(name).getAsInt();
    }

    @Test
    public void turningMessageRequestsOffAsksAndSavesIt() throws Exception {
        View page = open();
        ToggleButton requests = (ToggleButton) page.findViewById(R.id.me_set_tb_message_request);
        assertTrue(requests.isChecked());

        requests.performClick();
        SettingScreens.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, setting("is_strangers_msg"));
    }

    @Test
    public void keepingMessageRequestsOnChangesNothing() throws Exception {
        View page = open();
        ToggleButton requests = (ToggleButton) page.findViewById(R.id.me_set_tb_message_request);
        requests.performClick();
        SettingScreens.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(requests.isChecked());
        assertEquals(1, setting("is_strangers_msg"));
    }

    @Test
    public void firstVisitPublishesDefaultPrivacy() throws Exception {
        View page = open();
        assertTrue(BluedPreferences.isPrivacySettingUpdated());
        assertEquals(View.GONE, page.findViewById(R.id.me_set_follow_star).getVisibility());
    }

    @Test
    public void starAccountsCanTurnInvisible() throws Exception {
        me.profile.put("vbadge", "6");
        View page = open();
        assertEquals(View.VISIBLE, page.findViewById(R.id.me_set_follow_star).getVisibility());
        page.findViewById(R.id.me_set_tb_star).performClick();
        TestSupport.idle();
        assertEquals(1, setting("is_invisible"));
    }

    @Test
    public void unitsChoiceIsKept() throws Exception {
        View page = open();
        SettingScreens.tap(page, R.id.me_set_unit_system);
        ListView choices = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        choices.setItemChecked(1, true);
        SettingScreens.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, BluedPreferences.getUnitSystem());
        assertEquals("ft/lb", ((TextView) page.findViewById(R.id.me_set_unit_system_text)).getText().toString());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        File cached = new File(SettingScreens.app().getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        View page = open();
        SettingScreens.tap(page, R.id.me_set_clear_cache);
        SettingScreens.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(cached.exists());
        assertEquals("Cache cleared", SettingScreens.lastToast());
    }

    @Test
    public void clearChatHistoryDeletesTheChats() throws Exception {
        View page = open();
        ChattingModel note = new ChattingModel();
        note.sessionType = 2;
        note.sessionId = Long.parseLong(me.uid) + 1;
        note.msgType = 1;
        note.msgContent = "hello";
        note.msgTimestamp = System.currentTimeMillis();
        ChatManager.getInstance().saveMessage(note);
        waitFor(() -> ChatManager.getInstance().getSnapSessionModel(note.sessionType, note.sessionId) != null);

        SettingScreens.tap(page, R.id.me_set_clear_chat_history);
        SettingScreens.answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ChatManager.getInstance().getSnapSessionModel(note.sessionType, note.sessionId) == null);
        TestSupport.idle();
        assertEquals("Done", SettingScreens.lastToast());
    }

    @Test
    public void debugRowLeadsToTheServerAddress() throws Exception {
        SettingScreens.tap(open(), R.id.me_set_debug);
        View debug = SettingScreens.page(SettingScreens.next(null)).getView();
        assertTrue(TestSupport.visibleTexts(debug).toString().contains(server.getBaseUrl()));
        findButton(debug, "Server address").performClick();
        assertTrue(SettingScreens.page(SettingScreens.next(null)) instanceof ServerAddressSettingFragment);
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToTheStart() throws Exception {
        View page = open();
        SettingScreens.tap(page, R.id.me_set_log_out);
        SettingScreens.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(UserInfo.getInstance().isLoggedIn());
        Intent next = shadowOf(SettingScreens.app()).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static View findButton(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}

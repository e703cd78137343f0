/*
 * Robolectric tests of the pages that the all-settings rows open, run against a backend server
 * with Sam logged in. Most tests open a page through openFromSettings, act on it through
 * SettingScreens.tap, and check the outcome in several places. These are the server's records or
 * user profile, the latest toast, saved preferences or the next activity started. The about test
 * shows its fragment directly instead.
 */
package com.bramevo.international.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.android.similarity.utils.LocaleUtils;
import com.bramevo.international.R;
import com.bramevo.international.ui.home.HomeActivity;
import com.bramevo.international.ui.setting.fragment.AboutBluedFragment;
import com.bramevo.international.ui.setting.fragment.SettingAllFragment;
import com.bramevo.international.ui.welcome.FirstActivity;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BluedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.BackendServer;

/**
 * The pages the settings open: feedback, language, app icon, about and deleting the account.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {

    private BackendServer server;
    private BackendServer.User me;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        me = TestSupport.login("Sam");
    }

    /** Taps a row of all settings and returns the page it opens. */
    private Activity openFromSettings(int row) throws Exception {
        View settings = TestSupport.showFragment(SettingAllFragment.class, null).getView();
        SettingScreens.tap(settings, row);
        // The row starts an activity, and the followed activity is returned as the page.
        return TestSupport.followStartedActivities(null);
    }

    private void writeAndSend(Activity writePage, String text) {
        ((TextView) writePage.findViewById(R.id.write_text_edit)).setText(text);
        // The done button sends what was set in the text field, and tap lets the app answer before
        // the asserts.
        SettingScreens.tap(writePage.getWindow().getDecorView(), R.id.write_text_done);
    }

    @Test
    public void feedbackReachesTheBackend() throws Exception {
        Activity feedback = openFromSettings(R.id.me_set_report_bug);
        writeAndSend(feedback, "The map is slow");
        // The text arrives as the contents field of the first feedback record, and the page thanks
        // the user and closes.
        assertEquals("The map is slow", server.getRecords("feedback").get(0).get("contents"));
        assertEquals("Thanks for your feedback", SettingScreens.lastToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void emptyFeedbackSendsNothing() throws Exception {
        Activity feedback = openFromSettings(R.id.me_set_report_bug);
        // Whitespace-only text counts as empty: no feedback record is made, yet the page still
        // finishes.
        writeAndSend(feedback, "   ");
        assertTrue(server.getRecords("feedback").isEmpty());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void newLanguageIsSavedSentAndRestartsHome() throws Exception {
        Activity languages = openFromSettings(R.id.me_set_language);
        View save = languages.findViewById(R.id.ctt_right);
        // Save stays disabled until a language row is tapped, and picking the ll_hi row enables
        // it.
        assertFalse(save.isEnabled());
        SettingScreens.tap(languages.getWindow().getDecorView(), R.id.ll_hi);
        assertTrue(save.isEnabled());
        SettingScreens.tap(languages.getWindow().getDecorView(), R.id.ctt_right);

        // The backend profile gets the language with its region, hi-in, while the locale saved on
        // the phone keeps only the language, hi.
        assertEquals("hi-in", me.profile.get("lang"));
        assertEquals("hi", LocaleUtils.getSavedLocale(SettingScreens.app()).getLanguage());
        Intent home = shadowOf(SettingScreens.app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The flags are exactly NEW_TASK and CLEAR_TASK, so home starts as the only activity of a
        // fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void pickedAppIconBecomesTheLauncher() throws Exception {
        Activity icons = openFromSettings(R.id.me_set_change_icon);
        RecyclerView grid = (RecyclerView) icons.findViewById(R.id.rv_icon);
        // Picks the grid item at adapter position 2 and saves with the title's right button.
        // Position 2 turns on launcher component icon2, icon0 is turned off, and the stored index
        // is 2.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        SettingScreens.tap(icons.getWindow().getDecorView(), R.id.title_common_right);

        PackageManager packages = SettingScreens.app().getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                packages.getComponentEnabledSetting(new ComponentName("com.bramevo.ilite", "com.bramevo.ilite.icon2")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                packages.getComponentEnabledSetting(new ComponentName("com.bramevo.ilite", "com.bramevo.ilite.icon0")));
        assertEquals(2, BluedPreferences.getAppIconIndex());
    }

    @Test
    public void aboutOffersANewerVersion() throws Exception {
        View about = TestSupport.showFragment(AboutBluedFragment.class, null).getView();
        String installed = ((TextView) about.findViewById(R.id.tv_version_update)).getText().toString();
        // The label shows the installed version prefixed with V.
        assertTrue(installed.startsWith("V"));

        SettingScreens.tap(about, R.id.ll_version_update);
        // With no release record on the server, checking reports the latest version.
        assertEquals("You have the latest version", SettingScreens.lastToast());

        Map<String, Object> release = new LinkedHashMap<>();
        release.put("version", "999.0");
        release.put("description", "Faster maps");
        release.put("download_url", "https://www.app.example/download");
        // A release with version 999.0 is recorded, so the second check finds an update and shows
        // a dialog instead of a toast.
        server.record("release", release);
        SettingScreens.tap(about, R.id.ll_version_update);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deletingTheAccountTakesAReasonAndTwoConfirmations() throws Exception {
        Activity delete = openFromSettings(R.id.me_set_delete_account);
        View button = delete.findViewById(R.id.set_delete_to);
        assertFalse(button.isEnabled());
        // The delete button stays off until a reason is picked, and set_rb_2 needs no extra text.
        SettingScreens.tap(delete.getWindow().getDecorView(), R.id.set_rb_2);
        assertTrue(button.isEnabled());

        SettingScreens.tap(delete.getWindow().getDecorView(), R.id.set_delete_to);
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Two dialogs in a row must both be confirmed before the deletion is sent.
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The picked reason reaches the backend as the string 2. The user ends up disabled, logged
        // out locally and sent to FirstActivity.
        assertEquals("2", server.getRecords("account_deletion").get(0).get("reason_option"));
        assertTrue(me.disabled);
        assertFalse(UserInfo.getInstance().isLoggedIn());
        assertEquals(FirstActivity.class.getName(), shadowOf(SettingScreens.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customReasonNeedsText() throws Exception {
        Activity delete = openFromSettings(R.id.me_set_delete_account);
        SettingScreens.tap(delete.getWindow().getDecorView(), R.id.set_rb_5);
        // The set_rb_5 reason keeps the button off until the reason field holds text.
        assertFalse(delete.findViewById(R.id.set_delete_to).isEnabled());
        ((TextView) delete.findViewById(R.id.set_delete_et_reason)).setText("Moving away");
        assertTrue(delete.findViewById(R.id.set_delete_to).isEnabled());
    }
}

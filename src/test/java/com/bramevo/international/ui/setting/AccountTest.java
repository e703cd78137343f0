/*
 * Tests the account screens against the backend server: changing the password, and linking a
 * Google, Twitter or Instagram account for sign-in. setUp starts the server and logs a user in.
 * The tests then read that user's record on the server (passwordSha, identities) to see what the
 * app actually sent, and LoginRegisterTools' stored binding to see what the app kept locally. The
 * Twitter tests put an active Twitter session in place before opening the link page and tapping
 * its button. The @After method clears that session, because TwitterCore is a process-wide
 * singleton.
 */
package com.bramevo.international.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.bramevo.international.ui.setting.fragment.AccBindFTGFragment;
import com.bramevo.international.ui.setting.fragment.InstagramUnbindedFragment;
import com.bramevo.international.ui.setting.fragment.MyAccountFragment;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/**
 * My account: the password, and linking other accounts to sign in with.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private BackendServer server;
    /**
     * The server's record for the logged-in user; its fields change when the app's requests reach
     * the server.
     */
    private BackendServer.User me;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        me = TestSupport.login("Sam");
    }

    @After
    public void signOutOfTwitter() {
        // Without this, a session set by one Twitter test would still be active in the next, and
        // the failed sign-in test would find one.
        TwitterCore.getInstance().getSessionManager().setActiveSession(null);
    }

    private Activity openPasswordChange() throws Exception {
        // Opens the password page the way the account screen does, by tapping its reset row and
        // following the started activity.
        View account = TestSupport.showFragment(MyAccountFragment.class, null).getView();
        SettingScreens.tap(account, R.id.account_ll_reset);
        return TestSupport.followStartedActivities(null);
    }

    private void type(Activity page, int field, String text) {
        ((TextView) page.findViewById(field)).setText(text);
    }

    /**
     * Fills the current, new and confirm fields, then taps the submit button. Each test asserts
     * right after the tap.
     */
    private void changePassword(Activity page, String current, String password, String again) {
        type(page, R.id.et_password_current, current);
        type(page, R.id.et_password_new, password);
        type(page, R.id.et_password_confirm, again);
        SettingScreens.tap(page.getWindow().getDecorView(), R.id.btn_modify_password);
    }

    /** Opens the Twitter link page as the app does and taps its button. */
    private Activity openTwitterLinkAndTap() throws Exception {
        // The page is started with whatever binding is stored locally for "twitter"; after an
        // unlink that binding is null.
        AccBindFTGFragment.start(SettingScreens.app(), AccBindFTGFragment.bindFromTwitter, LoginRegisterTools.getBindingThird("twitter"));
        Activity page = TestSupport.followStartedActivities(null);
        page.findViewById(R.id.acc_bind_link).performClick();
        // Follows what the tap starts, with the link page as the starting point, so the sign-in
        // flow runs before the test checks the result.
        TestSupport.followStartedActivities(page);
        return page;
    }

    @Test
    public void passwordChangeNeedsTheCurrentOne() throws Exception {
        Activity page = openPasswordChange();
        changePassword(page, "wrong1", "newpass1", "newpass1");
        // With a wrong current password the stored hash is still the one for "secret1", the
        // password TestSupport.login gives the user.
        assertEquals(BackendServer.sha256("secret1"), me.passwordSha);

        // The right current password changes the hash, shows a toast and closes the page.
        changePassword(page, "secret1", "newpass1", "newpass1");
        assertEquals(BackendServer.sha256("newpass1"), me.passwordSha);
        assertEquals("Password changed", SettingScreens.lastToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void newPasswordIsCheckedBeforeSending() throws Exception {
        Activity page = openPasswordChange();
        // A mismatch between the two new fields is reported first. A three-letter password gets
        // the too-short message. The unchanged hash shows neither case reached the server.
        changePassword(page, "secret1", "newpass1", "newpass2");
        assertEquals("The new passwords don't match", SettingScreens.lastToast());
        changePassword(page, "secret1", "abc", "abc");
        assertEquals(SettingScreens.app().getString(R.string.lr_password_long), SettingScreens.lastToast());
        assertEquals(BackendServer.sha256("secret1"), me.passwordSha);
    }

    @Test
    public void googleRowShowsTheGoogleLink() throws Exception {
        View account = TestSupport.showFragment(MyAccountFragment.class, null).getView();
        // With no Google identity, the row reads "Not linked", and tapping it opens the link page
        // with a Link button.
        assertEquals("Not linked", ((TextView) account.findViewById(R.id.account_tv_google)).getText().toString());
        SettingScreens.tap(account, R.id.account_ll_google);
        Activity link = TestSupport.followStartedActivities(null);
        assertEquals("Google account", ((TextView) link.findViewById(R.id.acc_bind_title)).getText().toString());
        assertEquals("Link", ((TextView) link.findViewById(R.id.acc_bind_link)).getText().toString());
    }

    @Test
    public void signedInTwitterAccountIsLinkedAndUnlinked() throws Exception {
        // The Twitter user id 4242 from this session is what the server is expected to store, as
        // the string "4242".
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession(new TwitterAuthToken("tw-token", "tw-secret"), 4242L, "Sam on Twitter"));
        Activity page = openTwitterLinkAndTap();
        assertEquals("4242", me.identities.get("twitter"));
        assertEquals("Unlink", ((TextView) page.findViewById(R.id.acc_bind_link)).getText().toString());
        // The local binding takes its name from the session's user name.
        assertEquals("Sam on Twitter", LoginRegisterTools.getBindingThird("twitter").name);

        // Unlinking asks for confirmation, and only the positive answer removes the identity on
        // the server and the binding locally.
        page.findViewById(R.id.acc_bind_link).performClick();
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(me.identities.get("twitter"));
        assertNull(LoginRegisterTools.getBindingThird("twitter"));
    }

    @Test
    public void accountLinkedElsewhereMovesOnlyAfterConfirming() throws Exception {
        // Another user already holds Twitter id 4242, so linking it here needs a confirmation
        // before the identity moves.
        BackendServer.User alex = server.addUser("twitter", "4242", "secret2", "Alex");
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession(new TwitterAuthToken("tw-token", "tw-secret"), 4242L, "Sam on Twitter"));
        openTwitterLinkAndTap();
        // Right after the tap nothing has changed on the server; the dialog is still waiting.
        assertNull(me.identities.get("twitter"));

        // Confirming moves the identity: this user gains it and the other user loses it.
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("4242", me.identities.get("twitter"));
        assertNull(alex.identities.get("twitter"));
    }

    @Test
    public void onlyWayToSignInCannotBeUnlinked() throws Exception {
        // An account made by Twitter sign-in: it has no other way in.
        BackendServer.User alex = server.addUser("email", "alex@example.com", "secret2", "Alex");
        TestSupport.login(alex, "secret2");
        // Clearing the identities and adding back only the Twitter one leaves Twitter as this
        // account's only sign-in method.
        alex.identities.clear();
        alex.identities.put("twitter", "4242");
        com.bramevo.international.model.BindingThird linked = new com.bramevo.international.model.BindingThird();
        linked.name = "Alex on Twitter";
        // The local binding is set so that the page opens showing the account as linked, with an
        // Unlink button.
        LoginRegisterTools.setTwitterBinding(linked);
        Activity page = openTwitterLinkAndTap();
        // The confirmed unlink is refused: the server keeps the identity, a dialog explains why,
        // and the button still reads Unlink.
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("4242", alex.identities.get("twitter"));
        assertTrue(TestSupport.visibleTexts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("This is the only way to sign in to your account, so it can't be unlinked."));
        assertEquals("Unlink", ((TextView) page.findViewById(R.id.acc_bind_link)).getText().toString());
    }

    @Test
    public void twitterSignInThatFailsLinksNothing() throws Exception {
        // No Twitter session is set in this test, so sign-in fails with a toast and nothing is
        // sent to link.
        openTwitterLinkAndTap();
        assertEquals("Sign-in failed", SettingScreens.lastToast());
        assertNull(me.identities.get("twitter"));
    }

    @Test
    public void instagramConnectOpensInstagramsAuthorisePage() throws Exception {
        View start = TestSupport.showFragment(InstagramUnbindedFragment.class, null).getView();
        // The start button opens a page whose WebView loads Instagram's OAuth authorize URL.
        SettingScreens.tap(start, R.id.instagram_unbinded_start);
        Activity oauth = TestSupport.followStartedActivities(null);
        WebView web = (WebView) oauth.findViewById(R.id.wv);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.instagram.com/oauth/authorize/"));
    }
}

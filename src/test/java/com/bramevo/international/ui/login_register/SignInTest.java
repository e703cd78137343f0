/*
 * Tests the sign-in landing page and login by email, phone and fast id against the BackendServer.
 * The login type and returned user are checked in UserInfo and in the server's "login" records. A
 * failing path is also covered: repeated wrong passwords bring up a captcha image, and typing its
 * answer lets the right password in. A disabled account gets the app's dialog instead. NATIVE
 * graphics mode lets the captcha image be drawn as a real bitmap whose width can be read.
 */
package com.bramevo.international.ui.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.db.UserAccountsVDao;
import com.bramevo.international.db.model.UserAccountsModel;
import com.bramevo.international.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

/**
 * The sign-in landing and logging in by email, phone and fast id, with the wrong-password,
 * captcha and disabled-account answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

    /**
     * Made per test by setUp; tests add users to it and read its records.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // No user is added here; each test adds the accounts it needs.
        server = LoginFlow.start();
    }

    @Test
    public void landingShowsTermsAndLeadsToLoginAndSignUp() throws Exception {
        SignInActivity landing = LoginFlow.openLanding();
        List<String> texts = TestSupport.visibleTexts(landing.getWindow().getDecorView());
        assertTrue(texts.contains("Log in"));
        assertTrue(texts.contains("Sign up"));
        // The terms text is compared with the app's own string resource rather than a literal.
        assertTrue(texts.contains(landing.getString(R.string.lr_terms_agree)));

        landing.findViewById(R.id.tv_sign_up).performClick();
        // The sign-up tap opens the first fast sign-up step.
        assertTrue(TestSupport.page(LoginFlow.nextScreen()) instanceof RegisterFast1Fragment);
        // The landing page takes no second tap within a second.
        Thread.sleep(1100);
        // Only after the pause does the second tap count and open the login page.
        landing.findViewById(R.id.tv_log_in).performClick();
        assertTrue(TestSupport.page(LoginFlow.nextScreen()) instanceof LoginV2Fragment);
    }

    @Test
    public void loginByEmailSavesTheUserAndGoesHome() throws Exception {
        BackendServer.User ann = server.addUser("email", "ann@example.com", "secret1", "Ann");

        LoginFlow.login("ann@example.com", "secret1");

        assertTrue(UserInfo.getInstance().isLoggedIn());
        assertEquals(ann.uid, UserInfo.getInstance().getLoginResult().getUid());
        assertEquals("Ann", UserInfo.getInstance().getLoginResult().getName());
        // The server recorded this login with type "email".
        assertEquals("email", lastLogin().get("type"));
        // What the next start reads back.
        UserAccountsModel saved = UserAccountsVDao.getInstance().getCurrentAccount();
        assertEquals("ann@example.com", saved.getUsername());
        // The saved hash is the SHA-256 of the password, the same value BackendServer.sha256
        // gives.
        assertEquals(BackendServer.sha256("secret1"), saved.getPasswordSha());
        // The saved token must match the live session's, so a restart reads back a working
        // session.
        assertEquals(UserInfo.getInstance().getAccessToken(), saved.getAccessToken());
    }

    @Test
    public void loginByPhoneSendsTheJoinedNumber() throws Exception {
        BackendServer.User bob = server.addUser("mobile", "+1-5551234", "secret2", "Bob");

        // LoginFlow types only "5551234" on the phone tab; the server still matched "+1-5551234",
        // so the app joined it back.
        LoginFlow.login("+1-5551234", "secret2");

        assertEquals(bob.uid, UserInfo.getInstance().getLoginResult().getUid());
        assertEquals("mobile", lastLogin().get("type"));
        // The app keeps login type 1 for mobile.
        assertEquals(1, UserInfo.getInstance().getLoginType());
    }

    @Test
    public void anIdThatIsNoEmailLogsInAsFastId() throws Exception {
        // "catfish" has no '@', so the email tab sends it as a fast id, not an email.
        BackendServer.User cat = server.addUser("fast", "catfish", "secret3", "Cat");

        LoginFlow.login("catfish", "secret3");

        assertEquals(cat.uid, UserInfo.getInstance().getLoginResult().getUid());
        assertEquals("fast", lastLogin().get("type"));
        // The app keeps login type 3 for fast id.
        assertEquals(3, UserInfo.getInstance().getLoginType());
    }

    @Test
    public void wrongPasswordsShowTheErrorThenTheCaptchaWhichLetsTheRightOneIn() throws Exception {
        server.addUser("email", "dan@example.com", "secret4", "Dan");
        LoginV2Fragment login = LoginFlow.openLogin();
        View emailTab = login.getView().findViewById(R.id.login_v2_email_layout);

        // The first wrong password gives the error toast but no captcha row.
        LoginFlow.typeAndLogin(login, "dan@example.com", "wrong");
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, emailTab.findViewById(R.id.ll_ver_code).getVisibility());

        LoginFlow.typeAndLogin(login, "dan@example.com", "wrong");
        LoginFlow.typeAndLogin(login, "dan@example.com", "wrong");
        // After the third wrong attempt the captcha row shows and the user is still logged out.
        assertEquals(View.VISIBLE, emailTab.findViewById(R.id.ll_ver_code).getVisibility());
        assertFalseLoggedIn();
        // The captcha's image (its digits, 6 px a dot) is shown, not the placeholder.
        TestSupport.waitFor(() -> ((ImageView) emailTab.findViewById(R.id.iv_ver_code)).getDrawable() instanceof BitmapDrawable);
        // 102 px wide is 17 dots at 6 px each.
        assertEquals(102, ((BitmapDrawable) ((ImageView) emailTab.findViewById(R.id.iv_ver_code)).getDrawable()).getBitmap().getWidth());

        // The newest captcha record holds the answer to the image now shown.
        List<Map<String, Object>> captchas = server.getRecords("captcha");
        ((TextView) emailTab.findViewById(R.id.et_input_ver_code)).setText((String) captchas.get(captchas.size() - 1).get("answer"));
        // typeAndLogin leaves the captcha field untouched, so the answer typed above is sent along
        // with the right password.
        LoginFlow.typeAndLogin(login, "dan@example.com", "secret4");
        assertTrue(UserInfo.getInstance().isLoggedIn());
        // A successful login starts the next screen.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void disabledAccountGetsTheAppsDialog() throws Exception {
        // The flag makes the server refuse this account even with the right password.
        server.addUser("email", "eve@example.com", "secret5", "Eve").disabled = true;

        LoginFlow.typeAndLogin(LoginFlow.openLogin(), "eve@example.com", "secret5");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message is the app's account_abnormal string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.account_abnormal), shadowOf(dialog).getMessage().toString());
        assertFalseLoggedIn();
    }

    /**
     * The newest "login" record the server kept; this throws if no login reached the server.
     */
    private Map<String, Object> lastLogin() {
        List<Map<String, Object>> logins = server.getRecords("login");
        return logins.get(logins.size() - 1);
    }

    /**
     * Used after failed attempts, where a logged-in user would mean the check was skipped.
     */
    private static void assertFalseLoggedIn() {
        assertTrue(!UserInfo.getInstance().isLoggedIn());
    }
}

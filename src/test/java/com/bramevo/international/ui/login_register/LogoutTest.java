/*
 * Tests that logging out ends the session both at the server and in the app. A user logs in and
 * the access token is kept. Logout then runs through UserInfoProvider. The same token is then used
 * to read the profile over raw HTTP, and the saved account and login page are checked for the kept
 * name.
 */
package com.bramevo.international.ui.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.android.similarity_operation_provider.UserInfoProvider;
import com.bramevo.international.R;
import com.bramevo.international.db.UserAccountsVDao;
import com.bramevo.international.ui.welcome.FirstActivity;
import com.bramevo.international.user.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.BackendServer;

/**
 * Logging out: the session ends at the server and in the app, the app goes back to its start, and
 * the saved account name stays for the next login.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutEndsTheSessionAndRestartsTheAppKeepingTheAccountName() throws Exception {
        // start clears any logged-in user left in the statics by an earlier test.
        BackendServer server = LoginFlow.start();
        BackendServer.User ann = server.addUser("email", "ann@example.com", "secret1", "Ann");
        LoginFlow.login("ann@example.com", "secret1");
        // Taken before logout, so the same token can be tried again afterwards.
        String token = UserInfo.getInstance().getAccessToken();
        // The token is accepted while logged in, which makes the later 401 meaningful.
        assertEquals(200, profileStatus(server, ann.uid, token));

        new UserInfoProvider().logout();
        TestSupport.idle();

        // Logout restarts the app at FirstActivity.
        assertEquals(FirstActivity.class.getName(), LoginFlow.nextIntent().getComponent().getClassName());
        assertFalse(UserInfo.getInstance().isLoggedIn());
        // The same token is now refused, so the server ended the session and not only the app.
        assertEquals(401, profileStatus(server, ann.uid, token));
        assertEquals("ann@example.com", UserAccountsVDao.getInstance().getLastAccount().getUsername());
        // The username stays but the stored password hash is emptied, so the next start cannot log
        // in by itself.
        assertEquals("", UserAccountsVDao.getInstance().getLastAccount().getPasswordSha());
        LoginV2Fragment login = LoginFlow.openLogin();
        TextView email = (TextView) login.getView().findViewById(R.id.login_v2_email_layout).findViewById(R.id.et_email);
        // The kept username prefills the email field of the login page.
        assertEquals("ann@example.com", email.getText().toString());
    }

    /** The HTTP status of the user's profile read with the token. */
    private static int profileStatus(BackendServer server, String uid, String token) throws Exception {
        // Builds baseUrl + "/users/" + uid and sends the token as the raw Authorization value,
        // with no scheme prefix.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/users/" + uid).openConnection();
        connection.setRequestProperty("Authorization", token);
        // getResponseCode sends the request and returns 4xx codes such as 401 without throwing.
        return connection.getResponseCode();
    }
}

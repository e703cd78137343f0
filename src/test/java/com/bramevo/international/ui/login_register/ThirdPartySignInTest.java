/*
 * Tests the Google, Facebook and Twitter sign-in paths. Each test opens the third-party login
 * activity and follows the intents it starts. The first three cancel or fail and check the toast
 * and that the activity finishes. The last one uses an active Twitter session: a new account goes
 * through the profile page to home, and after logout the same session signs straight in. setUp
 * clears any Twitter session so only that test has one.
 */
package com.bramevo.international.ui.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bramevo.TestSupport;
import com.bramevo.android.share.facebook.ShareFBBean;
import com.bramevo.android.share.facebook.ShareFBMainActivity;
import com.bramevo.android.share.facebook.ShareFBProvider;
import com.bramevo.android.share.twitter.TwitterActivity;
import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.bramevo.international.R;
import com.bramevo.international.user.UserInfo;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/**
 * The Google, Facebook and Twitter sign-in: each reaches its sign-in service (stand-ins that
 * answer "cancelled" unless a test signs someone in); a Twitter account new to the server goes on
 * to the profile page and then home, and signs in directly the next time.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {

    /**
     * Made per test by setUp; the Twitter test looks up the created user in it.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = LoginFlow.start();
        // The Twitter session lives in the SDK's singleton, which outlasts a test, so it is
        // cleared to make "no account" the default.
        TwitterCore.getInstance().getSessionManager().setActiveSession(null);
    }

    /** LoginV1ForThreeActivity as LoginRegisterTools.openThirdPartyLogin starts it. */
    private Activity openThirdPartyLogin(String type) throws Exception {
        // The landing activity serves as the host; no extra argument is passed.
        LoginRegisterTools.openThirdPartyLogin(LoginFlow.openLanding(), type, null);
        // Builds the third-party login activity from the intent the call queued.
        return LoginFlow.nextScreen();
    }

    @Test
    public void googleButtonAsksGoogleAndACancelClosesWithItsText() throws Exception {
        // The Google icon on the login page starts the third-party activity with type "google".
        LoginFlow.openLogin().getView().findViewById(R.id.lr_icon_google).performClick();
        Intent intent = LoginFlow.nextIntent();
        assertEquals("google", intent.getStringExtra(LoginRegisterTools.EXTRA_THIRD_TYPE));
        Activity signIn = TestSupport.open(intent);

        Intent google = shadowOf(signIn).getNextStartedActivityForResult().intent;
        // Answering Google's request with RESULT_CANCELED stands for the user backing out.
        shadowOf(signIn).receiveResult(google, Activity.RESULT_CANCELED, null);

        assertEquals("Sign-in cancelled", ShadowToast.getTextOfLatestToast());
        // A cancel both shows its toast and finishes the sign-in activity.
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void facebookSignInOpensFacebookLoginAndACancelCloses() throws Exception {
        // What Android does at start: create the SDK's init provider named in the manifest.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // Needs the init provider set up first, otherwise the Facebook SDK is not initialised when
        // its login opens.
        Activity signIn = openThirdPartyLogin("facebook");
        Intent facebook = LoginFlow.nextIntent();
        // The started screen carries a ShareFBBean in login mode.
        assertEquals(ShareFBMainActivity.INTENT_MODE_LOGIN, ((ShareFBBean) facebook.getSerializableExtra(ShareFBProvider.SHARE_BEAN)).intentMode);
        Activity facebookLogin = TestSupport.open(facebook);

        // The user closes Facebook's login page.
        Intent page = shadowOf(facebookLogin).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), page.getComponent().getClassName());
        // A cancel from Facebook's page comes back to the login activity and ends the sign-in like
        // Google's.
        shadowOf(facebookLogin).receiveResult(page, Activity.RESULT_CANCELED, null);

        assertEquals("Sign-in cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void twitterWithoutAnAccountFails() throws Exception {
        Activity signIn = openThirdPartyLogin("twitter");
        // Building the Twitter screen with no active session gives "Sign-in failed".
        LoginFlow.nextScreen();

        assertEquals("Sign-in failed", ShadowToast.getTextOfLatestToast());
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void aNewTwitterAccountCompletesItsProfileThenSignsInDirectly() throws Exception {
        // An active session for Twitter user id 42 named "Tia", so the Twitter screen has an
        // account to use.
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession(new TwitterAuthToken("tw-token", "tw-secret"), 42L, "Tia"));

        openThirdPartyLogin("twitter");
        Intent twitter = LoginFlow.nextIntent();
        assertEquals(TwitterActivity.class.getName(), twitter.getComponent().getClassName());
        TestSupport.open(twitter);
        // The server does not know this account yet, so the profile page opens instead of home.
        RegisterV2FinishInfoFragment profile = TestSupport.page(LoginFlow.nextScreen());
        Bundle args = profile.getArguments();
        // 2 is the Twitter login type, and the nickname arrives prefilled from the session name.
        assertEquals(2, args.getInt(LoginRegisterTools.KEY_LOGIN_TYPE));
        assertEquals("Tia", args.getString(LoginRegisterTools.EXTRA_NICKNAME));

        LoginFlow.completeProfile(profile, "Tia");
        assertEquals(LoginFlow.HOME, LoginFlow.nextIntent().getComponent().getClassName());
        // The server keys the new user by its Twitter id, 42 as the string "42".
        BackendServer.User tia = server.findUser("twitter", "42");
        assertEquals("Tia", tia.profile.get("name"));

        // Only the app logs out; the Twitter session stays active for the second attempt.
        UserInfo.getInstance().logout();
        openThirdPartyLogin("twitter");
        LoginFlow.nextScreen();
        // This time there is no profile page: the known account goes straight home as the same
        // user.
        assertEquals(LoginFlow.HOME, LoginFlow.nextIntent().getComponent().getClassName());
        assertEquals(tia.uid, UserInfo.getInstance().getLoginResult().getUid());
        assertEquals(2, UserInfo.getInstance().getLoginType());
    }
}

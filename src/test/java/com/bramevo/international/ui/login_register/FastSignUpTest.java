/*
 * Walks through fast sign-up. The first page checks an id together with the image code, a second
 * page sets the password, and the profile page then creates the account. LoginFlow supplies the
 * server and passFastId gets past the first page for a given id. nextScreen and nextIntent report
 * where each step led, with nextIntent null when nothing opened. Failure cases check the error
 * text or views on each page; success cases check the arguments passed on, the stored user and the
 * logged-in UserInfo.
 */
package com.bramevo.international.ui.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

/**
 * Fast sign-up (an id with the captcha, then a password) and the profile page that creates the
 * account: taken ids, wrong captchas, short passwords and taken names.
 */
@RunWith(RobolectricTestRunner.class)
public class FastSignUpTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = LoginFlow.start();
    }

    @Test
    public void twoStepsLeadToTheProfilePageWithIdAndPassword() throws Exception {
        // passFastId clears the first page with this id, and the test continues on the password
        // page.
        RegisterFast2Fragment second = LoginFlow.passFastId(server, "sunnyday");
        LoginFlow.type(second.getView(), R.id.et_password, "secret1");
        second.getView().findViewById(R.id.tv_to_register).performClick();

        Bundle args = TestSupport.page(LoginFlow.nextScreen()).getArguments();
        // Type 3 marks fast sign-up; the id and password travel to the profile page in its
        // arguments.
        assertEquals(3, args.getInt(LoginRegisterTools.KEY_LOGIN_TYPE));
        assertEquals("sunnyday", args.getString(LoginRegisterTools.KEY_ACCOUNT));
        assertEquals("secret1", args.getString(LoginRegisterTools.KEY_PASSWORD));
    }

    @Test
    public void completingTheProfileCreatesTheAccountAndEndsHomeLoggedIn() throws Exception {
        RegisterFast2Fragment second = LoginFlow.passFastId(server, "sunnyday");
        LoginFlow.type(second.getView(), R.id.et_password, "secret1");
        second.getView().findViewById(R.id.tv_to_register).performClick();
        RegisterV2FinishInfoFragment profile = TestSupport.page(LoginFlow.nextScreen());

        LoginFlow.completeProfile(profile, "Sunny Day");

        assertEquals(LoginFlow.HOME, LoginFlow.nextIntent().getComponent().getClassName());
        BackendServer.User user = server.findUser("fast", "sunnyday");
        // The stored name has its space turned into an underscore: "Sunny Day" becomes
        // "Sunny_Day".
        assertEquals("Sunny_Day", user.profile.get("name"));
        assertEquals(BackendServer.sha256("secret1"), user.passwordSha);
        // The stored birthday must not be the text "null".
        assertNotEquals("null", user.profile.get("birthday"));
        // Completing the profile also logs in: UserInfo holds the new uid with login type 3.
        assertTrue(UserInfo.getInstance().isLoggedIn());
        assertEquals(user.uid, UserInfo.getInstance().getLoginResult().getUid());
        assertEquals(3, UserInfo.getInstance().getLoginType());
    }

    @Test
    public void aTakenIdOffersFreeOnesThatFillTheField() throws Exception {
        // catfish is registered beforehand under the fast login type, so the first page must
        // refuse it.
        server.addUser("fast", "catfish", "secret3", "Cat");
        RegisterFast1Fragment first = LoginFlow.openFastSignUp();
        View root = first.getView();

        LoginFlow.type(root, R.id.et_email, "catfish");
        LoginFlow.type(root, R.id.et_input_ver_code, LoginFlow.lastCaptchaAnswer(server));
        root.findViewById(R.id.tv_to_register).performClick();
        TestSupport.idle();

        // The error names the id as taken, and the page offers catfish1 as an alternative.
        assertEquals("This ID is taken", ((TextView) root.findViewById(R.id.reg_error_blued_id)).getText().toString());
        TextView suggestion = (TextView) root.findViewById(R.id.reg_duplicate_blued_id_error_one_tv);
        assertEquals("catfish1", suggestion.getText().toString());
        // Tapping the suggestion copies it into the id field and hides the suggestion block; no
        // next screen opens.
        suggestion.performClick();
        assertEquals("catfish1", ((TextView) root.findViewById(R.id.et_email)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.reg_duplicate_blued_id_error_layout).getVisibility());
        assertNull(LoginFlow.nextIntent());
    }

    @Test
    public void aWrongCaptchaShowsTheErrorAndANewImageWhoseDigitsPass() throws Exception {
        RegisterFast1Fragment first = LoginFlow.openFastSignUp();
        View root = first.getView();
        String answer = LoginFlow.lastCaptchaAnswer(server);

        LoginFlow.type(root, R.id.et_email, "sunnyday");
        // Types a code that cannot match: 2222 if the real answer is 1111, otherwise 1111.
        LoginFlow.type(root, R.id.et_input_ver_code, answer.equals("1111") ? "2222" : "1111");
        root.findViewById(R.id.tv_to_register).performClick();
        TestSupport.idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.reg_error_code).getVisibility());
        // Two captcha records: the image loaded when the page opened and a new one fetched after
        // the failure.
        assertEquals(2, server.getRecords("captcha").size());
        assertNull(LoginFlow.nextIntent());

        // The latest answer belongs to the new image, and submitting it reaches the password page.
        LoginFlow.type(root, R.id.et_input_ver_code, LoginFlow.lastCaptchaAnswer(server));
        root.findViewById(R.id.tv_to_register).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.page(LoginFlow.nextScreen()) instanceof RegisterFast2Fragment);
    }

    @Test
    public void emptyFieldsAndAShortPasswordGoNowhere() throws Exception {
        RegisterFast1Fragment first = LoginFlow.openFastSignUp();
        // Submitting with both fields empty leads nowhere.
        first.getView().findViewById(R.id.tv_to_register).performClick();
        TestSupport.idle();
        assertNull(LoginFlow.nextIntent());

        RegisterFast2Fragment second = LoginFlow.passFastId(server, "sunnyday");
        // Five characters, one fewer than the 6-to-12 range the error states.
        LoginFlow.type(second.getView(), R.id.et_password, "12345");
        second.getView().findViewById(R.id.tv_to_register).performClick();
        TextView error = (TextView) second.getView().findViewById(R.id.reg_error_password);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("The password must have 6 to 12 characters", error.getText().toString());
        assertNull(LoginFlow.nextIntent());
    }

    @Test
    public void aTakenNameIsShownWhenTheKeyboardCloses() throws Exception {
        // A user named Ann exists, so the lowercase "ann" typed below still counts as taken.
        server.addUser("email", "ann@example.com", "secret1", "Ann");
        RegisterFast2Fragment second = LoginFlow.passFastId(server, "sunnyday");
        LoginFlow.type(second.getView(), R.id.et_password, "secret1");
        second.getView().findViewById(R.id.tv_to_register).performClick();
        RegisterV2FinishInfoFragment profile = TestSupport.page(LoginFlow.nextScreen());

        LoginFlow.type(profile.getView(), R.id.et_nickname, "ann");
        // The keyboard-state callback is called directly, and the taken-name error must be showing
        // 600 ms later.
        profile.onKeyboardStateChanged(-2);
        TestSupport.idleFor(600);

        TextView error = (TextView) profile.getView().findViewById(R.id.error_nickname);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("This name is already taken", error.getText().toString());
    }
}

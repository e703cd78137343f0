/*
 * Exercises email sign-up and two screens it depends on, the captcha page and the area-code
 * picker, each shown directly through TestSupport. LoginFlow.start() supplies the server.
 * lastCaptchaAnswer reads the image code's answer back from that server, so a sign-up can be
 * filled in correctly without the image. Results are checked on the next screen or intent that
 * LoginFlow reports, on toasts, and on the user record the server stores.
 */
package com.bramevo.international.ui.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.model.AreaCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/**
 * Sign-up by email with its image code, the captcha page, and the area-code picker with its search.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSignUpTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = LoginFlow.start();
    }

    /**
     * Fills in the email, password "secret9" and the current image code, submits, and idles once;
     * it returns the page.
     */
    private RegisterEmailV1Fragment fillEmailSignUp(String email) {
        RegisterEmailV1Fragment signUp = TestSupport.showFragment(RegisterEmailV1Fragment.class, null);
        LoginFlow.type(signUp.getView(), R.id.et_email, email);
        LoginFlow.type(signUp.getView(), R.id.et_password, "secret9");
        // The answer to the server's latest captcha, read after the page is shown.
        LoginFlow.type(signUp.getView(), R.id.et_input_ver_code, LoginFlow.lastCaptchaAnswer(server));
        signUp.getView().findViewById(R.id.tv_to_register).performClick();
        TestSupport.idle();
        return signUp;
    }

    @Test
    public void emailSignUpWithItsCodeCreatesAnAccountThatLogsIn() throws Exception {
        fillEmailSignUp("gil@example.com");
        RegisterV2FinishInfoFragment profile = TestSupport.page(LoginFlow.nextScreen());
        // Login type 0 marks an email sign-up; the fast sign-up tests expect 3.
        assertEquals(0, profile.getArguments().getInt(LoginRegisterTools.KEY_LOGIN_TYPE));

        LoginFlow.completeProfile(profile, "Gil");
        assertEquals(LoginFlow.HOME, LoginFlow.nextIntent().getComponent().getClassName());
        // The server keeps a SHA-256 of the password, and matching it against "secret9" shows that
        // the typed password was the one sent.
        assertEquals(BackendServer.sha256("secret9"), server.findUser("email", "gil@example.com").passwordSha);
    }

    @Test
    public void aBadOrTakenEmailGetsItsText() throws Exception {
        server.addUser("email", "ann@example.com", "secret1", "Ann");

        // Only the latest toast is readable, so each failure is asserted right after its own
        // attempt.
        fillEmailSignUp("not-an-email");
        assertEquals("This is not a valid email address", ShadowToast.getTextOfLatestToast());
        fillEmailSignUp("ann@example.com");
        assertEquals("This account is already registered", ShadowToast.getTextOfLatestToast());
        // Neither failed attempt led to another screen.
        assertNull(LoginFlow.nextIntent());
    }

    @Test
    public void captchaPageReturnsTheTypedDigitsOrNothingOnBack() throws Exception {
        Bundle args = new Bundle();
        // The captcha page receives its image URL as an argument.
        args.putString(LoginRegisterTools.KEY_CAPTCHA, server.getBaseUrl() + "/passport/captcha?token=none");
        RegisterV1ForCaptchaCodeFragment captcha = TestSupport.showFragment(RegisterV1ForCaptchaCodeFragment.class, args);
        LoginFlow.type(captcha.getView(), R.id.et_img_ver_code, "4821");
        captcha.getView().findViewById(R.id.tv_confirm).performClick();
        ShadowActivity host = shadowOf(captcha.getActivity());
        // Confirming returns RESULT_OK with the typed digits under the same KEY_CAPTCHA key that
        // carried the URL in.
        assertEquals(Activity.RESULT_OK, host.getResultCode());
        assertEquals("4821", host.getResultIntent().getStringExtra(LoginRegisterTools.KEY_CAPTCHA));

        captcha = TestSupport.showFragment(RegisterV1ForCaptchaCodeFragment.class, args);
        // Backing out through ctt_left still returns the extra, set to an empty string rather than
        // missing.
        captcha.getView().findViewById(R.id.ctt_left).performClick();
        assertEquals("", shadowOf(captcha.getActivity()).getResultIntent().getStringExtra(LoginRegisterTools.KEY_CAPTCHA));
    }

    @Test
    public void areaCodePickerSearchReturnsThePickedCountryToTheLoginPage() throws Exception {
        LoginV2Fragment login = LoginFlow.openLogin();
        View phoneTab = login.getView().findViewById(R.id.login_v2_mobile_layout);
        // The phone tab starts with area code +1.
        assertEquals("+1", ((TextView) phoneTab.findViewById(R.id.tv_areacode)).getText().toString());

        phoneTab.findViewById(R.id.tv_areacode_root).performClick();
        Activity picker = TestSupport.openForResult(login.getActivity());
        ListView all = (ListView) picker.findViewById(R.id.ac_lv);
        // The full list starts with Australia.
        assertEquals("Australia", ((AreaCode) all.getAdapter().getItem(0)).getName());

        picker.findViewById(R.id.ac_search_top).performClick();
        Activity search = TestSupport.openForResult(picker);
        LoginFlow.type(search.getWindow().getDecorView(), R.id.search_edt, "chi");
        TestSupport.idle();
        ListView found = (ListView) search.findViewById(R.id.ac_lv);
        // Typing "chi" leaves two matches; position 1, the second row, is China.
        assertEquals(2, found.getAdapter().getCount());
        found.performItemClick(null, 1, 1);
        assertEquals("China", ((AreaCode) shadowOf(search).getResultIntent().getSerializableExtra(RegisterV1AreaCodeFragment.EXTRA_AREA_CODE)).getName());

        // Results go back one level at a time: from search to picker, then from picker to the
        // login page.
        TestSupport.returnResult(picker, search);
        TestSupport.returnResult(login.getActivity(), picker);
        // The login page then shows the picked country's code and abbreviation.
        assertEquals("+86", ((TextView) phoneTab.findViewById(R.id.tv_areacode)).getText().toString());
        assertEquals("CN", ((TextView) phoneTab.findViewById(R.id.tv_abbr)).getText().toString());
    }
}

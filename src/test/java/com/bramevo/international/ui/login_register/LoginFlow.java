package com.bramevo.international.ui.login_register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.user.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

/**
 * The sign-in screens opened as the app opens them, and a user logging in through them.
 */
final class LoginFlow {

    /** The home screen, where logging in ends. */
    static final String HOME = "com.bramevo.international.ui.home.HomeActivity";

    private LoginFlow() {
    }

    /**
     * Starts the stand-in with nobody logged in: the app keeps its user in statics, which outlive
     * a test in the same JVM.
     */
    static BackendServer start() throws Exception {
        UserInfo.getInstance().logout();
        return TestSupport.startServer();
    }

    /** The landing page, as SignInActivity.launch opens it. */
    static SignInActivity openLanding() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    /** The next screen the app started, built. */
    static Activity nextScreen() {
        return TestSupport.open(nextIntent());
    }

    /** The intent of the next screen the app started, without building it. */
    static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The login page as the landing page's "Log in" opens it. */
    static LoginV2Fragment openLogin() {
        Bundle args = new Bundle();
        args.putInt(LoginRegisterTools.KEY_LOGIN_TYPE, 0);
        return TestSupport.showFragment(LoginV2Fragment.class, args);
    }

    /** Types the account into the tab of its kind (a "+1-5551234" mobile or an email / id) and taps "Log in". */
    static void typeAndLogin(LoginV2Fragment login, String account, String password) {
        View root = login.getView();
        View tab;
        if (account.startsWith("+")) {
            root.findViewById(R.id.rb_phone).performClick();
            tab = root.findViewById(R.id.login_v2_mobile_layout);
            type(tab, R.id.et_phone, account.substring(account.indexOf('-') + 1));
        } else {
            root.findViewById(R.id.rb_email).performClick();
            tab = root.findViewById(R.id.login_v2_email_layout);
            type(tab, R.id.et_email, account);
        }
        type(tab, R.id.et_password, password);
        root.findViewById(R.id.tv_to_login).performClick();
        TestSupport.idle();
    }

    /** Logs in through the login page; home is the next screen. */
    static void login(String account, String password) {
        typeAndLogin(openLogin(), account, password);
        assertEquals(HOME, nextIntent().getComponent().getClassName());
    }

    /** The digits of the captcha image the server made last. */
    static String lastCaptchaAnswer(BackendServer server) {
        List<Map<String, Object>> captchas = server.getRecords("captcha");
        return (String) captchas.get(captchas.size() - 1).get("answer");
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The first step of fast sign-up, as the landing page's "Sign up" opens it. */
    static RegisterFast1Fragment openFastSignUp() throws Exception {
        RegisterFast1Fragment.start(RuntimeEnvironment.getApplication());
        return TestSupport.page(nextScreen());
    }

    /**
     * Passes the first step of fast sign-up (opened from the landing page) with the id; returns
     * the second step.
     */
    static RegisterFast2Fragment passFastId(BackendServer server, String id) throws Exception {
        RegisterFast1Fragment first = openFastSignUp();
        type(first.getView(), R.id.et_email, id);
        type(first.getView(), R.id.et_input_ver_code, lastCaptchaAnswer(server));
        first.getView().findViewById(R.id.tv_to_register).performClick();
        TestSupport.idle();
        return TestSupport.page(nextScreen());
    }

    /**
     * Fills the profile page: name, a birthday 25 years back, the offered height and weight; taps
     * done and skips the photo.
     */
    static void completeProfile(RegisterV2FinishInfoFragment profile, String name) {
        View root = profile.getView();
        type(root, R.id.et_nickname, name);
        root.findViewById(R.id.ll_birthday).performClick();
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -25);
        TestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class, null)
                .updateDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), 1);
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        root.findViewById(R.id.ll_height_weight).performClick();
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        root.findViewById(R.id.tv_confirm).performClick();
        TestSupport.answerDialog(DialogInterface.BUTTON_NEGATIVE);
    }
}

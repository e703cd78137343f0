package com.bramevo.international.ui.share_custom;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.bramevo.international.ui.login_register.LoginV2Fragment;
import com.bramevo.international.user.UserInfo;

import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

/**
 * The account the share and push tests act as, logged in through the app's login page (until
 * TestSupport does it).
 */
public final class ShareTestUser {

    private ShareTestUser() {
    }

    /** Makes the account "Ann" on the stand-in, logs her in and returns her uid. */
    public static String login() {
        BackendServer.User ann = TestSupport.server.addUser("email", "ann@example.org", "secret1", "Ann");
        Bundle args = new Bundle();
        args.putInt(LoginRegisterTools.KEY_LOGIN_TYPE, 0);
        View page = TestSupport.showFragment(LoginV2Fragment.class, args).getView();
        page.findViewById(R.id.rb_email).performClick();
        View tab = page.findViewById(R.id.login_v2_email_layout);
        ((TextView) tab.findViewById(R.id.et_email)).setText("ann@example.org");
        ((TextView) tab.findViewById(R.id.et_password)).setText("secret1");
        page.findViewById(R.id.tv_to_login).performClick();
        TestSupport.idle();
        if (!UserInfo.getInstance().isLoggedIn()) {
            throw new IllegalStateException("login failed");
        }
        // The screens the login opened are not part of the tests.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return ann.uid;
    }
}

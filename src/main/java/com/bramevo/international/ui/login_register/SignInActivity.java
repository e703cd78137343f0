/*
 * Hosts the sign-in landing screen. launch starts this activity and finishes the calling activity.
 * onCreate either closes at once for a logged-in user or places a SignInSecondFragment in
 * content_frame. The static jumpToLogin flag is read in onCreate, copied into the fragment so that
 * the fragment opens the login screen on resume, and then cleared, so it applies to one creation
 * only.
 */
package com.bramevo.international.ui.login_register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bramevo.android.core.ui.BaseFragmentActivity;
import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.international.R;
import com.bramevo.international.user.UserInfo;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class SignInActivity extends BaseFragmentActivity {
    /**
     * Static, so it is shared by every launch. onCreate reads it and resets it to false.
     */
    public static boolean jumpToLogin = false;

    public static void launch(Context context) {
        Intent signInIntent = new Intent(context, SignInActivity.class);
        context.startActivity(signInIntent);
        // The caller is finished unless it is itself a SignInActivity, so relaunching from the
        // sign-in screen leaves that screen open.
        if (context instanceof Activity && !(context instanceof SignInActivity)) {
            ((Activity) context).finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setTranslucentStatus(this);
        // A user who is already logged in never sees this screen. The activity closes at once and
        // clears jumpToLogin.
        if (UserInfo.getInstance().isLoggedIn()) {
            jumpToLogin = false;
            finish();
        } else {
            setContentView(R.layout.activity_wrapper);
            // A new fragment is added only on a fresh start. After recreation the fragment manager
            // restores the one tagged signin.
            if (savedInstanceState == null) {
                Fragment signInFragment = new SignInSecondFragment();
                ((SignInSecondFragment) signInFragment).jumpToLogin = jumpToLogin;
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The replace runs while this call's arguments are evaluated, and VdsAgent is then
                // told about it.
                VdsAgent.onFragmentTransactionReplace(transaction, R.id.content_frame, signInFragment, "signin",
                        transaction.replace(R.id.content_frame, signInFragment, "signin"));
                // commitAllowingStateLoss lets the commit go through even if the activity state
                // has already been saved.
                transaction.commitAllowingStateLoss();
            } else {
                // The flag is pushed to the restored fragment only when it is set. A false value
                // leaves the fragment's own flag unchanged.
                if (jumpToLogin) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("signin");
                    if (fragment != null && fragment instanceof SignInSecondFragment) {
                        ((SignInSecondFragment) fragment).jumpToLogin = jumpToLogin;
                    }
                }
            }
            jumpToLogin = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}

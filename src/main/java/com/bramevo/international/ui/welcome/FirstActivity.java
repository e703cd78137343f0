package com.bramevo.international.ui.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bramevo.android.core.ui.BaseActivity;
import com.bramevo.international.app.BluedAppHandoverListener;

/**
 * The launcher: a new user first chooses a language; then the welcome page leads to home, or to
 * sign-in when nobody is logged in.
 */
public class FirstActivity extends BaseActivity {

    public static final String EXTRA_OPEN_WELCOME_PAGE = "extra_bool_open_welcome_page";

    /**
     * Restarts the app's flow, e.g. after logout; every open screen is closed.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FirstActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (NewUserLanguageSelectFragment.shouldShow()) {
            NewUserLanguageSelectFragment.start(this, true);
        } else if (getIntent().getBooleanExtra(EXTRA_OPEN_WELCOME_PAGE, true)) {
            WelcomeFragment.show(this, true);
        } else {
            // A notification tap goes straight on, without the splash.
            WelcomeFragment.openNext(this, true);
        }
        BluedAppHandoverListener.showLockIfSet(this);
        finish();
    }
}

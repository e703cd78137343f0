package com.bramevo.international.ui.welcome;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bramevo.android.core.ui.BaseActivity;
import com.bramevo.android.similarity.h5.BluedUrlHandler;
import com.bramevo.android.similarity.h5.BluedUrlParser;
import com.bramevo.international.app.BluedAppHandoverListener;
import com.bramevo.international.user.UserInfo;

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
            openLink(getIntent().getData());
        }
        BluedAppHandoverListener.showLockIfSet(this);
        finish();
    }

    /**
     * An app link (blued://action?params) that PushClickActivity passed on, from a notification
     * or another app, opens the screen it names over home. Without a signed-in user only sign-in
     * shows.
     */
    private void openLink(Uri link) {
        if (link != null && UserInfo.getInstance().isLoggedIn()) {
            BluedUrlHandler.handle(this, new BluedUrlParser(link.toString()), null);
        }
    }
}

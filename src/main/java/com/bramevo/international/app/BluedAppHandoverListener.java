package com.bramevo.international.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.ui.setting.fragment.LockPatternStartupFragment;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.StringDealwith;

/**
 * Told by AppInfo when the app comes to the foreground or goes to the background. Coming back
 * asks for the gesture lock when the user has set one.
 */
public class BluedAppHandoverListener implements AppInfo.AppHandoverListener {

    private final Application application;

    public BluedAppHandoverListener(Application application) {
        this.application = application;
    }

    @Override
    public void onForeground(Activity top) {
        showLockIfSet(top != null ? top : application);
    }

    @Override
    public void onBackground() {
    }

    /**
     * Opens the gesture lock screen for a logged-in user whose lock is on, unless it is showing.
     */
    public static void showLockIfSet(Context context) {
        if (UserInfo.getInstance().isLoggedIn() && BluedPreferences.isLockPatternOn()
                && !StringDealwith.isNullOrEmpty(BluedPreferences.getLockPattern())
                && !LockPatternStartupFragment.isForeground) {
            TerminalActivity.showFragment(context, LockPatternStartupFragment.class, null);
        }
    }
}

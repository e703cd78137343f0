package com.bramevo.international.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bramevo.international.app.BluedApplication;

/**
 * Opens HomeActivity, optionally on one of its tabs ("find", "feed", "msg", "mine") with
 * arguments for that tab's page.
 */
public class HomeArgumentHelper {

    public static final String EXTRA_TAB = "arg_home_tab";
    public static final String EXTRA_TAB_ARGS = "arg_home_tab_args";

    public static void openHome(Context context) {
        openHomeTab(context, null, null);
    }

    public static void openHomeTab(Context context, String tag, Bundle tabArgs) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(EXTRA_TAB, tag);
        intent.putExtra(EXTRA_TAB_ARGS, tabArgs);
        // An open home is brought back with the screens above it closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens home and closes the calling screen with the flow it belongs to.
     */
    public static void goHome(Activity activity) {
        openHome(activity);
        BluedApplication.finishAddedActivities();
        activity.finish();
    }
}

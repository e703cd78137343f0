package com.bramevo.android.similarity;

import android.content.Context;
import android.os.Bundle;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.ui.UIPageCallback;
import com.bramevo.android.similarity.operation_provider.IOpenPageOperProvider;
import com.bramevo.android.similarity.operation_provider.IPageLifecycleProvider;
import com.bramevo.android.similarity.operation_provider.IStringResourceProvider;
import com.bramevo.android.similarity.operation_provider.IUserInfoProvider;

/**
 * Entry point of the shared code into the app. The app registers its operation providers when it
 * starts (init); the shared code reaches the app's pages (which in-app links open),
 * texts and signed-in user through them.
 */
public class BluedSimilarity {

    private static IOpenPageOperProvider openPageProvider;
    private static IStringResourceProvider stringResourceProvider;
    private static IUserInfoProvider userInfoProvider;

    /**
     * Called once from Application.onCreate. The page hooks run through AppInfo's UIPageCallback,
     * which the base activities and fragments call: a restored page (onCreate), its saved state,
     * and a page coming on screen (onResume).
     */
    public static void init(IOpenPageOperProvider openPage, final IPageLifecycleProvider pageLifecycle,
            IStringResourceProvider strings, IUserInfoProvider userInfo) {
        openPageProvider = openPage;
        stringResourceProvider = strings;
        userInfoProvider = userInfo;
        AppInfo.setUIPageCallback(new UIPageCallback() {
            @Override
            public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
                pageLifecycle.onCreate(context, savedInstanceState);
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
                pageLifecycle.onSaveInstanceState(outState);
            }

            @Override
            public void onPageStart(String pageName) {
                pageLifecycle.onResume(pageName);
            }
        });
    }

    /** The app's pages, as in-app links open them. */
    public static IOpenPageOperProvider getPageRouter() {
        return openPageProvider;
    }

    public static IStringResourceProvider getStringResourceProvider() {
        return stringResourceProvider;
    }

    public static IUserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }
}

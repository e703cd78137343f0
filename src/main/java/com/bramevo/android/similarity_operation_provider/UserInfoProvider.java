/*
 * Exposes the logged-in user's uid and access token from the UserInfo singleton, opens a URL in
 * the in-app web page and triggers logout. Code that only knows the provider interface reaches
 * user state through it.
 */
package com.bramevo.android.similarity_operation_provider;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.similarity.operation_provider.IUserInfoProvider;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.ui.web.WebViewShowInfoFragment;
import com.bramevo.international.utils.BluedCommonUtils;

public class UserInfoProvider implements IUserInfoProvider {


    @Override
    public String getUid() {
        return UserInfo.getInstance().getLoginResult().getUid();
    }

    @Override
    public String getAccessToken() {
        return UserInfo.getInstance().getAccessToken();
    }

    @Override
    public void openUrl(String url) {
        WebViewShowInfoFragment.open(AppInfo.getAppContext(), url);
    }

    @Override
    public void logout() {
        BluedCommonUtils.logout(null);
    }

    /**
     * refreshUserInfo does nothing.
     */
    @Override
    public void refreshUserInfo() {

    }
}

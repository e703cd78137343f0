package com.bramevo.android.similarity_operation_provider;

import com.bramevo.android.similarity.operation_provider.IUserInfoProvider;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BluedCommonUtils;

/**
 * Every call delegates to the UserInfo singleton or BluedCommonUtils. refreshUserInfo does
 * nothing.
 */
public class UserInfoProvider implements IUserInfoProvider {


    @Override
    public String getUid() {
        return UserInfo.getInstance().getLoginUserInfo().getUid();
    }

    @Override
    public String getAccessToken() {
        return UserInfo.getInstance().getAccessToken();
    }

    @Override
    public void openUrl(String url) {
        BluedCommonUtils.openUrl(url);
    }

    @Override
    public void logout() {
        BluedCommonUtils.logout();
    }

    @Override
    public void refreshUserInfo() {

    }
}

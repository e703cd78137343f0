package com.bramevo.android.similarity.operation_provider;

/**
 * The signed-in user, as the shared code needs it.
 */
public interface IUserInfoProvider {

    String getUid();

    String getAccessToken();

    void openUrl(String url);

    void logout();

    void refreshUserInfo();
}

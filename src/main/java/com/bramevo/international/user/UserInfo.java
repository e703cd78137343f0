/*
 * Holds the signed-in user's credentials and parsed login result for the whole process, and
 * answers whether a session exists. The first getInstance call loads the stored account from
 * UserAccountsVDao, which fills the credential fields through the setters and decodes the saved
 * login response. If that yields nothing, an empty default result is used and loginValid turns
 * false. isLoggedIn, logout and the login-result accessors share the UserInfo.class lock with that
 * loading step. Instagram settings go through a lazily built InstagramConfig.
 */
package com.bramevo.international.user;

import android.text.TextUtils;

import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.core.AppInfo;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.AesCrypto;
import com.bramevo.international.db.UserAccountsVDao;
import com.bramevo.international.db.model.UserAccountsModel;
import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.bramevo.international.ui.login_register.model.BluedLoginResult;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.StringDealwith;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class UserInfo {

    private String tag = UserInfo.class.getSimpleName();

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built object to other
     * threads.
     */
    private static volatile UserInfo instance;
    private String username;
    private String accessToken;
    private int loginType;
    private String passwordSha;
    private long lastLoginTime; // 最后登录时间
    private BluedLoginResult loginResult;
    /**
     * One shared empty result returned when nothing is stored, so getLoginResult never returns
     * null; callers that write to it change that shared object.
     */
    private BluedLoginResult defaultLoginResult;
    /**
     * False whenever the held result is the default one; isLoggedIn checks it before the
     * credentials, and logout sets it false.
     */
    private boolean loginValid;

    private UserInfo() {
        defaultLoginResult = new BluedLoginResult();
        loginValid = true;
    }

    public static UserInfo getInstance() {
        if (instance == null) {
            synchronized (UserInfo.class) {
                if (instance == null) {
                    // The stored login is loaded before the instance is published, so no thread
                    // sees the singleton with a null result.
                    UserInfo created = new UserInfo();
                    created.getLoginResult();
                    instance = created;
                }
            }
        }
        return instance;
    }

    private InstagramConfig instagramConfig; // ins的相关设置

    private InstagramConfig getInstagramConfig() {
        if (instagramConfig == null) {
            synchronized (UserInfo.class) {
                instagramConfig = new InstagramConfig(AppInfo.getAppContext());
            }
        }
        return instagramConfig;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPasswordSha() {
        return passwordSha;
    }

    public void setPasswordSha(String passwordSha) {
        this.passwordSha = passwordSha;
    }


    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Every token change, including the empty token set at logout, is forwarded to ChatManager.
     */
    public synchronized void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        ChatManager.getInstance().updateUserToken(accessToken);
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * A null result, on the first call or after logout, triggers loadLoginResult under the class
     * lock. The outcome is either the decoded stored login with loginValid true, or the shared
     * default with loginValid false.
     */
    public BluedLoginResult getLoginResult() {
        if (loginResult == null) {
            synchronized (UserInfo.class) {
                loginResult = loadLoginResult();
                if (loginResult == null) {
                    loginResult = defaultLoginResult;
                    loginValid = false;
                } else {
                    loginValid = true;
                }
            }
        }
        return loginResult;
    }

    /**
     * Passing null resets to the default and marks the login invalid. A non-null result is marked
     * valid and, when it carries verified bindings, has them saved via LoginRegisterTools.
     */
    public void setLoginResult(BluedLoginResult loginResult) {
        synchronized (UserInfo.class) {
            this.loginResult = loginResult;
            loginValid = true;
            if (this.loginResult == null) {
                this.loginResult = defaultLoginResult;
                loginValid = false;
            } else if (loginResult.getVerifiedBindings() != null) {
                LoginRegisterTools.saveBindings(loginResult.getVerifiedBindings());
            }
        }
    }


    public void clearInstagramConfig() {
        getInstagramConfig().clearConfig();
    }

    public void setInstagramUsername(String username) {
        getInstagramConfig().setUsername(username);
    }

    public String getInstagramUsername() {
        return getInstagramConfig().getUsername();
    }

    public void setInstagramBound(boolean bool) {
        getInstagramConfig().setBound(bool);
    }

    public boolean isInstagramBound() {
        return getInstagramConfig().isBound();
    }

    public void setInstagramSynced(boolean bool) {
        getInstagramConfig().setSynced(bool);
    }

    public boolean isInstagramSynced() {
        return getInstagramConfig().isSynced();
    }



    /**
     * Requires loginValid first, then checks credentials by login type. Types 0, 1 and 3 need a
     * username and a password hash, type 2 needs a username and an access token, and any other
     * type gives false. For example, type 2 with a username but an empty token returns false.
     */
    public boolean isLoggedIn() {
        synchronized (UserInfo.class) {
            if (!loginValid) {
                return false;
            }

            String username = getUsername();
            String password = getPasswordSha();
            String accessToken = getAccessToken();

            try {
                switch (UserInfo.getInstance().getLoginType()) {
                    case 0:
                        if (!StringDealwith.isNullOrEmpty(username) && !StringDealwith.isNullOrEmpty(password)) {
                            return true;
                        }
                        break;
                    case 2:
                        if (!StringDealwith.isNullOrEmpty(username)) {
                            if (!StringDealwith.isNullOrEmpty(accessToken)) {
                                return true;
                            }
                        }
                        break;
                    case 1:
                    case 3:
                        if (!StringDealwith.isNullOrEmpty(username) && !StringDealwith.isNullOrEmpty(password)) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Clears saved login data in LoginRegisterTools, the account DAO, the Instagram settings and
     * the preferences, then resets in-memory state. loginResult becomes null, so the next
     * getLoginResult reloads through loadLoginResult. The mobile login entry is removed only when
     * no mobile account is saved. The username and login type fields are kept.
     */
    public void logout() {
        synchronized (UserInfo.class) {
            loginValid = false;
            LoginRegisterTools.clearLoginInfo();
            UserAccountsVDao.getInstance().clearCurrentLogin();
            UserAccountsVDao.getInstance().clearAccountTokens();
            getInstagramConfig().clearConfig();
            if (StringDealwith.isNullOrEmpty(LoginRegisterTools.getSavedAccount(UserAccountsModel.LOGIN_TYPE_MOBILE))) {
                BluedPreferences.removeKey(BluedPreferences.MOBILE_LOGIN_INFO);
            }
            loginResult = null;
            LoginRegisterTools.clearCache();
            BluedPreferences.setLoginStatus(false);
            passwordSha = "";
            lastLoginTime = 0;
            // Last step, so ChatManager learns of the empty token only after all stored login data
            // is gone.
            setAccessToken("");
        }
    }

    /**
     * The DAO's current account takes priority, with the last saved account as the fallback. When
     * neither has an account, fields keep their earlier values and still drive the switch below.
     */
    private BluedLoginResult loadLoginResult() {
        BluedLoginResult result = null;
        UserAccountsModel mUserModel = UserAccountsVDao.getInstance().getCurrentAccount();
        if (mUserModel == null) {
            mUserModel = UserAccountsVDao.getInstance().getLastAccount();
        }

        if (mUserModel != null) {
            setUsername(mUserModel.getUsername());
        }
        if (mUserModel != null) {
            setPasswordSha(mUserModel.getPasswordSha());
        }
        if (mUserModel != null) {
            setAccessToken(mUserModel.getAccessToken());
        }
        if (mUserModel != null) {
            setLoginType(mUserModel.getLoginType());
        }
        try {
            // Uses the same type rules as isLoggedIn: types 0, 1 and 3 need a password hash and
            // type 2 an access token. Only then is the stored response parsed; otherwise null is
            // returned.
            switch (loginType) {
                case 0:
                case 1:
                case 3:
                    if (!TextUtils.isEmpty(username)) {
                        if (!TextUtils.isEmpty(passwordSha)) {
                            result = parseLoginResult(mUserModel);
                        }
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(username)) {
                        if (!TextUtils.isEmpty(accessToken)) {
                            result = parseLoginResult(mUserModel);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes the saved login response as a BluedEntityA wrapper. Its first data item either holds
     * an encrypted JSON payload in get_(), which is decrypted with AesCrypto and parsed, or is
     * itself the result. A null model, an empty response or an empty data list gives a new empty
     * BluedLoginResult rather than null. Any parse or decrypt exception gives null, which makes
     * getLoginResult fall back to the default.
     */
    private BluedLoginResult parseLoginResult(UserAccountsModel mUserModel) {
        BluedLoginResult result;
        try {
            String responseJson = "";
            if (mUserModel != null) {
                responseJson = mUserModel.getLoginresult();
            }

            if (StringDealwith.isNullOrEmpty(responseJson)) {
                result = new BluedLoginResult();
            } else {
                Gson gson = new Gson();
                BluedEntityA<BluedLoginResult> mLoginResult = gson.fromJson(responseJson, new TypeToken<BluedEntityA<BluedLoginResult>>() {
                }.getType());
                if (mLoginResult == null || mLoginResult.data == null || mLoginResult.data.size() <= 0) {
                    result = new BluedLoginResult();
                } else {
                    String deData = mLoginResult.data.get(0).get_();
                    if (!StringDealwith.isNullOrEmpty(deData)) {
                        LogUtils.logCommon(tag + "===success", "加密：responseJson:" + responseJson);
                        deData = AesCrypto.decrypt(deData);
                        result = gson.fromJson(deData, BluedLoginResult.class);
                    } else {
                        result = mLoginResult.data.get(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }


}

/*
 * Runs a password login and handles its result for the subclass that supplies the URL, username,
 * auth type and UI hooks. login() hashes the password and sends it with any token kept from an
 * earlier captcha challenge, through one response handler built in the constructor. On success the
 * first data item is decrypted and parsed, the user is stored in UserInfo and the local accounts
 * database, the main activity is started and onLoginSuccess runs. A 403 with code 4036002 keeps
 * the new captcha and token for the next login() call; other failures get generic error handling,
 * and every failure branch posts resetUI through the UI handler.
 */
package com.bramevo.international.ui.login_register;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.ActivityFragmentActive;
import com.bramevo.android.similarity.http.BluedHttpTools;
import com.bramevo.android.similarity.http.BluedHttpUtils;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.AesCrypto;
import com.bramevo.international.R;
import com.bramevo.international.db.UserAccountsVDao;
import com.bramevo.international.db.model.UserAccountsModel;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.login_register.model.BluedCheckResult;
import com.bramevo.international.ui.login_register.model.BluedLoginResult;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.NoSuchAlgorithmException;

public abstract class LoginBaseManager {

    /**
     * Built once and reused for every login() call, so its callbacks read loadingDialog and
     * passwordSha as they are when the callbacks fire.
     */
    private BluedUIHttpResponse httpResponse;

    private Context context;
    private ActivityFragmentActive activeFragment;
    private String tag = LoginBaseManager.class.getSimpleName();
    /**
     * Set only from a 4036002 response; protected so subclasses can read it.
     */
    protected String captcha;
    /**
     * Sent with each login request; null until a 4036002 response sets it, and not cleared
     * anywhere in this class.
     */
    private String token;
    /**
     * A new dialog is created at the start of each login() call, before the request, so onUIStart
     * shows the dialog of the current attempt.
     */
    private Dialog loadingDialog;
    /**
     * Set in login() and read again by the success handler to store with the user and the account.
     */
    private String passwordSha;

    public LoginBaseManager(ActivityFragmentActive fragmentActive, Context context) {
        httpResponse = new BluedUIHttpResponse<BluedEntityA<BluedLoginResult>>(fragmentActive) {

            @Override
            protected void onUIUpdate(BluedEntityA<BluedLoginResult> entity) {
                handleLoginResult(entity);
            }

            @Override
            protected void onUIStart() {
                super.onUIStart();
                CommonMethod.showDialog(loadingDialog);
            }

            @Override
            protected void onUIFinish() {
                super.onUIFinish();
                CommonMethod.closeDialog(loadingDialog);
            }

            protected void handleLoginResult(BluedEntityA<BluedLoginResult> bluedEntityA) {

                // An entity with no data does nothing here: no toast and no resetUI, only the
                // dialog closing in onUIFinish.
                if (bluedEntityA.hasData()) {
                    Gson gson = new Gson();
                    BluedLoginResult bluedLoginResult;
                    // Only the first element's payload is used; it is encrypted and must go
                    // through AesCrypto before being parsed as JSON.
                    String data = bluedEntityA.data.get(0).get_();

                    try {
                        String deData = AesCrypto.decrypt(data);
                        bluedLoginResult = gson.fromJson(deData, BluedLoginResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppMethods.showToast(AppInfo.getAppContext().getResources().getString(R.string.common_net_error));
                        return;
                    }
                    if (bluedLoginResult == null){
                        AppMethods.showToast(AppInfo.getAppContext().getResources().getString(R.string.common_net_error));
                        return;
                    }
                    // UserInfo is filled before the account is saved and before the main activity
                    // is started.
                    UserInfo.getInstance().setUsername(getUsername());
                    UserInfo.getInstance().setPasswordSha(passwordSha);
                    UserInfo.getInstance().setLoginResult(bluedLoginResult);
                    UserInfo.getInstance().setAccessToken(LoginRegisterTools.formatAccessToken(bluedLoginResult.getAccess_token()));
                    UserInfo.getInstance().setLoginType(getLoginType());

                    UserAccountsModel userAccountsModel = new UserAccountsModel();
                    userAccountsModel.setExtra("");
                    // The whole response entity, still in its encrypted form, is stored as JSON
                    // rather than the decrypted result.
                    userAccountsModel.setLoginresult(gson.toJson(bluedEntityA));
                    userAccountsModel.setPasswordSha(passwordSha);
                    userAccountsModel.setUid(bluedLoginResult.getUid());
                    userAccountsModel.setUsername(getUsername());
                    userAccountsModel.setLastHandleTime(System.currentTimeMillis());
                    userAccountsModel.setLoginType(getLoginType());
                    userAccountsModel.setAccessToken(LoginRegisterTools.formatAccessToken(bluedLoginResult.getAccess_token()));

                    //保存登录的用户名，密码，token等信息到本地
                    UserAccountsVDao.getInstance().saveAccount(userAccountsModel);

                    Bundle bundle=new Bundle();
                    // Tells the main activity it was opened from a login.
                    bundle.putString("from_tag_page","from_tag_login");
                    LoginRegisterTools.startMainActivity(context,bundle); //登录之后，实现更新UI，跳转

                    onLoginSuccess();
                }
            }

            @Override
            public void onFailure(Throwable error, int statusCode, final String responseString) {

                int status;
                LogUtils.infoTagged(tag+"===error", "responseCode:" + statusCode + ",responseJson:" + responseString);

                // For a 403, parseError turns the body into a pair whose first value is the app
                // error code used by the switch.
                if (statusCode == 403) {
                    status = BluedHttpUtils.parseError(statusCode, responseString).first;
                    switch (status) {
                        // This code means a captcha is required: the body carries an encrypted
                        // check result whose token is saved so that the next login() call sends
                        // it.
                        case 4036002:
                            try {
                                Gson gson = new Gson();
                                BluedEntityA<BluedCheckResult> bluedEntityA = gson.fromJson(responseString,
                                        new TypeToken<BluedEntityA<BluedCheckResult>>(){}.getType());
                                // If the entity, its data or the decrypted result is null, nothing
                                // else runs: no toast, no resetUI and no onLoginError.
                                if (bluedEntityA!=null){
                                    if (bluedEntityA.data!=null && bluedEntityA.data.size() > 0) {
                                        String deData = AesCrypto.decrypt(bluedEntityA.data.get(0).get_());
                                        BluedCheckResult bluedCheckResult = gson.fromJson(deData, BluedCheckResult.class);
                                        if (bluedCheckResult != null) {
                                            captcha = bluedCheckResult.getCaptcha();
                                            token = bluedCheckResult.getToken();

                                            // The UI work is posted to AppInfo's UI handler
                                            // instead of being run in place.
                                            AppInfo.getUIHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    resetUI();
                                                    AppMethods.showToast(R.string.biao_v1_lr_error_img_vercode_error_for_login);
                                                    // This is the only path in this class that calls
                                                    // onLoginError; the other failure paths only reset
                                                    // the UI.
                                                    onLoginError(statusCode, responseString);
                                                }
                                            });
                                        }
                                    }
                            }
                            } catch (Exception e) { e.printStackTrace(); }
                        break;
                        default:
                            // Any other 403 code goes to the shared error handling, then the UI is
                            // reset.
                            BluedHttpUtils.handleError(error, statusCode, responseString);
                            AppInfo.getUIHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    resetUI();
                                }
                            });
                    break;
                    }
                } else if (statusCode == 401) {
                    AppInfo.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // context is cast to FragmentActivity here, so a manager used with any
                            // other Context fails with a ClassCastException on a 401.
                            LoginRegisterTools.showUnauthorizedDialog((FragmentActivity) context, 0);
                            resetUI();
                        }
                    });
                } else {
                    // Every status other than 401 and 403 goes to the shared error handling, then
                    // the UI is reset.
                    BluedHttpUtils.handleError(error, statusCode, responseString);
                    AppInfo.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            resetUI();
                        }
                    });
                }

            }

        };
        activeFragment = fragmentActive;
        this.context = context;
    }

    public void login(String pwd){
        // Must run before the request is sent, since onUIStart shows this dialog.
        loadingDialog = CommonMethod.getLoadingDialog(context);
        try {
            // If SHA hashing is unavailable the exception is only printed, and the request still
            // goes out with the value passwordSha already holds, which is null on a first call.
            passwordSha = BluedHttpTools.hashPassword(pwd);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // token is null on a first attempt and holds the captcha token after a 4036002 response.
        CommonHttpUtils.passportLogin(httpResponse, getRequestUrl(), getUsername(), passwordSha, activeFragment, token, getAuthType());
    }

    /**
     * Called on the UI handler after each failure that reaches a reset.
     */
    public abstract void resetUI();
    /**
     * Stored both in UserInfo and in the saved account.
     */
    public abstract int getLoginType();
    public abstract String getRequestUrl();
    public abstract String getAuthType();
    public abstract void onLoginError(int statusCode, final String responseString);
    public abstract void onLoginSuccess();//登录成功之后调用
    /**
     * Called when the request is sent and again on success, so the stored name is whatever it
     * returns at that later time.
     */
    public abstract String getUsername();
}

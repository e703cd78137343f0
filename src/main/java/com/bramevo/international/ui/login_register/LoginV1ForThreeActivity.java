/*
 * Runs one third-party sign-in, chosen in onCreate, and turns its result into a server login. Each
 * provider path ends in one of two places. On failure or cancel it calls onSignInFailed, which
 * shows a toast and finishes. On success it calls loginToServer with the provider type, token,
 * provider user id, display name and avatar URL or null. loginToServer decrypts the server's reply
 * and picks onLoggedIn, which stores the session and opens the main screen, or completeProfile,
 * which opens the registration form. The loading dialog created in onCreate spans the server
 * request only.
 */
package com.bramevo.international.ui.login_register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.BaseFragmentActivity;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.share.facebook.FBLoginBean;
import com.bramevo.android.share.facebook.ShareFBBean;
import com.bramevo.android.share.facebook.ShareFBMainActivity;
import com.bramevo.android.share.facebook.ShareFBUtils;
import com.bramevo.android.share.twitter.TWUtils;
import com.bramevo.android.share.twitter.TwitterLoginBean;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.AesCrypto;
import com.bramevo.international.R;
import com.bramevo.international.db.UserAccountsVDao;
import com.bramevo.international.db.model.UserAccountsModel;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.login_register.model.BluedCheckResult;
import com.bramevo.international.ui.login_register.model.BluedLoginResult;
import com.bramevo.international.ui.login_register.model.ThreeAccount;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;

/**
 * Third-party sign-in, without a screen of its own: signs in with the Google, Facebook or Twitter
 * account (LoginRegisterTools.EXTRA_THIRD_TYPE), then with that account at the server. An account
 * the server knows goes home logged in; a new one goes on to RegisterV2FinishInfoFragment to
 * complete its profile. A failed or cancelled sign-in shows a toast and closes.
 */
public class LoginV1ForThreeActivity extends BaseFragmentActivity {

    /**
     * The provider type for a Google sign-in; the Facebook and Twitter paths pass the literals
     * "facebook" and "twitter" instead.
     */
    public static final String TYPE_GOOGLE = "google";

    /**
     * Lets onActivityResult pick out the Google sign-in result from any other activity result.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 9001;

    /**
     * Created once in onCreate, shown when the login request starts and closed when it finishes.
     */
    private Dialog loadingDialog;
    /**
     * Built only on the Google path, where it supplies the sign-in intent.
     */
    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = CommonMethod.getLoadingDialog(this);
        // Any other value, including a missing extra, falls through to Google sign-in.
        String type = getIntent().getStringExtra(LoginRegisterTools.EXTRA_THIRD_TYPE);
        if ("facebook".equals(type)) {
            signInWithFacebook();
        } else if ("twitter".equals(type)) {
            signInWithTwitter();
        } else {
            signInWithGoogle();
        }
    }

    private void signInWithFacebook() {
        LoginRegisterTools.prepareFacebookLogin();
        ShareFBBean bean = new ShareFBBean();
        bean.intentMode = ShareFBMainActivity.INTENT_MODE_LOGIN;
        ShareFBUtils.shareToFB(this, bean, new ShareFBUtils.IShareCallback() {
            @Override
            public void onShareSuccess(String network, FBLoginBean account) {
                // A default Facebook avatar is sent on as null, so registration gets no avatar URL
                // rather than the placeholder picture.
                loginToServer("facebook", account.fbToken, account.fbInfoID, account.fbInfoName, account.fbIsDefaultAvatar ? null : account.fbHeaderUrl);
            }

            // Failure and cancel differ only in the toast text; both close the activity.
            @Override
            public void onShareFail() {
                onSignInFailed(R.string.biao_three_login_auth_error);
            }

            @Override
            public void onShareCancel() {
                onSignInFailed(R.string.biao_three_login_auth_cancel);
            }
        });
    }

    private void signInWithTwitter() {
        TWUtils.LoginToTW(this, new TWUtils.IShareCallback() {
            @Override
            public void onLoginSuccess(TwitterLoginBean account) {
                // Unlike the Facebook path, the Twitter avatar URL is passed on unchanged.
                loginToServer("twitter", account.twToken, account.twInfoID, account.twInfoName, account.twHeaderUrl);
            }

            @Override
            public void onLoginFail() {
                onSignInFailed(R.string.biao_three_login_auth_error);
            }

            @Override
            public void onLoginCancel() {
                onSignInFailed(R.string.biao_three_login_auth_cancel);
            }
        });
    }

    private void signInWithGoogle() {
        // The ID token requested with the web client id is needed for the Firebase credential
        // below, and it is also what the server later receives as the access token.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.auth_google_login_web_client_id))
                .requestEmail()
                .build();
        googleApiClient = new GoogleApiClient.Builder(this).addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), REQUEST_GOOGLE_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google request is handled here; any other result is ignored.
        if (requestCode != REQUEST_GOOGLE_SIGN_IN) {
            return;
        }
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // A null, unsuccessful or account-less result fails. RESULT_CANCELED shows the cancel
        // message and any other code shows the error message. For example, backing out of the
        // account picker gives RESULT_CANCELED and the cancel toast.
        if (result == null || !result.isSuccess() || result.getSignInAccount() == null) {
            onSignInFailed(resultCode == Activity.RESULT_CANCELED ? R.string.biao_three_login_auth_cancel : R.string.biao_three_login_auth_error);
            return;
        }
        // The Google account signs in to Firebase, which gives the display name and photo.
        final GoogleSignInAccount account = result.getSignInAccount();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // A failed task and a successful task with no current user both count as
                        // an auth error.
                        FirebaseUser user = task.isSuccessful() ? FirebaseAuth.getInstance().getCurrentUser() : null;
                        if (user == null) {
                            onSignInFailed(R.string.biao_three_login_auth_error);
                        } else {
                            // The server gets the Google ID token and Google account id, but the
                            // Firebase display name and photo; a missing photo goes as null.
                            loginToServer(TYPE_GOOGLE, account.getIdToken(), account.getId(), user.getDisplayName(),
                                    user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString());
                        }
                    }
                });
    }

    private void onSignInFailed(int messageId) {
        AppMethods.showToast(messageId);
        finish();
    }

    /**
     * Signs in at the server with the account; the account, kept as JSON, is the username of a
     * third-party login (login type 2).
     */
    private void loginToServer(final String type, String accessToken, String userId, final String name, final String avatar) {
        // ThreeAccount carries no avatar; the avatar only travels on to completeProfile.
        ThreeAccount threeAccount = new ThreeAccount();
        threeAccount.three_type = type;
        threeAccount.access_token = accessToken;
        threeAccount.user_id = userId;
        threeAccount.user_name = name;
        // This JSON is not part of the request. It is kept locally as the account name that
        // onLoggedIn stores and completeProfile passes on, so changing ThreeAccount changes that
        // stored name.
        final String username = new Gson().toJson(threeAccount);
        CommonHttpUtils.thirdPartyLogin(new BluedUIHttpResponse<BluedEntityA<BluedLoginResult>>(fragmentActive) {
            @Override
            protected void onUIStart() {
                CommonMethod.showDialog(loadingDialog);
            }

            @Override
            protected void onUIUpdate(BluedEntityA<BluedLoginResult> entity) {
                try {
                    // Only the first data element is read, and its "_" field is decrypted. An
                    // empty list, a null field or a failed decryption throws, and the catch shows
                    // the network error toast instead of moving on.
                    String json = AesCrypto.decrypt(entity.data.get(0).get_());
                    BluedLoginResult result = new Gson().fromJson(json, BluedLoginResult.class);
                    // The decrypted JSON is parsed twice: as a login result to test for a token
                    // and, when there is none, as a check result to get the registration token.
                    if (TextUtils.isEmpty(result.getAccess_token())) {
                        // No account yet: the reply carries the token that registers one.
                        completeProfile(type, new Gson().fromJson(json, BluedCheckResult.class).getToken(), username, name, avatar);
                    } else {
                        // The whole entity is passed so that the accounts table keeps the reply as
                        // received, with its data still encrypted.
                        onLoggedIn(result, username, entity);
                    }
                } catch (Exception e) {
                    AppMethods.showToast(R.string.common_net_error);
                }
            }

            @Override
            protected void onUIFinish() {
                // Success or failure, this screen's work is done.
                CommonMethod.closeDialog(loadingDialog);
                finish();
            }
        }, accessToken, userId, name, type);
    }

    private void onLoggedIn(BluedLoginResult result, String username, BluedEntityA<BluedLoginResult> entity) {
        // Both UserInfo and the stored account get the formatted token, not the raw one from the
        // reply.
        String accessToken = LoginRegisterTools.formatAccessToken(result.getAccess_token());
        UserInfo.getInstance().setUsername(username);
        UserInfo.getInstance().setPasswordSha("");
        UserInfo.getInstance().setLoginResult(result);
        UserInfo.getInstance().setAccessToken(accessToken);
        // Login type 2 marks a third-party session; the password hash stays empty.
        UserInfo.getInstance().setLoginType(2);

        // The same session is saved as an account row stamped with the current time as its last
        // use.
        UserAccountsModel model = new UserAccountsModel();
        model.setExtra("");
        model.setLoginresult(new Gson().toJson(entity));
        model.setPasswordSha("");
        model.setUid(result.getUid());
        model.setUsername(username);
        model.setLastHandleTime(System.currentTimeMillis());
        model.setLoginType(2);
        model.setAccessToken(accessToken);
        UserAccountsVDao.getInstance().saveAccount(model);

        Bundle bundle = new Bundle();
        bundle.putString("from_tag_page", "from_tag_login");
        LoginRegisterTools.startMainActivity(this, bundle);
    }

    private void completeProfile(String type, String token, String username, String name, String avatar) {
        Bundle args = new Bundle();
        // These are the arguments RegisterV2FinishInfoFragment receives; the nickname and avatar
        // come from the provider and may be null.
        args.putInt(LoginRegisterTools.KEY_LOGIN_TYPE, 2);
        args.putString(LoginRegisterTools.EXTRA_THIRD_TYPE, type);
        args.putString(LoginRegisterTools.KEY_TOKEN, token);
        args.putString(LoginRegisterTools.KEY_ACCOUNT, username);
        // A third-party account has no password of its own.
        args.putString(LoginRegisterTools.KEY_PASSWORD, "");
        args.putString(LoginRegisterTools.EXTRA_NICKNAME, name);
        args.putString(LoginRegisterTools.EXTRA_AVATAR, avatar);
        // The form opens in its own activity, and this one is still finished by onUIFinish.
        TerminalActivity.showFragment(this, RegisterV2FinishInfoFragment.class, args);
    }
}

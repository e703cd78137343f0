package com.bramevo.international.ui.login_register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.BaseImageLoadingListener;
import com.bramevo.android.core.imagecache.FailReason;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingImageLoader;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.imagecache.view.RecyclingImageView;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.AesCrypto;
import com.bramevo.international.R;
import com.bramevo.international.db.UserAccountsVDao;
import com.bramevo.international.db.model.UserAccountsModel;
import com.bramevo.international.http.BluedHttpUrl;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.model.BindingThird;
import com.bramevo.international.model.BluedLoginResultVerBinding;
import com.bramevo.international.ui.home.HomeArgumentHelper;
import com.bramevo.international.ui.login_register.model.BluedCheckResult;
import com.bramevo.international.ui.web.WebViewShowInfoFragment;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BluedPreferences;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared pieces of the sign-in, sign-up and account-linking screens: argument keys, the terms
 * text, captcha images, password rules, the bound email, mobile and third-party accounts, and the
 * way into the app after signing in.
 */
public class LoginRegisterTools {

    /**
     * int login type: 0 email, 1 mobile, 2 third party, 3 fast id.
     */
    public static final String KEY_LOGIN_TYPE = "login_type";
    /**
     * Where a link flow started; MODE_RELINK when an already linked email is being changed.
     */
    public static final String KEY_LINK_MODE = "link_mode";
    public static final String MODE_RELINK = "relink";
    /**
     * The verification token a sign-up step got from the server.
     */
    public static final String KEY_TOKEN = "token";
    /**
     * The account name: email, fast id or mobile.
     */
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_CAPTCHA = "captcha";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_COUNTRY_CODE = "country_code";
    public static final String KEY_FROM_PAGE = "from_page";
    public static final String FROM_PAGE_CHANGE_PHONE = "change_phone";
    public static final String EXTRA_NICKNAME = "nickname";
    public static final String EXTRA_AVATAR = "avatar";
    public static final String EXTRA_NO_AVATAR = "no_avatar";
    /**
     * "facebook", "twitter" or "google".
     */
    public static final String EXTRA_THIRD_TYPE = "third_type";
    public static final String EXTRA_MOBILE = "mobile";
    public static final String EXTRA_AREA_CODE = "area_code";
    public static final String EXTRA_LINK_TYPE = "link_type";
    public static final String EXTRA_VERIFY_TOKEN = "verify_token";
    public static final String LINK_TYPE_CHANGE_MOBILE = "change_mobile";
    public static final String LINK_TYPE_CHANGE_LOGIN = "change_login";
    public static final String LINK_TYPE_FROM_LOGIN = "from_login";
    /**
     * Monitor tags of captcha loads: sign-up and login.
     */
    public static final String VER_CODE_TAG = "register_captcha";
    public static final String VER_CODE_TYPE_LOGIN = "login_captcha";

    private static final String PREFS_LOGIN_INFO = "login_info";

    public interface AvatarDialogListener {
        void onSelectAvatar();

        void onSkip();
    }

    /**
     * Sets the terms line with "Terms of Service" and "Privacy Policy" opening their pages.
     */
    public static void initTermsPolicyView(final Context context, TextView textView, int linkColorRes) {
        textView.setText(R.string.lr_terms_agree);
        String[] phrases = {context.getString(R.string.terms_of_service), context.getString(R.string.privacy_policy)};
        List<View.OnClickListener> listeners = new ArrayList<>();
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewShowInfoFragment.open(context, BluedHttpUrl.getFullUrl("/blued/items"), context.getString(R.string.terms_of_service));
            }
        });
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy(context);
            }
        });
        setClickableText(context, textView, linkColorRes, true, phrases, listeners);
    }

    /**
     * Colours each phrase found in the view's text; phrase i with a listener i becomes a link.
     */
    public static void setClickableText(Context context, TextView textView, int colorRes, final boolean underline, String[] phrases, List<View.OnClickListener> listeners) {
        String text = textView.getText().toString();
        SpannableString spannable = new SpannableString(text);
        final int color = context.getResources().getColor(colorRes);
        boolean hasLink = false;
        for (int i = 0; i < phrases.length; i++) {
            int start = text.indexOf(phrases[i]);
            if (start < 0) {
                continue;
            }
            int end = start + phrases[i].length();
            if (listeners != null && i < listeners.size()) {
                final View.OnClickListener listener = listeners.get(i);
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        paint.setColor(color);
                        paint.setUnderlineText(underline);
                    }
                }, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                hasLink = true;
            } else {
                spannable.setSpan(new ForegroundColorSpan(color), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannable);
        if (hasLink) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static void openPrivacyPolicy(Context context) {
        WebViewShowInfoFragment.open(context, BluedHttpUrl.getFullUrl("/blued/privacy"), context.getString(R.string.privacy_policy));
    }

    /**
     * A password must have 6 to 12 characters; otherwise a toast says so and this returns false.
     */
    public static boolean checkPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 12) {
            AppMethods.showToast(R.string.lr_password_long);
            return false;
        }
        return true;
    }

    /**
     * The stored credential for a login's access token: the Authorization header value sent with
     * every signed-in request.
     */
    public static String formatAccessToken(String accessToken) {
        if (TextUtils.isEmpty(accessToken)) {
            return accessToken;
        }
        return "Basic " + accessToken;
    }

    /**
     * Into the app after signing in or up: home opens on its first tab, with args for that tab's
     * page, and the sign-in screens below the calling one are closed with it.
     */
    public static void startMainActivity(Context context, Bundle args) {
        HomeArgumentHelper.openHomeTab(context, null, args);
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
    }

    /**
     * The server refused the account (401): says so in a dialog. type says which flow asked (0
     * login); the text is the same for all.
     */
    public static void showUnauthorizedDialog(FragmentActivity activity, int type) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.account_abnormal)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Loads a captcha image with a spinner while it loads, and reports how long it took to the
     * monitor endpoint under tag; step says which step of the flow it was. An empty URL clears the
     * image.
     */
    public static void loadVerifyCode(AutoAttachRecyclingImageView imageView, final ProgressBar progressBar, String captchaUrl, final int step, final String tag) {
        if (TextUtils.isEmpty(captchaUrl)) {
            imageView.setImageDrawable(null);
            progressBar.setVisibility(View.GONE);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        final long startTime = SystemClock.elapsedRealtime();
        imageView.loadImage(captchaUrl, new LoadOptions(), new BaseImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, RecyclingImageView view, LoadOptions options, Drawable drawable, boolean isNetwork) {
                progressBar.setVisibility(View.GONE);
                CommonHttpUtils.sendQrMonitor(buildMonitorMessage(tag, step, 0, SystemClock.elapsedRealtime() - startTime, "success"));
            }

            @Override
            public void onLoadingFailed(String imageUri, RecyclingImageView view, LoadOptions options, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
                CommonHttpUtils.sendQrMonitor(buildMonitorMessage(tag, step, 1, SystemClock.elapsedRealtime() - startTime, String.valueOf(failReason)));
            }
        });
    }

    public static void loadCaptchaImage(AutoAttachRecyclingImageView imageView, String captchaUrl) {
        imageView.loadImage(captchaUrl, new LoadOptions(), null);
    }

    /**
     * The new captcha URL in an error reply whose first data item carries an encrypted check
     * result, or null.
     */
    public static String parseCaptcha(String errorJson) {
        try {
            Gson gson = new Gson();
            BluedEntityA<BluedCheckResult> entity = gson.fromJson(errorJson, new TypeToken<BluedEntityA<BluedCheckResult>>() {
            }.getType());
            String decrypted = AesCrypto.decrypt(entity.data.get(0).get_());
            return gson.fromJson(decrypted, BluedCheckResult.class).getCaptcha();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * JSON for the monitor endpoint: result 0 success, 1 failure; elapsed in ms.
     */
    public static String buildMonitorMessage(String tag, int step, int result, long elapsedTime, String reason) {
        JsonObject message = new JsonObject();
        message.addProperty("tag", tag);
        message.addProperty("step", step);
        message.addProperty("result", result);
        message.addProperty("elapsed", elapsedTime);
        message.addProperty("reason", reason);
        return message.toString();
    }

    /**
     * The password reset page of the server.
     */
    public static void openForgetPassword(Activity activity) {
        WebViewShowInfoFragment.open(activity, BluedHttpUrl.getFullUrl("/passport/password/forget"));
    }

    /**
     * Signs in with a third-party account (type "facebook", "twitter" or "google"); args go
     * along.
     */
    public static void openThirdPartyLogin(Activity activity, String type, Bundle args) {
        Intent intent = new Intent(activity, LoginV1ForThreeActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra(EXTRA_THIRD_TYPE, type);
        activity.startActivity(intent);
    }

    /**
     * "+1-5551234" becomes "+1 5551234".
     */
    public static String formatMobile(String mobile) {
        return mobile == null ? null : mobile.replace("-", " ");
    }

    /**
     * The stored form of a mobile number: area code and number joined by "-".
     */
    public static String joinMobile(String areaCode, String mobile) {
        return areaCode + "-" + mobile;
    }

    /**
     * {area code, number} of a joined mobile.
     */
    public static String[] splitMobile(String mobile) {
        return mobile.split("-", 2);
    }

    /**
     * Opens the login page on the mobile tab, which fills in the saved number.
     */
    public static void loginWithMobile(Activity activity, String areaCode, String mobile) {
        saveAccount(UserAccountsModel.LOGIN_TYPE_MOBILE, joinMobile(areaCode, mobile));
        Bundle args = new Bundle();
        args.putInt(KEY_LOGIN_TYPE, 1);
        TerminalActivity.showFragment(activity, LoginV2Fragment.class, args);
    }

    /**
     * Remembers an account name to sign in with (type "email", "mobile" or "fast"), so the login
     * tabs fill it in.
     */
    public static void saveAccount(String type, String username) {
        UserAccountsModel model = new UserAccountsModel();
        model.setUsername(username);
        model.setLoginType(loginTypeOf(type));
        model.setLastHandleTime(System.currentTimeMillis());
        UserAccountsVDao.getInstance().saveAccount(model);
    }

    /**
     * The saved account name of the type, or null.
     */
    public static String getSavedAccount(String type) {
        UserAccountsModel model = UserAccountsVDao.getInstance().getAccountByType(loginTypeOf(type));
        return model == null ? null : model.getUsername();
    }

    /**
     * Records an email or mobile ("email"/"mobile") now linked to the signed-in account.
     */
    public static void saveBindInfo(String type, String value) {
        loginInfo().edit().putString("bound_" + type, value).apply();
    }

    /**
     * Keeps the linked email, mobile and third-party accounts that a login reply carries; what it
     * doesn't carry is no longer linked.
     */
    public static void saveBindings(BluedLoginResultVerBinding bindings) {
        saveBindInfo(UserAccountsModel.LOGIN_TYPE_EMAIL, bindings.email);
        saveBindInfo(UserAccountsModel.LOGIN_TYPE_MOBILE, bindings.mobile);
        setFacebookBinding(bindings.third_facebook_new);
        setGoogleBinding(bindings.third_google_new);
        setTwitterBinding(bindings.third_twitter_new);
    }

    public static String getBoundEmail() {
        return loginInfo().getString("bound_" + UserAccountsModel.LOGIN_TYPE_EMAIL, null);
    }

    public static String getBoundMobile() {
        return loginInfo().getString("bound_" + UserAccountsModel.LOGIN_TYPE_MOBILE, null);
    }

    /**
     * The linked account of "facebook", "twitter" or "google", or null.
     */
    public static BindingThird getBindingThird(String platform) {
        String json = loginInfo().getString("binding_" + platform, null);
        return json == null ? null : new Gson().fromJson(json, BindingThird.class);
    }

    public static void setFacebookBinding(BindingThird binding) {
        setBindingThird("facebook", binding);
    }

    public static void setTwitterBinding(BindingThird binding) {
        setBindingThird("twitter", binding);
    }

    public static void setGoogleBinding(BindingThird binding) {
        setBindingThird("google", binding);
    }

    /**
     * Shows the "email linked" page.
     */
    public static void showBoundEmail(Activity activity, String email) {
        Bundle args = new Bundle();
        args.putString(KEY_ACCOUNT, email);
        TerminalActivity.showFragment(activity, LinkEmailSuccessFragment.class, args);
    }

    /**
     * Shows the "mobile linked" page.
     */
    public static void showBoundMobile(Activity activity, String areaCode, String mobile) {
        Bundle args = new Bundle();
        args.putString(KEY_COUNTRY_CODE, areaCode);
        args.putString(KEY_PHONE, mobile);
        TerminalActivity.showFragment(activity, LinkMobileSuccessFragment.class, args);
    }

    /**
     * Password rows are hidden for third-party accounts, which have no password.
     */
    public static void checkPasswordVisibility(View passwordRow) {
        passwordRow.setVisibility(UserInfo.getInstance().getLoginType() == 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * Drops a cached Facebook session, so the next Facebook login asks again.
     */
    public static void prepareFacebookLogin() {
        LoginManager.getInstance().logOut();
    }

    /**
     * The sign-in landing page (from pages that need an account). args are not used by it.
     */
    public static void openLoginRegister(Context context, Bundle args) {
        SignInActivity.launch(context);
    }

    /**
     * Asks whether to add a profile photo or to skip.
     */
    public static AlertDialog createAvatarDialog(Context context, final AvatarDialogListener listener) {
        return new AlertDialog.Builder(context)
                .setMessage(R.string.lr_avatar_dialog_message)
                .setPositiveButton(R.string.lr_avatar_dialog_choose, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSelectAvatar();
                    }
                })
                .setNegativeButton(R.string.lr_avatar_dialog_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSkip();
                    }
                })
                .create();
    }

    /**
     * On logout: forgets the linked email, mobile and third-party accounts.
     */
    public static void clearLoginInfo() {
        loginInfo().edit().clear().apply();
    }

    /**
     * On logout: drops the images of the previous user kept in memory.
     */
    public static void clearCache() {
        RecyclingImageLoader.clearMemoryCache();
    }

    /**
     * A background re-login with the saved account succeeded.
     */
    public static void onLoginSuccess() {
        BluedPreferences.setLoginStatus(true);
    }

    private static void setBindingThird(String platform, BindingThird binding) {
        SharedPreferences.Editor editor = loginInfo().edit();
        if (binding == null) {
            editor.remove("binding_" + platform);
        } else {
            editor.putString("binding_" + platform, new Gson().toJson(binding));
        }
        editor.apply();
    }

    private static int loginTypeOf(String type) {
        if (UserAccountsModel.LOGIN_TYPE_MOBILE.equals(type)) {
            return 1;
        } else if (UserAccountsModel.LOGIN_TYPE_FAST.equals(type)) {
            return 3;
        }
        return 0;
    }

    private static SharedPreferences loginInfo() {
        return AppInfo.getAppContext().getSharedPreferences(PREFS_LOGIN_INFO, Context.MODE_PRIVATE);
    }
}

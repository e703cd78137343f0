/*
 * Static helpers shared across the app: session teardown and silent re-login, location requests
 * behind a permission check, camera capture, and rich-text decoration of TextViews. Silent
 * re-login picks an account or a third-party request from the stored login type. It decrypts the
 * server's login payload, writes it into UserInfo and saves an account record, and some server
 * error codes end the session through logout. Rich text is built as a pipeline: each stage takes
 * the previous CharSequence, adds clickable or image spans, and returns its input unchanged when
 * nothing matches. The mention helpers convert between plain "@name" text and "@(name:...,id:...)"
 * markup, and they skip any '@' that sits inside an e-mail address.
 */
package com.bramevo.international.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.widget.TextViewCompat;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.bramevo.android.chat.BluedChat;
import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.AesCrypto;
import com.bramevo.android.similarity.utils.EncryptTool;
import com.bramevo.android.similarity.utils.PermissionHelper;
import com.bramevo.international.R;
import com.bramevo.international.chatroom.ChatRoomEditionHelper;
import com.bramevo.international.chatroom.ChatRoomManager;
import com.bramevo.international.control.location.google.GoogleLocationUtil;
import com.bramevo.international.customview.LinkMovementClickMethod;
import com.bramevo.international.db.UserAccountsVDao;
import com.bramevo.international.db.model.UserAccountsModel;
import com.bramevo.international.emoticon.manager.EmotionManager;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.bramevo.international.ui.login_register.model.BluedLoginResult;
import com.bramevo.international.ui.login_register.model.ThreeAccount;
import com.bramevo.international.ui.msg.customview.Emotion;
import com.bramevo.international.ui.user.BuriedPointTool;
import com.bramevo.international.ui.web.WebViewShowInfoFragment;
import com.bramevo.international.ui.welcome.FirstActivity;
import com.bramevo.international.ui.welcome.WelcomeFragment;
import com.bramevo.international.user.UserInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BluedCommonUtils {

    /**
     * Log tag passed to LogUtils.logHttp in the account login path.
     */
    private static String TAG = BluedCommonUtils.class.getSimpleName();

    public interface ClickAtLinkListener {
        void onLinkClick(String showName, String userId);
    }

    /**
     * checkGooglePlay calls exactly one of these per check.
     */
    public interface GooglePlayListener {
        void onAvailable();

        void onUnavailable();
    }

    /**
     * Ends the session in this order: send the server logout request, stop the chat service, show
     * the optional message, and clear emoticons and the stored user. It then opens FirstActivity
     * and resets chat-room state and the analytics user id. The request's outcome does not affect
     * any of the local steps.
     */
    public static void logout(String message) {
        requestLogout();
        BluedChat.getInstance().stopIMService(AppInfo.getAppContext());
        // A null or empty message only skips the toast; the rest of the logout still runs.
        if (!StringDealwith.isNullOrEmpty(message)) {
            AppMethods.showToast(message);
        }
        EmotionManager.clear();
        UserInfo.getInstance().logout();
        FirstActivity.start(AppInfo.getAppContext());

        ChatRoomManager.getInstance().reset();

        GrowingIOHelper.clearUserId2();
    }

    /**
     * Sends the passport logout call. Both callbacks lead to empty methods, so success and failure
     * are ignored alike.
     */
    private static void requestLogout() {
        CommonHttpUtils.logoutPassport(new StringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                onLogoutSuccess(response);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String errorResponse) {
                onLogoutError(error, statusCode, errorResponse);
            }

            public void onLogoutSuccess(String result) {
            }

            public void onLogoutError(Throwable error, int statusCode, String errorResponse) {
            }
        }, null);
    }

    /**
     * Outcome callbacks for requestLocation; every use below checks the listener for null first.
     */
    public interface LocationCommonListener {
        void onLocationSuccess();

        void onLocationFailure();
    }

    /**
     * The location permission is checked only when needPermission is true and WelcomeFragment has
     * not already requested it. Otherwise the check is skipped. Either way the actual request is
     * posted to the handler from AppInfo.getUIHandler, so it runs after this call returns. A
     * denied permission reports onLocationFailure instead.
     */
    public static void requestLocation(final boolean isGoogle, final int type, boolean needPermission, final LocationCommonListener listener) {
        if (!needPermission || WelcomeFragment.locationPermissionRequested) {
            AppInfo.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    locateWithGoogle(isGoogle, type, listener);
                }
            });
            return;
        }
        PermissionHelper.checkLocationPermission(AppInfo.getAppContext(), new PermissionHelper.PermissionCallbacks() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                AppInfo.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        locateWithGoogle(isGoogle, type, listener);
                    }
                });
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
                if (listener != null) {
                    listener.onLocationFailure();
                }
            }
        });
    }

    /**
     * Maps GoogleLocationUtil's received and failed callbacks onto onLocationSuccess and
     * onLocationFailure. With a null listener only the log lines are written.
     */
    public static void locateWithGoogle(boolean isGoogle, int type, final LocationCommonListener listener) {
        GoogleLocationUtil.requestLocation(new GoogleLocationUtil.LocationGoogleListener() {
            @Override
            public void onLocationReceived() {
                LogUtils.logDefault("定位Log: 谷歌定位成功！");
                BiaoCommonUtils.noop("定位Log: 谷歌定位成功！");
                if (listener != null) {
                    listener.onLocationSuccess();
                }
            }

            @Override
            public void onLocationFailed() {
                LogUtils.logDefault("定位Log: 谷歌定位失败！");
                if (listener != null) {
                    listener.onLocationFailure();
                }
            }
        });
    }

    /**
     * App内静默重新登录
     */
    public static void autoLogin() {
        // Types 0, 1 and 3 take the account path and 2 the third-party path; any other stored type
        // makes this a no-op.
        switch (UserInfo.getInstance().getLoginType()) {
            // 自身登录方式
            case 0:
            case 1:
            case 3:
                loginWithAccount();
                break;

            // 第三方登录方式
            case 2:
                loginWithThirdParty();
                break;
        }
    }

    // 自主登录
    private static void loginWithAccount() {
        // Captured as finals before the request, so the callback writes back exactly the
        // credentials this login was sent with.
        final String username = UserInfo.getInstance().getUsername();
        final String passwordSha = UserInfo.getInstance().getPasswordSha();
        final int loginType = UserInfo.getInstance().getLoginType();

        // Maps the numeric login type to a UserAccountsModel string constant; for example, type 1
        // becomes LOGIN_TYPE_MOBILE. autoLogin only calls here with types 0, 1 or 3.
        String type = null;
        if (loginType == 0) {
            type = UserAccountsModel.LOGIN_TYPE_EMAIL;
        } else if (loginType == 1) {
            type = UserAccountsModel.LOGIN_TYPE_MOBILE;
        } else if (loginType == 3) {
            type = UserAccountsModel.LOGIN_TYPE_FAST;
        }

        String loginType2 = type;
        LogUtils.logHttp(TAG, "==底层=自主登录==for===" + type);
        CommonHttpUtils.passportLogin(new BluedUIHttpResponse(null) {
            @Override
            protected void onUIUpdate(BluedEntity responseEntity) {
                handleLoginResponse((BluedEntityA<BluedLoginResult>) responseEntity);
            }

            protected void handleLoginResponse(BluedEntityA<BluedLoginResult> response) {
                // Only the first data element is read, and its get_() field holds the encrypted
                // login result as JSON. A response without data changes no state.
                if (response.hasData()) {
                    String deData = response.data.get(0).get_();

                    Gson gson = new Gson();
                    BluedLoginResult result = null;
                    // If decryption or Gson parsing throws, the method returns before touching
                    // UserInfo or the database, so the previous session data stays in place.
                    try {
                        deData = AesCrypto.decrypt(deData);
                        LogUtils.logHttp(TAG, "解密：deData===" + deData);
                        result = gson.fromJson(deData, BluedLoginResult.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                    UserInfo.getInstance().setUsername(username);
                    UserInfo.getInstance().setPasswordSha(passwordSha);
                    UserInfo.getInstance().setLoginResult(result);
                    // The access token is stored after LoginRegisterTools.formatAccessToken, the
                    // same form written to the account row below.
                    String accessToken = LoginRegisterTools.formatAccessToken(result.getAccess_token());
                    UserInfo.getInstance().setAccessToken(accessToken);
                    UserInfo.getInstance().setLoginType(loginType);

                    UserAccountsModel model = new UserAccountsModel();
                    model.setExtra("");
                    // The saved login result is the whole response serialized by Gson, so its
                    // payload is still the encrypted string, not the decrypted result.
                    model.setLoginresult(gson.toJson(response));
                    model.setPasswordSha(passwordSha);
                    model.setUid(result.getUid());
                    model.setUsername(username);
                    // Time of this successful login, in epoch milliseconds.
                    model.setLastHandleTime(System.currentTimeMillis());
                    model.setLoginType(loginType);
                    model.setAccessToken(LoginRegisterTools.formatAccessToken(result.getAccess_token()));

                    UserAccountsVDao.getInstance().saveAccount(model);

                    LoginRegisterTools.onLoginSuccess();

                    LogUtils.logDefault("loginInBackgroundForSelf 邮箱、手机号底层登陆成功！");
                }
            }

            /**
             * 异常处理
             */
            @Override
            public boolean onHandleError(int errorCode, String errorMessage, String currentUrl) {
                // Returns true for the codes listed here, and each of them ends the session
                // through logout with a message. For example, code 403800 logs out with the
                // account_abnormal string followed by "-403800". Any other code goes to the base
                // handler, and its return value is passed through.
                boolean returnValue = true;
                switch (errorCode) {
                    case 403600:
                    case 403800:
                    case 403801:
                        BluedCommonUtils.logout(AppInfo.getAppContext().getResources().getString(R.string.account_abnormal) + "-" + errorCode);
                        break;

                    case 4036501:
                        BluedCommonUtils.logout(AppInfo.getAppContext().getResources().getString(R.string.e4036501));
                        break;

                    default:
                        returnValue = super.onHandleError(errorCode, errorMessage, currentUrl);
                        break;
                }
                return returnValue;
            }
        }, loginType2, username, passwordSha, null, "", "");
    }

    // 第三方登录
    private static void loginWithThirdParty() {
        // For third-party logins the stored username holds the ThreeAccount serialized as JSON; an
        // empty value skips the request entirely.
        String threeAccountJson = UserInfo.getInstance().getUsername();

        if (!TextUtils.isEmpty(threeAccountJson)) {

            ThreeAccount threeAccount = new Gson().fromJson(threeAccountJson,
                    ThreeAccount.class);

            String access_token = threeAccount.access_token;
            String user_id = threeAccount.user_id;
            String three_type = threeAccount.three_type;
            String user_name = threeAccount.user_name;

            CommonHttpUtils.thirdPartyLogin(new BluedUIHttpResponse(null) {
                @Override
                protected void onUIUpdate(BluedEntity responseEntity) {
                    handleLoginResponse((BluedEntityA<BluedLoginResult>) responseEntity);
                }

                protected void handleLoginResponse(BluedEntityA<BluedLoginResult> response) {
                    if (response.hasData()) {
                        // As in the account path, the first element's get_() is decrypted and
                        // parsed, and a failure returns without changing state.
                        BluedLoginResult bluedLoginResult = response.data.get(0);

                        Gson gson = new Gson();
                        String deData = bluedLoginResult.get_();
                        BluedLoginResult result = null;
                        try {
                            deData = AesCrypto.decrypt(deData);
                            LogUtils.logHttp(TAG, "解密：deData===" + deData);
                            result = gson.fromJson(deData, BluedLoginResult.class);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }

                        // The session keeps the ThreeAccount JSON as its username, an empty
                        // password hash and login type 2, so a later autoLogin takes this
                        // third-party path again.
                        UserInfo.getInstance().setUsername(threeAccountJson);
                        UserInfo.getInstance().setPasswordSha("");

                        UserInfo.getInstance().setLoginResult(result);

                        String accessToken = LoginRegisterTools.formatAccessToken(result.getAccess_token());
                        UserInfo.getInstance().setAccessToken(accessToken);
                        UserInfo.getInstance().setLoginType(2);

                        /** save to db */
                        UserAccountsModel model = new UserAccountsModel();
                        model.setExtra("");
                        model.setLoginresult(gson.toJson(response));
                        model.setPasswordSha("");
                        model.setUid(result.getUid());
                        model.setUsername(threeAccountJson);
                        model.setLastHandleTime(System.currentTimeMillis());
                        model.setLoginType(2);
                        model.setAccessToken(LoginRegisterTools.formatAccessToken(result.getAccess_token()));

                        // Unlike the account path, no LoginRegisterTools.onLoginSuccess call
                        // follows the save.
                        UserAccountsVDao.getInstance().saveAccount(model);


                        LogUtils.logDefault("loginInBackgroundForThree 第三方底层登陆成功！");
                    }
                }

                /**
                 * 异常处理
                 */
                @Override
                public boolean onHandleError(int errorCode, String errorMessage, String currentUrl) {
                    // Handles the same codes as the account path plus 4036300 to 4036302. Both
                    // abnormal-account groups add "Error code: " before the number; for example,
                    // 4036301 gives the account_abnormal text, then " -Error code: 4036301".
                    boolean returnValue = true;
                    switch (errorCode) {
                        case 403600:
                        case 403800:
                        case 403801:
                            BluedCommonUtils.logout(AppInfo.getAppContext().getResources().getString(R.string.account_abnormal) + "-" + "Error code: " + errorCode);
                            break;

                        case 4036300:
                        case 4036301:
                        case 4036302:
                            BluedCommonUtils.logout(AppInfo.getAppContext().getResources().getString(R.string.account_abnormal) + " -" + "Error code: " + errorCode);
                            break;

                        case 4036501:
                            BluedCommonUtils.logout(AppInfo.getAppContext().getResources().getString(R.string.e4036501));
                            break;

                        default:
                            returnValue = super.onHandleError(errorCode, errorMessage, currentUrl);
                            break;
                    }
                    return returnValue;
                }
            }, access_token, user_id, user_name, three_type);
        }
    }

    /**
     * True only for '#' followed by exactly six hex digits, such as "#1a2B3c". "#abc", an
     * eight-digit value with alpha, null and empty all give false.
     */
    public static boolean isHexColor(String input) {
        return !TextUtils.isEmpty(input) && input.matches("^#[0-9a-fA-F]{6}$");
    }

    /**
     * The cache path is returned at once, before the permission check resolves. The camera
     * activity starts, with request code 0, only if permission is granted, so the file may never
     * be written. The output URI gets read and write grant flags so the camera app can write to
     * it.
     */
    public static String takePhoto(final Fragment fragment) {
        final String photoPath = RecyclingUtils.getCacheFilePath("photo");
        PermissionHelper.checkCamera(fragment.getActivity(), new PermissionHelper.PermissionCallbacks() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.getUri(photoPath));
                fragment.startActivityForResult(intent, 0);
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
            }
        });
        return photoPath;
    }

    /**
     * Overload without a listener or view, so a tap on a mention only records analytics for
     * source_Show.
     */
    public static void setRichText(TextView textView, CharSequence source, int linkColor, int source_Show) {
        setRichText(textView, source, null, linkColor, source_Show);
    }

    /**
     * Without a listener, but the TextView reaches mention parsing, so mention taps can also send
     * the chat-room broadcast.
     */
    public static void setRichText(Context context, TextView textView, CharSequence source, int linkColor, int source_Show) {
        setRichText(context, textView, source, null, linkColor, source_Show);
    }

    /**
     * As above, with highlightSelf forwarded so the current user's own mentions can be coloured
     * differently.
     */
    public static void setRichText(Context context, TextView textView, CharSequence source, int linkColor, int source_Show, boolean highlightSelf) {
        setRichText(context, textView, source, null, linkColor, source_Show, highlightSelf);
    }

    /**
     * Stage order: emoticons, then topic links, then mentions, then URLs, each working on the
     * previous output. Mentions get no view here, so a tap without a listener never sends the
     * chat-room broadcast.
     */
    public static void setRichText(TextView textView, CharSequence source, ClickAtLinkListener listener, int linkColor, int source_Show) {
        if (textView != null) {

            if (TextUtils.isEmpty(source)) {
                textView.setText("");
            }

            // Emoticon images are sized to the TextView's text size in pixels, truncated to an
            // int.
            source = emotionText(source, (int) textView.getTextSize());
            source = RegExpUtilsHelper.applyTopicLinks(source, linkColor, source_Show);
            source = parseAtMentions(source, true, listener, linkColor, source_Show);
            source = linkifyUrls(source, linkColor);

            textView.setText(source);
            // A ClickableSpan only reacts to taps when the TextView has a link movement method;
            // without it the links would show but do nothing.
            textView.setMovementMethod(LinkMovementClickMethod.getInstance());
        }
    }

    public static void setRichText(Context context, TextView textView, CharSequence source, ClickAtLinkListener listener, int linkColor, int source_Show) {
        setRichText(context, textView, source, listener, linkColor, source_Show, false);
    }

    /**
     * Same pipeline as the Context-less form, with an e-mail stage in front. The TextView is
     * passed to mention parsing as its view, so mention taps without a listener can broadcast the
     * user id.
     */
    public static void setRichText(Context context, TextView textView, CharSequence source, ClickAtLinkListener listener, int linkColor, int source_Show, boolean highlightSelf) {
        if (textView != null) {

            if (TextUtils.isEmpty(source)) {
                textView.setText("");
            }

            // MARK: - email
            source = linkifyEmails(context, source, linkColor);
            source = emotionText(source, (int) textView.getTextSize());
            source = RegExpUtilsHelper.applyTopicLinks(source, linkColor, source_Show);
            source = parseAtMentions(source, textView, true, listener, linkColor, source_Show, highlightSelf);
            source = linkifyUrls(source, linkColor);

            textView.setText(source);
            textView.setMovementMethod(LinkMovementClickMethod.getInstance());
        }
    }

    /**
     * Null or empty input is returned as is; otherwise emoticon spans are sized to textSize with a
     * face offset of 0.
     */
    public static CharSequence emotionText(CharSequence source, int textSize) {
        if (!TextUtils.isEmpty(source)) {
            return Emotion.replaceWithEmotionSpans(source, textSize, 0);
        }
        return source;
    }

    /**
     * Same as the overload above, with a face offset chosen by the caller.
     */
    public static CharSequence emotionText(CharSequence source, int textSize, int faceOffset) {
        if (!TextUtils.isEmpty(source)) {
            return Emotion.replaceWithEmotionSpans(source, textSize, faceOffset);
        }
        return source;
    }

    /**
     * Wraps the URLs in the text in clickable spans that open them in the web view.
     */
    public static CharSequence linkifyUrls(CharSequence source, int linkColor) {
        if (!TextUtils.isEmpty(source)) {
            Pattern pattern = Pattern.compile("((http[s]{0,1}|blued)://|www\\.)[A-Za-z0-9\\.\\?\\-_~!@#$%^&/:=]+[A-Za-z0-9/#]");
            Matcher matcher = pattern.matcher(source);
            // The builder is created on the first match only, so text without links comes back as
            // the same object.
            SpannableStringBuilder builder = null;
            while (matcher.find()) {
                if (builder == null) {
                    builder = new SpannableStringBuilder(source);
                }
                // Each match gets its own span with the matched text as its URL;
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
                ClickableSpan clickableSpan = new JayceSpan(matcher.group(), linkColor);
                builder.setSpan(clickableSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (builder != null) {
                source = builder;
            }
        }
        return source;
    }

    /**
     * Link span that opens its URL in WebViewShowInfoFragment. color is a colour resource id, not
     * an ARGB value, because it goes through ContextCompat.getColor, and 0 selects the default
     * link colour resource.
     */
    static class JayceSpan extends ClickableSpan {
        private String url;
        private int color;

        JayceSpan(String url, int color) {
            this.url = url;
            this.color = color;

        }

        @Override
        @Instrumented
        public void onClick(View widget) {
            VdsAgent.onClick(this, widget);
            // Clears any selection the tap left in the text; the casts require a TextView whose
            // text is Spannable.
            Selection.removeSelection((Spannable) ((TextView) widget).getText());
            WebViewShowInfoFragment.open(AppInfo.getAppContext(), url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (color == 0) {
                ds.setColor(ContextCompat.getColor(AppInfo.getAppContext(), R.color.biao_msg_link_color));
            } else {
                ds.setColor(ContextCompat.getColor(AppInfo.getAppContext(), color));
            }
            ds.setUnderlineText(false);
        }
    }

    /**
     * Link span for an e-mail address; a tap opens a chooser for a plain-text message addressed to
     * it. The stored Context starts that chooser, and color follows the same resource-id rule as
     * JayceSpan.
     */
    static class EmailSpan extends ClickableSpan {
        private Context context;
        private String email;
        private int color;

        EmailSpan(Context context, String email, int color) {

            this.context = context;
            this.email = email;
            this.color = color;
        }

        @Override
        @Instrumented
        public void onClick(View widget) {
            VdsAgent.onClick(this, widget);
            Selection.removeSelection((Spannable) ((TextView) widget).getText());
            Intent selectorIntent = new Intent(Intent.ACTION_SEND);
            selectorIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});//收件人
            selectorIntent.putExtra(Intent.EXTRA_TEXT, "");//发送内容
            selectorIntent.setType("text/plain");

            // The chooser lets the user pick the sending app; its title is empty.
            Intent emailMessageIntent = Intent.createChooser(selectorIntent, "");
            context.startActivity(emailMessageIntent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (color == 0) {
                ds.setColor(ContextCompat.getColor(AppInfo.getAppContext(), R.color.biao_msg_link_color));
            } else {
                ds.setColor(ContextCompat.getColor(AppInfo.getAppContext(), color));
            }
            ds.setUnderlineText(false);
        }
    }

    public static CharSequence linkifyEmails(Context context, CharSequence source, int linkColor) {
        if (!TextUtils.isEmpty(source)) {
            // A match needs a name, '@', a host and at least one ".part", so "name@host" without a
            // dot is skipped.
            String expr = "[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+";
            Pattern pattern = Pattern.compile(expr);

            Matcher matcher = pattern.matcher(source);
            SpannableStringBuilder builder = null;
            while (matcher.find()) {
                if (builder == null) {
                    builder = new SpannableStringBuilder(source);
                }

                ClickableSpan clickableSpan = new EmailSpan(context, matcher.group(), linkColor);
                builder.setSpan(clickableSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // As in linkifyUrls, the input is returned unchanged when nothing matched.
            if (builder != null) {
                source = builder;
            }
        }
        return source;
    }

    public static boolean containsAtSign(String text) {
        // Accepts both the ASCII '@' and the full-width '＠'; null or empty gives false.
        return !TextUtils.isEmpty(text) && (text.contains("＠") || text.contains("@"));
    }

    public static boolean isEmail(String text) {
        // The whole string must match Android's Patterns.EMAIL_ADDRESS, so an address inside
        // longer text gives false.
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static CharSequence parseAtMentions(CharSequence target, boolean clickable) {
        return parseAtMentions(target, clickable, null);
    }

    public static CharSequence parseAtMentions(CharSequence target, boolean clickable, ClickAtLinkListener listener) {
        // Defaults to the default link colour (0) and source_Show 0, for which a tap records no
        // analytics.
        return parseAtMentions(target, clickable, listener, 0, 0);
    }

    public static CharSequence parseAtMentions(CharSequence target, boolean clickable, ClickAtLinkListener listener, int linkColor, int source_Show) {
        // No view and no self-highlighting, so without a listener a tap on a markup mention sends
        // no broadcast.
        return parseAtMentions(target, null, clickable, listener, linkColor, source_Show, false);
    }

    /**
     * Turns "@(name:...,id:...)" mentions into clickable names; when there are none,
     * plain "@name" mentions that are not part of an e-mail address are made clickable.
     */
    public static CharSequence parseAtMentions(CharSequence target, final TextView view, final boolean clickable, final
    ClickAtLinkListener listener, final int linkColor, final int source_Show, boolean highlightSelf) {
        if (!TextUtils.isEmpty(target)) {
            // The name group rejects line breaks and most ASCII and full-width punctuation, and
            // the id allows only letters and digits. A name containing '.' or a comma leaves that
            // markup unmatched, so it shows as raw text.
            String expr = "@\\(name:([^\\n\\r`~\\!@#\\$%\\^&\\*\\(\\)\\+=\\|'\\:;'\\,\\[\\]\\.\\<\\>/\\?！@#￥%……（）——\\{\\}【】‘；：”“’。，、？]+),id:([A-Za-z0-9]+)\\)";
            Pattern pattern = Pattern.compile(expr);
            // pos_offset marks the end of the previous match in target. The text between matches
            // is copied from there, so the builder ends up holding the rewritten string, not a
            // copy of target.
            int pos_offset = 0;

            SpannableStringBuilder builder = null;
            Matcher matcher = pattern.matcher(target);
            while (matcher.find()) {
                if (builder == null) {
                    builder = new SpannableStringBuilder();
                }

                String atUserName = matcher.group(1);
                LogUtils.logDefault("atUserName = " + atUserName);
                String atUserId = matcher.group(2);

                // The raw id is replaced by its EncryptTool.encodeIds form. That encoded id is
                // what listeners, the broadcast and the self-highlight comparison all see.
                if (!TextUtils.isEmpty(atUserId))
                    atUserId = EncryptTool.encodeIds(atUserId);
                final String finalAtUserId = atUserId;

                // The shown text is "@" plus the masked name, which is shorter than the markup it
                // replaces, so span positions come from the builder, not the matcher.
                String txt = "@" + ChatRoomEditionHelper.maskName(atUserName);

                builder.append(target.subSequence(pos_offset, matcher.start()));

                // For "hi @(name:Tom,id:12)!", the first pass copies "hi ", so sub_start is 3 and
                // sub_end is 3 plus the length of "@" and the masked name. pos_offset then moves
                // past the markup, and the trailing "!" is copied after the loop.
                int sub_start = builder.length();
                int sub_end = sub_start + txt.length();

                final String atText = txt;
                builder.append(atText);

                // With clickable false the markup is still rewritten to the shown text, just
                // without a span.
                if (clickable) {
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        @Instrumented
                        public void onClick(View widget) {
                            VdsAgent.onClick(this, widget);
                            Selection.removeSelection((Spannable) ((TextView) widget).getText());
                            // A listener takes over the whole tap: it gets the shown text,
                            // including '@', and the encoded id. Analytics and the broadcast only
                            // happen without a listener.
                            if (listener != null) {
                                listener.onLinkClick(atText, finalAtUserId);
                            } else {
                                // source_Show values 1 to 4 each send one analytics event; any
                                // other value sends none.
                                if (source_Show == 1) { // TT列表里面的点击
                                    BuriedPointTool.getInstance().sendUserPoint("profile_tt_list");
                                } else if (source_Show == 2) {
                                    BuriedPointTool.getInstance().sendUserPoint("profile_tt_detail");
                                } else if (source_Show == 3) {
                                    BuriedPointTool.getInstance().sendUserPoint("profile_chat");
                                } else if (source_Show == 4) {
                                    BuriedPointTool.getInstance().sendUserPoint("profile_group");
                                }
                                // The broadcast goes through LocalBroadcastManager, so only
                                // receivers registered in this app for ACTION_CHAT_ROOM_USER get
                                // the encoded uid. Without a view there is no context to send it
                                // from, so nothing is sent.
                                if (view != null) {
                                    Intent intent = new Intent();
                                    intent.setAction(ReceiverAction.ACTION_CHAT_ROOM_USER);
                                    intent.putExtra(ReceiverAction.EXTRA_UID, finalAtUserId);
                                    LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                                }
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // linkColor 0 selects the default colour resource; any other value is
                            // treated as a colour resource id. Self-highlighting only applies in
                            // that second case: the user's own mention keeps linkColor and gains a
                            // background, while other mentions are recoloured.
                            if (linkColor == 0) {
                                ds.setColor(ContextCompat.getColor(AppInfo.getAppContext(), R.color.biao_msg_link_color));
                            } else {
                                ds.setColor(ContextCompat.getColor(AppInfo.getAppContext(), linkColor));

                                LogUtils.logDefault("finalAtUserId = " + finalAtUserId);
                                LogUtils.logDefault("myUserId = " + UserInfo.getInstance().getLoginResult().getUid());

                                if (highlightSelf) {
                                    if (finalAtUserId.equals(UserInfo.getInstance().getLoginResult().getUid())) {
                                        ds.bgColor = ContextCompat.getColor(AppInfo.getAppContext(), R.color.chat_room_notify_me_color);
                                    } else {
                                        ds.setColor(ContextCompat.getColor(AppInfo.getAppContext(), R.color.chat_room_receive_msg_color));
                                    }
                                }
                            }
                            ds.setUnderlineText(false);
                            ds.clearShadowLayer();
                        }
                    };

                    builder.setSpan(clickableSpan, sub_start, sub_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                pos_offset = matcher.end();
            }

            // Copies the text after the last markup; when that markup ends the string, nothing is
            // appended.
            if (builder != null && pos_offset < target.length()) {
                builder.append(target.subSequence(pos_offset, target.length()));
            }

            // Plain mode runs only when no markup was found, so in text that mixes markup and bare
            // "@name" only the markup becomes links.
            if (builder == null) {
                List<Pair<Integer, Integer>> segments = null;

                // Ranges of e-mail-like substrings are collected in order first, so an '@' inside
                // an address is not taken for a mention.
                Pattern ePattern = Pattern.compile("[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+");
                Matcher eMatcher = ePattern.matcher(target);
                while (eMatcher.find()) {
                    if (segments == null) {
                        segments = new ArrayList<>();
                    }
                    int spanStart = eMatcher.start();
                    int spanEnd = eMatcher.end();
                    Pair<Integer, Integer> pair = new Pair<>(spanStart, spanEnd);
                    segments.add(pair);
                }

                // A plain mention is '@' followed by characters up to the first whitespace or
                // listed punctuation; in "@Tom, hi" the name group is "Tom".
                String regex = "@([^\\s`~\\!@#\\$%\\^&\\*\\(\\)\\+=\\|'\\:;'\\,\\[\\]\\.\\<\\>/\\?！@#￥%……（）——\\{\\}【】‘；：”“’。，、？]+)";
                Pattern atPattern = Pattern.compile(regex);
                Matcher atMatcher = atPattern.matcher(target);
                while (atMatcher.find()) {
                    boolean invalid = false;
                    // A range that contains the match causes a skip and is dropped. Ranges ending
                    // before the match start are dropped too, since later matches lie further
                    // right. In text with an address followed by "@Tom", the '@' inside the
                    // address falls within its range and is skipped, while "@Tom" lies past it and
                    // becomes a link.
                    if (segments != null && segments.size() > 0) {
                        Iterator<Pair<Integer, Integer>> it = segments.iterator();
                        label:
                        while (it.hasNext()) {
                            Pair<Integer, Integer> pair = it.next();
                            if (atMatcher.start() >= pair.first && atMatcher.end() <= pair.second) {
                                invalid = true;
                                it.remove();
                                break label;
                            }
                            if (atMatcher.start() > pair.second) {
                                it.remove();
                            }
                        }

                        if (invalid) {
                            continue;
                        }
                    }

                    int spanStart = atMatcher.start();
                    int spanEnd = atMatcher.end();

                    String nameText = atMatcher.group(1);
                    if (builder == null) {
                        // Here the builder copies target whole, because plain mentions keep their
                        // typed text and only gain spans at the matcher's positions.
                        builder = new SpannableStringBuilder(target);
                    }
                    if (clickable) {
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            @Instrumented
                            public void onClick(View widget) {
                                VdsAgent.onClick(this, widget);
                                Selection.removeSelection((Spannable) ((TextView) widget).getText());
                                if (listener != null) {
                                    // Plain mentions have no id, so the listener gets the name
                                    // without '@' and a null id. Without a listener only sources 1
                                    // and 2 record analytics, and no broadcast is sent.
                                    listener.onLinkClick(nameText, null);
                                } else {
                                    if (source_Show == 1) { // TT列表里面的点击
                                        BuriedPointTool.getInstance().sendUserPoint("profile_tt_list");
                                    } else if (source_Show == 2) {
                                        BuriedPointTool.getInstance().sendUserPoint("profile_tt_detail");
                                    }
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                if (linkColor == 0) {
                                    ds.setColor(ContextCompat.getColor(AppInfo.getAppContext(), R.color.biao_msg_link_color));
                                } else {
                                    ds.setColor(ContextCompat.getColor(AppInfo.getAppContext(), linkColor));
                                }

                                ds.setUnderlineText(false);
                                ds.clearShadowLayer();
                            }
                        };

                        builder.setSpan(clickableSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // When neither mode found anything, target is returned as the same object.
            if (builder != null) {
                target = builder;
            }
        }
        return target;
    }

    public static String applyAtMentions(String target, Map<String, String> data) {
        if (!TextUtils.isEmpty(target) && data != null) {
            List<Pair<Integer, Integer>> segments = null;

            Pattern ePattern = Pattern.compile("[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+");
            Matcher eMatcher = ePattern.matcher(target);
            while (eMatcher.find()) {
                if (segments == null) {
                    segments = new ArrayList<>();
                }
                int spanStart = eMatcher.start();
                int spanEnd = eMatcher.end();
                Pair<Integer, Integer> pair = new Pair<Integer, Integer>(spanStart, spanEnd);
                segments.add(pair);
            }

            String regex = "@([^\\s`~\\!@#\\$%\\^&\\*\\(\\)\\+=\\|'\\:;'\\,\\[\\]\\.\\<\\>/\\?！@#￥%……（）——\\{\\}【】‘；：”“’。，、？]+)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(target);
            StringBuilder formattedText = null;
            int pos_offset = 0;
            while (matcher.find()) {
                boolean invalid = false;
                if (segments != null && segments.size() > 0) {
                    Iterator<Pair<Integer, Integer>> it = segments.iterator();
                    label:
                    while (it.hasNext()) {
                        Pair<Integer, Integer> pair = it.next();
                        if (matcher.start() >= pair.first && matcher.end() <= pair.second) {
                            it.remove();
                            invalid = true;
                            break label;
                        }
                        if (matcher.start() > pair.second) {
                            it.remove();
                        }
                    }

                    if (invalid) {
                        continue;
                    }
                }

                // With data mapping "Tom" to an encoded id, "hi @Tom!" becomes "hi @(name:Tom,id:"
                // plus the decoded id plus ")!". "hi " is copied, the markup is appended,
                // pos_offset moves to 7, and "!" is copied after the loop.
                String userName = matcher.group(1);
                if (!TextUtils.isEmpty(userName)) {
                    String userId = data.get(userName);
                    // An unmapped name leaves pos_offset where it was, so its text is copied later
                    // along with the next chunk.
                    if (!TextUtils.isEmpty(userId)) {
                        userId = EncryptTool.decodeIds(userId);
                        String target2 = "@(name:" + userName + ",id:" + userId + ")";
                        if (formattedText == null) {
                            formattedText = new StringBuilder();
                        }
                        formattedText.append(target.subSequence(pos_offset, matcher.start()));
                        formattedText.append(target2);
                        pos_offset = matcher.end();
                    }
                }
            }

            if (formattedText != null && pos_offset < target.length()) {
                formattedText.append(target.subSequence(pos_offset, target.length()));
            }
            // A new String is returned only if at least one mention was replaced.
            if (formattedText != null) {
                target = formattedText.toString();
            }
        }
        return target;
    }

    public static void checkGooglePlay(GooglePlayListener listener) {
        // Every result other than SUCCESS, including states the user could resolve, is reported as
        // unavailable; listener must not be null.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppInfo.getAppContext());
        if (resultCode == ConnectionResult.SUCCESS) {
            listener.onAvailable();
        } else {
            listener.onUnavailable();
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // Collects the names of all installed packages the package manager returns and checks
        // whether packageName is among them; a null list gives false.
        List<PackageInfo> pInfo = context.getPackageManager().getInstalledPackages(0);

        List<String> packageNames = new ArrayList<>();
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                packageNames.add(pInfo.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);
    }

    public static void setAutoSizeText(TextView textView, int autoSizeMaxTextSize, int unit) {
        // Turns on uniform auto-sizing, then sets its range from 1 to autoSizeMaxTextSize in steps
        // of 1, all in the given TypedValue unit. This replaces the default range from the first
        // call.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 1, autoSizeMaxTextSize, 1, unit);
    }

    public interface FROM_CODE {

    }
}

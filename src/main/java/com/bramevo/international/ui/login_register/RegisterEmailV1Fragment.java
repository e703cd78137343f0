/*
 * Runs the email sign-up screen. On first creation it requests an identity token and captcha and
 * shows the captcha image; on submit it sends the token, the typed captcha and the email to the
 * registration call. The token response arrives as an encrypted string, which tokenCallback
 * decrypts with AesCrypto and parses with Gson. It keeps the token and captcha in fields that
 * register and the error handling read later. registerCallback either opens the finish-info screen
 * with the token, email and password, or, on errors, redraws or re-requests the captcha. Keyboard
 * state changes reported by the parent class drive a slide animation; focus is saved before the
 * animation and restored after it.
 */
package com.bramevo.international.ui.login_register;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.activity.keyboardpage.KeyBoardFragment;
import com.bramevo.android.similarity.activity.keyboardpage.KeyboardListenLinearLayout;
import com.bramevo.android.similarity.http.BluedHttpUtils;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.AesCrypto;
import com.bramevo.international.R;
import com.bramevo.international.customview.ClearEditText;
import com.bramevo.international.customview.XRoundedImageView;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.login_register.model.BluedCheckResult;
import com.bramevo.international.utils.CommonAnimationUtils;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.StringDealwith;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class RegisterEmailV1Fragment extends KeyBoardFragment implements
        View.OnClickListener {

    private String defaultCode = "0";
    private Context context;
    private String tag = RegisterEmailV1Fragment.class.getSimpleName();
    private View rootView, focusedView;
    private ClearEditText emailInput, captchaInput;
    private EditText passwordInput;
    private ImageView passwordStatusIcon, backIcon, logoView;
    private LinearLayout captchaLayout;
    private TextView registerButton, termsView, loginLink, termsView2,
            toRegisterView;
    private ScrollView rootScroll;
    private XRoundedImageView captchaView;
    private KeyboardListenLinearLayout keyboardLayout;

    /**
     * Captcha payload passed to loadCaptchaImage. It is set from the token response and replaced
     * from a 403 captcha-error body. Image loads are skipped while it is null or empty.
     */
    private String captcha;
    /**
     * Identity token from the latest token response. It is sent with register and forwarded to the
     * finish-info screen.
     */
    private String token;

    private Dialog loadingDialog;
    /**
     * 0 while the password shows as plain text, the initial state set in initViews; 1 while it is
     * masked.
     */
    private int passwordVisibleState;

    /**
     * Handles the token request, with fragmentActive passed as the request host. The loading
     * dialog opens in onUIStart and closes in onUIFinish.
     */
    public BluedUIHttpResponse tokenCallback = new BluedUIHttpResponse<BluedEntityA<BluedCheckResult>>(fragmentActive) {

        @Override
        protected void onUIUpdate(BluedEntityA<BluedCheckResult> bluedEntity) {
            handleCheckResult(bluedEntity);
        }

        @Override
        protected void onUIStart() {
            super.onUIStart();
            CommonMethod.showDialog(loadingDialog);
        }

        protected void handleCheckResult(BluedEntityA<BluedCheckResult> result) {
            // Only the first entity's encrypted field is read. With no data, token and captcha
            // keep their previous values.
            if (result.hasData()) {
                try {
                    // A failure to decrypt or to parse is caught below and shown as a
                    // network-error toast.
                    String deData = AesCrypto.decrypt(result.data.get(0).get_());
                    LogUtils.infoTagged(tag, "解密：deData===" + deData);
                    Gson gson = new Gson();
                    BluedCheckResult bluedCheckResult = gson.fromJson(deData, BluedCheckResult.class);
                    if (bluedCheckResult != null) {
                        token = bluedCheckResult.getToken();
                        captcha = bluedCheckResult.getCaptcha();
                        // An empty captcha leaves the current image as it is.
                        if (!StringDealwith.isNullOrEmpty(captcha))
                            LoginRegisterTools.loadCaptchaImage(captchaView, captcha);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppMethods.showToast(R.string.common_net_error);
                }
            }
        }

        @Override
        protected void onUIFinish() {
            CommonMethod.closeDialog(loadingDialog);
            super.onUIFinish();
        }

    };

    /**
     * Handles registration. On a successful response it moves on without inspecting the body.
     */
    public StringHttpResponseHandler registerCallback = new BluedUIHttpResponse(fragmentActive) {

        @Override
        protected void onUIStart() {
            super.onUIStart();
            CommonMethod.showDialog(loadingDialog);
        }

        @Override
        protected void onUIUpdate(BluedEntity bluedEntity) {
            try {
                goToFinishInfo();
            } catch (Exception e) {
                e.printStackTrace();
                AppMethods.showToast(context.getResources().getString(R.string.common_net_error));
            }
        }

        @Override
        protected void onUIFinish() {
            CommonMethod.closeDialog(loadingDialog);
            super.onUIFinish();
        }

        @Override
        public void onFailure(final Throwable error, final int responseCode, final String responseJson) {
            LogUtils.infoTagged(tag + "===error", "responseCode:" + responseCode + ",responseJson:" + responseJson);
            if (responseCode == 403) {
                // pair.first holds the numeric code the switch reads; it is cast to Integer, so
                // parseError must put an Integer there.
                final Pair pair = BluedHttpUtils.parseError(responseCode, responseJson);
                AppInfo.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        switch ((Integer) pair.first) {
                            case 4036002://验证码错误
                                TrackEventTool.getInstance().trackRegisterEvent("acode_err_mail");
                                AppMethods.showToast(R.string.biao_v1_lr_error_img_vercode_error);
                                // The error body carries a new captcha, which replaces the field
                                // and is shown, so the user can retry without a new token request.
                                captcha = LoginRegisterTools.parseCaptcha(responseJson);
                                if (!StringDealwith.isNullOrEmpty(captcha))
                                    LoginRegisterTools.loadCaptchaImage(captchaView, captcha);
                                break;
                            case 4036001:
                                // Requests a whole new token and captcha instead of reusing the
                                // stored ones.
                                requestCaptcha();
                                break;
                            default:
                                // Two codes are tracked before the generic error handling; every
                                // other code goes straight to it. The stored captcha image is
                                // redrawn either way.
                                if ((Integer) pair.first == 4036102) {//email不支持
                                    TrackEventTool.getInstance().trackRegisterEvent("unspt_mail");
                                } else if ((Integer) pair.first == 4036101) {//Email格式错误
                                    TrackEventTool.getInstance().trackRegisterEvent("format_err_mail");
                                }
                                BluedHttpUtils.handleError(error, responseCode, responseJson);
                                if (!StringDealwith.isNullOrEmpty(captcha))
                                    LoginRegisterTools.loadCaptchaImage(captchaView, captcha);
                                break;
                        }
                    }
                });

            } else {
                // Generic handling is called directly here; only the captcha reload is posted.
                BluedHttpUtils.handleError(error, responseCode, responseJson);
                AppInfo.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!StringDealwith.isNullOrEmpty(captcha))
                            LoginRegisterTools.loadCaptchaImage(captchaView, captcha);
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Refreshed on each call, so context follows the fragment's current activity even when the
        // cached view is reused.
        context = this.getActivity();
        // The views are built and the first token requested only once. Later calls return the
        // cached rootView after detaching it from its old parent, because Android does not let a
        // view that already has a parent be added to another container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sign_up_email, null);
            initViews();
            loadInitialData();
            StatusBarHelper.setTranslucentStatus(getActivity());
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews() {
        loadingDialog = CommonMethod.getLoadingDialog(context);
        registerButton = (TextView) rootView.findViewById(R.id.tv_to_register);
        registerButton.setOnClickListener(this);
        termsView = (TextView) rootView.findViewById(R.id.terms_policies);
        LoginRegisterTools.initTermsPolicyView(context, termsView, R.color.login_fragment_policy_click_color);
        backIcon = (ImageView) rootView.findViewById(R.id.icon_back);
        backIcon.setOnClickListener(this);

        logoView = (ImageView) rootView.findViewById(R.id.img_logo);

        emailInput = (ClearEditText) rootView.findViewById(R.id.et_email);
        passwordInput = (EditText) rootView.findViewById(R.id.et_password);
        // Starts with the password visible, matching passwordVisibleState 0.
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordStatusIcon = (ImageView) rootView.findViewById(R.id.password_status);
        passwordStatusIcon.setOnClickListener(this);

        captchaView = (XRoundedImageView) rootView.findViewById(R.id.iv_ver_code);
        captchaView.setOnClickListener(this);
        captchaInput = (ClearEditText) rootView.findViewById(R.id.et_input_ver_code);
        captchaLayout = (LinearLayout) rootView.findViewById(R.id.ll_ver_code);

        toRegisterView = (TextView) rootView.findViewById(R.id.tv_to_register);

        rootScroll = (ScrollView) rootView.findViewById(R.id.view_email_root);

        loginLink = (TextView) rootView.findViewById(R.id.lr_to_log_in);
        loginLink.setOnClickListener(this);
        termsView2 = (TextView) rootView.findViewById(R.id.terms_policies);

        keyboardLayout = (KeyboardListenLinearLayout) rootView.findViewById(R.id.keyboardRelativeLayout);
        // Hands the layout to KeyBoardFragment, which reports keyboard changes through
        // onKeyboardStateChanged.
        RegisterEmailV1Fragment.super.setKeyboardLayout(keyboardLayout);
    }

    private void loadInitialData() {
        requestCaptcha();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        switch (v.getId()) {
            case R.id.icon_back:
                getActivity().finish();
                break;
            case R.id.tv_to_register:
                // Submits only when all three fields are non-empty and checkPassword accepts the
                // password; otherwise nothing is sent.
                if (!TextUtils.isEmpty(emailInput.getText().toString()) && !TextUtils.isEmpty(passwordInput.getText().toString())
                        && !TextUtils.isEmpty(captchaInput.getText().toString())) {
                    if (LoginRegisterTools.checkPassword(passwordInput.getText().toString()))
                        register();
                }
                break;
            case R.id.iv_ver_code:
                // Redraws the image from the stored captcha; it does not request a new one.
                if (!StringDealwith.isNullOrEmpty(captcha))
                    LoginRegisterTools.loadCaptchaImage(captchaView, captcha);
                break;
            //切换密码的可见状态
            case R.id.password_status:
                if (passwordVisibleState == 0) {
                    passwordVisibleState = 1;
                    passwordStatusIcon.setImageResource(R.drawable.lr_password_icon_close);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordVisibleState = 0;
                    passwordStatusIcon.setImageResource(R.drawable.lr_password_icon_open);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end after the transformation method has been
                // swapped.
                passwordInput.setSelection(passwordInput.getText().length());
                break;
            case R.id.lr_to_log_in:
                TrackEventTool.getInstance().trackRegisterEvent("click_login");
                Bundle bundle = new Bundle();
                // Opens login with type 1, whereas goToFinishInfo passes 0.
                bundle.putInt(LoginRegisterTools.KEY_LOGIN_TYPE, 1);
                TerminalActivity.showFragment(context, LoginV2Fragment.class, bundle);
                break;
            default:
                break;
        }
    }

    private void requestCaptcha() {
        String type = CommonHttpUtils.typeEmail;
        // The response arrives in tokenCallback, which stores the token and captcha.
        CommonHttpUtils.requestIdentityToken(tokenCallback, type);
    }

    private void register() {
        String type = CommonHttpUtils.typeEmail;
        // The password is not part of this call; it travels only to the finish-info screen through
        // goToFinishInfo.
        CommonHttpUtils.regIdentity(registerCallback, type, token,
                captchaInput.getText().toString(), emailInput.getText().toString());
    }

    /**
     * The bundle carries type 0, the token, and the email and password as typed; the log writes a
     * mask in place of the password.
     */
    private void goToFinishInfo() {
        Bundle bundle = new Bundle();
        bundle.putInt(LoginRegisterTools.KEY_LOGIN_TYPE, 0);
        bundle.putString(LoginRegisterTools.KEY_TOKEN, token);
        bundle.putString(LoginRegisterTools.KEY_ACCOUNT, emailInput.getText().toString());
        bundle.putString(LoginRegisterTools.KEY_PASSWORD, passwordInput.getText().toString());
        LogUtils.infoTagged(tag, "tokenVer===" + token);
        LogUtils.infoTagged(tag, "email===" + emailInput.getText().toString());
        LogUtils.infoTagged(tag, "password===" + "******");
        TerminalActivity.showFragment(context, RegisterV2FinishInfoFragment.class, bundle);
    }

    @Override
    public void onKeyboardStateChanged(int state) {
        switch (state) {
            case -3:
                try {
                    saveFocus();
                    CommonAnimationUtils.animateSlideOut(rootScroll, logoView, 123, 55, -68, 133, 28, 0, new LoginV2Fragment.AniInterface() {
                        @Override
                        public void onAnimationEnd() {
                            restoreFocus();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case -2:
                try {
                    saveFocus();
                    CommonAnimationUtils.animateSlideOut(rootScroll, logoView, 123, 55, 68, 133, 28, 1, new LoginV2Fragment.AniInterface() {
                        @Override
                        public void onAnimationEnd() {
                            restoreFocus();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * When none of the three fields has focus, focusedView keeps its earlier value, so
     * restoreFocus may return focus to a field that held it before.
     */
    private void saveFocus() {
        if (emailInput.isFocused()) {
            focusedView = emailInput;
        } else if (passwordInput.isFocused()) {
            focusedView = passwordInput;
        } else if (captchaInput.isFocused()) {
            focusedView = captchaInput;
        }
    }

    /**
     * Does nothing until saveFocus has recorded a field; it compares by equals and requests focus
     * on the matching input.
     */
    private void restoreFocus() {
        if (focusedView != null) {
            if (focusedView.equals(emailInput)) {
                emailInput.requestFocus();
            } else if (focusedView.equals(passwordInput)) {
                passwordInput.requestFocus();
            } else if (focusedView.equals(captchaInput)) {
                captchaInput.requestFocus();
            }
        }
    }


}

/*
 * Collects an email address and password, asks the server to send a verification code to that
 * email, and on a response opens LinkEmail2Fragment with the entered values before finishing the
 * current activity. onCreateView builds the view once, wiring controls in initViews and then
 * reading the link mode in applyArguments. That order matters because applyArguments may hide the
 * third-party notice that initViews showed. Pressing next may first validate the password,
 * depending on the stored login type and account, and then calls requestSendCode, whose response
 * handler shows and closes the loading dialog. Keyboard state changes slide the layout and then
 * return focus to the input that held it.
 */
package com.bramevo.international.ui.login_register;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.activity.keyboardpage.KeyBoardFragment;
import com.bramevo.android.similarity.activity.keyboardpage.KeyboardListenLinearLayout;
import com.bramevo.android.similarity.http.BluedHttpUtils;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.international.R;
import com.bramevo.international.customview.ClearEditText;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.login_register.model.ThreeAccount;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonAnimationUtils;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.StringDealwith;
import com.google.gson.Gson;

/**
 * 邮箱注册或绑定(一)
 */
public class LinkEmailFragment extends KeyBoardFragment implements View.OnClickListener {
    private View rootView;
    private Context context;
    private Dialog loadingDialog;
    private ClearEditText emailEditText;
    private TextView nextButton;
    private String TAG = LinkEmailFragment.class.getSimpleName();

    private View thirdNoticeLayout;
    private TextView thirdNoticeText;
    private ClearEditText secretEditText;
    /**
     * Link mode read from the arguments; null when there are no arguments or the key is absent,
     * compared against MODE_RELINK and forwarded unchanged to the next step.
     */
    private String source;
    /**
     * Cached once in initViews from UserInfo, then read by applyArguments and onClick, so a login
     * type changed later is not seen by this instance.
     */
    private int loginType;
    private TextView logoText;

    // Keyboard handling
    private ScrollView scrollRoot;
    private KeyboardListenLinearLayout keyboardLayout;
    private View focusedView; // 软键盘状态变化时获得焦点的输入框


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        // The view is inflated and wired only once per fragment instance; when the view is
        // requested again, the cached one is first detached from its old parent, because Android
        // rejects adding a view that already has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_linkemail_v1_step1, null);
            initViews();
            applyArguments();
            StatusBarHelper.setTranslucentStatus(getActivity());
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * 初始化视图控件
     */
    private void initViews() {
        // This dialog is shown and closed by sendCodeResponseHandler and closed again in
        // onDestroy.
        loadingDialog = CommonMethod.getLoadingDialog(context);

        rootView.findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        logoText = (TextView) rootView.findViewById(R.id.tv_logo);
        emailEditText = (ClearEditText) rootView.findViewById(R.id.et_email);
        nextButton = (TextView) rootView.findViewById(R.id.tv_to_next);
        nextButton.setOnClickListener(this);

        // 三方图标文本提示
        thirdNoticeLayout = rootView.findViewById(R.id.ll_thr_root);
        thirdNoticeText = (TextView) rootView.findViewById(R.id.tv_thr_notice);

        // 密码输入框
        secretEditText = (ClearEditText) rootView.findViewById(R.id.lr_et_secret);

        // logintype
        loginType = UserInfo.getInstance().getLoginType();
        // For login type 2 the stored username holds JSON for a ThreeAccount, and its three_type
        // selects the notice text; any other type leaves the notice layout as the layout file sets
        // it. An empty username returns here, which also skips the scroll and keyboard lookups at
        // the end of this method.
        if (loginType == 2) {
            String threeThreeJsonStr = UserInfo.getInstance().getUsername();
            if (TextUtils.isEmpty(threeThreeJsonStr)) {
                return;
            }

            Gson gson = new Gson();
            ThreeAccount threeAccount = gson.fromJson(threeThreeJsonStr, ThreeAccount.class);

            String threeAccount2 = threeAccount.three_type;
            if ("facebook".equals(threeAccount2)) {
                thirdNoticeText.setText(context.getResources().getText(R.string.lr_v1_thr_bind_notice_facebook));
                thirdNoticeLayout.setVisibility(View.VISIBLE);
            } else if ("twitter".equals(threeAccount2)) {
                thirdNoticeText.setText(context.getResources().getText(R.string.lr_v1_thr_bind_notice_twitter));
                thirdNoticeLayout.setVisibility(View.VISIBLE);

            } else if ("google".equals(threeAccount2)) {
                thirdNoticeText.setText(context.getResources().getText(R.string.lr_v1_thr_bind_notice_google));
                thirdNoticeLayout.setVisibility(View.VISIBLE);

            }
        }
        scrollRoot = (ScrollView) rootView.findViewById(R.id.view_scroll_root);
        keyboardLayout = (KeyboardListenLinearLayout) rootView.findViewById(R.id.keyboardRelativeLayout);
        // The base class receives the keyboard-listening layout; onKeyboardStateChanged below
        // animates scrollRoot and logoText for the states it handles.
        super.setKeyboardLayout(keyboardLayout);

    }


    /**
     * 处理传参
     */
    private void applyArguments() {
        if (getArguments() != null) {
            source = getArguments().getString(LoginRegisterTools.KEY_LINK_MODE);
            if (!StringDealwith.isNullOrEmpty(source)) {
                // In relink mode the header switches to the relink text, and for login type 2 the
                // notice shown by initViews is hidden again; this needs logoText and
                // thirdNoticeLayout, so it must run after initViews.
                if (source.equals(LoginRegisterTools.MODE_RELINK)) {
                    logoText.setText(context.getResources().getString(R.string.lr_link_email_relink));

                    if (loginType == 2) {
                        thirdNoticeLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    /**
     * 跳转到邮箱验证码输入页面
     */
    private void goToNextStep() {
        // Email, link mode and password go to LinkEmail2Fragment under LoginRegisterTools keys; a
        // null source is stored as is. The hosting activity is finished after the next screen is
        // requested.
        Bundle bundle = new Bundle();
        bundle.putString(LoginRegisterTools.KEY_ACCOUNT, emailEditText.getText().toString());
        bundle.putString(LoginRegisterTools.KEY_LINK_MODE, source);
        bundle.putString(LoginRegisterTools.KEY_PASSWORD, secretEditText.getText().toString());

        TerminalActivity.showFragment(getActivity(), LinkEmail2Fragment.class, bundle);
        getActivity().finish();

    }

    /**
     * The handler is built when the fragment is constructed, so it is bound to that instance's
     * fragmentActive.
     */
    public StringHttpResponseHandler sendCodeResponseHandler = new BluedUIHttpResponse(this.fragmentActive) {
        @Override
        protected void onUIStart() {
            super.onUIStart();
            CommonMethod.showDialog(loadingDialog);
        }

        // A toast reports that the code was sent, then goToNextStep opens the next screen; this is
        // the only path from this fragment to LinkEmail2Fragment.
        @Override
        protected void onUIUpdate(BluedEntity entity) {
            AppMethods.showToast(context.getResources().getString(R.string.lr_link_email_send_code));
            goToNextStep();
        }

        @Override
        public void onFailure(Throwable error, int errorCode, String content) {
            // Failure logs the code and body under TAG plus a suffix and hands them to
            // BluedHttpUtils.handleError; nothing navigates, so the user stays on this screen.
            LogUtils.infoTagged(TAG + "===error", "responseCode:" + errorCode + ",responseJson:" + content);
            BluedHttpUtils.handleError(error, errorCode, content);
        }

        @Override
        protected void onUIFinish() {
            // Closing the dialog here pairs with onUIStart showing it.
            CommonMethod.closeDialog(loadingDialog);
            super.onUIFinish();
        }
    };

    /**
     * 请求发送验证码
     */
    public void requestSendCode() {
        if (!StringDealwith.isNullOrEmpty(emailEditText.getText().toString())) {
            String guid = "";
            String password = secretEditText.getText().toString();
            int userFind = 0;
            CommonHttpUtils.bindEmail(sendCodeResponseHandler,
                    emailEditText.getText().toString(), guid, password, userFind);
        } else {
            AppMethods.showToast(context.getResources().getString(R.string.biao_input_finish_ok));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if the fragment is destroyed while it is still shown.
        if (loadingDialog != null) {
            CommonMethod.closeDialog(loadingDialog);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctt_left: {
                getActivity().finish();
            }
            break;
            case R.id.tv_to_next: {
                // The tracking event is recorded on every press, before any validation.
                TrackEventTool.getInstance().trackOtherEvent("user", "link_email_next");

                // Outside relink mode, a login-type-2 user whose stored account is facebook,
                // twitter or google must pass LoginRegisterTools.checkPassword. Each break leaves
                // the switch and so skips requestSendCode, as does an empty stored username. For
                // example, source null, loginType 2, three_type "google" and a failed check send
                // nothing. In relink mode requestSendCode runs directly.
                if (StringDealwith.isNullOrEmpty(source) || !source.equals(LoginRegisterTools.MODE_RELINK)) {
                    if (loginType == 2) {
                        String threeThreeJsonStr = UserInfo.getInstance().getUsername();
                        if (TextUtils.isEmpty(threeThreeJsonStr)) {
                            break;
                        }

                        Gson gson = new Gson();
                        ThreeAccount threeAccount = gson.fromJson(threeThreeJsonStr, ThreeAccount.class);

                        String threeAccount2 = threeAccount.three_type;

                        if ("facebook".equals(threeAccount2)
                                || "twitter".equals(threeAccount2)
                                || "google".equals(threeAccount2)) {

                            if (!LoginRegisterTools.checkPassword(secretEditText.getText().toString())) {
                                break;
                            }
                        }
                    }
                }

                requestSendCode();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onKeyboardStateChanged(int state) {
        // States -2 and -3 each save focus, run the same slide animation on scrollRoot and
        // logoText, and restore focus when it ends. Between the two, the 65 argument changes sign
        // and the int before the callback goes from 1 to 0. Other states are ignored, and
        // exceptions are printed rather than thrown.
        switch (state) {
            case -2:
                try {
                    saveFocusedView();
                    CommonAnimationUtils.animateSlideOut(scrollRoot, logoText, 120, 55, 65, 10,
                            28, 1, new LoginV2Fragment.AniInterface() {
                                @Override
                                public void onAnimationEnd() {
                                    restoreFocusedView();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case -3:
                try {
                    saveFocusedView();
                    CommonAnimationUtils.animateSlideOut(scrollRoot, logoText, 120, 55, -65, 10,
                            28, 0, new LoginV2Fragment.AniInterface() {
                                @Override
                                public void onAnimationEnd() {
                                    restoreFocusedView();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * If neither input has focus, the previous value is kept, so restoreFocusedView may refocus an
     * earlier input.
     */
    private void saveFocusedView() {
        if (emailEditText.isFocused()) {
            focusedView = emailEditText;
        } else if (secretEditText.isFocused()) {
            focusedView = secretEditText;
        }

    }

    /**
     * Runs from the animation's end callback; nothing happens if no input was ever saved.
     */
    private void restoreFocusedView() {
        if (focusedView != null) {
            if (focusedView.equals(emailEditText)) {
                emailEditText.requestFocus();
            } else if (focusedView.equals(secretEditText)) {
                secretEditText.requestFocus();
            }
        }

    }
}

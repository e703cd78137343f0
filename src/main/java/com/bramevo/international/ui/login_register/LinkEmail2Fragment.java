/*
 * Second step of linking an email: the user types a numeric code sent to the address passed in the
 * arguments. Creation reads the email, link mode and a resend value, then starts a 60-second
 * countdown that keeps the resend button disabled. Confirm calls bindEmail with the code, and on
 * success it saves the binding, finishes and shows the bound email. Resend calls bindEmail with
 * the stored value and restarts the countdown only when the server accepts. Both request handlers
 * show and close one shared loading dialog. The countdown runs on the shared UI handler and is
 * removed in onDestroy.
 */
package com.bramevo.international.ui.login_register;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.android.similarity.activity.keyboardpage.KeyBoardFragment;
import com.bramevo.android.similarity.activity.keyboardpage.KeyboardListenLinearLayout;
import com.bramevo.android.similarity.http.BluedHttpUtils;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.utils.KeyboardTool;
import com.bramevo.international.R;
import com.bramevo.international.db.model.UserAccountsModel;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.utils.CommonAnimationUtils;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.StringDealwith;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;

/**
 * 第二步输入验证码
 */
public class LinkEmail2Fragment extends KeyBoardFragment implements View.OnClickListener {
    /**
     * Set in onCreateView before initViews; the countdown runnable and both handlers use it for
     * colours and strings.
     */
    private Context context;
    private View rootView;

    private ScrollView scrollRoot;
    private TextView titleView;

    private TextView noticeText, countdownButton, confirmButton;

    private GridPasswordView passwordView;

    private String tag = LinkEmail2Fragment.class.getSimpleName();

    private String email, mode, ticket;

    private Dialog loadingDialog;

    private final int totalCountdownSeconds = 60;
    private int countdownSeconds = totalCountdownSeconds;
    /**
     * Each run shows the current count, decrements, and reschedules itself one second later. From
     * 60 the label shows 60, 59, ..., 1. After showing 1 the count becomes 0 and the next run,
     * posted without delay, re-enables the button with the resend text.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds == 0) {
                countdownButton.setTextColor(ContextCompat.getColor(context, R.color.common_blue));
                countdownButton.setEnabled(true);
                countdownButton.setText(context.getResources().getString(R.string.biao_v1_lr_resend_vercode));
            } else {
                countdownButton.setTextColor(ContextCompat.getColor(context, R.color.lr_request_code_again));
                countdownButton.setEnabled(false);
                String countdownString = String.format(context.getResources().getString(R.string.biao_v1_lr_resend_vercode_after60), countdownSeconds);
                countdownButton.setText(countdownString);
                countdownSeconds--;

                if (countdownSeconds == 0) {
                    // At zero the enabling branch runs right away rather than a second later.
                    AppInfo.getUIHandler().post(this);
                } else {
                    AppInfo.getUIHandler().postDelayed(this, 1000);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The view is built once and reused, so initViews and initData, and with them the
        // countdown start, run only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_linkemail_v1_step2, null);
            initViews();
            initData();
            StatusBarHelper.setTranslucentStatus(getActivity());
        } else {
            // A reused view may still be attached to its previous container, and adding it again
            // while it has a parent would throw.
            if (rootView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) rootView.getParent();
                viewGroup.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the runnable would keep reposting itself and touch views of a destroyed
        // fragment.
        AppInfo.getUIHandler().removeCallbacks(countdownRunnable);
    }


    private KeyboardListenLinearLayout keyboardLayout;

    private void initViews() {
        // One dialog instance is shared by both HTTP handlers.
        loadingDialog = CommonMethod.getLoadingDialog(context);

        rootView.findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        titleView = (TextView) rootView.findViewById(R.id.tv_logo);

        confirmButton = (TextView) rootView.findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);

        passwordView = (GridPasswordView) rootView.findViewById(R.id.et_ver_code);
        passwordView.setPasswordType(PasswordType.NUMBER);
        passwordView.setPasswordVisibility(true);
        // Taps on the code field record an event and force the keyboard open; any failure opening
        // it is only printed.
        passwordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackEventTool.getInstance().trackOtherEvent("user","link_email_input");
                try {
                    KeyboardTool.showKeyboard(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        countdownButton = (TextView) rootView.findViewById(R.id.lr_btn_countdown);
        countdownButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        countdownButton.getPaint().setAntiAlias(true);
        countdownButton.setOnClickListener(this);

        noticeText = (TextView) rootView.findViewById(R.id.link_tv_email_notice);

        scrollRoot = (ScrollView) rootView.findViewById(R.id.view_scroll_root);

        keyboardLayout = (KeyboardListenLinearLayout) rootView.findViewById(R.id.keyboardRelativeLayout);
        // Hands the listening layout to the KeyBoardFragment base, which reports keyboard changes
        // to onKeyboardStateChanged.
        super.setKeyboardLayout(keyboardLayout);
    }

    private void initData() {
        // Without arguments the email, mode and stored value stay null and the notice text is not
        // set, but the countdown still starts.
        if (getArguments() != null) {
            email = getArguments().getString(LoginRegisterTools.KEY_ACCOUNT);
            mode = getArguments().getString(LoginRegisterTools.KEY_LINK_MODE);
            // Only MODE_RELINK changes the title; any other or empty mode keeps the layout's
            // title.
            if (!TextUtils.isEmpty(mode)) {
                if (mode.equals(LoginRegisterTools.MODE_RELINK))
                    titleView.setText(context.getResources().getString(R.string.lr_link_email_relink));
            }
            String s = String.format(context.getResources().getString(R.string.lr_link_email_receive_code), email);
            noticeText.setText(s);

            // Read from the KEY_PASSWORD argument and used only when resending the code.
            ticket = getArguments().getString(LoginRegisterTools.KEY_PASSWORD);
        }
        startCountdown();
    }

    private void startCountdown() {
        // Resetting to 60 lets a resend restart a full period whatever the current count is.
        countdownSeconds = totalCountdownSeconds;
        AppInfo.getUIHandler().post(countdownRunnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                break;
            case R.id.tv_confirm:
                TrackEventTool.getInstance().trackOtherEvent("user","link_email_ok");
                // When StringDealwith.isNullOrEmpty reports no entered code, a toast is shown
                // instead of sending a request.
                if (!StringDealwith.isNullOrEmpty(passwordView.getPassWord())) {
                    submitVerifyCode();
                } else {
                    AppMethods.showToast(context.getResources().getString(R.string.biao_input_finish_ok));
                }
                break;
            case R.id.lr_btn_countdown:
                TrackEventTool.getInstance().trackOtherEvent("user","link_email_again");
                resendCode();
                break;
        }
    }

    private void submitVerifyCode() {
        // Submission passes the typed code, an empty string in place of the stored value, and 1.
        CommonHttpUtils.bindEmail(submitVerifyCodeHandler, email, passwordView.getPassWord(), "", 1);
    }

    private void resendCode() {
        // Resending passes an empty code, the stored value, and 0.
        CommonHttpUtils.bindEmail(sendCodeHandler, email, "", ticket, 0);
    }

    private void restartCountdown() {
        startCountdown();
    }

    private void resetResendButton() {
        countdownButton.setTextColor(ContextCompat.getColor(context, R.color.lr_request_code_again));
        countdownButton.setEnabled(false);
        countdownButton.setText(context.getResources().getString(R.string.biao_v1_lr_resend_vercode));
    }

    private void onVerifySuccess() {
        AppMethods.showToast(context.getResources().getString(R.string.lr_v1_link_mobile_link_success));
        // The binding is saved with the email login type before the screen closes.
        LoginRegisterTools.saveBindInfo(UserAccountsModel.LOGIN_TYPE_EMAIL, email);
        getActivity().finish();
        // finish only schedules the close, so getActivity still returns the activity here.
        LoginRegisterTools.showBoundEmail(getActivity(), email);
    }

    /**
     * Shows the loading dialog on start and closes it on finish, whether the request succeeds or
     * fails.
     */
    public StringHttpResponseHandler submitVerifyCodeHandler = new BluedUIHttpResponse(fragmentActive) {
        @Override
        protected void onUIStart() {
            super.onUIStart();
            CommonMethod.showDialog(loadingDialog);
        }

        @Override
        protected void onUIUpdate(BluedEntity entity) {
            // If any step of onVerifySuccess throws, the user gets the network error toast instead
            // of a crash.
            try {
                onVerifySuccess();
            } catch (Exception e) {
                e.printStackTrace();
                AppMethods.showToast(context.getResources().getString(R.string.common_net_error));
            }
        }

        @Override
        public void onFailure(final Throwable error, final int code, final String content) {
            LogUtils.infoTagged(tag + "===error", "responseCode:" + code + ",responseJson:" + content);
            // Only 403 responses are parsed for a server error code; the reaction is posted to the
            // UI handler because it shows toasts and may finish the activity. Every other status
            // goes straight to the generic handleError.
            if (code == 403) {
                final Pair<Integer, String> pair = BluedHttpUtils.parseError(code, content);
                AppInfo.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        switch (pair.first) {
                            // For 4035003 the e4036207 message is shown and the activity finishes;
                            // other 403 codes fall back to handleError.
                            case 4035003:
                                AppMethods.showToast(context.getResources().getString(R.string.e4036207));
                                getActivity().finish();
                                break;
                            default:
                                BluedHttpUtils.handleError(error, code, content);
                                break;
                        }
                    }
                });
            } else {
                BluedHttpUtils.handleError(error, code, content);
            }
        }

        @Override
        protected void onUIFinish() {
            super.onUIFinish();
            CommonMethod.closeDialog(loadingDialog);
        }
    };

    public StringHttpResponseHandler sendCodeHandler = new BluedUIHttpResponse(fragmentActive) {
        @Override
        protected void onUIStart() {
            super.onUIStart();
            CommonMethod.showDialog(loadingDialog);
        }

        @Override
        protected void onUIUpdate(BluedEntity entity) {
            AppMethods.showToast(context.getResources().getString(R.string.lr_link_email_send_code));
            // The countdown restarts only after the server accepts the resend, so a failed request
            // leaves the button as it was.
            restartCountdown();
        }

        @Override
        public void onFailure(final Throwable error, final int code, final String content) {
            LogUtils.infoTagged(tag + "===error", "responseCode:" + code + ",responseJson:" + content);
            if (code == 403) {
                final Pair<Integer, String> pair = BluedHttpUtils.parseError(code, content);
                AppInfo.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        switch (pair.first) {
                            // For 4036106 the button is reset and the e4036204 message shown;
                            // other 403 codes use handleError.
                            case 4036106:
                                resetResendButton();
                                AppMethods.showToast(context.getResources().getString(R.string.e4036204));
                                break;
                            default:
                                BluedHttpUtils.handleError(error, code, content);
                                break;
                        }
                    }
                });
            } else {
                BluedHttpUtils.handleError(error, code, content);
            }
        }

        @Override
        protected void onUIFinish() {
            CommonMethod.closeDialog(loadingDialog);
            super.onUIFinish();
        }
    };

    @Override
    public void onKeyboardStateChanged(int code) {
        try {
            switch (code) {
                case -2:
                    CommonAnimationUtils.animateSlideOut(scrollRoot, titleView, 120, 55, 65, 10, 28, 1, new LoginV2Fragment.AniInterface() {
                        @Override
                        public void onAnimationEnd() {

                        }
                    });
                    break;
                case -3:
                    CommonAnimationUtils.animateSlideOut(scrollRoot, titleView, 120, 55, -65, 10, 28, 0, new LoginV2Fragment.AniInterface() {
                        @Override
                        public void onAnimationEnd() {

                        }
                    });
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

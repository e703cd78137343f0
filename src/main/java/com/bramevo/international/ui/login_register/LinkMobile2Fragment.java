/*
 * Second step of linking a phone number to an account: it shows which number a code was sent to,
 * runs a 60-second resend countdown, and submits the typed code to the server. Arguments read in
 * initData (mobile, area code, link type, verify token) decide the request flags, the notice
 * wording and where a successful result leads. Three response handlers share one loading dialog
 * and send most 403 error codes to the shared error handler, while a few codes get their own
 * toast, close the activity or open confirmation dialogs. Conflict dialogs can end in an unlink
 * request whose success runs the same onVerifySuccess path as a verified code. The countdown
 * runnable is posted on the app-wide UI handler and removed in onDestroy.
 */
package com.bramevo.international.ui.login_register;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bramevo.android.similarity.utils.KeyboardTool;
import com.bramevo.international.R;
import com.bramevo.international.db.model.UserAccountsModel;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonAnimationUtils;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;

/**
 * Extends KeyBoardFragment so the keyboard layout registered in initViews reports keyboard state
 * changes to onKeyboardStateChanged.
 */
public class LinkMobile2Fragment extends KeyBoardFragment implements View.OnClickListener {
    /**
     * Used as a prefix for the failure log tag, giving "LinkMobile2Fragment===error".
     */
    private String tag = LinkMobile2Fragment.class.getSimpleName();
    private View rootView;
    private TextView confirmButton;
    private TextView countdownButton;
    private GridPasswordView codeInput;
    private TextView logoText;
    private ScrollView scrollRoot;
    private KeyboardListenLinearLayout keyboardLayout;
    private Context context;
    private TextView numberNotice;
    private Dialog loadingDialog;
    /**
     * Raw number from the arguments; it is joined with areaCode for the code request, the saved
     * account and the mobile login.
     */
    private String mobile;
    private String areaCode;
    private String formattedMobile;
    /**
     * Link type from the arguments; null or empty counts as the plain linking flow everywhere it
     * is tested.
     */
    private String linkType;
    private String noticeText;
    /**
     * Token from the arguments, passed unchanged with every resend request.
     */
    private String verifyToken;
    private final int maxCountdown;
    /**
     * Seconds left before resend is allowed; startCountdown sets it to 60 and each countdown run
     * lowers it by one.
     */
    private int countdownSeconds;
    /**
     * Self-reposting tick: each run either shows the remaining seconds and schedules the next run,
     * or, at zero, enables the resend button and stops.
     */
    private Runnable countdownRunnable;
    public StringHttpResponseHandler verifyHandler;
    public StringHttpResponseHandler sendCodeHandler;
    public StringHttpResponseHandler unlinkHandler;

    /**
     * Builds the countdown runnable and the three response handlers once, so they exist before any
     * view or request uses them.
     */
    public LinkMobile2Fragment() {
        this.maxCountdown = 60;
        this.countdownSeconds = 60;
        // Updates the resend button once per second until it can be enabled again.
        this.countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Zero is the stop state: the button turns blue, is enabled with the resend text,
                // and nothing is reposted.
                if (LinkMobile2Fragment.this.countdownSeconds == 0) {
                    LinkMobile2Fragment.this.countdownButton.setTextColor(ContextCompat.getColor(LinkMobile2Fragment.this.context, R.color.common_blue));
                    LinkMobile2Fragment.this.countdownButton.setEnabled(true);
                    LinkMobile2Fragment.this.countdownButton.setText(LinkMobile2Fragment.this.context.getResources().getString(R.string.biao_v1_lr_resend_vercode));
                    return;
                }
                LinkMobile2Fragment.this.countdownButton.setTextColor(ContextCompat.getColor(LinkMobile2Fragment.this.context, R.color.lr_request_code_again));
                LinkMobile2Fragment.this.countdownButton.setEnabled(false);
                // The format string receives the current count, so the first run after
                // startCountdown shows 60.
                String countStr = String.format(LinkMobile2Fragment.this.context.getResources().getString(R.string.biao_v1_lr_resend_vercode_after60), Integer.valueOf(LinkMobile2Fragment.this.countdownSeconds));
                LinkMobile2Fragment.this.countdownButton.setText(countStr);
                LinkMobile2Fragment.this.countdownSeconds--;
                // Trace from 60: runs show 60, 59, and so on down to 1, one second apart. The run
                // that shows 1 lowers the count to 0 and reposts at once, so the enabled state
                // follows with no further one-second wait.
                if (LinkMobile2Fragment.this.countdownSeconds == 0) {
                    AppInfo.getUIHandler().post(this);
                } else {
                    AppInfo.getUIHandler().postDelayed(this, 1000L);
                }
            }
        };
        // Handles the code-verification request started by submitVerifyCode.
        this.verifyHandler = new BluedUIHttpResponse(this.fragmentActive) {
            @Override
            protected void onUIStart() {
                super.onUIStart();
                // The shared loading dialog stays up from request start until onUIFinish closes
                // it.
                CommonMethod.showDialog(LinkMobile2Fragment.this.loadingDialog);
            }

            @Override
            protected void onUIUpdate(BluedEntity entity) {
                try {
                    LinkMobile2Fragment.this.onVerifySuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppMethods.showToast(LinkMobile2Fragment.this.context.getResources().getString(R.string.common_net_error));
                }
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String content) {
                LogUtils.infoTagged(LinkMobile2Fragment.this.tag + "===error", "responseCode:" + statusCode + ",responseJson:" + content);
                if (statusCode == 403) {
                    // parseError yields the server error code as first and its message as second;
                    // the message later becomes the text of the confirmation dialogs.
                    final Pair<Integer, String> pair = BluedHttpUtils.parseError(statusCode, content);
                    AppInfo.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Reposted to the UI handler so toasts, dialogs and finish() run on
                            // the main thread.
                            switch (pair.first.intValue()) {
                                case 4036207:
                                case 4036210:
                                    AppMethods.showToast(LinkMobile2Fragment.this.context.getResources().getString(R.string.e4036207));
                                    LinkMobile2Fragment.this.getActivity().finish();
                                    return;
                                // The two conflict codes open the same first dialog; the code is
                                // passed along so its continue button opens the matching
                                // confirmation dialog.
                                case 4036208:
                                    LinkMobile2Fragment.this.showLinkedConflictDialog(4036208, pair.second);
                                    return;
                                case 4036209:
                                    LinkMobile2Fragment.this.showLinkedConflictDialog(4036209, pair.second);
                                    return;
                                default:
                                    // Any other 403 code falls back to the shared error handling.
                                    BluedHttpUtils.handleError(error, statusCode, content);
                                    return;
                            }
                        }
                    });
                    return;
                }
                BluedHttpUtils.handleError(error, statusCode, content);
            }

            @Override
            protected void onUIFinish() {
                super.onUIFinish();
                // Closes the dialog opened in onUIStart, after success and after failure alike.
                CommonMethod.closeDialog(LinkMobile2Fragment.this.loadingDialog);
            }
        };
        // Handles the resend request started by requestVerifyCode.
        this.sendCodeHandler = new BluedUIHttpResponse(this.fragmentActive) {
            @Override
            protected void onUIStart() {
                super.onUIStart();
                CommonMethod.showDialog(LinkMobile2Fragment.this.loadingDialog);
            }

            @Override
            protected void onUIUpdate(BluedEntity entity) {
                AppMethods.showToast(LinkMobile2Fragment.this.context.getResources().getString(R.string.biao_v1_lr_vercode_sent));
                LinkMobile2Fragment.this.restartCountdown();
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String content) {
                LogUtils.infoTagged(LinkMobile2Fragment.this.tag + "===error", "responseCode:" + statusCode + ",responseJson:" + content);
                if (statusCode == 403) {
                    final Pair<Integer, String> pair = BluedHttpUtils.parseError(statusCode, content);
                    AppInfo.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            switch (pair.first.intValue()) {
                                // For this code the countdown button is set to the resend text in
                                // the grey colour and disabled, then a toast gives the reason.
                                case 4036204:
                                    LinkMobile2Fragment.this.resetCountdownButton();
                                    AppMethods.showToast(LinkMobile2Fragment.this.context.getResources().getString(R.string.e4036204));
                                    return;
                                default:
                                    BluedHttpUtils.handleError(error, statusCode, content);
                                    return;
                            }
                        }
                    });
                    return;
                }
                BluedHttpUtils.handleError(error, statusCode, content);
            }

            @Override
            protected void onUIFinish() {
                CommonMethod.closeDialog(LinkMobile2Fragment.this.loadingDialog);
                super.onUIFinish();
            }
        };
        // Handles the request sent after the user confirms a conflict dialog.
        this.unlinkHandler = new BluedUIHttpResponse(this.fragmentActive) {
            @Override
            protected void onUIStart() {
                super.onUIStart();
                CommonMethod.showDialog(LinkMobile2Fragment.this.loadingDialog);
            }

            @Override
            protected void onUIUpdate(BluedEntity entity) {
                LinkMobile2Fragment.this.onVerifySuccess();
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String content) {
                LogUtils.infoTagged(LinkMobile2Fragment.this.tag + "===error", "responseCode:" + statusCode + ",responseJson:" + content);
                if (statusCode == 403) {
                    final Pair<Integer, String> pair = BluedHttpUtils.parseError(statusCode, content);
                    AppInfo.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            switch (pair.first.intValue()) {
                                // Only this code is special here: it shows the same toast the
                                // verify handler uses for its code pair and closes the activity.
                                case 4036210:
                                    AppMethods.showToast(LinkMobile2Fragment.this.context.getResources().getString(R.string.e4036207));
                                    LinkMobile2Fragment.this.getActivity().finish();
                                    return;
                                default:
                                    BluedHttpUtils.handleError(error, statusCode, content);
                                    return;
                            }
                        }
                    });
                    return;
                }
                BluedHttpUtils.handleError(error, statusCode, content);
            }

            @Override
            protected void onUIFinish() {
                CommonMethod.closeDialog(LinkMobile2Fragment.this.loadingDialog);
                super.onUIFinish();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        // When the cached view comes back, it is detached from its old parent first, because a
        // view can have only one parent.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_linkmobile_v1_step2, (ViewGroup) null);
            initViews();
            initData();
            StatusBarHelper.setTranslucentStatus(getActivity());
        } else if (this.rootView.getParent() != null) {
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }
        return this.rootView;
    }

    /**
     * Finds the views and wires their listeners; initData needs logoText and numberNotice, so it
     * must run after this.
     */
    private void initViews() {
        this.loadingDialog = CommonMethod.getLoadingDialog(this.context);
        this.rootView.findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                LinkMobile2Fragment.this.getActivity().finish();
            }
        });
        this.logoText = (TextView) this.rootView.findViewById(R.id.tv_logo);
        this.confirmButton = (TextView) this.rootView.findViewById(R.id.tv_confirm);
        this.confirmButton.setOnClickListener(this);
        this.codeInput = (GridPasswordView) this.rootView.findViewById(R.id.et_ver_code);
        // The code boxes take digits only and show what is typed.
        this.codeInput.setPasswordType(PasswordType.NUMBER);
        this.codeInput.setPasswordVisibility(true);
        this.codeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                try {
                    KeyboardTool.showKeyboard(LinkMobile2Fragment.this.getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.countdownButton = (TextView) this.rootView.findViewById(R.id.lr_btn_countdown);
        // setFlags replaces the paint flags with the underline flag, and setAntiAlias turns
        // smoothing back on afterwards.
        this.countdownButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.countdownButton.getPaint().setAntiAlias(true);
        this.countdownButton.setOnClickListener(this);
        this.numberNotice = (TextView) this.rootView.findViewById(R.id.link_tv_number_notice);
        this.scrollRoot = (ScrollView) this.rootView.findViewById(R.id.view_scroll_root);
        this.keyboardLayout = (KeyboardListenLinearLayout) this.rootView.findViewById(R.id.keyboardRelativeLayout);
        // Registers the layout with the base class so keyboard show and hide events reach
        // onKeyboardStateChanged.
        super.setKeyboardLayout(this.keyboardLayout);
    }

    /**
     * Reads the arguments and fills the notice text, then starts the countdown whether or not
     * arguments were given.
     */
    private void initData() {
        if (getArguments() != null) {
            this.mobile = getArguments().getString(LoginRegisterTools.EXTRA_MOBILE);
            this.formattedMobile = LoginRegisterTools.formatMobile(this.mobile);
            this.areaCode = getArguments().getString(LoginRegisterTools.EXTRA_AREA_CODE);
            this.linkType = getArguments().getString(LoginRegisterTools.EXTRA_LINK_TYPE);
            // Any link type other than change-mobile or change-login uses the plain notice; those
            // two also change the header text and use the other notice prefix.
            if (StringDealwith.isNullOrEmpty(this.linkType) || !(this.linkType.equals(LoginRegisterTools.LINK_TYPE_CHANGE_MOBILE) || this.linkType.equals(LoginRegisterTools.LINK_TYPE_CHANGE_LOGIN))) {
                this.noticeText = this.context.getResources().getString(R.string.biao_v1_lr_phone_ver_notice1);
            } else {
                this.logoText.setText(this.context.getResources().getString(R.string.lr_v1_link_mobile_change_mobile));
                this.noticeText = this.context.getResources().getString(R.string.biao_v1_lr_phone_ver_notice1_pre);
            }
            // The notice reads prefix, formatted number, then the second notice string, each
            // joined by a single space.
            this.numberNotice.setText(this.noticeText + " " + this.formattedMobile + " " + this.context.getResources().getString(R.string.biao_v1_lr_phone_ver_notice2));
            this.verifyToken = getArguments().getString(LoginRegisterTools.EXTRA_VERIFY_TOKEN);
        }
        // The countdown starts at once with the resend button disabled, because a code has already
        // been sent before this step.
        startCountdown();
    }

    /**
     * Resets the count to 60 and posts the first tick immediately instead of waiting one second.
     */
    private void startCountdown() {
        this.countdownSeconds = 60;
        AppInfo.getUIHandler().post(this.countdownRunnable);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Routes clicks by view id; the back icon has its own listener in initViews.
        switch (v.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                return;
            case R.id.lr_btn_countdown:
                requestVerifyCode();
                return;
            case R.id.tv_confirm:
                // An empty code only shows a toast; any non-empty code is sent to the server.
                if (!StringDealwith.isNullOrEmpty(this.codeInput.getPassWord())) {
                    submitVerifyCode();
                    return;
                } else {
                    AppMethods.showToast(this.context.getResources().getString(R.string.biao_input_finish_ok));
                    return;
                }
            default:
                return;
        }
    }

    /**
     * The last argument is 1 for the change-mobile and change-login types and 0 for every other
     * type, including none.
     */
    private void submitVerifyCode() {
        if (StringDealwith.isNullOrEmpty(this.linkType) || !(this.linkType.equals(LoginRegisterTools.LINK_TYPE_CHANGE_MOBILE) || this.linkType.equals(LoginRegisterTools.LINK_TYPE_CHANGE_LOGIN))) {
            CommonHttpUtils.verifyBindingCode(this.verifyHandler, this.codeInput.getPassWord(), 0);
        } else {
            CommonHttpUtils.verifyBindingCode(this.verifyHandler, this.codeInput.getPassWord(), 1);
        }
    }

    /**
     * Requests a new code for the number sent as area code, a dash and the number, for example
     * "44-7000". The last argument is 1 only for change-mobile, unlike submitVerifyCode, which
     * also uses 1 for change-login.
     */
    private void requestVerifyCode() {
        if (StringDealwith.isNullOrEmpty(this.linkType) || !this.linkType.equals(LoginRegisterTools.LINK_TYPE_CHANGE_MOBILE)) {
            CommonHttpUtils.bindIdentity(this.sendCodeHandler, this.areaCode + "-" + this.mobile, CommonHttpUtils.typeMobile, "", this.verifyToken, 0);
        } else {
            CommonHttpUtils.bindIdentity(this.sendCodeHandler, this.areaCode + "-" + this.mobile, CommonHttpUtils.typeMobile, "", this.verifyToken, 1);
        }
    }

    private void restartCountdown() {
        startCountdown();
    }

    /**
     * Puts the countdown button into the grey disabled state with the resend text; the runnable is
     * not reposted, so this holds until startCountdown runs again.
     */
    private void resetCountdownButton() {
        this.countdownButton.setTextColor(ContextCompat.getColor(this.context, R.color.lr_request_code_again));
        this.countdownButton.setEnabled(false);
        this.countdownButton.setText(this.context.getResources().getString(R.string.biao_v1_lr_resend_vercode));
    }

    /**
     * Three outcomes: change-mobile opens LinkMobileFragment; change-login and from-login save the
     * account and log in again; all other types also toast and record the number as linked before
     * logging in.
     */
    private void onVerifySuccess() {
        if (StringDealwith.isNullOrEmpty(this.linkType) || !this.linkType.equals(LoginRegisterTools.LINK_TYPE_CHANGE_MOBILE)) {
            // Inside this branch linkType is not change-mobile, so only these two types skip the
            // success toast and the linked flag.
            if (!StringDealwith.isNullOrEmpty(this.linkType) && (this.linkType.equals(LoginRegisterTools.LINK_TYPE_CHANGE_LOGIN) || this.linkType.equals(LoginRegisterTools.LINK_TYPE_FROM_LOGIN))) {
                saveLoginAccount();
            } else {
                AppMethods.showToast(this.context.getResources().getString(R.string.lr_v1_link_mobile_link_success));
                markAccountLinked();
                saveLoginAccount();
            }
            // finish() only asks the activity to close, so getActivity() still returns it for the
            // login call that follows.
            getActivity().finish();
            LoginRegisterTools.loginWithMobile(getActivity(), this.areaCode, this.mobile);
            return;
        }
        // Change-mobile goes back to the first linking screen with no arguments and closes this
        // activity.
        TerminalActivity.showFragment(getActivity(), LinkMobileFragment.class, null);
        getActivity().finish();
    }

    /**
     * Clears the login flag and stores the account under the mobile login type, keyed by the
     * joined area code and number.
     */
    private void saveLoginAccount() {
        BluedPreferences.setLoginStatus(false);
        LoginRegisterTools.saveAccount(UserAccountsModel.LOGIN_TYPE_MOBILE, LoginRegisterTools.joinMobile(this.areaCode, this.mobile));
    }

    /**
     * Stores the joined number as the linked mobile and sets the linked flag to 1.
     */
    private void markAccountLinked() {
        BluedPreferences.setLinkedMobile(LoginRegisterTools.joinMobile(this.areaCode, this.mobile));
        BluedPreferences.setMobileLinked(1);
    }

    /**
     * First dialog for both conflict codes, with cancel and continue buttons; the code decides
     * which confirmation dialog continue opens.
     */
    private void showLinkedConflictDialog(final int code, final String errMsg) {
        CommonAlertDialog.showDialog(this.context, null, "", this.context.getResources().getString(R.string.lr_v1_link_mobile_has_linked), this.context.getResources().getString(R.string.biao_v4_cancel), this.context.getResources().getString(R.string.biao_v4_continue), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialogInterface2, int which) {
                VdsAgent.onClick(this, dialogInterface2, which);
                // Codes other than the two conflict codes make the continue button do nothing.
                switch (code) {
                    case 4036208:
                        LinkMobile2Fragment.this.showConfirmUnbindDialog(errMsg);
                        return;
                    case 4036209:
                        LinkMobile2Fragment.this.showConfirmLinkDialog(errMsg);
                        return;
                    default:
                        return;
                }
            }
        }, null, null, true);
    }

    /**
     * Shows the server message with cancel and OK; OK sends the unlink request.
     */
    private void showConfirmLinkDialog(String errMsg) {
        CommonAlertDialog.showDialog(this.context, null, "", errMsg, this.context.getResources().getString(R.string.biao_v4_cancel), this.context.getResources().getString(R.string.biao_v4_ok), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialogInterface, int i) {
                VdsAgent.onClick(this, dialogInterface, i);
                LinkMobile2Fragment.this.unlinkAccount();
            }
        }, null, null, true);
    }

    /**
     * Same dialog as showConfirmLinkDialog and the same OK action; only the conflict code that
     * leads here differs.
     */
    private void showConfirmUnbindDialog(String errMsg) {
        CommonAlertDialog.showDialog(this.context, null, "", errMsg, this.context.getResources().getString(R.string.biao_v4_cancel), this.context.getResources().getString(R.string.biao_v4_ok), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialogInterface, int i) {
                VdsAgent.onClick(this, dialogInterface, i);
                LinkMobile2Fragment.this.unlinkAccount();
            }
        }, null, null, true);
    }

    /**
     * The response goes to unlinkHandler, whose success path runs onVerifySuccess.
     */
    private void unlinkAccount() {
        CommonHttpUtils.transferIdentity(this.unlinkHandler);
    }

    /**
     * Removes pending countdown ticks from the app-wide handler so none runs on a destroyed
     * fragment's views.
     */
    @Override
    public void onDestroy() {
        AppInfo.getUIHandler().removeCallbacks(this.countdownRunnable);
        super.onDestroy();
    }

    @Override
    public void onKeyboardStateChanged(int arg0) {
        try {
            switch (arg0) {
                case -3:
                    // State -3 passes the negative offset with final flag 0; the end callback is
                    // empty.
                    CommonAnimationUtils.animateSlideOut(this.scrollRoot, this.logoText, 100, 55, -45, 10, 28, 0, new LoginV2Fragment.AniInterface() {
                        @Override
                        public void onAnimationEnd() {
                        }
                    });
                    break;
                case -2:
                    // State -2 mirrors the call above with a positive offset and final flag 1.
                    CommonAnimationUtils.animateSlideOut(this.scrollRoot, this.logoText, 100, 55, 45, 10, 28, 1, new LoginV2Fragment.AniInterface() {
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

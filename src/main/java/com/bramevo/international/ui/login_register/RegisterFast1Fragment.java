/*
 * First step of fast registration, where the user picks an id and types a captcha code. On
 * creation it asks the server for an identity token, AES-decrypts the reply into a token and a
 * captcha, and loads the captcha image. Submit sends the token, the code and the id. Success
 * passes the token and id to RegisterFast2Fragment. A 403 failure is turned into an error code
 * that either fetches a new token, reloads the captcha with an error, or shows an id error with up
 * to three suggested ids. tokenVer and captcha are shared by the check response, submit and
 * refresh, so submit sends whatever token the last successful check stored.
 */
package com.bramevo.international.ui.login_register;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.bramevo.international.ui.login_register.model.BluedRegisterDuplicateIdBean;
import com.bramevo.international.utils.CommonAnimationUtils;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.Methods;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.ReboundHScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends KeyBoardFragment so keyboard changes on the layout passed to setKeyboardLayout arrive in
 * onKeyboardStateChanged. The fragment is also the click listener for the back icon, the submit
 * text, the captcha image and the Google icon.
 */
public class RegisterFast1Fragment extends KeyBoardFragment implements View.OnClickListener {
    private String tag = RegisterFast1Fragment.class.getSimpleName();
    private View rootView;
    private Context context;
    private Dialog loadingDialog;
    private TextView toRegisterButton;
    /**
     * Token from the decrypted check response, sent with every submit and forwarded to the next
     * step; null until a check response has been parsed.
     */
    private String tokenVer;
    /**
     * Captcha reference from the check response, or from a 4036002 error body; refreshVerCode
     * always loads the image from whatever value is stored here.
     */
    private String captcha;
    private String state = "0";
    private ImageView backIcon;
    private ClearEditText bluedIdEdit;
    private XRoundedImageView verCodeImage;
    private ClearEditText verCodeEdit;
    private LinearLayout verCodeLayout;
    private TextView toRegisterText;
    private ScrollView emailRootScroll;
    private KeyboardListenLinearLayout keyboardLayout;
    private TextView bluedIdError;
    private TextView verCodeError;
    private View duplicateIdLayout;
    private ReboundHScrollView duplicateIdScroll;
    private TextView duplicateIdOne;
    private TextView duplicateIdTwo;
    private TextView duplicateIdThree;
    private TextView logoText;
    private ProgressBar codeProgress;
    /**
     * Holds whichever of the two inputs had focus when a keyboard animation started. If neither
     * had focus, it keeps its previous value.
     */
    private View      focusedView;

    /**
     * Shows this fragment inside TerminalActivity without an argument bundle.
     */
    public static void start(Context context) {
        TerminalActivity.showFragment(context, RegisterFast1Fragment.class, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = this.getActivity();
        // The root view is built once and cached. initViews and initData, and with them the token
        // request, run only on the first call. On later calls the cached view is detached from its
        // old parent before it is returned, because a view can have only one parent.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_sign_up_fast1, (ViewGroup) null);
            this.initViews();
            this.initData();
            StatusBarHelper.setTranslucentStatus(this.getActivity());
            CommonMethod.setupActivity(this.getActivity());
        } else if (this.rootView.getParent() != null) {
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }

        return this.rootView;
    }

    private void initViews() {
        // One dialog is shared by both requests; each response shows it in onUIStart and closes it
        // in onUIFinish.
        this.loadingDialog = CommonMethod.getLoadingDialog(this.context);
        this.logoText = (TextView) this.rootView.findViewById(R.id.tv_logo);
        this.toRegisterButton = (TextView) this.rootView.findViewById(R.id.tv_to_register);
        this.toRegisterButton.setOnClickListener(this);
        this.backIcon = (ImageView) this.rootView.findViewById(R.id.icon_back);
        this.backIcon.setOnClickListener(this);
        this.bluedIdEdit = (ClearEditText) this.rootView.findViewById(R.id.et_email);
        // Tapping the id field only records a tracking event; focus and typing are handled by the
        // view itself.
        this.bluedIdEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                TrackEventTool.getInstance().trackRegisterEvent("create_blued_id");
            }
        });
        this.verCodeImage = (XRoundedImageView) this.rootView.findViewById(R.id.iv_ver_code);
        this.verCodeImage.setOnClickListener(this);
        // The Google icon is not stored in a field, but its clicks go to onClick like the other
        // buttons.
        this.rootView.findViewById(R.id.lr_icon_google).setOnClickListener(this);
        this.verCodeEdit = (ClearEditText) this.rootView.findViewById(R.id.et_input_ver_code);
        this.verCodeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                TrackEventTool.getInstance().trackRegisterEvent("reg_code_input");
            }
        });
        this.verCodeLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_ver_code);
        this.toRegisterText = (TextView) this.rootView.findViewById(R.id.tv_to_register);
        this.emailRootScroll = (ScrollView) this.rootView.findViewById(R.id.view_email_root);
        this.bluedIdError = (TextView) this.rootView.findViewById(R.id.reg_error_blued_id);
        this.verCodeError = (TextView) this.rootView.findViewById(R.id.reg_error_code);
        this.duplicateIdLayout = this.rootView.findViewById(R.id.reg_duplicate_blued_id_error_layout);
        this.duplicateIdScroll = (ReboundHScrollView) this.rootView.findViewById(R.id.reg_duplicate_blued_id_error_scroll);
        this.duplicateIdScroll.setOnScrollStateChangeListener(new ReboundHScrollView.OnScrollStateChangeListener() {
            @Override
            public void onScrollStart() {
            }

            @Override
            public void onScrollEnd() {
            }
        });
        this.duplicateIdOne = (TextView) this.rootView.findViewById(R.id.reg_duplicate_blued_id_error_one_tv);
        this.duplicateIdTwo = (TextView) this.rootView.findViewById(R.id.reg_duplicate_blued_id_error_two_tv);
        this.duplicateIdThree = (TextView) this.rootView.findViewById(R.id.reg_duplicate_blued_id_error_three_tv);
        this.keyboardLayout = (KeyboardListenLinearLayout) this.rootView.findViewById(R.id.keyboardRelativeLayout);
        // Hands the keyboard-aware layout to KeyBoardFragment, which is what triggers
        // onKeyboardStateChanged.
        super.setKeyboardLayout(this.keyboardLayout);
        this.verCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the code hides the code error set by a 4036002 failure, including
                // the clearing done by refreshVerCode.
                RegisterFast1Fragment.this.verCodeError.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.bluedIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Changing the id hides the id error and the duplicate-id suggestions. This also
                // happens when a suggestion tap copies its text into the field.
                RegisterFast1Fragment.this.bluedIdError.setVisibility(View.GONE);
                RegisterFast1Fragment.this.duplicateIdLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.codeProgress = (ProgressBar) this.rootView.findViewById(R.id.code_progress);
    }

    private void initData() {
        // The token and captcha are fetched as soon as the view is first built, before the user
        // can submit.
        this.requestCheck();
    }

    @Override
    public boolean onBackPressed2() {
        // Logs the event and finishes the host activity, then lets the base class handle back as
        // well.
        this.exitPage();
        return super.onBackPressed2();
    }

    private void exitPage() {
        TrackEventTool.getInstance().trackElapsedTime("blued_id_return", "");
        // Finishes the whole host activity instead of popping only this fragment.
        this.getActivity().finish();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.icon_back:
                this.exitPage();
                break;
            case R.id.tv_to_register:
                // Submits only when both fields are non-empty. Otherwise the click does nothing
                // and shows no message.
                if (!TextUtils.isEmpty(this.bluedIdEdit.getText().toString()) && !TextUtils.isEmpty(this.verCodeEdit.getText().toString())) {
                    TrackEventTool.getInstance().trackRegisterEvent("reg_next_fast");
                    this.submitRegister();
                }
                break;
            case R.id.iv_ver_code:
                TrackEventTool.getInstance().trackElapsedTime("reg_code_refresh", "");
                // Reloads the image from the stored captcha without asking for a new token, and
                // clears the typed code.
                this.refreshVerCode();
                break;
            case R.id.lr_to_log_in:
                Bundle bundle = new Bundle();
                // Login type 1 is passed to LoginV2Fragment.
                bundle.putInt(LoginRegisterTools.KEY_LOGIN_TYPE, 1);
                TerminalActivity.showFragment(this.context, LoginV2Fragment.class, bundle);
                break;
            case R.id.lr_icon_google:
                // Forwards this fragment's own arguments to the Google login flow.
                LoginRegisterTools.openThirdPartyLogin(this.getActivity(), LoginV1ForThreeActivity.TYPE_GOOGLE, this.getArguments());
                break;
        }

    }

    private void requestCheck() {
        // Its result arrives in checkResponse, which stores tokenVer and captcha.
        CommonHttpUtils.requestIdentityToken(this.checkResponse, CommonHttpUtils.typeFast);
    }

    private void submitRegister() {
        // Sends the stored token, the typed code and the typed id in that order; the outcome
        // arrives in registerResponse.
        CommonHttpUtils.regIdentity2(this.registerResponse, CommonHttpUtils.typeFast, this.tokenVer, this.verCodeEdit.getText().toString(), this.bluedIdEdit.getText().toString());
    }

    private void goToFastTwo() {
        Bundle bundle = new Bundle();
        // RegisterFast2Fragment reads login type 3, the token and the typed id back in its
        // initData under these same keys.
        bundle.putInt(LoginRegisterTools.KEY_LOGIN_TYPE, 3);
        bundle.putString(LoginRegisterTools.KEY_TOKEN, this.tokenVer);
        bundle.putString(LoginRegisterTools.KEY_ACCOUNT, this.bluedIdEdit.getText().toString());
        LogUtils.infoTagged(this.tag, "email===" + this.bluedIdEdit.getText().toString());
        TerminalActivity.showFragment(this.context, RegisterFast2Fragment.class, bundle);
        TrackEventTool.getInstance().trackRegisterEvent("reg_success_fast");
    }

    @Override
    public void onKeyboardStateChanged(int state) {
        try {
            switch(state) {
                // State -3 runs the slide animation with offset -68 and last argument 0, and state
                // -2 runs it with 68 and 1. Any other state does nothing. Focus is saved before
                // the animation and given back in its end callback, so the input in use keeps
                // focus afterwards.
                case -3:
                    this.saveFocusedView();
                    CommonAnimationUtils.animateSlideOut(this.emailRootScroll, this.logoText, 123, 55, -68, 0, 28, 0, new LoginV2Fragment.AniInterface() {
                        @Override
                        public void onAnimationEnd() {
                            RegisterFast1Fragment.this.restoreFocusedView();
                        }
                    });
                    break;
                case -2:
                    this.saveFocusedView();
                    CommonAnimationUtils.animateSlideOut(this.emailRootScroll, this.logoText, 123, 55, 68, 0, 28, 1, new LoginV2Fragment.AniInterface() {
                        @Override
                        public void onAnimationEnd() {
                            RegisterFast1Fragment.this.restoreFocusedView();
                        }
                    });
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveFocusedView() {
        // Only the two inputs are tracked; focus on any other view leaves focusedView unchanged.
        if (bluedIdEdit.isFocused()) {
            this.focusedView = bluedIdEdit;
        } else if (verCodeEdit.isFocused()) {
            this.focusedView = verCodeEdit;
        }
    }

    private void restoreFocusedView() {
        if (this.focusedView != null) {
            // Compares the stored view against each input and asks the matching one for focus
            // again.
            if (this.focusedView.equals(bluedIdEdit)) {
                bluedIdEdit.requestFocus();
            } else if (this.focusedView.equals(verCodeEdit)) {
                verCodeEdit.requestFocus();
            }
        }
    }

    /**
     * Handles the token request. onUIStart times it and shows the dialog, onUIUpdate decrypts the
     * result, onFailure reports the time taken, and onUIFinish closes the dialog.
     */
    public BluedUIHttpResponse checkResponse = new BluedUIHttpResponse<BluedEntityA<BluedCheckResult>>(fragmentActive) {
        long startTime;
        long elapsedTime;

        @Override
        protected void onUIUpdate(BluedEntityA<BluedCheckResult> entity) {
            // The cast lets the typed entity be passed to handleCheckResult.
            this.handleCheckResult((BluedEntityA) entity);
        }

        @Override
        protected void onUIStart() {
            // The start time is taken before anything else, so the reported time covers the whole
            // request.
            this.startTime = System.currentTimeMillis();
            super.onUIStart();
            CommonMethod.showDialog(RegisterFast1Fragment.this.loadingDialog);
        }

        protected void handleCheckResult(BluedEntityA<BluedCheckResult> entity) {
            if (entity.hasData()) {
                try {
                    // Only the first data item is read. Its payload is AES-decrypted and parsed
                    // from JSON into a BluedCheckResult; an empty list skips all of this.
                    String decrypted = AesCrypto.decrypt((entity.data.get(0)).get_());
                    BluedCheckResult result = (new Gson()).fromJson(decrypted, BluedCheckResult.class);
                    if (result != null) {
                        RegisterFast1Fragment.this.tokenVer = result.getToken();
                        RegisterFast1Fragment.this.captcha = result.getCaptcha();
                        // The monitor report and the image load happen only when a captcha came
                        // back. A token with an empty captcha is stored, but no image is shown.
                        if (!StringDealwith.isNullOrEmpty(RegisterFast1Fragment.this.captcha)) {
                            // Example: a start at 1000 ms and a result at 1350 ms give 350, which
                            // is sent with a status of 0 and "success".
                            elapsedTime = System.currentTimeMillis() - startTime;
                            CommonHttpUtils.sendQrMonitor(LoginRegisterTools.buildMonitorMessage(LoginRegisterTools.VER_CODE_TAG, 0, 0, this.elapsedTime, "success"));

                            LoginRegisterTools.loadVerifyCode(RegisterFast1Fragment.this.verCodeImage, RegisterFast1Fragment.this.codeProgress, RegisterFast1Fragment.this.captcha, 1, LoginRegisterTools.VER_CODE_TAG);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Decrypt or parse failures end here with the generic network error toast, and
                    // no image is loaded.
                    AppMethods.showToast(R.string.common_net_error);
                }

            }
        }

        @Override
        public void onFailure(Throwable error, int statusCode, String responseBody) {
            super.onFailure(error, statusCode, responseBody);
            elapsedTime = System.currentTimeMillis() - startTime;
            // A non-null error gives its message, as in "report message:Throwable:timeout". A null
            // error gives the status code instead, as in "report
            // message:Throwable:null,statusCode:500". The code therefore appears only when error
            // is null.
            String errorReason = "report message:Throwable:" + (error != null ? error.getMessage() : "null,statusCode:" + statusCode);
            // The third argument is 1 here and 0 in the success report, which keeps the two
            // outcomes apart in the same monitor tag.
            CommonHttpUtils.sendQrMonitor(LoginRegisterTools.buildMonitorMessage(LoginRegisterTools.VER_CODE_TAG, 0, 1, this.elapsedTime, errorReason));
        }

        @Override
        protected void onUIFinish() {
            // Closes the dialog before the base class finishes, on success and on failure alike.
            CommonMethod.closeDialog(RegisterFast1Fragment.this.loadingDialog);
            super.onUIFinish();
        }
    };
    /**
     * Handles the submit request. Any success moves on to the next step without reading the reply
     * body, and each failure reloads the captcha or fetches a new token.
     */
    public StringHttpResponseHandler registerResponse = new BluedUIHttpResponse(fragmentActive) {
        @Override
        protected void onUIUpdate(BluedEntity entity) {
            try {
                // Success needs nothing from the body; the token and id that go forward are the
                // ones already held on this screen.
                RegisterFast1Fragment.this.goToFastTwo();
            } catch (Exception e) {
                e.printStackTrace();
                AppMethods.showToast(RegisterFast1Fragment.this.context.getResources().getString(R.string.common_net_error));
            }

        }

        @Override
        protected void onUIStart() {
            super.onUIStart();
            CommonMethod.showDialog(RegisterFast1Fragment.this.loadingDialog);
        }

        @Override
        public void onFailure(final Throwable error, final int statusCode, final String responseJson) {
            // Every failure is logged with its status code and raw body before it is handled.
            LogUtils.infoTagged(RegisterFast1Fragment.this.tag + "===error", "responseCode:" + statusCode + ",responseJson:" + responseJson);
            // Only 403 bodies are parsed into a pair: the first item is cast to an Integer code
            // and the second to the message to display. The UI changes are posted through
            // AppInfo's UI handler.
            if (statusCode == 403) {
                final Pair pair = BluedHttpUtils.parseError(statusCode, responseJson);

                AppInfo.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        switch ((Integer)pair.first) {
                            case 4036001:
                                // This code gets a fresh token and captcha through the same
                                // request that runs at startup.
                                RegisterFast1Fragment.this.requestCheck();
                                break;
                            case 4036002:
                                // The new captcha is read from the error body, so the reload shows
                                // a new image rather than the old one.
                                RegisterFast1Fragment.this.captcha = LoginRegisterTools.parseCaptcha(responseJson);
                                RegisterFast1Fragment.this.refreshVerCode();
                                // The error must be shown after refreshVerCode, because clearing
                                // the code field fires the watcher that hides verCodeError.
                                RegisterFast1Fragment.this.verCodeError.setText(R.string.biao_v1_lr_error_img_vercode_error);
                                RegisterFast1Fragment.this.verCodeError.setVisibility(View.VISIBLE);
                                break;
                            case 4038001:
                            case 4038002:
                                // The server's message appears under the id field. The captcha is
                                // reloaded and the typed code cleared, so a new code has to be
                                // entered.
                                RegisterFast1Fragment.this.bluedIdError.setText((CharSequence)pair.second);
                                RegisterFast1Fragment.this.bluedIdError.setVisibility(View.VISIBLE);
                                RegisterFast1Fragment.this.refreshVerCode();
                                // The taken id comes with up to three suggested ids that can be tapped to fill in
                                if((Integer)pair.first == 4038002) {
                                    Gson gson = new Gson();
                                    try {
                                        // The same error body is parsed a second time, now as a
                                        // list whose first item carries the suggested ids.
                                        BluedEntityA<BluedRegisterDuplicateIdBean> response =
                                                gson.fromJson(responseJson, new TypeToken<BluedEntityA<BluedRegisterDuplicateIdBean>>() {
                                                }.getType());
                                        if(response == null || !response.hasData() || response.data.get(0) == null) {
                                            RegisterFast1Fragment.this.duplicateIdLayout.setVisibility(View.GONE);
                                            // This break leaves the whole switch, with the
                                            // suggestion row hidden.
                                            break;
                                        }
                                        BluedRegisterDuplicateIdBean bean = response.data.get(0);
                                        if(!Methods.isListEmpty(bean.remind_fast_id)) {
                                            RegisterFast1Fragment.this.duplicateIdLayout.setVisibility(View.VISIBLE);

                                            List<TextView> tips = new ArrayList<TextView>();
                                            tips.add(RegisterFast1Fragment.this.duplicateIdOne);
                                            tips.add(RegisterFast1Fragment.this.duplicateIdTwo);
                                            tips.add(RegisterFast1Fragment.this.duplicateIdThree);
                                            // At most three suggestions fill the three slots in
                                            // order: 5 suggestions show 3, and 2 fill only the
                                            // first two. Slots past the list size are hidden.
                                            for(int i = 0; i < Math.min(3, bean.remind_fast_id.size()); i++) {
                                                tips.get(i).setVisibility(View.VISIBLE);
                                                tips.get(i).setText(bean.remind_fast_id.get(i));
                                                // Each slot copies its own text into the id field.
                                                // Through the id watcher, this also hides the id
                                                // error and this suggestion row.
                                                tips.get(i).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    @Instrumented
                                                    public void onClick(View view) {
                                                        VdsAgent.onClick(this, view);
                                                        if(view instanceof TextView) {
                                                            RegisterFast1Fragment.this.bluedIdEdit.setText(((TextView) view).getText());
                                                        }
                                                    }
                                                });
                                            }
                                            // Starts at the list size, so with three or more
                                            // suggestions it runs zero times, and with one
                                            // suggestion it hides slots two and three.
                                            for(int i = bean.remind_fast_id.size(); i < 3; i++) {
                                                tips.get(i).setVisibility(View.GONE);
                                            }
                                        }else{
                                            RegisterFast1Fragment.this.duplicateIdLayout.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A body that can't be parsed only hides the suggestions;
                                        // the id error set above stays visible.
                                        RegisterFast1Fragment.this.duplicateIdLayout.setVisibility(View.GONE);
                                    }
                                }
                                break;
                            default:
                                // Any other 403 code goes to the shared error handler and gets a
                                // new captcha image.
                                BluedHttpUtils.handleError(error, statusCode, responseJson);
                                RegisterFast1Fragment.this.refreshVerCode();
                        }

                    }
                });
            } else {
                // Non-403 failures are handled right away by the shared handler; only the captcha
                // reload is posted to the UI handler.
                BluedHttpUtils.handleError(error, statusCode, responseJson);
                AppInfo.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        RegisterFast1Fragment.this.refreshVerCode();
                    }
                });
            }
        }

        @Override
        protected void onUIFinish() {
            CommonMethod.closeDialog(RegisterFast1Fragment.this.loadingDialog);
            super.onUIFinish();
        }
    };
    private void refreshVerCode() {
        // Uses the same arguments as handleCheckResult. Clearing the code field afterwards also
        // hides verCodeError through its watcher.
        LoginRegisterTools.loadVerifyCode(this.verCodeImage, codeProgress, this.captcha, 1, LoginRegisterTools.VER_CODE_TAG);
        this.verCodeEdit.setText("");
    }
}

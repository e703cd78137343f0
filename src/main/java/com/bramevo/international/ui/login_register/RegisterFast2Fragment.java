/*
 * Second step of fast registration: it takes the login type, token and account from the arguments
 * and asks for a password. The password shows as plain text by default, and a status icon switches
 * it between plain and masked. When the password is 6 to 12 characters long, all four values are
 * passed on to RegisterV2FinishInfoFragment. This step makes no network request. Keyboard changes
 * slide the scroll view and logo as in the first step, and focus goes back to the password
 * afterwards.
 */
package com.bramevo.international.ui.login_register;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.activity.keyboardpage.KeyBoardFragment;
import com.bramevo.android.similarity.activity.keyboardpage.KeyboardListenLinearLayout;
import com.bramevo.international.R;
import com.bramevo.international.utils.CommonAnimationUtils;
import com.bramevo.international.utils.LogUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Extends KeyBoardFragment so keyboard changes arrive in onKeyboardStateChanged, and handles the
 * clicks on the back icon, the submit text and the password status icon.
 */
public class RegisterFast2Fragment extends KeyBoardFragment implements View.OnClickListener{
    private String tag = RegisterEmailV1Fragment.class.getSimpleName();
    private View rootView;
    private Context context;
    private TextView toRegisterText;
    /**
     * Login type from the arguments, which is 3 when opened by RegisterFast1Fragment; it is
     * forwarded unchanged.
     */
    private int fromType;
    private String tokenVer;
    private String account;
    private ImageView backIcon;
    private EditText passwordEdit;
    private ImageView passwordStatusIcon;
    private LinearLayout verCodeLayout;
    private ScrollView emailRootScroll;
    private KeyboardListenLinearLayout keyboardLayout;
    private TextView passwordError;
    /**
     * 0 means plain text with the open icon, which is how initViews starts; 1 means masked with
     * the close icon. Only the status icon changes it.
     */
    private int passwordState = 0;
    private TextView logoText;
    private View focusedView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = this.getActivity();
        // Built and filled once. Later calls detach the cached view from its old parent before
        // returning it and do not read the arguments again.
        if(this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_sign_up_fast2, (ViewGroup)null);
            this.initViews();
            this.initData();
            StatusBarHelper.setTranslucentStatus(this.getActivity());
        } else if(this.rootView.getParent() != null) {
            ((ViewGroup)this.rootView.getParent()).removeView(this.rootView);
        }

        return this.rootView;
    }

    private void initViews() {
        this.toRegisterText = (TextView)this.rootView.findViewById(R.id.tv_to_register);
        this.toRegisterText.setOnClickListener(this);
        this.logoText = (TextView) this.rootView.findViewById(R.id.tv_logo);
        this.backIcon = (ImageView)this.rootView.findViewById(R.id.icon_back);
        this.backIcon.setOnClickListener(this);
        this.passwordEdit = (EditText)this.rootView.findViewById(R.id.et_password);
        // Starts in plain text, which matches passwordState 0.
        this.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        this.passwordStatusIcon = (ImageView)this.rootView.findViewById(R.id.password_status);
        this.passwordStatusIcon.setOnClickListener(this);
        this.verCodeLayout = (LinearLayout)this.rootView.findViewById(R.id.ll_ver_code);
        this.emailRootScroll = (ScrollView)this.rootView.findViewById(R.id.view_email_root);
        this.passwordError = (TextView)this.rootView.findViewById(R.id.reg_error_password);
        this.keyboardLayout = (KeyboardListenLinearLayout)this.rootView.findViewById(R.id.keyboardRelativeLayout);
        super.setKeyboardLayout(this.keyboardLayout);
        this.passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the length error shown by isPasswordValid.
                RegisterFast2Fragment.this.passwordError.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initData() {
        // getArguments() returns null when no bundle was given, and these calls would then throw.
        // Callers must pass the three keys, as RegisterFast1Fragment does.
        this.fromType = this.getArguments().getInt(LoginRegisterTools.KEY_LOGIN_TYPE);
        this.tokenVer = this.getArguments().getString(LoginRegisterTools.KEY_TOKEN);
        this.account = this.getArguments().getString(LoginRegisterTools.KEY_ACCOUNT);
    }

    /**
     * Counts characters, inclusive at both ends: 5 fails, 6 and 12 pass, and 13 fails. Only the
     * length is checked. On failure it also shows the error text as a side effect.
     */
    private boolean isPasswordValid() {
        boolean valid = false;
        int passwordLenth = this.passwordEdit.getText().length();
        if(passwordLenth >= 6 && passwordLenth <= 12) {
            valid = true;
        } else {
            this.passwordError.setText(R.string.lr_password_long);
            this.passwordError.setVisibility(View.VISIBLE);
        }

        return valid;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch(view.getId()) {
            case R.id.icon_back:
                this.getActivity().finish();
                break;
            case R.id.tv_to_register:
                // An invalid length shows its message and stays on this screen.
                if(this.isPasswordValid()){
                    goToFinishInfo();
                }
                break;
            case R.id.lr_to_log_in:
                Bundle bundle = new Bundle();
                bundle.putInt(LoginRegisterTools.KEY_LOGIN_TYPE, 1);
                TerminalActivity.showFragment(this.context, LoginV2Fragment.class, bundle);
                break;
            case R.id.password_status:
            // Switches the transformation method and icon together, so passwordState always
            // matches what is on screen.
            if(this.passwordState == 0) {
                this.passwordState = 1;
                this.passwordStatusIcon.setImageResource(R.drawable.lr_password_icon_close);
                this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                this.passwordState = 0;
                this.passwordStatusIcon.setImageResource(R.drawable.lr_password_icon_open);
                this.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }

            // Puts the cursor after the last character once the transformation method has been
            // swapped.
            this.passwordEdit.setSelection(this.passwordEdit.getText().length());
        }
    }

    private void goToFinishInfo() {
        Bundle bundle = new Bundle();
        // Forwards the values this screen received, plus the typed password under its own key.
        bundle.putInt(LoginRegisterTools.KEY_LOGIN_TYPE, this.fromType);
        bundle.putString(LoginRegisterTools.KEY_TOKEN, this.tokenVer);
        bundle.putString(LoginRegisterTools.KEY_ACCOUNT, this.account);
        bundle.putString(LoginRegisterTools.KEY_PASSWORD, this.passwordEdit.getText().toString());
        LogUtils.infoTagged(this.tag, "re_acount===" + this.account);
        TerminalActivity.showFragment(this.context, RegisterV2FinishInfoFragment.class, bundle);
        TrackEventTool.getInstance().trackRegisterEvent("create_id_fast");
    }

    @Override
    public void onKeyboardStateChanged(int state) {
        try {
            switch(state) {
                // Same slide as the first step, except that the fourth argument is 133 instead of
                // 0. The password keeps focus through the animation.
                case -3:
                    this.saveFocusedView();
                    CommonAnimationUtils.animateSlideOut(this.emailRootScroll, this.logoText, 123, 55, -68, 133, 28, 0, new LoginV2Fragment.AniInterface() {
                        @Override
                        public void onAnimationEnd() {
                            RegisterFast2Fragment.this.restoreFocusedView();
                        }
                    });
                    break;
                case -2:
                    this.saveFocusedView();
                    CommonAnimationUtils.animateSlideOut(this.emailRootScroll, this.logoText, 123, 55, 68, 133, 28, 1, new LoginV2Fragment.AniInterface() {
                        @Override
                        public void onAnimationEnd() {
                            RegisterFast2Fragment.this.restoreFocusedView();
                        }
                    });
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveFocusedView() {
        // Only the password is tracked; if it isn't focused, focusedView keeps its old value.
        if (passwordEdit.isFocused()) {
            this.focusedView = passwordEdit;
        }
    }

    private void restoreFocusedView() {
        if (this.focusedView != null) {
            if (this.focusedView.equals(passwordEdit)) {
                passwordEdit.requestFocus();
            }
        }
    }
}

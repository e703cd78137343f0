/*
 * Landing screen offering log in and sign up. onCreateView inflates the layout once and reuses it
 * afterwards. Clicks open the login screen or the first registration screen and send a tracking
 * event. onResume opens the login screen directly when SignInActivity has set jumpToLogin. All
 * tracking goes through the TrackEventTool singleton.
 */
package com.bramevo.international.ui.login_register;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.ui.setting.fragment.ServerAddressSettingFragment;
import com.bramevo.international.utils.OnClickListenerUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class SignInSecondFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private Context context;
    private TextView termsPolicyView;
    private TextView signUpView;
    private TextView logInView;
    private Button serverSettingButton;
    private Button hiddenServerButton;
    /**
     * Set by SignInActivity. It is consumed and cleared in onResume, so the login screen opens
     * only once.
     */
    public boolean jumpToLogin = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        context = getActivity();
        // The view is kept across calls. On reuse it is first detached from its old parent,
        // because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_signin, null);
            initViews();
            hideServerButton();
            StatusBarHelper.setStatusBarMode(getActivity(), true);
            // Sent only on first inflation, not each time the view is reused.
            TrackEventTool.getInstance().trackRegisterEvent("applaunch>landing");
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }


    private void initViews() {
        getActivity().getWindow().setBackgroundDrawableResource(R.drawable.login_background);
        termsPolicyView = (TextView) rootView.findViewById(R.id.terms_policies);
        LoginRegisterTools.initTermsPolicyView(context, termsPolicyView, R.color
                .login_fragment_policy_click_color);
        serverSettingButton = (Button) rootView.findViewById(R.id.signin_setting_server);
        serverSettingButton.setOnClickListener(this);
        logInView = (TextView) rootView.findViewById(R.id.tv_log_in);
        logInView.setOnClickListener(this);
        signUpView = (TextView) rootView.findViewById(R.id.tv_sign_up);
        signUpView.setOnClickListener(this);
    }

    private void hideServerButton() {
        // Looks up the same id as serverSettingButton, so the server setting button set up in
        // initViews ends up hidden.
        hiddenServerButton = (Button) rootView.findViewById(R.id.signin_setting_server);
        hiddenServerButton.setOnClickListener(this);
        hiddenServerButton.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (jumpToLogin) {
            // Cleared before showing, so a later resume, such as returning from the login screen,
            // does not open it again.
            jumpToLogin = false;
            TerminalActivity.showFragment(context, LoginV2Fragment.class, null);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_log_in:
                // Taps that isRepeatClick reports as repeats for this id are ignored, so no screen
                // opens and no event is sent for them.
                if (!OnClickListenerUtils.isRepeatClick(R.id.tv_log_in)) {
                    TrackEventTool.getInstance().trackRegisterEvent("click_login");

                    Bundle bundle = new Bundle();
                    // Login type 0 is passed here, whereas the jump in onResume passes no bundle.
                    bundle.putInt(LoginRegisterTools.KEY_LOGIN_TYPE, 0);
                    TerminalActivity.showFragment(context, LoginV2Fragment.class, bundle);
                }
                break;
            case R.id.tv_sign_up:
                if (!OnClickListenerUtils.isRepeatClick(R.id.tv_sign_up)) {
                    RegisterFast1Fragment.start(context);
                    TrackEventTool.getInstance().trackRegisterEvent("reg_btn_fast");
                }
                break;
            case R.id.signin_setting_server:
                // There is no break here, so control falls into default, which only breaks.
                TerminalActivity.showFragment(getActivity(), ServerAddressSettingFragment.class, null);
            default:
                break;
        }
    }
}

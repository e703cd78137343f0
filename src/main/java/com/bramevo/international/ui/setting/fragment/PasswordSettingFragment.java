/*
 * Shows the password settings hub with rows for changing the password, pay settings and the lock
 * pattern. The lock-pattern row opens the management screen when a pattern is stored, or the
 * creation screen when none is. Each onResume re-reads the stored pattern and its on/off flag into
 * the status label. When no pattern exists, the on flag is forced off, keeping the two preferences
 * consistent.
 */
package com.bramevo.international.ui.setting.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PasswordSettingFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private LinearLayout modifyPwdLayout;
    private LinearLayout paySettingLayout;
    private LinearLayout lockPatternLayout;
    private TextView lockPatternStatus;
    private Dialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated and wired only once; later calls reuse the kept view after
        // detaching it from its previous parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_password_settings, null);
            initTitle();
            initViews();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    protected void initTitle() {
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(R.string.Live_setting_passwordSetting);
        ((TextView) rootView.findViewById(R.id.ctt_right)).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.ctt_left)).setOnClickListener(this);
    }

    protected void initViews() {
        modifyPwdLayout = (LinearLayout) rootView.findViewById(R.id.ll_modify_pwd);
        modifyPwdLayout.setOnClickListener(this);
        // LoginRegisterTools decides whether the change-password row is visible at all.
        LoginRegisterTools.checkPasswordVisibility(modifyPwdLayout);
        paySettingLayout = (LinearLayout) rootView.findViewById(R.id.ll_pay_setting);
        paySettingLayout.setOnClickListener(this);
        loadingDialog = CommonMethod.getLoadingDialog(getActivity());
        lockPatternLayout = (LinearLayout) rootView.findViewById(R.id.ll_lock_pattern_set);
        lockPatternLayout.setOnClickListener(this);
        lockPatternStatus = (TextView) rootView.findViewById(R.id.tv_lock_pattern_set);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                break;
            case R.id.ll_modify_pwd:
                TerminalActivity.showFragment(getActivity(), ModifyPasswordFragment.class, null);
                break;
            case R.id.ll_lock_pattern_set:
                // The stored pattern is read at click time, so the choice of screen follows the
                // latest create or clear.
                if (!StringDealwith.isNullOrEmpty(BluedPreferences.getLockPattern())) {
                    TerminalActivity.showFragment(getActivity(), GestureLockSettingFragment.class, null);
                } else {
                    TerminalActivity.showFragment(getActivity(), LockPatternCreateFragment.class, null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label has three states: "not set" when no pattern is stored, or "on"/"off" from the
        // flag when one is, with on shown in its own colour.
        if (!StringDealwith.isNullOrEmpty(BluedPreferences.getLockPattern())) {
            if (!BluedPreferences.isLockPatternOn()) {
                lockPatternStatus.setText(getResources().getText(R.string.lock_pattern_set_off));
                lockPatternStatus.setTextColor(getResources().getColor(R.color.friend_attribute_color));
            } else {
                lockPatternStatus.setText(getResources().getText(R.string.lock_pattern_set_on));
                lockPatternStatus.setTextColor(getResources().getColor(R.color.color_discover_news));
            }
        } else {
            // A flag left on without a pattern is reset here, so "on" can only hold while a
            // pattern exists.
            BluedPreferences.setLockPatternOn(false);
            lockPatternStatus.setText(getResources().getText(R.string.lock_pattern_not_set));
            lockPatternStatus.setTextColor(getResources().getColor(R.color.friend_attribute_color));
        }
    }
}

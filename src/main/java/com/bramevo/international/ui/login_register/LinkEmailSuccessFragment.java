/*
 * Shows the email just linked, taken from the KEY_ACCOUNT argument, and lets the user change it.
 * The change-email control opens LinkEmailFragment in relink mode with that email and finishes the
 * current activity. The view is inflated once and reused, and initViews must run before
 * initArguments because initArguments writes into emailText.
 */
package com.bramevo.international.ui.login_register;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;

/**
 * 绑定Email成功页面
 */
public class LinkEmailSuccessFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private Context context;
    private String TAG = LinkEmailSuccessFragment.class.getSimpleName();

    private TextView changeEmailText;
    private TextView emailText;

    private String email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        // Same one-time inflation as in LinkEmailFragment: a reused view is detached from its old
        // parent before being returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_linkemail_success, null);
            initViews();

            initArguments();
            StatusBarHelper.setTranslucentStatus(getActivity());
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);

            }
        }

        return rootView;
    }

    private void initViews() {
        rootView.findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        changeEmailText = (TextView) rootView.findViewById(R.id.tv_change_email);
        changeEmailText.setOnClickListener(this);

        emailText = (TextView) rootView.findViewById(R.id.lr_tv_email);
    }

    private void initArguments() {
        if (getArguments() != null) {
            email = getArguments().getString(LoginRegisterTools.KEY_ACCOUNT);
            emailText.setText(context.getResources().getString(R.string.biao_v1_lr_email_ver_notice1) + " " + email);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctt_left: {
                getActivity().finish();
            }
            break;
            case R.id.tv_change_email:
                goToLinkEmail();
                break;
            default:
                break;
        }
    }

    /**
     * MODE_RELINK makes LinkEmailFragment show its relink header and skip the third-party password
     * check. The email is passed under KEY_ACCOUNT, though LinkEmailFragment's applyArguments
     * reads only the link mode.
     */
    private void goToLinkEmail() {
        Bundle bundle = new Bundle();
        bundle.putString(LoginRegisterTools.KEY_LINK_MODE, LoginRegisterTools.MODE_RELINK);
        bundle.putString(LoginRegisterTools.KEY_ACCOUNT, email);
        TerminalActivity.showFragment(getActivity(), LinkEmailFragment.class, bundle);
        getActivity().finish();
    }

}

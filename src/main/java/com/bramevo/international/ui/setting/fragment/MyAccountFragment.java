/*
 * Shows the account screen with the bound mobile number, email and Google link, each re-read from
 * LoginRegisterTools in onStart so values changed on other screens appear on return. Tapping a
 * bound row shows its current value; tapping an unbound row opens the matching link screen. The
 * reset row opens ModifyPasswordFragment. onActivityResult also sends feedback text returned under
 * request code 10111. The root view is built once and reused across view recreations.
 */
package com.bramevo.international.ui.setting.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.international.R;
import com.bramevo.international.fragment.CommonWriteTextFragment;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.model.BindingThird;
import com.bramevo.international.ui.login_register.LinkEmailFragment;
import com.bramevo.international.ui.login_register.LinkMobileFragment;
import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.bramevo.international.ui.login_register.TrackEventTool;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class MyAccountFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;

    private Context context;
    private TextView emailText;
    private LinearLayout emailLayout;
    private TextView mobileText;
    private LinearLayout mobileLayout;
    private LinearLayout googleLayout;
    private TextView googleText;
    private LinearLayout resetLayout;
    private View passwordRoot;
    /**
     * Request code 1000. onActivityResult matches the same literal and returns at once, skipping
     * even the super call.
     */
    private final int requestCode = 1000;

    /**
     * Opens this fragment inside TerminalActivity with no arguments.
     */
    public static void start(Context context) {
        TerminalActivity.showFragment(context, MyAccountFragment.class, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context is taken on every onCreateView; initTitle, refreshBindings and some clicks
        // read it.
        context = getActivity();
        // Title, views, bindings and the setupActivity call all run only on the first creation.
        // Later calls just detach and return the kept view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_account, null);
            initTitle();
            initViews();
            setupBindings();
            CommonMethod.setupActivity(getActivity());
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    private void initTitle() {
        ((ImageView) rootView.findViewById(R.id.title_common_left))
                .setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.title_common_center)).setText(context
                .getResources().getString(R.string.acc_my_account));
        ((TextView) rootView.findViewById(R.id.title_common_right))
                .setVisibility(View.GONE);
    }

    private void initViews() {
        emailText = (TextView) rootView.findViewById(R.id.account_tv_email);
        emailLayout = (LinearLayout) rootView.findViewById(R.id.account_ll_email);
        emailLayout.setOnClickListener(this);
        mobileText = (TextView) rootView.findViewById(R.id.account_tv_mobile);
        mobileLayout = (LinearLayout) rootView.findViewById(R.id.account_ll_mobile);
        mobileLayout.setOnClickListener(this);
        googleText = (TextView) rootView.findViewById(R.id.account_tv_google);
        googleLayout = (LinearLayout) rootView.findViewById(R.id.account_ll_google);
        googleLayout.setOnClickListener(this);
        passwordRoot = rootView.findViewById(R.id.account_password_root);
        resetLayout = (LinearLayout) rootView.findViewById(R.id.account_ll_reset);
        resetLayout.setOnClickListener(this);
    }

    /**
     * passwordRoot's visibility is decided by LoginRegisterTools, not by this fragment.
     */
    private void setupBindings() {
        LoginRegisterTools.checkPasswordVisibility(passwordRoot);
        initPlaceholder();
    }

    private void initPlaceholder() {
    }

    @Override
    public void onStart() {
        // The refresh runs after super.onStart and after onCreateView, so the TextViews it fills
        // are already found.
        super.onStart();
        refreshBindings();
    }

    private void refreshBindings() {
        String mobile = LoginRegisterTools.getBoundMobile();
        // An empty or missing mobile number shows the shared "unbinded" string; the email row
        // below does the same.
        if (!StringDealwith.isNullOrEmpty(mobile)) {
            mobileText.setText(mobile);
        } else {
            mobileText.setText(context.getResources().getString(R.string.unbinded));
        }
        String email = LoginRegisterTools.getBoundEmail();
        if (!TextUtils.isEmpty(email)) {
            emailText.setText(email);
        } else {
            emailText.setText(context.getResources().getString(R.string.unbinded));
        }
        // There are three Google states: no binding shows "unbinded", a binding with no name shows
        // the generic linked label, and otherwise the account name is shown.
        BindingThird bindingThird = LoginRegisterTools.getBindingThird("google");
        if (bindingThird != null) {
            if (!TextUtils.isEmpty(bindingThird.name)) {
                googleText.setText(bindingThird.name);
            } else {
                googleText.setText(context.getResources().getString(R.string.lr_linked));
            }
        } else {
            googleText.setText(context.getResources().getString(R.string.unbinded));
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.title_common_left:
                getActivity().finish();
                break;
            case R.id.account_ll_email:
                TrackEventTool.getInstance().trackOtherEvent("user", "email_linked");
                // The email is read again at click time, so the choice between showing it and
                // opening LinkEmailFragment follows the current binding.
                String email = LoginRegisterTools.getBoundEmail();
                if (!TextUtils.isEmpty(email)) {
                    LoginRegisterTools.showBoundEmail(getActivity(), email);
                } else {
                    TerminalActivity.showFragment(getActivity(), LinkEmailFragment.class, null);
                }
                break;
            case R.id.account_ll_mobile:
                String mobile = LoginRegisterTools.getBoundMobile();
                if (!StringDealwith.isNullOrEmpty(mobile)) {
                    // splitMobile must return at least two parts here, because indexes 0 and 1 are
                    // passed as separate values to the bound-mobile display.
                    String[] phones = LoginRegisterTools.splitMobile(mobile);
                    LoginRegisterTools.showBoundMobile(getActivity(), phones[0], phones[1]);
                } else {
                    TerminalActivity.showFragment(getActivity(), LinkMobileFragment.class, null);
                }
                break;
            case R.id.account_ll_google:
                // The current Google binding is passed along and may be null when nothing is
                // linked.
                AccBindFTGFragment.start(context, AccBindFTGFragment.bindFromGoogle, LoginRegisterTools.getBindingThird("google"));
                break;
            case R.id.account_ll_reset:
                TerminalActivity.showFragment(context, ModifyPasswordFragment.class, null);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK skip all handling and go straight to the super call.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    return;
                default:
                    // A null Intent skips the inner switch. Only code 10111 has a case, so other
                    // codes do nothing here.
                    if (data != null && !"".equals(data)) {
                        switch (requestCode) {
                            case 10111:
                                // Nothing is sent when the extra stored under
                                // CommonWriteTextFragment.KEY_CONTENT is null or empty.
                                if (!StringDealwith.isNullOrEmpty(data.getStringExtra(CommonWriteTextFragment.KEY_CONTENT))) {
                                    // Passing fragmentActive ties the request to this fragment. On
                                    // success a plain "success" toast is shown.
                                    CommonHttpUtils.sendLiveFeedback(data.getStringExtra(CommonWriteTextFragment.KEY_CONTENT), new BluedUIHttpResponse(fragmentActive) {
                                        @Override
                                        protected void onUIUpdate(BluedEntity bluedEntity) {
                                            AppMethods.showToast("success");
                                        }

                                        @Override
                                        public boolean onHandleError(int type, final String msg, String rawResult) {
                                            // The error toast is posted to the UI handler. The
                                            // error is still passed to the base handler's own
                                            // processing, whose result is returned.
                                            AppInfo.getUIHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AppMethods.showToast("error");
                                                }
                                            });
                                            return super.onHandleError(type, msg, rawResult);
                                        }
                                    }, fragmentActive);
                                }
                                break;
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}

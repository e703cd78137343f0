/*
 * Shows an image captcha and returns what the user types to the calling activity under
 * LoginRegisterTools.KEY_CAPTCHA. The captcha URL comes from the fragment arguments, and the image
 * loads on creation and again on every tap. Confirm returns the typed text, or shows a toast if
 * the field is empty. The title bar's left button and back press both finish with an empty captcha
 * string. All exits report RESULT_OK, so the caller tells cancel from confirm by whether the
 * returned string is empty.
 */
package com.bramevo.international.ui.login_register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.international.R;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class RegisterV1ForCaptchaCodeFragment extends BaseFragment implements View.OnClickListener {
    
    private View rootView;
    private Context context;
    private String tag = RegisterV1ForCaptchaCodeFragment.class.getSimpleName();
    
    private View titleBar;
    private TextView leftButton;
    private TextView centerText;
    private TextView rightText;
    
    private String account;
    private String captchaUrl;
    
    private TextView confirmButton;
    private AutoAttachRecyclingImageView captchaImage;
    private EditText captchaInput;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The view is built once and reused; initArguments runs last because it loads into
        // captchaImage, which initViews looks up.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_register_v1_forphone_step2_1, null);
            initTitleBar();
            initViews();
            initArguments();
        } else {
            // The cached root is detached from its old parent, since a view cannot be added to a
            // second parent.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }
    
    private void initTitleBar() {
        titleBar = rootView.findViewById(R.id.title);
        leftButton = (TextView) titleBar.findViewById(R.id.ctt_left);
        leftButton.setOnClickListener(this);
        centerText = (TextView) titleBar.findViewById(R.id.ctt_center);
        // Only the left button of the title bar is used; the centre and right items are hidden but
        // still take up space.
        centerText.setVisibility(View.INVISIBLE);
        rightText = (TextView) titleBar.findViewById(R.id.ctt_right);
        rightText.setVisibility(View.INVISIBLE);
    }
    
    private void initViews() {
        confirmButton = (TextView) rootView.findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
        captchaImage = (AutoAttachRecyclingImageView) rootView.findViewById(R.id.iv_ver_code);
        captchaImage.setOnClickListener(this);
        captchaInput = (EditText) rootView.findViewById(R.id.et_img_ver_code);
    }
    
    private void initArguments() {
        // Without arguments, captchaUrl stays null, no image loads, and tapping the image does
        // nothing.
        if (getArguments() != null) {
            account = getArguments().getString(LoginRegisterTools.KEY_ACCOUNT);
            captchaUrl = getArguments().getString(LoginRegisterTools.KEY_CAPTCHA);
            if (!StringDealwith.isNullOrEmpty(captchaUrl)) {
                LoginRegisterTools.loadCaptchaImage(captchaImage, captchaUrl);
            }
        }
    }
    
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ctt_left:
                finishWithEmptyResult();
                break;
            case R.id.tv_confirm:
                // Only emptiness is checked here; the text is returned as typed, with no trimming
                // or length check.
                if (!StringDealwith.isNullOrEmpty(captchaInput.getText().toString())) {
                    // The tracking event fires only on a confirm that has input, before the result
                    // is set.
                    TrackEventTool.getInstance().trackRegisterEvent("captcha_acode");
                    Intent intent = new Intent();
                    intent.putExtra(LoginRegisterTools.KEY_CAPTCHA, captchaInput.getText().toString());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    // Empty input leaves the screen open and sets no result.
                    AppMethods.showToast(R.string.biao_input_finish_ok);
                }
                break;
            case R.id.iv_ver_code:
                // Reloads from the same URL, so a fresh image depends on the server returning a
                // new captcha at that address.
                if (!StringDealwith.isNullOrEmpty(captchaUrl)) {
                    LoginRegisterTools.loadCaptchaImage(captchaImage, captchaUrl);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed2() {
        // Sets the empty result and finishes before deferring to the base class, whose return
        // value is passed through.
        finishWithEmptyResult();
        return super.onBackPressed2();
    }

    private void finishWithEmptyResult() {
        Intent intent = new Intent();
        // An empty string rather than no extra, so the caller can read the key with no null check
        // and still see a cancel.
        intent.putExtra(LoginRegisterTools.KEY_CAPTCHA, "");
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}

/*
 * Drives the phone login panel: it binds the views under the given root view, sets the area code
 * from the current region or a saved phone account, checks the fields and hands the trimmed
 * password to the inherited login call. Tapping the area code opens an area-code picker for a
 * result through the host fragment with request code 100; LoginV2Fragment.onActivityResult then
 * writes the chosen code into areaCodeText and areaAbbrText. The username is built as area code, a
 * dash and the number, the same format fillSavedPhone splits apart. The login type is fixed as
 * mobile, with number 1.
 */
package com.bramevo.international.ui.login_register;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.ui.ActivityFragmentActive;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.db.UserAccountsVDao;
import com.bramevo.international.db.model.UserAccountsModel;
import com.bramevo.international.model.AreaCode;
import com.bramevo.international.utils.BluedCommonInstance;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class LoginV2ForPhoneManager extends LoginBaseManager implements View.OnClickListener {

    public EditText phoneEdit,passwordEdit,verCodeEdit;
    // view
    public TextView areaCodeText, areaAbbrText;//选择地区控件
    private ProgressBar verCodeProgress;//验证码进度条
    private AutoAttachRecyclingImageView verCodeImage;//验证码图片
    private TextView accountError, passwordError;//同名控件分别记录 手机和邮箱的错误
    private View verCodeLayout;
    private View rootView;

    //print
    private String tag3 = LoginV2ForPhoneManager.class.getSimpleName();
    /**
     * Kept so the area-code picker's result is delivered to the fragment, which updates this
     * panel's area code fields.
     */
    private Fragment hostFragment;

    /**
     * initViews must run before fillSavedPhone, which writes into the phone and area code views
     * that initViews looks up.
     */
    public LoginV2ForPhoneManager(Context context, Fragment fragment, ActivityFragmentActive activityForResult, View view) {
        super(activityForResult, context);
        this.hostFragment = fragment;
        this.rootView = view;
        initViews();
        fillSavedPhone();
    }

    /**
     * 设置页面布局
     */
    private void initViews() {
        // region
        rootView.findViewById(R.id.tv_areacode_root).setOnClickListener(this);
        areaCodeText = (TextView) rootView.findViewById(R.id.tv_areacode);
        areaAbbrText = (TextView) rootView.findViewById(R.id.tv_abbr);

        // Uses the current region only when both its abbreviation and its code are non-empty;
        // otherwise shows "US" and "+1".
        AreaCode currentAreaCode = BluedCommonInstance.getInstance().getCurrentAreaCode();

        if (currentAreaCode != null
                && !TextUtils.isEmpty(currentAreaCode.getAbbr())
                && !TextUtils.isEmpty(currentAreaCode.getCode())) {
            areaAbbrText.setText(currentAreaCode.getAbbr());
            areaCodeText.setText(currentAreaCode.getCode());
        } else {
            areaAbbrText.setText("US");
            areaCodeText.setText("+1");
        }

        // phone
        phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);

        // password
        passwordEdit = (EditText) rootView.findViewById(R.id.et_password);
        passwordEdit.setTypeface(Typeface.SANS_SERIF);

        // 验证码
        verCodeLayout = rootView.findViewById(R.id.ll_ver_code);
        verCodeImage = (AutoAttachRecyclingImageView) rootView.findViewById(R.id.iv_ver_code);
        verCodeImage.setOnClickListener(this);
        verCodeEdit = (EditText) rootView.findViewById(R.id.et_input_ver_code);

        // 输入 邮箱or手机号 提示
        accountError = (TextView) rootView.findViewById(R.id.lr_input_account);

        // 输入 密码错误 提示
        passwordError = (TextView) rootView.findViewById(R.id.lr_input_password);
        verCodeProgress = (ProgressBar) rootView.findViewById(R.id.code_progress);
    }

    /*****    填充数据     ******/

    private void fillSavedPhone() {
        // Account type 1 is the code getLoginType returns here. The stored username has the form
        // code-number, so "+1-5550100" splits into info[0] "+1" and info[1] "5550100"; with a
        // second dash, as in "+1-555-0100", only "555" goes into the phone field.
        UserAccountsModel userAccountsModel = UserAccountsVDao.getInstance().getAccountByType(1);
        if (userAccountsModel != null && !StringDealwith.isNullOrEmpty(userAccountsModel.getUsername()) && userAccountsModel.getUsername().contains("-")) {
            String[] info = userAccountsModel.getUsername().split("-");
            phoneEdit.setText(info[1]);
            phoneEdit.setSelection(info[1].length());
            // If the saved code maps to no abbreviation, the area falls back to "US" and "+1", but
            // the saved number is still filled in.
            String abbr =  BluedCommonInstance.getInstance().getAbbrByCode(info[0]);
            if (!TextUtils.isEmpty(abbr) && !TextUtils.isEmpty(info[0])) {
                areaAbbrText.setText(abbr);
                areaCodeText.setText(info[0]);
            } else {
                areaAbbrText.setText("US");
                areaCodeText.setText("+1");
            }

        }
    }

    /*****    点击事件     ******/

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_areacode_root:
                Bundle bundle = new Bundle();
                // Tells the picker which page opened it; request code 100 must match the case in
                // LoginV2Fragment.onActivityResult or the choice is ignored.
                bundle.putString(RegisterV1AreaCodeFragment.KEY_FROM, tag3);
                TerminalActivity.showFragmentForResult(hostFragment, RegisterV1AreaCodeFragment.class, bundle, 100);
                break;
            case R.id.iv_ver_code:
                resetUI();
                break;
        }
    }

    /*****    检查输入     ******/

    /**
     * 检查登录框输入
     */
    public void checkInput(){
        // Shows one hint at a time: an empty number hides the password hint. A password of only
        // spaces passes the raw-text check and is sent empty after trim.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            accountError.setVisibility(View.VISIBLE);
            passwordError.setVisibility(View.GONE);
        } else {
            accountError.setVisibility(View.GONE);
            if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                passwordError.setVisibility(View.VISIBLE);
            } else {
                passwordError.setVisibility(View.GONE);
                login(passwordEdit.getText().toString().trim());
            }
        }
    }

    /*****    必须实现的 ui 接口     ******/

    @Override
    public String getUsername() {
        // Joins the shown area code and the untrimmed number with a dash, so "+1" and "5550100"
        // give "+1-5550100".
        return areaCodeText.getText().toString() + "-" + phoneEdit.getText().toString();
    }

    @Override
    public String getAuthType() {
        // Unlike the email panel, the captcha text is passed without trimming.
        return verCodeEdit.getText().toString();
    }

    @Override
    public String getRequestUrl() {
        // Always the mobile type, whatever was typed.
        return UserAccountsModel.LOGIN_TYPE_MOBILE;
    }

    @Override
    public int getLoginType() {
        // 1 is the value LoginV2Fragment maps to the phone tab.
        return 1;
    }

    @Override
    public void resetUI() {
        // Fetches a new captcha image, with the progress bar, and clears the old answer.
        LoginRegisterTools.loadVerifyCode(verCodeImage, verCodeProgress, captcha, 0, LoginRegisterTools.VER_CODE_TYPE_LOGIN);
        verCodeEdit.setText("");
    }

    /*****    登录结果接口     ******/
    @Override
    public void onLoginError(int errorCode, String errorMessage) {
        // Any error, whatever its code, reveals the captcha row and moves focus to its input.
        verCodeLayout.setVisibility(View.VISIBLE);
        verCodeEdit.requestFocus();
    }

    /**
     * Nothing to do on success.
     */
    @Override
    public void onLoginSuccess() {

    }

}

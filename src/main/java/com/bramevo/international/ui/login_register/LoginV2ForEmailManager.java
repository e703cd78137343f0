/*
 * Drives the email login panel inside the view passed in, prefilling the last saved email account,
 * checking the fields and handing the trimmed password to the inherited login call. The overridden
 * getters supply the username, the typed captcha text, a login-type string and a numeric type.
 * getRequestUrl is the only place that updates loginType from the current input, so getLoginType
 * reflects the email field only after getRequestUrl has run. A login error reveals the captcha
 * row, and tapping the captcha image reloads it through resetUI.
 */
package com.bramevo.international.ui.login_register;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.ui.ActivityFragmentActive;
import com.bramevo.international.R;
import com.bramevo.international.db.UserAccountsVDao;
import com.bramevo.international.db.model.UserAccountsModel;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class LoginV2ForEmailManager extends LoginBaseManager implements View.OnClickListener{

    public EditText emailEdit, passwordEdit, verCodeEdit;

    // view
    private ProgressBar verCodeProgress;//验证码进度条
    private AutoAttachRecyclingImageView verCodeImage;//验证码图片
    private TextView accountError, passwordError;//同名控件分别记录 手机和邮箱的错误
    private View verCodeLayout;
    private View rootView;

    //print
    private String tag2 = LoginV2ForEmailManager.class.getSimpleName();

    /**
     * Starts as the email type, so getLoginType returns 0 until getRequestUrl reclassifies the
     * input.
     */
    private String loginType = UserAccountsModel.LOGIN_TYPE_EMAIL;

    /**
     * initViews must run before fillSavedUsername, which writes into emailEdit; the passed
     * fragment is not kept.
     */
    public LoginV2ForEmailManager(Context context, Fragment fragment, ActivityFragmentActive activityForResult, View view) {
        super(activityForResult, context);
        this.rootView = view;
        initViews();
        fillSavedUsername();
    }

    /*****    填充数据     ******/

    private void fillSavedUsername() {
        // Account type 0 is the same code getLoginType returns for email, so only a saved email
        // account is prefilled here.
        UserAccountsModel userAccountsModel = UserAccountsVDao.getInstance().getAccountByType(0);
        if (userAccountsModel != null && !StringDealwith.isNullOrEmpty(userAccountsModel.getUsername())) {
            emailEdit.setText(userAccountsModel.getUsername());
            // Puts the cursor after the prefilled text so the user can keep typing or delete from
            // the end.
            emailEdit.setSelection(userAccountsModel.getUsername().length());
        }
    }

    /**
     * 设置页面布局
     */
    private void initViews() {

        // email
        emailEdit = (EditText) rootView.findViewById(R.id.et_email);

        // password
        passwordEdit = (EditText) rootView.findViewById(R.id.et_password);
        passwordEdit.setTypeface(Typeface.SANS_SERIF);

        // 验证码
        verCodeLayout = rootView.findViewById(R.id.ll_ver_code);
        verCodeImage = (AutoAttachRecyclingImageView) rootView.findViewById(R.id.iv_ver_code);
        // Taps on the captcha image reach onClick below, which reloads the image.
        verCodeImage.setOnClickListener(this);
        verCodeEdit = (EditText) rootView.findViewById(R.id.et_input_ver_code);

        // 输入 邮箱or手机号 提示
        accountError = (TextView) rootView.findViewById(R.id.lr_input_account);

        // 输入 密码错误 提示
        passwordError = (TextView) rootView.findViewById(R.id.lr_input_password);
        verCodeProgress = (ProgressBar) rootView.findViewById(R.id.code_progress);
    }

    /*****    点击事件     ******/

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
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
        // Only one error hint shows at a time: an empty email hides the password hint even when
        // the password is empty too. The emptiness checks use the raw text, so a password of only
        // spaces passes and is sent as an empty string after trim.
        if (TextUtils.isEmpty(emailEdit.getText().toString())) {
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
        // Trimmed so stray spaces around a typed email are not part of the username.
        return emailEdit.getText().toString().trim();
    }

    @Override
    public String getAuthType() {
        // Returns the captcha text the user typed, trimmed; it is empty until the captcha row has
        // been shown and filled.
        return verCodeEdit.getText().toString().trim();
    }

    @Override
    public String getRequestUrl() {
        if(BluedCommonUtils.isEmail(emailEdit.getText().toString())){
            loginType = UserAccountsModel.LOGIN_TYPE_EMAIL;
        }else{
            loginType = UserAccountsModel.LOGIN_TYPE_FAST;
        }

        return loginType;
    }

    @Override
    public int getLoginType() {
        // Maps the email type to 0 and the fast type to 3; any other value also gives 0.
        // LoginV2Fragment treats both 0 and 3 as the email tab.
        if(UserAccountsModel.LOGIN_TYPE_EMAIL.equals(loginType) ){
           return 0;
        }else if(UserAccountsModel.LOGIN_TYPE_FAST.equals(loginType) ){
            return 3;
        }

        return 0;
    }

    @Override
    public void resetUI() {
        // Loads a fresh captcha image, showing the progress bar, and clears the typed code so an
        // old answer is not sent with the new image.
        LoginRegisterTools.loadVerifyCode(verCodeImage, verCodeProgress, captcha, 0, LoginRegisterTools.VER_CODE_TYPE_LOGIN);
        verCodeEdit.setText("");
    }

    /*****    登录结果接口     ******/
    @Override
    public void onLoginError(int errorCode, String errorMessage) {
        // Every error, whatever its code, reveals the captcha row and moves focus to its input.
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

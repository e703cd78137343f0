/*
 * Hosts the login screen: a ViewFlipper holds the phone and email panels, a RadioGroup picks
 * between them, and each panel's logic lives in its own manager. The login button calls checkInput
 * on the manager of whichever panel the flipper shows, and the area-code result from the phone
 * panel's picker is written back here into that manager's views. On keyboard state changes the
 * focused input is saved, a slide animation runs on the page and logo, and focus is restored when
 * the animation ends. The root view, views and managers are built once and reused on later
 * onCreateView calls.
 */
package com.bramevo.international.ui.login_register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.android.similarity.activity.keyboardpage.KeyBoardFragment;
import com.bramevo.android.similarity.activity.keyboardpage.KeyboardListenLinearLayout;
import com.bramevo.international.R;
import com.bramevo.international.db.UserAccountsVDao;
import com.bramevo.international.db.model.UserAccountsModel;
import com.bramevo.international.model.AreaCode;
import com.bramevo.international.utils.CommonAnimationUtils;
import com.bramevo.international.utils.CommonMethod;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录页：
 *      登录方式的有两种：手机号 和 邮箱登录。
 *      登录方式 可选，默认手机号登录。
 *      输入框的控件与登录方式之间存在一定的限制，
 *          使用 LoginV2ForEmailManager 处理 邮箱登录
 *          使用 LoginV2ForPhoneManager 处理 手机号登录
 *
 *          键盘状态变化时处理输入框的焦点，
 *              在键盘状态变化时，保存当前 focusedView 的引用到 focusedViewPair
 *              在布局动画结束后，恢复当前 focusedView 的焦点
 */
public class LoginV2Fragment extends KeyBoardFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

    // print
    private String tag = LoginV2Fragment.class.getSimpleName();

    // 记录页面布局view
    private View rootView;

    // 记录登录接口的两种管理引用，登录时根据当前的登录窗口位置进行选择
    private LoginV2ForEmailManager emailManager;
    /**
     * Created in initManagers once the flipper's child layouts are looked up; other methods read
     * their public edit fields directly.
     */
    private LoginV2ForPhoneManager phoneManager;

    // 记录当前 view 的父类 activity
    private Context context;

    // type
    private RadioGroup loginTypeGroup;
    private RadioButton emailRadio, phoneRadio;
    private View viewPagerRoot;

    // oprater
    private ImageView backButton;
    private TextView forgetPasswordText, toLoginText;

    // flag
    private KeyboardListenLinearLayout keyboardLayout;

    // 登陆窗口
    private ViewFlipper loginFlipper;
    private View mobileLayout, emailLayout;

    // logo
    private TextView logoText;

    // 切换 手机号/邮箱的字符样式
    private Typeface selectedTypeface, unselectedTypeface;

    /**
     * Holds {manager, focused EditText} from the last saveFocusedView; only element 1 is read on
     * restore. If nothing is focused when saving, the earlier pair is kept.
     */
    private Object[] focusedViewPair;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed before initViews, which reads a string through this context.
        context = getActivity();

        // First call inflates and builds everything; later calls reuse the cached view, which must
        // be detached from its old parent first because Android refuses to add a view that already
        // has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login_v2, null);
            initBackButton();
            initViews();
            // Must follow initViews: selecting a tab here fires onCheckedChanged, which uses the
            // radio buttons and flipper that initViews looks up.
            initManagers();
            StatusBarHelper.setTranslucentStatus(getActivity());
            CommonMethod.setupActivity(getActivity());
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    // 返回按钮
    private void initBackButton() {
        backButton = (ImageView) rootView.findViewById(R.id.login_back);
        backButton.setOnClickListener(this);
    }

    /**
     * 初始化页面布局
     */
    private void initViews() {

        // Both styles are the same bold face, so the selected tab differs only by text size and
        // the underline drawable.
        selectedTypeface = Typeface.DEFAULT_BOLD;
        unselectedTypeface = Typeface.DEFAULT_BOLD;

        // logo
        logoText = (TextView) rootView.findViewById(R.id.tv_logo);

        // 登陆窗口
        loginFlipper = (ViewFlipper) rootView.findViewById(R.id.viewflipper_login_phone_email);
        emailLayout = rootView.findViewById(R.id.login_v2_email_layout);
        mobileLayout = rootView.findViewById(R.id.login_v2_mobile_layout);

        // 检查框
        loginTypeGroup = (RadioGroup) rootView.findViewById(R.id.rg_root);
        phoneRadio = (RadioButton) rootView.findViewById(R.id.rb_phone);
        emailRadio = (RadioButton) rootView.findViewById(R.id.rb_email);
        // Registered before initManagers checks a tab, so the first selection already switches the
        // flipper and styles.
        loginTypeGroup.setOnCheckedChangeListener(this);

        // 计算 键盘拉起时，tag的位移 偏移量
        viewPagerRoot = rootView.findViewById(R.id.view_pager_root);

        // OK
        toLoginText = (TextView) rootView.findViewById(R.id.tv_to_login);
        toLoginText.setOnClickListener(this);

        // 页面根 view
        keyboardLayout = (KeyboardListenLinearLayout) rootView.findViewById(R.id.keyboardRelativeLayout);
        // Hands the layout to KeyBoardFragment, which reports keyboard changes through
        // onKeyboardStateChanged.
        setupKeyboardListener(keyboardLayout);

        // 底部修改密码按钮
        forgetPasswordText = (TextView) rootView.findViewById(R.id.tv_forget_secret);
        // Draws the link text underlined; anti-aliasing smooths that underline.
        forgetPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        forgetPasswordText.getPaint().setAntiAlias(true); //抗锯齿
        forgetPasswordText.setOnClickListener(this);

        // google
        rootView.findViewById(R.id.lr_icon_google).setOnClickListener(this);

        // to register
        String[] registerTexts = {context.getString(R.string.biao_v1_login_v1_to_register)};
        List<View.OnClickListener> emailOpratersList = new ArrayList<>();
        emailOpratersList.add(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // 跳转到注册页
                SignInActivity.launch(context);
            }
        });

    }


    /**
     * 窗口监听
     */
    private void setupKeyboardListener(KeyboardListenLinearLayout layout) {
        super.setKeyboardLayout(layout);
    }

    /**
     * 初始化处理逻辑的对象
     */
    private void initManagers() {

        // Each manager binds to its own panel layout; fragmentActive is inherited from the parent
        // fragment class.
        emailManager = new LoginV2ForEmailManager(context, this, fragmentActive, emailLayout);
        phoneManager = new LoginV2ForPhoneManager(context, this, fragmentActive, mobileLayout);

        // 若传入参数指定了登录类型，则 选中对应的登录方式
        // 否则 根据本地保存的账户登录类型选择
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is missing, so arguments without a login type
            // select the email tab rather than the default.
            int loginType = bundle.getInt(LoginRegisterTools.KEY_LOGIN_TYPE);
            // 0 and 3 are the codes the email manager reports, and 1 the phone manager's; anything
            // else falls back to the last saved account.
            switch (loginType){
                case 0:
                case 3:
                    selectEmailTab();
                    break;
                case 1:
                    selectPhoneTab();
                    break;
                default:
                    selectDefaultTab();

            }

        } else {
            selectDefaultTab();
        }

    }

    /**
     * Chooses email only when the last saved account has type 0; no saved account or any other
     * type gives the phone tab.
     */
    private void selectDefaultTab() {
        // 读取本地登录类型
        UserAccountsModel userAccountsModel = UserAccountsVDao.getInstance().getLastAccount();
        // 选中默认登录类型选中框
        if (userAccountsModel != null && userAccountsModel.getLoginType() == 0) {
            selectEmailTab();
        } else {
            selectPhoneTab();
        }

    }

    private void selectEmailTab() {
        // check() fires onCheckedChanged, which restyles the tabs and moves the flipper to the
        // email panel.
        loginTypeGroup.check(R.id.rb_email);
    }

    private void selectPhoneTab() {
        loginTypeGroup.check(R.id.rb_phone);
    }

    private void saveFocusedView() {

        // Tests the visible panel's number or email field, then password, then captcha, and
        // records the first focused one.
        if (loginFlipper.getCurrentView().getId() == R.id.login_v2_mobile_layout) {
            if (phoneManager.phoneEdit.isFocused()) {
                Object[] ob0 = {phoneManager,phoneManager.phoneEdit};
                focusedViewPair = ob0;
            }else if (phoneManager.passwordEdit.isFocused()) {
                Object[] ob0 = {phoneManager,phoneManager.passwordEdit};
                focusedViewPair = ob0;
            }else if (phoneManager.verCodeEdit.isFocused()) {
                Object[] ob0 = {phoneManager,phoneManager.verCodeEdit};
                focusedViewPair = ob0;
            }
        } else if (loginFlipper.getCurrentView().getId() == R.id.login_v2_email_layout) {
            if (emailManager.emailEdit.isFocused()) {
                Object[] ob0 = {emailManager,emailManager.emailEdit};
                focusedViewPair = ob0;
            }else if (emailManager.passwordEdit.isFocused()) {
                Object[] ob0 = {emailManager,emailManager.passwordEdit};
                focusedViewPair = ob0;
            }else if (emailManager.verCodeEdit.isFocused()) {
                Object[] ob0 = {emailManager,emailManager.verCodeEdit};
                focusedViewPair = ob0;
            }

        }

    }

    private void restoreFocusedView() {
        // Restores focus only if the saved view belongs to the panel now shown; after a tab switch
        // the identity checks fail and focus stays where it is.
        if (focusedViewPair != null && focusedViewPair.length >= 2) {
            Object manager = focusedViewPair[0];
            View focusedView = (View) focusedViewPair[1];

            if (loginFlipper.getCurrentView().getId() == R.id.login_v2_mobile_layout) {
                if (focusedView == phoneManager.phoneEdit){
                    phoneManager.phoneEdit.requestFocus();
                }else if (focusedView == phoneManager.passwordEdit){
                    phoneManager.passwordEdit.requestFocus();
                }else if (focusedView == phoneManager.verCodeEdit){
                    phoneManager.verCodeEdit.requestFocus();
                }
            } else if (loginFlipper.getCurrentView().getId() == R.id.login_v2_email_layout) {
                if (focusedView == emailManager.emailEdit){
                    emailManager.emailEdit.requestFocus();
                }else if (focusedView == emailManager.passwordEdit){
                    emailManager.passwordEdit.requestFocus();
                }else if (focusedView == emailManager.verCodeEdit){
                    emailManager.verCodeEdit.requestFocus();
                }
            }
        }
    }

    /*****    点击事件     ******/

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.login_back:
                getActivity().finish();
                break;
            // 忘记密码
            case R.id.tv_forget_secret:
                LoginRegisterTools.openForgetPassword(getActivity());
                break;
            // 登录
            case R.id.tv_to_login:
                // Validation and login go to the manager of the panel the flipper currently shows.
                if (loginFlipper.getCurrentView().getId() == R.id.login_v2_mobile_layout) {
                    phoneManager.checkInput();
                } else if (loginFlipper.getCurrentView().getId() == R.id.login_v2_email_layout) {
                    emailManager.checkInput();
                }
                break;
            // google
            case R.id.lr_icon_google:
                // Passes this fragment's arguments on to the Google login screen.
                LoginRegisterTools.openThirdPartyLogin(getActivity(), LoginV1ForThreeActivity.TYPE_GOOGLE, getArguments());
                break;

        }
    }

    /**
     * 选择 邮箱or电话 登录方式，
     * 根据不同的 选择窗口view的切换动画，
     * 切换布局内容
     */
    @Override
    @Instrumented
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        VdsAgent.onCheckedChanged(this, group, checkedId);
        // Reads the group's checked id, the same value as checkedId, to restyle both tabs and show
        // the matching panel.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.rb_email:
                phoneRadio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                phoneRadio.setTextSize(15);
                phoneRadio.setTypeface(unselectedTypeface);
                emailRadio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.lr_line_select_white));
                emailRadio.setTextSize(16);
                emailRadio.setTypeface(selectedTypeface);
                // showNext runs only when the email panel is not already shown, so checking the
                // same tab twice does not flip away from it.
                if (loginFlipper.getCurrentView().getId() != R.id.login_v2_email_layout) {
                    loginFlipper.showNext();
                }


                break;
            case R.id.rb_phone:
                phoneRadio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.lr_line_select_white));
                phoneRadio.setTextSize(16);
                phoneRadio.setTypeface(selectedTypeface);
                emailRadio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                emailRadio.setTextSize(15);
                emailRadio.setTypeface(unselectedTypeface);
                if (loginFlipper.getCurrentView().getId() != R.id.login_v2_mobile_layout) {
                    // Same guard for the phone panel, so a repeated check keeps the phone layout
                    // on screen.
                    loginFlipper.showNext();
                }

                break;
        }
    }

    /**
     * 处理地区码选择页面的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code the phone manager uses for the area-code picker. A null intent
        // is ignored, and the result code is not checked.
        switch (requestCode) {
            case 100:
                if (data != null) {
                    AreaCode areaCode = (AreaCode) data.getSerializableExtra(RegisterV1AreaCodeFragment.EXTRA_AREA_CODE);
                    String code = areaCode.getCode();
                    String abbr = areaCode.getAbbr();

                    // Keeps the current area code unless the picked entry has both a code and an
                    // abbreviation.
                    if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(abbr)) {
                        phoneManager.areaAbbrText.setText(abbr);
                        phoneManager.areaCodeText.setText(code);
                    }
                }
                break;
        }
    }

    /**
     * 动画结束回调
     */
    public interface AniInterface {
        /**
         * Lets CommonAnimationUtils report when the slide has finished so focus can be restored
         * after the layout moves.
         */
        void onAnimationEnd();
    }

    /**
     * 键盘状态变化
     *
     * 处理键盘状态变化的 布局位移
     */
    @Override
    public void onKeyboardStateChanged(int state) {
        // States -3 and -2 run the same slide on the page and logo, differing only in the sign of
        // one offset and the last argument; other states do nothing. Focus is saved before the
        // animation and restored in its end callback. Exceptions are printed and swallowed, so a
        // failed animation leaves focus where the layout change put it.
        switch (state) {
            case -3:
                try {
                    saveFocusedView();
                    CommonAnimationUtils.animateSlideOut(viewPagerRoot, logoText, 123, 55, -68, 0, 28, 0, new AniInterface() {
                        @Override
                        public void onAnimationEnd() {
                            restoreFocusedView();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case -2:
                try {
                    saveFocusedView();
                    CommonAnimationUtils.animateSlideOut(viewPagerRoot, logoText, 123, 55, 68, 0, 28, 1, new AniInterface() {
                        @Override
                        public void onAnimationEnd() {
                            restoreFocusedView();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}

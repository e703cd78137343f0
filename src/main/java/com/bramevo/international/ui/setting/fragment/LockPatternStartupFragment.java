/*
 * Shows the unlock screen: the user's avatar, a tip line and a pattern grid whose result is
 * checked against the pattern stored in BluedPreferences. A match just closes the hosting
 * activity. Each miss shakes the tip and shows the tries left, and the fifth miss ends the
 * session. Confirming the "forgot pattern" dialog ends it the same way: it raises patternLocked
 * and SignInActivity.jumpToLogin, logs out, turns the lock off, clears the stored pattern and
 * closes. The static isForeground flag is true from onStart until onDestroy.
 */
package com.bramevo.international.ui.setting.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.international.R;
import com.bramevo.international.customview.LockPatternView;
import com.bramevo.international.ui.login_register.SignInActivity;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

/**
 * 锁屏启动页面
 */
public class LockPatternStartupFragment extends BaseFragment
        implements View.OnClickListener, LockPatternView.OnPatternListener {

    private View rootView;
    private LockPatternView lockPatternView;
    private TextView tipText;
    private TextView forgotPatternView;
    private RoundedImageView avatarView;
    /**
     * Wrong attempts made on this fragment instance. It is never reset, because a correct pattern
     * closes the screen.
     */
    private int errorCount = 0;

    /**
     * Static flags shared beyond this screen. Only the lockout and "forgot" paths set
     * patternLocked to true, and isForeground is cleared in onDestroy, not onStop.
     */
    public static Boolean patternLocked = false;
    public static Boolean isForeground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's life and reused. On a later call it is
        // first detached from its old parent, because Android refuses to add a view that still has
        // one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lock_pattern_startup, container, false);
            initViews();
        } else {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        lockPatternView = (LockPatternView) rootView.findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);
        tipText = (TextView) rootView.findViewById(R.id.lock_pattern_enter);
        forgotPatternView = (TextView) rootView.findViewById(R.id.tv_forgot_pattern);
        avatarView = (RoundedImageView) rootView.findViewById(R.id.iv_user_profile_pic);

        forgotPatternView.setOnClickListener(this);
        // An avatar that is null or empty falls back to the round placeholder drawable instead of
        // loading an image.
        if (!StringDealwith.isNullOrEmpty(UserInfo.getInstance().getLoginResult().getAvatar())) {
            avatarView.loadImage(UserInfo.getInstance().getLoginResult().getAvatar());
        } else {
            avatarView.setImageResource(R.drawable.user_bg_round);
        }
    }

    @Override
    public void onStart() {
        isForeground = true;
        super.onStart();
    }

    @Override
    public void onDestroy() {
        isForeground = false;
        super.onDestroy();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_forgot_pattern:
                CommonAlertDialog.showDialog(getActivity(), null,
                        getResources().getString(R.string.common_string_notice),
                        getResources().getString(R.string.lock_pattern_forgot_confirm),
                        null, null, new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                // The same five-step teardown as the fifth wrong pattern: flags
                                // are set before logout, then the lock is switched off and the
                                // stored pattern blanked so it cannot be asked for again.
                                patternLocked = true;
                                SignInActivity.jumpToLogin = true;
                                BluedCommonUtils.logout("");
                                BluedPreferences.setLockPatternOn(false);
                                BluedPreferences.setLockPattern("");
                                getActivity().finish();
                            }
                        }, null, null, true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // The drawn cells are turned into a string and compared with the stored one. If nothing is
        // stored, equals returns false, so the attempt counts as wrong.
        if (!LockPatternView.patternToString(pattern).equals(BluedPreferences.getLockPattern())) {
            errorCount = errorCount + 1;
            // Worked values: the 1st miss shows 4 tries left and the 4th shows 1. The 5th miss
            // (errorCount 5) skips the warning and takes the lockout branch.
            if (errorCount <= 4) {
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // The wrong-pattern display stays up for 500 ms. The grid is then cleared and
                // enableInput is called so the next attempt can be drawn.
                AppInfo.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lockPatternView.clearPattern();
                        lockPatternView.enableInput();
                    }
                }, 500);
                // The text is the error prefix, then 5 minus errorCount, then the count suffix, so
                // it always matches the threshold checked above.
                tipText.setText("" + getResources().getText(R.string.lock_pattern_input_error) +
                        String.valueOf(5 - errorCount) + getResources().getText(R.string.lock_pattern_input_count));
                tipText.setTextColor(getResources().getColor(R.color.color_lock_pattern_error));
                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.input_error_shake);
                tipText.startAnimation(shake);
            } else {
                patternLocked = true;
                SignInActivity.jumpToLogin = true;
                BluedCommonUtils.logout("");
                BluedPreferences.setLockPatternOn(false);
                BluedPreferences.setLockPattern("");
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * Back closes this activity and also sends the user to the launcher. The lock screen cannot be
     * dismissed into the app without a correct pattern.
     */
    @Override
    public boolean onBackPressed2() {
        getActivity().finish();
        CommonMethod.backToLauncher(AppInfo.getAppContext());
        return false;
    }
}

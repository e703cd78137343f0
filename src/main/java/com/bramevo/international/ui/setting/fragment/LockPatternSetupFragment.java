/*
 * Creates a gesture lock by having the user draw a pattern twice. onPatternDetected acts as a
 * small state machine over step and calls updateStep to apply each step's view state. A first draw
 * of at least four cells is copied into firstPattern and shown on the indicator as cell digits. A
 * second draw equal to it is saved to preferences, and the screen then closes after 500 ms. A
 * mismatch resets to the first draw. Leaving the screen clears the static
 * LockPatternStartupFragment.patternLocked flag.
 */
package com.bramevo.international.ui.setting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.customview.IconfontTextView;
import com.bramevo.international.customview.LockIndicator;
import com.bramevo.international.customview.LockPatternView;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class LockPatternSetupFragment extends BaseFragment implements View.OnClickListener, LockPatternView.OnPatternListener {
    private View rootView;

    private IconfontTextView backIcon;
    private TextView titleText;
    private IconfontTextView rightIcon;

    private LockPatternView patternView;
    private LockIndicator indicator;
    private TextView hintText;

    /**
     * Copy of the first accepted draw. null means the next draw is treated as the first, and step
     * 1 sets it back to null.
     */
    private List<LockPatternView.Cell> firstPattern;
    /**
     * 1 = waiting for the first draw, 2 = first draw taken, 3 = waiting for the confirming draw, 4
     * = confirming draw checked.
     */
    private int step;
    private boolean patternMatched = false;

    /**
     * Cell numbers for the first draw, as strings, kept for the indicator.
     */
    private List<String> pathDigits = new ArrayList<String>();

    /**
     * The four-cell minimum is enforced only while this is true. A short confirming draw is not
     * rejected as too short; it fails the comparison instead, because lists of different sizes are
     * never equal.
     */
    private boolean isFirstStep = true;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lock_pattern_setup, container, false);
            initPatternViews();
            initTitleBar();
            // Set only when the view is first built, so a reused root keeps the step it had
            // reached.
            step = 1;//初始步骤为1
            updateStep();
        } else {
            if (rootView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) rootView.getParent();
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initPatternViews() {
        patternView = (LockPatternView) rootView.findViewById(R.id.lock_pattern);
        patternView.setOnPatternListener(this);
        indicator = (LockIndicator) rootView.findViewById(R.id.lock_indicator);
        hintText = (TextView) rootView.findViewById(R.id.lock_pattern_hint);
    }

    private void initTitleBar() {
        View v = rootView.findViewById(R.id.title);
        backIcon = (IconfontTextView) v.findViewById(R.id.ctt_left);
        titleText = (TextView) v.findViewById(R.id.ctt_center);
        rightIcon = (IconfontTextView) v.findViewById(R.id.ctt_right);
        rightIcon.setBackgroundColor(0);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setText(R.string.gesture_pwd);

        backIcon.setOnClickListener(this);
    }

    /**
     * Step 1 resets everything for a new first draw, and step 3 clears the board for the
     * confirming draw. onPatternDetected moves from step 2 straight to 3, so input stays disabled
     * only for that instant.
     */
    private void updateStep() {
        switch (step) {
            case 1:
                firstPattern = null;
                patternMatched = false;
                patternView.enableInput();
                patternView.clearPattern();
                break;
            case 2:
                patternView.disableInput();
                break;
            case 3:
                patternView.enableInput();
                patternView.clearPattern();
                break;
            case 4:
                if (patternMatched) {
                    patternView.disableInput();
                    CharSequence text = getResources().getString(R.string.lock_pattern_success_set);
                    AppMethods.showToast(text);
                    // firstPattern is stored because it has just been matched by the second draw.
                    BluedPreferences.setLockPattern(LockPatternView.patternToString(firstPattern));
                    // The 500 ms delay lets the toast and the finished pattern be seen before the
                    // screen closes.
                    AppInfo.getUIHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bundle arg = getArguments();
                            // If arguments name GestureLockSettingFragment, that screen is
                            // reopened. Arguments with any other source only close this screen. No
                            // arguments, as from LockPatternCreateFragment, turn the lock on and
                            // mark it unlocked.
                            if (null != arg) {
                                String sourceFrom = arg.getString("FRAGMENT_NAME_KEY");
                                if (!StringDealwith.isNullOrEmpty(sourceFrom) && sourceFrom.equals(GestureLockSettingFragment.class.getSimpleName())) {
                                    TerminalActivity.showFragment(getActivity(), GestureLockSettingFragment.class, null);
                                }
                            } else {
                                LockPatternStartupFragment.patternLocked = false;
                                BluedPreferences.setLockPatternOn(true);
                            }
                            // The activity is finished in every branch, so this screen never stays
                            // after a successful setup.
                            getActivity().finish();
                        }
                    }, 500);
                } else {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    patternView.clearPattern();
                }
                break;
        }
    }

    private void showIndicatorPath(String pathValues) {
        indicator.setPath(pathValues);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ctt_left:
                // Clears the static lock flag so leaving without finishing setup does not leave
                // the app marked as locked.
                LockPatternStartupFragment.patternLocked = false;
                getActivity().finish();
                break;
        }
    }

    @Override
    public boolean onBackPressed2() {
        LockPatternStartupFragment.patternLocked = false;
        getActivity().finish();
        return false;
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
        // Example: a first draw through 3 cells shows the error, marks the pattern wrong and
        // returns to step 1 after 500 ms, so the wrong pattern stays visible until then.
        if (pattern.size() < 4 && isFirstStep) {
            hintText.setText(getResources().getText(R.string.draw_lock_pattern_error));
            hintText.setTextColor(getResources().getColor(R.color.color_lock_pattern_error));
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            step = 1;
            AppInfo.getUIHandler().postDelayed(new Runnable() {
                public void run() {
                    updateStep();
                }
            }, 500);
        } else {
            if (firstPattern == null) {
                //第一次滑动
                firstPattern = new ArrayList<LockPatternView.Cell>(pattern);
                hintText.setText(getResources().getText(R.string.confirm_lock_pattern));
                hintText.setTextColor(getResources().getColor(R.color.friend_attribute_color));
                step = 2;
                isFirstStep = false;
                pathDigits.clear();
                for (LockPatternView.Cell cell : firstPattern) {
                    // Numbers cells row by row, three per row, starting at 1. A draw from top-left
                    // through centre to bottom-right gives (0,0)→1, (1,1)→5 and (2,2)→9, so the
                    // indicator path is "159".
                    pathDigits.add(Integer.toString(cell.getRow() * 3 + cell.getColumn() + 1));
                }

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < pathDigits.size(); i++) {
                    sb.append(pathDigits.get(i));
                }

                showIndicatorPath(sb.toString());
                // step was set to 2 just above, so this always advances to step 3 and re-enables
                // input for the confirming draw.
                if (step == 2) {
                    step = 3;
                    updateStep();
                }

            } else {
                //重复输入的时候判断
                if (firstPattern.equals(pattern)) {
                    patternMatched = true;
                    step = 4;
                    updateStep();
                } else {
                    patternMatched = false;
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    hintText.setText(getResources().getText(R.string.confirm_lock_pattern_error));
                    hintText.setTextColor(getResources().getColor(R.color.color_lock_pattern_error));
                    Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.input_error_shake);
                    hintText.startAnimation(shakeAnimation);

                    // isFirstStep and the indicator are reset at once, while firstPattern and the
                    // board are reset by updateStep(1) after the 500 ms error display.
                    step = 1;
                    isFirstStep = true;
                    showIndicatorPath("");
                    AppInfo.getUIHandler().postDelayed(new Runnable() {
                        public void run() {
                            updateStep();
                        }
                    }, 500);
                }
            }
        }
    }
}

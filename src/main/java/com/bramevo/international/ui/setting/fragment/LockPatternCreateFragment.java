/*
 * Shows an intro screen for the gesture lock, with a create button and a back button in the title
 * bar. Create opens LockPatternSetupFragment with no arguments and then finishes this screen, so
 * the setup screen takes its place; back just finishes. The inflated root view is cached and
 * reused if the view is recreated.
 */
package com.bramevo.international.ui.setting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.customview.IconfontTextView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class LockPatternCreateFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private IconfontTextView backIcon;
    private TextView titleText;
    private IconfontTextView rightIcon;

    //CreateButton
    private Button createButton;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Passing container with attachToRoot false gives the root the container's layout
            // params without adding it to the container; the fragment manager attaches it.
            rootView = inflater.inflate(R.layout.fragment_lock_pattern_create, container, false);
            initViews();
            initTitleBar();
        } else {
            if (rootView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) rootView.getParent();
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }


    private void initViews() {
        createButton = (Button) rootView.findViewById(R.id.btn_lock_pattern_create);
        createButton.setOnClickListener(this);
    }

    private void initTitleBar() {
        View v = rootView.findViewById(R.id.title);
        backIcon = (IconfontTextView) v.findViewById(R.id.ctt_left);
        titleText = (TextView) v.findViewById(R.id.ctt_center);
        rightIcon = (IconfontTextView) v.findViewById(R.id.ctt_right);
        // The right title icon is made transparent and INVISIBLE, not GONE, so it still takes up
        // its space and the title stays centred.
        rightIcon.setBackgroundColor(0);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setText(R.string.lock_pattern_title);

        backIcon.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                break;
            case R.id.btn_lock_pattern_create:
                // With null arguments, the setup screen takes its branch that turns the pattern
                // lock on and clears LockPatternStartupFragment.patternLocked, instead of
                // reopening GestureLockSettingFragment.
                TerminalActivity.showFragment(getActivity(), LockPatternSetupFragment.class, null);
                // Finishing here means leaving the setup screen does not return the user to this
                // intro.
                getActivity().finish();
                break;
        }
    }
}

/*
 * Shows the gesture lock settings: a toggle bound to BluedPreferences' lock-pattern flag and a row
 * that opens LockPatternSetupFragment. The toggle writes the flag on every change and never
 * touches the stored pattern. Both click targets handled here, back and modify, finish this page.
 * For modify, the setup page is started first and given this class's simple name under
 * FRAGMENT_NAME_KEY.
 */
package com.bramevo.international.ui.setting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.utils.BluedPreferences;

/**
 * Settings of an existing gesture lock: switch it on or off (the pattern is kept), or draw a new
 * pattern, after which the setup page brings this page back.
 */
public class GestureLockSettingFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gesture_lock_setting, container, false);
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(R.string.gesture_pwd);
        rootView.findViewById(R.id.ctt_right).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.ctt_left).setOnClickListener(this);
        rootView.findViewById(R.id.ll_lock_pattern_modify).setOnClickListener(this);
        ToggleButton lockToggle = (ToggleButton) rootView.findViewById(R.id.tglbtn_lock_pattern_onoff);
        // The saved state is set before the listener is attached, so showing it does not write it
        // back.
        lockToggle.setChecked(BluedPreferences.isLockPatternOn());
        lockToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written at once; there is no separate save step.
                BluedPreferences.setLockPatternOn(isChecked);
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_lock_pattern_modify) {
            Bundle bundle = new Bundle();
            // Tells the setup page which page sent it.
            bundle.putString("FRAGMENT_NAME_KEY", GestureLockSettingFragment.class.getSimpleName());
            TerminalActivity.showFragment(getActivity(), LockPatternSetupFragment.class, bundle);
        }
        // Runs for both clicks: back just closes the page, and modify closes it after starting the
        // setup page.
        getActivity().finish();
    }
}

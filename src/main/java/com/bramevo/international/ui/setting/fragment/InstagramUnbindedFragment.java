/*
 * Shows the screen for linking an Instagram account while it is not yet linked, with one on/off
 * option, a start button and a back button. Start opens InstagramOAuthFragment for a result and
 * passes the option's state under "is_open". When that screen returns RESULT_OK for this request
 * code, this screen sets RESULT_OK on its host activity and finishes it. The inflated root view is
 * cached in a field and reused if the view is recreated.
 */
package com.bramevo.international.ui.setting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 从 未绑定 状态 启动 绑定 授权 页
 */
public class InstagramUnbindedFragment extends BaseFragment
        implements View.OnClickListener {

    private View rootView;

    /**
     * Request code for the OAuth screen, checked again in onActivityResult. Because it is a final
     * int with a constant initializer, it can be used as a switch case label there.
     */
    private final int requestCode = 1000;

    private TextView optionHint;
    private ImageView optionIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached root is reused on later calls. A view can have only one parent, so it is
        // detached from its old container first; otherwise attaching it again would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_instagram_unbinded, null);
            initViews();
            StatusBarHelper.setTranslucentStatus(getActivity());
        } else if (rootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        optionHint = (TextView) rootView.findViewById(R.id.instagram_unbinded_option_hint);
        optionIcon = (ImageView) rootView.findViewById(R.id.instagram_unbinded_option_icon);

        // The option starts switched on, so "is_open" is true unless the user taps the option row
        // first.
        optionIcon.setSelected(true);
        optionHint.setSelected(true);

        rootView.findViewById(R.id.instagram_unbinded_start).setOnClickListener(this);
        rootView.findViewById(R.id.instagram_unbinded_back_btn).setOnClickListener(this);
        rootView.findViewById(R.id.instagram_unbinded_option).setOnClickListener(this);
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.instagram_unbinded_start:
                Bundle bundle = new Bundle();
                // The icon's selected state is what gets sent; the hint only mirrors it for
                // display.
                bundle.putBoolean("is_open", optionIcon.isSelected());
                TerminalActivity.showFragmentForResult(this, InstagramOAuthFragment.class, bundle, requestCode);
                break;
            case R.id.instagram_unbinded_back_btn:
                getActivity().finish();
                break;
            case R.id.instagram_unbinded_option:
                // Flips both views together so the icon and the hint always show the same state.
                boolean isopen = optionIcon.isSelected();
                isopen = !isopen;
                optionIcon.setSelected(isopen);
                optionHint.setSelected(isopen);
                break;

        }
    }


    @Override
    public void onActivityResult(int requestCode2, int resultCode, Intent data) {
        super.onActivityResult(requestCode2, resultCode, data);
        // A cancelled or failed authorisation leaves this screen open so the user can try again.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode2) {
                case requestCode:
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    break;
            }
        }
    }
}

/*
 * Acts as the view half of the privacy-settings contract. The presenter is created once with the
 * activity, activeHelper and this view, and loads the settings after all toggles exist. The
 * presenter then pushes values through the three setters and shows or hides loading. Users with a
 * type-six badge see only the star-visibility section under a star-account title; all others see
 * the general section. Both Back and the title's left button hand control to
 * presenter.saveSettings.
 */
package com.bramevo.international.ui.setting.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bramevo.android.core.ui.ActivityFragmentActive;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.international.R;
import com.bramevo.international.ui.setting.contract.PrivacySettingContract;
import com.bramevo.international.ui.setting.presenter.PrivacySettingPresenter;
import com.bramevo.international.ui.user.UserUtils;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PrivacySettingFragment extends BaseFragment implements PrivacySettingContract.View {

    public ToggleButton attentionToggle;
    public ToggleButton starVisibleToggle;
    public ToggleButton groupListToggle;
    private View rootView;
    private TextView titleText;
    private LinearLayout generalRoot;
    private LinearLayout starVisibleRoot;

    private Dialog loadingDialog;

    /**
     * This helper is created with the fragment and handed to the presenter when the presenter is
     * built.
     */
    public final ActivityFragmentActive activeHelper = new ActivityFragmentActive(this);

    private PrivacySettingContract.Presenter presenter;
    private String tag = PrivacySettingFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        if (rootView == null) {
            // The presenter is built only alongside the first inflation, so one presenter serves
            // the fragment even when the view is reused later.
            presenter = new PrivacySettingPresenter(getActivity(), activeHelper, this);
            rootView = inflater.inflate(R.layout.fragment_privacy_setting, null);
            initViews();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * The order matters: the dialog and all toggles are set up before loadSettings runs last, so
     * any showLoading or setter call it makes finds its views.
     */
    public void initViews() {
        loadingDialog = CommonMethod.getLoadingDialog(getActivity());
        initTitle();
        initStarVisibleSettings();
        initGeneralSettings();
        // The badge decides both the title and which section is visible; the two sections are
        // never shown together.
        if (UserUtils.getInstance().isTypeSix(UserInfo.getInstance().getLoginResult().getVBadge())) {
            titleText.setText(R.string.mine_star_account_setting);
            generalRoot.setVisibility(View.GONE);
            starVisibleRoot.setVisibility(View.VISIBLE);
        } else {
            titleText.setText(R.string.privacy_setting);
            generalRoot.setVisibility(View.VISIBLE);
            starVisibleRoot.setVisibility(View.GONE);
        }
        presenter.loadSettings();
    }

    private void initTitle() {
        View titleView = rootView.findViewById(R.id.view_privacy_title);
        titleText = (TextView) titleView.findViewById(R.id.ctt_center);
        titleText.setText(R.string.privacy_setting);
        ((TextView) titleView.findViewById(R.id.ctt_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The title's left button takes the same path as Back: presenter.saveSettings(),
                // without finishing the screen here.
                presenter.saveSettings();
            }
        });
        ((TextView) titleView.findViewById(R.id.ctt_right)).setVisibility(View.INVISIBLE);
    }

    private void initGeneralSettings() {
        generalRoot = (LinearLayout) rootView.findViewById(R.id.ll_general_root);
        attentionToggle = (ToggleButton) rootView.findViewById(R.id.tglbtn_attention_onoff);
        // Both general toggles start checked and the star toggle keeps its layout default until
        // the presenter sets real values.
        attentionToggle.setChecked(true);
        groupListToggle = (ToggleButton) rootView.findViewById(R.id.tglbtn_group_list_onoff);
        groupListToggle.setChecked(true);
    }

    private void initStarVisibleSettings() {
        starVisibleRoot = (LinearLayout) rootView.findViewById(R.id.ll_star_visible_root);
        starVisibleToggle = (ToggleButton) rootView.findViewById(R.id.tb_on_off_visible);
    }

    @Override
    public boolean onBackPressed2() {
        presenter.saveSettings();
        return true;
    }

    @Override
    public void showLoading() {
        CommonMethod.showDialog(loadingDialog);
    }

    @Override
    public void hideLoading() {
        CommonMethod.closeDialog(loadingDialog);
    }

    /**
     * Mapping kept by the setters: setPrivateAlbumChecked drives starVisibleToggle,
     * setProfileHidden drives attentionToggle and setNotifyChecked drives groupListToggle.
     */
    @Override
    public void setPrivateAlbumChecked(boolean isChecked) {
        starVisibleToggle.setChecked(isChecked);
    }

    @Override
    public void setProfileHidden(boolean isChecked) {
        attentionToggle.setChecked(isChecked);
    }

    @Override
    public void setNotifyChecked(boolean isChecked) {
        groupListToggle.setChecked(isChecked);
    }

}

/*
 * Shows the confirmation screen after a mobile number is linked. onCreateView inflates the layout
 * once and keeps it, initViews wires the back icon and the change-phone link, and initData reads
 * the phone and country code from the arguments into the notice text. Tapping change-phone sends
 * those same values back to LinkMobileFragment with a change-phone source marker and closes this
 * screen.
 */
package com.bramevo.international.ui.login_register;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class LinkMobileSuccessFragment extends BaseFragment implements View.OnClickListener {
	private String tag = LinkMobileSuccessFragment.class.getSimpleName();
	private View rootView;
	private TextView changePhoneView;
	private TextView phoneView;
	private Context activity;
	private String phone, countryCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		// The inflated view is cached in rootView, so a later onCreateView call returns the same
		// view with its text already filled instead of inflating again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_linkmobile_success, null);
			initViews();
			initData();
			StatusBarHelper.setTranslucentStatus(getActivity());
		} else {
			// A view can have only one parent, so the cached view is detached from its previous
			// container before it is returned for re-attachment.
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
		}

		return rootView;
	}

	private void initViews() {
		rootView.findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				getActivity().finish();
			}
		});

		changePhoneView = (TextView) rootView.findViewById(R.id.tv_change_phone);
		changePhoneView.setOnClickListener(this);
		phoneView = (TextView) rootView.findViewById(R.id.lr_tv_phone);
	}

	private void initData() {
		Bundle bundle = getArguments();

		// With no arguments, phone and countryCode stay null, the notice keeps its layout text,
		// and gotoChangePhone forwards the nulls.
		if (bundle != null) {
			phone = bundle.getString(LoginRegisterTools.KEY_PHONE);
			countryCode = bundle.getString(LoginRegisterTools.KEY_COUNTRY_CODE);

			// The localized notice prefix and the phone as shaped by formatMobile are joined with
			// a single space.
			phoneView.setText(activity.getResources().getString(R.string.biao_v1_lr_phone_ver_notice1) + " " + LoginRegisterTools.formatMobile(phone));
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.ctt_left:
			getActivity().finish();
			break;
		//更改电话号码
		case R.id.tv_change_phone:
			gotoChangePhone();
			break;
		}
	}

	private void gotoChangePhone() {
		Bundle args = new Bundle();
		args.putString(LoginRegisterTools.KEY_FROM_PAGE, LoginRegisterTools.FROM_PAGE_CHANGE_PHONE);
		args.putString(LoginRegisterTools.KEY_PHONE, phone);
		args.putString(LoginRegisterTools.KEY_COUNTRY_CODE, countryCode);

		// The change-phone screen is opened first and this one is finished after, so it replaces
		// this screen instead of stacking on top of it.
		TerminalActivity.showFragment(getActivity(), LinkMobileFragment.class, args);
		getActivity().finish();
	}
}

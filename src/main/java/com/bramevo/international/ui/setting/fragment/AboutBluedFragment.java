/*
 * Builds an about screen that shows the app version and has rows that check for an update or open
 * pages in WebViewShowInfoFragment. onCreateView inflates the layout once and caches it in
 * rootView, running initTitleBar and then initViews only on that first pass. Later calls detach
 * the cached view from its old parent and return it. One onClick handler, registered on the back
 * button and the four rows, dispatches by view id.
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

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.update_version.UpdateVersionUtils;
import com.bramevo.international.R;
import com.bramevo.international.ui.web.WebViewShowInfoFragment;
import com.bramevo.international.utils.CommonMethod;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class AboutBluedFragment extends BaseFragment implements View.OnClickListener {
	private String tag = AboutBluedFragment.class.getSimpleName();
	/**
	 * Cached root view; it is non-null after the first onCreateView, which stops the views from
	 * being found and wired a second time.
	 */
	private View rootView;
	private View titleBar;

	private TextView titleLeft;
	private TextView titleCenter;
	private TextView titleRight;

	private TextView versionUpdateText;
	private LinearLayout versionUpdateLayout;
	private LinearLayout provisionLayout;
	private LinearLayout officialLayout;
	private LinearLayout microbloggingLayout;
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		if (rootView == null) {
			// Inflated with no parent, so the view is not attached here; the framework attaches
			// the returned view.
			rootView = inflater.inflate(R.layout.fragment_about_blued, null);
			initTitleBar();
			initViews();
		} else {
			// The cached view is reused, so detach it from its previous parent first
			if (rootView.getParent() != null) {
				((ViewGroup)rootView.getParent()).removeView(rootView);
			}
		}

		return rootView;
	}

	private void initTitleBar() {
		titleBar = rootView.findViewById(R.id.title);

		titleLeft = (TextView)titleBar.findViewById(R.id.ctt_left);
		titleCenter = (TextView)titleBar.findViewById(R.id.ctt_center);
		titleRight = (TextView)titleBar.findViewById(R.id.ctt_right);

		titleLeft.setOnClickListener(this);

		titleCenter.setText(R.string.about_blued);
		// INVISIBLE rather than GONE keeps the right slot taking up its space in the layout.
		titleRight.setVisibility(View.INVISIBLE);
	}

	private void initViews() {
		versionUpdateText = (TextView)rootView.findViewById(R.id.tv_version_update);
		versionUpdateText.setText("V" + CommonMethod.getVersionName());
		versionUpdateLayout = (LinearLayout)rootView.findViewById(R.id.ll_version_update);
		provisionLayout = (LinearLayout)rootView.findViewById(R.id.ll_provision);
		officialLayout = (LinearLayout)rootView.findViewById(R.id.ll_official);
		microbloggingLayout = (LinearLayout)rootView.findViewById(R.id.ll_microblogging);

		versionUpdateLayout.setOnClickListener(this);
		provisionLayout.setOnClickListener(this);
		officialLayout.setOnClickListener(this);
		microbloggingLayout.setOnClickListener(this);

		dialog = CommonMethod.getLoadingDialog(getActivity());
	}

	@Instrumented
	@Override
	public void onClick(View v) {
		// Passes each click to VdsAgent first, before dispatching by view id.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.ctt_left:
				// The left title button closes the whole host activity, not just this fragment.
				getActivity().finish();
				break;
			case R.id.ll_version_update:
				UpdateVersionUtils.checkUpdate(getActivity(), true);
				break;
			case R.id.ll_provision:
				// The agreement row uses the three-argument open; the other two rows pass an extra
				// Boolean, false for the official row and true for the microblogging row.
				WebViewShowInfoFragment.open(getActivity(), "https://www.company.example/agreement",
						getResources().getString(R.string.provision));
				break;
			case R.id.ll_official:
				WebViewShowInfoFragment.open(getActivity(), "https://www.company.example/intl/",
						getResources().getString(R.string.official), Boolean.valueOf(false));
				break;
			case R.id.ll_microblogging:
				WebViewShowInfoFragment.open(getActivity(), "http://blog.company.example",
						getResources().getString(R.string.microblogging), Boolean.valueOf(true));
				break;
		}
	}

}

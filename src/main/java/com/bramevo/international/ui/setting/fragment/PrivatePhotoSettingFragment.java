/*
 * Builds the private-photo settings screen: a title bar with back and lock buttons over a two-page
 * ViewPager. Each page holds a PrivatePhotoAccessListFragment, page 0 with setOutgoing(true) and
 * page 1 with setOutgoing(false). The page-0 fragment is kept in a field. The lock button asks it
 * for data and, after a confirmed revoke-all request is answered, clears its adapter. onCreateView
 * creates that fragment before the pager because getItem(0) returns the field, and the lock button
 * shows only while page 0 is selected.
 */
package com.bramevo.international.ui.setting.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.customview.PagerSlidingTabStrip;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.DialogUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PrivatePhotoSettingFragment extends BaseFragment {
    private View rootView;
    private PrivatePhotoAccessListFragment accessListFragment;
    private ImageView lockIcon;
    private Dialog dialog;

    /**
     * Opens this screen inside TerminalActivity with an empty argument bundle.
     */
    public static void launch(Context context) {
        Bundle bundle = new Bundle();
        TerminalActivity.showFragment(context, PrivatePhotoSettingFragment.class, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_private_photo_setting, container, false);
        // Must run before initViewPager, since the adapter hands out the field set here as page 0.
        initAccessList();
        initHeader();
        initViewPager();
        return rootView;
    }

    private void initAccessList() {
        accessListFragment = new PrivatePhotoAccessListFragment();
        accessListFragment.setOutgoing(true);
    }

    private void initHeader() {
        // Back button
        TextView cttLeft = (TextView) rootView.findViewById(R.id.ctt_left);
        cttLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                getActivity().finish();
            }
        });

        // Title
        TextView cttCenter = (TextView) rootView.findViewById(R.id.ctt_center);
        cttCenter.setText(R.string.private_photos);

        TextView cttRight = (TextView) rootView.findViewById(R.id.ctt_right);
        cttRight.setVisibility(View.GONE);

        // Starts visible because the pager opens on page 0.
        lockIcon = (ImageView) rootView.findViewById(R.id.iv_right_btn);
        lockIcon.setVisibility(View.VISIBLE);
        lockIcon.setImageResource(R.drawable.ic_lock_open);
        lockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // With no rows on page 0 a tap does nothing; otherwise a confirmation dialog
                // guards the revoke-all request.
                if (accessListFragment.hasAccessData()) {
                    DialogUtils utils = new DialogUtils(getActivity());
                    utils.setTitleAndMessage(getString(R.string.warn), getString(R.string.revoke_ask));
                    utils.setActionColors("#ff0000", null, "#3894fa");
                    // Only the right action, labelled OK, sends the request; the left and middle
                    // callbacks are empty.
                    utils.showWithActions(getString(R.string.common_cancel), getString(R.string.common_ok), new DialogUtils.OnListener() {
                        @Override
                        public void onRightClick() {
                            // Revokes every grant of the logged-in user; the answer is delivered
                            // to revokeCallback.
                            CommonHttpUtils.closePrivacy(UserInfo.getInstance().getLoginResult().getUid(), revokeCallback, fragmentActive);
                        }

                        @Override
                        public void onLeftClick() {

                        }

                        @Override
                        public void onMiddleClick() {

                        }
                    });
                }
            }
        });
    }

    /**
     * A single callback object serves every revoke-all request, so onUIStart resets its flag each
     * time.
     */
    private BluedUIHttpResponse revokeCallback = new BluedUIHttpResponse() {
        // True until a parsed response reaches handleSuccess; onUIFinish treats a value still true
        // as a network error and shows the toast.
        boolean success = true;

        @Override
        protected void onUIStart() {
            super.onUIStart();
            success = true;
            dialog = CommonMethod.getLoadingDialog(getActivity());
            CommonMethod.showDialog(dialog);
        }

        @Override
        protected void onUIUpdate(BluedEntity base) {
            BluedEntityA<Object> response = (BluedEntityA<Object>) base;
            handleSuccess(response);
        }

        protected void handleSuccess(BluedEntityA<Object> response) {
            success = false;
            // Clears the page-0 list directly instead of reloading it from the server.
            accessListFragment.refreshAdapter();
        }

        @Override
        protected void onUIFinish() {
            super.onUIFinish();
            if (success) {
                AppMethods.showToast(R.string.common_net_error);
            }
            // Closes the dialog that onUIStart put in the field, whatever the outcome.
            CommonMethod.closeDialog(dialog);
        }
    };

    private void initViewPager() {
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        MyAdapter adapter = new MyAdapter(getChildFragmentManager());
        ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.private_photo_setting_viewpager);
        mViewPager.setAdapter(adapter);

        final PagerSlidingTabStrip mTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.private_photo_setting_indicator);
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only page 0 offers revoke-all, so the lock is hidden on any other page.
                if (i == 0) {
                    lockIcon.setVisibility(View.VISIBLE);
                } else {
                    lockIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public class MyAdapter extends FragmentPagerAdapter {
        /**
         * Filled when the adapter is constructed in onCreateView, while the fragment is attached
         * and getString works; the index equals the page position.
         */
        private String title[] = {
                getString(R.string.sharing_with),
                getString(R.string.shared_by)
        };

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

        @Override
        public int getCount() {
            // Fixed at two pages, so getItem and getPageTitle are only asked for positions 0 and
            // 1.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = accessListFragment;
                    break;
                case 1:
                    // This local hides the field of the same name, so the page-1 fragment is never
                    // stored in accessListFragment and the lock logic only sees page 0.
                    PrivatePhotoAccessListFragment accessListFragment = new PrivatePhotoAccessListFragment();
                    accessListFragment.setOutgoing(false);
                    fragment = accessListFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // The manager may return a restored page 0 without calling getItem, so keep the field
            // pointing at the instance actually shown.
            if (position == 0 && item instanceof PrivatePhotoAccessListFragment) {
                accessListFragment = (PrivatePhotoAccessListFragment) item;
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
}

/*
 * Shows a pull-to-refresh list of recommended users under a title bar, opened either from the find
 * page or from the registration flow. The from_where argument decides the behaviour: from
 * registration the back key is consumed, the back arrow is hidden, and a confirm button sends a
 * tracking point and starts the main activity with any invite. From the find page, showed_page is
 * read and passed on. The list, fromWhere and showedPage are all handed to
 * RecommendedUserListAdapter; this fragment sets no refresh listener of its own.
 */
package com.bramevo.international.ui.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.bramevo.international.ui.login_register.model.Invite;
import com.bramevo.international.ui.user.RecommendUserBuriedPointTool;
import com.bramevo.international.ui.user.adapter.RecommendedUserListAdapter;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.utils.CommonMethod;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class RecommendedUserListFragment extends BaseFragment implements SlideResultListener {
    private Context context;
    private View rootView;
    private RenrenPullToRefreshListView pullToRefreshList;
    private ListView listView;
    private RecommendedUserListAdapter adapter;
    private TextView confirmView;
    private int fromWhere;
    private int showedPage = 0;

    private View titleBar;
    private ImageView backButton;
    private Invite invite;

    /**
     * Values of the from_where argument; only REG_REC_LIST changes back handling and the confirm
     * button.
     */
    public interface FROM_PAGE {
        int FIND_FRAGMENT = 1;
        int REG_REC_LIST = 2;
    }

    /**
     * Puts no "invite" argument, so a fragment opened this way has a null invite.
     */
    public static void open(Context context, int fromWhere, int showedPage) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_where", fromWhere);
        bundle.putInt("showed_page", showedPage);
        TerminalActivity.showFragment(context, RecommendedUserListFragment.class, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // Arguments are read on every onCreateView, but the adapter is built only with the first
        // view, so later values do not reach it. showedPage stays 0 unless opened from the find
        // page.
        if (getArguments() != null) {
            fromWhere = getArguments().getInt("from_where");
            if (fromWhere == FROM_PAGE.FIND_FRAGMENT) {
                showedPage = getArguments().getInt("showed_page");
            }
            invite = getArguments().getParcelable("invite");
        }

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recommend_list, container, false);
            initTitleBar();
            initListView();
            CommonMethod.setupActivity(getActivity());
        } else {
            if (rootView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) rootView.getParent();
                viewGroup.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public boolean onBackPressed2() {
        // In the registration flow this returns true instead of deferring to the BaseFragment
        // handling.
        if (fromWhere == FROM_PAGE.REG_REC_LIST) {
            return true;
        } else {
            return super.onBackPressed2();
        }
    }

    @Override
    public void onSlideResult(final int mPosition) {
        // Scrolls to list position mPosition + 1 over 300 ms, aligned to the top; the scroll is
        // posted rather than run at once.
        if (listView != null) {
            postIfActive(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPositionFromTop(mPosition + 1, 0, 300);
                }
            });
        }
    }

    private void initTitleBar() {
        titleBar = rootView.findViewById(R.id.title);
        ((TextView)rootView.findViewById(R.id.title_common_center)).setText(R.string.popular_guys_recommend_to_you);
        backButton = (ImageView)rootView.findViewById(R.id.title_common_left);
        // The back arrow finishes the whole host activity; the VdsAgent call reports the click to
        // the analytics SDK before that.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                getActivity().finish();
            }
        });
        TextView titleRight = (TextView)rootView.findViewById(R.id.title_common_right);
        titleRight.setVisibility(View.INVISIBLE);
    }

    private void initListView() {
        pullToRefreshList = (RenrenPullToRefreshListView) rootView.findViewById(R.id.list_view);
        pullToRefreshList.setRefreshEnabled(true);
        listView = pullToRefreshList.getRefreshableView();
        listView.setClipToPadding(false);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);
        adapter = new RecommendedUserListAdapter(context, pullToRefreshList, fragmentActive, fromWhere, showedPage);
        adapter.setSlideResultListener(this);
        listView.setAdapter(adapter);

        confirmView = (TextView) rootView.findViewById(R.id.tv_confirm);
        // Only the registration flow shows the confirm button and hides the back arrow.
        if (fromWhere == FROM_PAGE.REG_REC_LIST) {
            confirmView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        }
        confirmView.setOnClickListener(new View.OnClickListener() {
            // Sends the "rec_ok_reg" tracking point, then starts the main activity with the invite
            // when present and a tag marking that it comes from registration.
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                RecommendUserBuriedPointTool.getInstance().sendRecommendPoint("rec_ok_reg");
                Bundle bundle = new Bundle();
                if (invite != null) {
                    bundle.putParcelable("invite", invite);
                }
                bundle.putString("from_tag_page", "from_tag_register");
                LoginRegisterTools.startMainActivity(context, bundle);
            }
        });
    }
}

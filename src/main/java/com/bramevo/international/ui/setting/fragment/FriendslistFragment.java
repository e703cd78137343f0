/*
 * Shows the login user's friends in a pull-to-refresh list, fetched page by page through
 * CommonHttpUtils.getFriendsList. Pulling down reloads page 1, and load-more asks for the page
 * after the last one that answered. Each answer replaces the ArrayAdapter's rows on page 1 and
 * appends to them otherwise. The answer also turns auto load-more on or off from hasMore and shows
 * the empty view when no rows are left. Rows reuse the item_setting_user layout with its revoke
 * button hidden.
 */
package com.bramevo.international.ui.setting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;
import com.bramevo.international.ui.user.model.UserInformation;

/**
 * The login user's friends (users who follow each other), 20 a page; a row opens the profile.
 */
public class FriendslistFragment extends BaseFragment {

    /**
     * Sent as the page size on every request.
     */
    private static final int PAGE_SIZE = 20;

    private RenrenPullToRefreshListView listView;
    private View noDataView;
    private ArrayAdapter<UserInformation> adapter;
    /**
     * Last page whose answer was applied, set only in onUIUpdate. A failed load-more is therefore
     * retried with the same number, and a load-more before any answer asks for page 1.
     */
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friends_list, container, false);
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(R.string.my_friend);
        rootView.findViewById(R.id.ctt_right).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.ctt_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        noDataView = rootView.findViewById(R.id.ll_nodata);
        listView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.list_view);
        // Resource 0 is never inflated, because getView is overridden and inflates its own layout.
        adapter = new ArrayAdapter<UserInformation>(getActivity(), 0) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_user, parent, false);
                    // Hidden only on first inflation. Recycled rows come from this same adapter,
                    // so the button stays hidden.
                    view.findViewById(R.id.tv_revoke).setVisibility(View.GONE);
                }
                UserInformation user = getItem(position);
                LoadOptions options = new LoadOptions();
                options.defaultImageResId = R.drawable.user_bg_round;
                options.failImageResId = R.drawable.user_bg_round;
                ((RoundedImageView) view.findViewById(R.id.header_view)).loadImage(user.getAvatar(), options, null);
                ((TextView) view.findViewById(R.id.name_view)).setText(user.getName());
                return view;
            }
        };
        listView.getRefreshableView().setAdapter(adapter);
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the profile of the tapped friend by uid.
                UserInfoFragment.startByUid(getActivity(), adapter.getItem(position).getUid());
            }
        });
        listView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                loadPage(1);
            }

            @Override
            public void onLoadMore() {
                loadPage(page + 1);
            }
        });
        // The first load takes the same path as a pull-down.
        loadPage(1);
        return rootView;
    }

    /**
     * requestPage is captured so that the answer records which page it was for.
     */
    private void loadPage(final int requestPage) {
        CommonHttpUtils.getFriendsList(getActivity(), new BluedUIHttpResponse<BluedEntityA<UserInformation>>(fragmentActive) {
            @Override
            protected void onUIUpdate(BluedEntityA<UserInformation> entity) {
                page = requestPage;
                // Page 1 clears first, so a refresh replaces the rows instead of appending
                // duplicates.
                if (requestPage == 1) {
                    adapter.clear();
                }
                if (entity.hasData()) {
                    adapter.addAll(entity.data);
                }
                // The server's hasMore flag decides whether scrolling to the end asks for another
                // page.
                if (entity.hasMore()) {
                    listView.showAutoLoadMore();
                } else {
                    listView.hideAutoLoadMore();
                }
                // Checked after adding. An empty page 1 shows the no-data view, while an empty
                // later page leaves the earlier rows in place.
                noDataView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void onUIFinish() {
                // Ends the refresh or load-more indicator once the request finishes.
                listView.resetRefreshState();
            }
        }, String.valueOf(requestPage), String.valueOf(PAGE_SIZE), fragmentActive);
    }
}

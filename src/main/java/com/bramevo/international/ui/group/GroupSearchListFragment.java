/*
 * Reads the keyword argument once in onCreateView, shows it as the title and pages the results
 * through the shared base. loadPage sends the keyword with the current page and PAGE_SIZE, and
 * showPage merges each answer into items, which the GroupTypeClassifyAdapter displays. The adapter
 * calls back onApplyClick with a group id; joinGroupId holds the last such id, and the single join
 * dialog reads it when a message is submitted. show() packs the keyword argument this screen
 * needs.
 */
package com.bramevo.international.ui.group;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.group.adapter.GroupTypeClassifyAdapter;
import com.bramevo.international.ui.group.model.GroupNearbyBean;

/**
 * The groups matching the "keyword" argument, page by page. A row opens the group; Join asks for
 * a request message (at most 90 characters) and sends it.
 */
public class GroupSearchListFragment extends GroupPagedListFragment<GroupNearbyBean> implements GroupTypeClassifyAdapter.CallBackListener {
    private static final String KEY_KEYWORD = "keyword";

    private String keyword;
    private AlertDialog joinDialog;
    private int joinGroupId;

    public static void show(Context context, String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_KEYWORD, keyword);
        TerminalActivity.showFragment(context, GroupSearchListFragment.class, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold KEY_KEYWORD; show() is the path that puts it there.
        keyword = getArguments().getString(KEY_KEYWORD);
        View rootView = inflater.inflate(R.layout.fragment_group_search_list, container, false);
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(keyword);
        rootView.findViewById(R.id.ctt_right).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.ctt_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Assigned before initList so that showPage can reveal it when a search finds nothing.
        emptyView = rootView.findViewById(R.id.group_search_empty);

        // The adapter receives this fragment as its CallBackListener, which is how Join taps reach
        // onApplyClick.
        ListView listView = initList((RenrenPullToRefreshListView) rootView.findViewById(R.id.group_search_list),
                new GroupTypeClassifyAdapter(getActivity(), items, this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof GroupNearbyBean) {
                    Bundle bundle = new Bundle();
                    // groups_gid is sent as a String under "gid", as on the notification screen;
                    // the extra tag records that the group was opened from search.
                    bundle.putString("gid", "" + ((GroupNearbyBean) item).groups_gid);
                    bundle.putString(GroupInfoFragment.fromTagTrackKey, GroupInfoFragment.fromTagTrackSearchKey);
                    TerminalActivity.showFragment(getActivity(), GroupInfoFragment.class, bundle);
                }
            }
        });
        refreshListView.setRefreshing();
        return rootView;
    }

    @Override
    void loadPage() {
        // The page number and PAGE_SIZE travel as strings, for example "2" and "20" for the second
        // page.
        CommonHttpUtils.searchGroups(getActivity(), new BluedUIHttpResponse<BluedEntityA<GroupNearbyBean>>(fragmentActive) {
            @Override
            protected void onUIUpdate(BluedEntityA<GroupNearbyBean> entity) {
                showPage(entity.data, entity.hasMore());
            }

            @Override
            protected void onUIFinish() {
                finishLoading();
            }
        }, keyword, "", "" + page, "" + PAGE_SIZE);
    }

    @Override
    public void onApplyClick(int groupGid) {
        // One dialog serves every row; the group is read when the request is sent.
        joinGroupId = groupGid;
        // The dialog is built once, with a 90-character limit on the message; every later tap
        // shows the same instance again.
        if (joinDialog == null) {
            joinDialog = GroupUtils.getInstance().createNearbyRequestDialog(getActivity(), 90, new GroupUtils.GroupDialogSubmitListener() {
                @Override
                public void onSubmit(String msg) {
                    // Example: tapping Join on group 12, leaving the dialog, then tapping Join on
                    // group 34 and submitting sends "34" with the message.
                    CommonHttpUtils.sendGroupInvite(getActivity(), new BluedUIHttpResponse<BluedEntityA<Object>>(fragmentActive) {
                        @Override
                        protected void onUIUpdate(BluedEntityA<Object> entity) {
                            // The toast is the only feedback; the result list is not reloaded.
                            AppMethods.showToast(R.string.group_apply_feedback);
                        }
                    }, "" + joinGroupId, msg);
                }
            });
        } else {
            joinDialog.show();
        }
    }
}

/*
 * Builds the notification screen on top of the paged list base: onCreateView wires the title bar,
 * the list and row clicks, and loadPage requests whichever page the base class has set. Every
 * request that changes the notifications on the server (clear, agree, refuse) gets a
 * reloadResponse callback. That callback resets page to 1 and loads again, so the list shows the
 * server's new state. context and myUid are captured once in onCreateView, and every later request
 * and click reads them.
 */
package com.bramevo.international.ui.group;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.group.adapter.GroupListBaseAdapter;
import com.bramevo.international.ui.group.model.GroupInformation;
import com.bramevo.international.user.UserInfo;

import java.util.List;

/**
 * The login user's group notifications (the "Group Notify" conversation): requests to join his
 * groups and invitations into groups, each agreed or refused here. A row opens the group, an open
 * invitation with the means to accept it there. "Clear" empties the list.
 */
public class GroupNotifyFragment extends GroupPagedListFragment<GroupInformation> {
    private Context context;
    private String myUid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The login uid is read only here; loadPage and every agree, refuse and clear request send
        // this value.
        myUid = UserInfo.getInstance().getLoginResult().getUid();
        View rootView = inflater.inflate(R.layout.fragment_group_notify, container, false);
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(R.string.group_notify);
        rootView.findViewById(R.id.ctt_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        TextView clearButton = (TextView) rootView.findViewById(R.id.ctt_right);
        clearButton.setText(R.string.group_notify_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fragmentActive goes both to the clear call and, through reloadResponse, to its
                // callback; when that callback updates, the list reloads from page 1.
                CommonHttpUtils.cleanGroupInformation(context, reloadResponse(), myUid, fragmentActive);
            }
        });
        // Set before initList so that showPage can show it when the loaded list is empty.
        emptyView = rootView.findViewById(R.id.group_notify_empty);

        // initList keeps the adapter and installs the pull and load-more listeners that call
        // loadPage. The adapter shares the base class's items list, so showPage's changes reach it
        // through notifyDataSetChanged.
        ListView listView = initList((RenrenPullToRefreshListView) rootView.findViewById(R.id.group_notify_list), new NotifyAdapter(context, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the parent list rather than from items; the instanceof
                // check makes a click on any row that is not a GroupInformation do nothing.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof GroupInformation) {
                    GroupInformation information = (GroupInformation) item;
                    Bundle bundle = new Bundle();
                    bundle.putString("gid", information.gid);
                    // The iid is added only for an invitation still at status 0; an apply row or
                    // an answered invitation opens the group with gid alone.
                    if ("invite".equals(information.type) && information.status == 0) {
                        bundle.putString(GroupInfoFragment.iidKey, information.iid);
                    }
                    TerminalActivity.showFragment(context, GroupInfoFragment.class, bundle);
                }
            }
        });
        refreshListView.setRefreshing();
        return rootView;
    }

    @Override
    void loadPage() {
        // Requests the current page with PAGE_SIZE rows, both sent as strings. onUIUpdate passes
        // the rows and hasMore to showPage, and onUIFinish calls finishLoading to stop both the
        // refresh and the load-more indicators.
        CommonHttpUtils.getGroupList(context, new BluedUIHttpResponse<BluedEntityA<GroupInformation>>(fragmentActive) {
            @Override
            protected void onUIUpdate(BluedEntityA<GroupInformation> entity) {
                showPage(entity.data, entity.hasMore());
            }

            @Override
            protected void onUIFinish() {
                finishLoading();
            }
        }, myUid, "" + page, "" + PAGE_SIZE);
    }

    /**
     * Reloads the list from its first page once an answer or a clear went through.
     */
    private BluedUIHttpResponse<BluedEntityA<Object>> reloadResponse() {
        return new BluedUIHttpResponse<BluedEntityA<Object>>(fragmentActive) {
            @Override
            protected void onUIUpdate(BluedEntityA<Object> entity) {
                // Resetting page before loadPage makes showPage treat the answer as page 1 and
                // replace all items. Example: with pages 1 to 3 loaded, page is still 3, so
                // without the reset the reloaded rows would be appended to the old ones instead of
                // replacing them.
                page = 1;
                loadPage();
            }
        };
    }

    /**
     * Binds one notification row; the agree and refuse listeners are set again on every bind, so a
     * recycled row acts on its current notification's iid.
     */
    class NotifyAdapter extends GroupListBaseAdapter<GroupInformation> {

        NotifyAdapter(Context context, List<GroupInformation> informations) {
            super(context, informations, R.layout.item_group_notify, R.drawable.group_default_head);
        }

        @Override
        protected void bindView(View view, final GroupInformation information, int position) {
            ((RoundedImageView) view.findViewById(R.id.iv_notify_avatar)).loadImage(information.groups_avatar, loadOptions, null);
            ((TextView) view.findViewById(R.id.tv_notify_title)).setText(getString("apply".equals(information.type)
                    ? R.string.group_notify_apply : R.string.group_notify_invite, information.name, information.groups_name));
            TextView messageView = (TextView) view.findViewById(R.id.tv_notify_message);
            messageView.setText(information.message);
            // A null or empty message hides the line, so the row keeps no blank gap.
            messageView.setVisibility(TextUtils.isEmpty(information.message) ? View.GONE : View.VISIBLE);

            View buttons = view.findViewById(R.id.ll_notify_buttons);
            TextView statusView = (TextView) view.findViewById(R.id.tv_notify_status);
            // Status 0 shows the buttons and hides the status text; any other status does the
            // reverse, and the text reads agreed only for 1 and refused for every other value.
            buttons.setVisibility(information.status == 0 ? View.VISIBLE : View.GONE);
            statusView.setVisibility(information.status == 0 ? View.GONE : View.VISIBLE);
            statusView.setText(information.status == 1 ? R.string.group_notify_agreed : R.string.group_notify_refused);
            view.findViewById(R.id.tv_notify_agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Agree and refuse both pass reloadResponse, so the row shows its answered
                    // status once the list has reloaded from page 1.
                    CommonHttpUtils.addGroupInformation(context, reloadResponse(), myUid, information.iid);
                }
            });
            view.findViewById(R.id.tv_notify_refuse).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonHttpUtils.addGroupInformationFiltered(context, reloadResponse(), myUid, information.iid, "refuse", fragmentActive);
                }
            });
        }
    }
}

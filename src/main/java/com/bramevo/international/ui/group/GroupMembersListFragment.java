/*
 * Pages through a group's members. A tap either opens the member's profile or, in remove mode,
 * toggles the member in a removal selection. GroupPagedListFragment drives paging: loadPage
 * requests the base's page at PAGE_SIZE, showPage hands back the rows and whether more exist, and
 * finishLoading closes the refresh. selectedUids is shared by the tap handler, the tick boxes in
 * MemberAdapter, the confirm dialog and the removal request. After a confirmed removal succeeds,
 * the screen closes with RESULT_OK.
 */
package com.bramevo.international.ui.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.group.adapter.GroupAdminSelectAdapter;
import com.bramevo.international.ui.group.model.BluedGroupMemberInfo;
import com.bramevo.international.ui.group.model.BluedGroupMemberInfo.GroupMembersDetail;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.view.tip.CommonAlertDialog;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A group's members, page by page ("gid" argument; "creator" and "admin" are "1" for the login
 * user's roles). A row opens the member's profile. With KEY_FROM FROM_ADMIN_REMOVE the creator
 * or an admin ticks members instead and removes them; the screen then closes with RESULT_OK.
 */
public class GroupMembersListFragment extends GroupPagedListFragment<GroupMembersDetail> {
    public static final String KEY_FROM = "from";
    public static final String FROM_ADMIN_REMOVE = "from_admin_remove";
    /**
     * Extras naming a picked member (his uid and his nickname).
     */
    public static final String KEY_UID = "uid";
    public static final String KEY_NICKNAME = "nickname";

    private Context context;
    private String groupId;
    /**
     * Fixed from KEY_FROM for the screen's life. It decides the title, whether the remove bar
     * shows, what a tap does and whether tick boxes appear.
     */
    private boolean removeMode;
    /**
     * Only the exact string "1" counts. A missing or different value means not the creator, which
     * limits removal to plain members.
     */
    private boolean viewerIsCreator;
    /**
     * A set, so a uid is held once. Insertion order means the removal request lists uids in tick
     * order.
     */
    private final Set<String> selectedUids = new LinkedHashSet<>();
    private MemberAdapter adapter;
    private TextView removeCountView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        Bundle args = getArguments();
        groupId = args.getString("gid");
        removeMode = FROM_ADMIN_REMOVE.equals(args.getString(KEY_FROM));
        viewerIsCreator = "1".equals(args.getString("creator"));

        View rootView = inflater.inflate(R.layout.fragment_group_members_list, container, false);
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(removeMode ? R.string.group_members_remove : R.string.group_members);
        rootView.findViewById(R.id.ctt_right).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.ctt_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        rootView.findViewById(R.id.ll_group_members_remove).setVisibility(removeMode ? View.VISIBLE : View.GONE);
        removeCountView = (TextView) rootView.findViewById(R.id.tv_members_remove_count);
        removeCountView.setText("0");
        rootView.findViewById(R.id.tv_members_remove_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemove();
            }
        });

        // Built on the base class's items list, which showPage fills page by page.
        adapter = new MemberAdapter(context, items);
        ListView listView = initList((RenrenPullToRefreshListView) rootView.findViewById(R.id.lv_group_members), adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions here include any header rows of the pull-to-refresh list. Reading the
                // item and checking its type skips those rows instead of mis-indexing items.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof GroupMembersDetail) {
                    onMemberClick((GroupMembersDetail) item);
                }
            }
        });
        refreshListView.setRefreshing();
        return rootView;
    }

    @Override
    void loadPage() {
        // Asks for one page in "desc" order, using the page number and PAGE_SIZE held by the base.
        CommonHttpUtils.getGroupMembersPage(new BluedUIHttpResponse<BluedEntityA<BluedGroupMemberInfo>>(fragmentActive) {
            @Override
            protected void onUIUpdate(BluedEntityA<BluedGroupMemberInfo> entity) {
                BluedGroupMemberInfo result = entity.getSingleData();
                // A missing data object yields a null page. showPage receives it anyway, together
                // with hasMore.
                List<GroupMembersDetail> pageMembers = result == null ? null : result.getMembers();
                if (pageMembers != null) {
                    for (GroupMembersDetail member : pageMembers) {
                        // Height and weight are rewritten in place for the default locale, so the
                        // rows show the formatted text rather than the raw values.
                        member.setHeight(CommonMethod.formatHeight(member.getHeight(), BlueAppLocal.getDefault(), false));
                        member.setWeight(CommonMethod.formatWeight(member.getWeight(), BlueAppLocal.getDefault(), false));
                    }
                }
                showPage(pageMembers, entity.hasMore());
            }

            @Override
            protected void onUIFinish() {
                finishLoading();
            }
        }, groupId, "desc", page, PAGE_SIZE, fragmentActive);
    }

    /**
     * The creator may remove anyone but himself; an admin only plain members.
     */
    private boolean isRemovable(GroupMembersDetail member) {
        // The group's creator and the login user himself are never removable, whoever is viewing.
        if ("1".equals(member.getIs_creator()) || member.getUid().equals(UserInfo.getInstance().getLoginResult().getUid())) {
            return false;
        }
        // Example: an admin viewing another admin gets false, the creator viewing that admin gets
        // true, and any viewer gets true for a plain member.
        return viewerIsCreator || !"1".equals(member.getIs_admin());
    }

    private void onMemberClick(GroupMembersDetail member) {
        // Outside remove mode every row, one's own included, opens the profile.
        if (!removeMode) {
            UserInfoFragment.startWithBadge(context, member.getUid(), member.getName(), member.getAvatar(), member.getVbadge());
        } else if (isRemovable(member)) {
            // Toggle. remove returns false when the uid was not selected, and then it is added; a
            // second tap deselects it.
            if (!selectedUids.remove(member.getUid())) {
                selectedUids.add(member.getUid());
            }
            // The count text and the tick boxes are both redrawn from the set, so they always
            // agree.
            removeCountView.setText("" + selectedUids.size());
            adapter.notifyDataSetChanged();
        }
    }

    private void confirmRemove() {
        // With nothing ticked, confirming does nothing and no dialog opens.
        if (selectedUids.isEmpty()) {
            return;
        }
        // The message includes the number of selected members. Only the OK button gets a listener,
        // so cancelling leaves the selection untouched.
        CommonAlertDialog.showDialog(context, null, getString(R.string.common_string_notice),
                getString(R.string.group_members_remove_confirm, selectedUids.size()),
                getString(R.string.common_cancel), getString(R.string.common_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeSelected();
                    }
                }, null, null, true);
    }

    private void removeSelected() {
        // All selected uids go in one request. The result and the close happen only in the success
        // callback.
        CommonHttpUtils.removeGroupMembers(context, new BluedUIHttpResponse<BluedEntityA<Object>>(fragmentActive) {
            @Override
            protected void onUIUpdate(BluedEntityA<Object> entity) {
                AppMethods.showToast(R.string.group_modify_success);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }, groupId, selectedUids.toArray(new String[0]));
    }

    /**
     * Member rows with a tick box for the removable ones while removing.
     */
    class MemberAdapter extends GroupAdminSelectAdapter {

        MemberAdapter(Context context, List<GroupMembersDetail> members) {
            super(context, members);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The base adapter builds the row; only the tick box is adjusted here.
            view = super.getView(position, view, parent);
            GroupMembersDetail member = items.get(position);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_member_select);
            // A box appears only in remove mode and only for removable members, so rows that
            // cannot be removed show none.
            checkBox.setVisibility(removeMode && isRemovable(member) ? View.VISIBLE : View.GONE);
            // Set on every bind, because a recycled row may still carry another member's checked
            // state.
            checkBox.setChecked(selectedUids.contains(member.getUid()));
            return view;
        }
    }
}

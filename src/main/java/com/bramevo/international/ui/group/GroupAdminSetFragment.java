/*
 * Lists a group's admins and lets the user add or remove them through server calls. onCreateView
 * reads the group id and the admin limit from the arguments, shows the passed count against that
 * limit, then loads the real list. Each successful add or remove reloads the list, which also
 * rewrites the count. Adding goes through GroupAdminSelectFragment, opened for a result; the
 * picked uid arrives in onActivityResult.
 */
package com.bramevo.international.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.group.adapter.GroupListBaseAdapter;
import com.bramevo.international.ui.group.model.BluedGroupAdminLists;
import com.bramevo.international.utils.StringDealwith;

import java.util.ArrayList;
import java.util.List;

/**
 * The admins of a group ("gid" argument; the admin count and limit come under GroupInfoFragment's
 * adminAmountKey and adminTotalKey). The creator removes an admin, or adds one picked among the
 * members (GroupAdminSelectFragment) while the limit allows.
 */
public class GroupAdminSetFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the admin picker, checked again in onActivityResult.
     */
    private static final int REQUEST_SELECT_ADMIN = 100;

    private String groupId;
    /**
     * The admin limit, with 0 as the fallback when the argument is missing. With a limit of 0,
     * admins.size() >= 0 always holds, so the add button only shows the full toast.
     */
    private int adminTotal;
    /**
     * This same list is handed to the adapter. Clearing and refilling it in place, then calling
     * notifyDataSetChanged, is what updates the rows.
     */
    private final List<BluedGroupAdminLists> admins = new ArrayList<>();
    private AdminAdapter adapter;
    private TextView countView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        groupId = args.getString("gid");
        adminTotal = StringDealwith.parseIntOrDefault(args.getString(GroupInfoFragment.adminTotalKey), 0);

        View rootView = inflater.inflate(R.layout.fragment_group_admin_set, container, false);
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(R.string.group_admins);
        rootView.findViewById(R.id.ctt_right).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.ctt_left).setOnClickListener(this);
        rootView.findViewById(R.id.group_admin_add).setOnClickListener(this);
        countView = (TextView) rootView.findViewById(R.id.group_admin_count);
        // Until the load returns, the count comes from the arguments, for example "2/5", or "0/5"
        // when the count is absent. loadAdmins later replaces it with the real size.
        countView.setText(args.getString(GroupInfoFragment.adminAmountKey, "0") + "/" + adminTotal);

        adapter = new AdminAdapter();
        ((ListView) rootView.findViewById(R.id.group_admin_list)).setAdapter(adapter);
        loadAdmins();
        return rootView;
    }

    private void loadAdmins() {
        CommonHttpUtils.getGroupAdmins(getActivity(), new BluedUIHttpResponse<BluedEntityA<BluedGroupAdminLists>>(fragmentActive) {
            @Override
            protected void onUIUpdate(BluedEntityA<BluedGroupAdminLists> entity) {
                // Cleared even when the answer has no data, so an empty answer shows an empty list
                // and "0/limit".
                admins.clear();
                if (entity.hasData()) {
                    admins.addAll(entity.data);
                }
                adapter.notifyDataSetChanged();
                countView.setText(admins.size() + "/" + adminTotal);
            }
        }, groupId);
    }

    /**
     * Reloads the admins after an add or a remove went through.
     */
    private BluedUIHttpResponse<BluedEntityA<Object>> changeResponse() {
        // A new response object is made for each add or remove, tied to fragmentActive like the
        // load. The toast and the reload happen only in onUIUpdate.
        return new BluedUIHttpResponse<BluedEntityA<Object>>(fragmentActive) {
            @Override
            protected void onUIUpdate(BluedEntityA<Object> entity) {
                AppMethods.showToast(R.string.group_modify_success);
                loadAdmins();
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                break;
            case R.id.group_admin_add:
                // Client-side limit check. With 5 admins and a limit of 5, the toast names the
                // limit and neither the picker nor any server call is reached.
                if (admins.size() >= adminTotal) {
                    AppMethods.showToast(getString(R.string.group_admins_full, adminTotal));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("gid", groupId);
                    TerminalActivity.showFragmentForResult(this, GroupAdminSelectFragment.class, bundle, REQUEST_SELECT_ADMIN);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker answers RESULT_OK on back too; only a "uid" extra means a pick.
        if (requestCode == REQUEST_SELECT_ADMIN && resultCode == Activity.RESULT_OK && data != null
                && !TextUtils.isEmpty(data.getStringExtra("uid"))) {
            // The list is not changed locally; it changes only when changeResponse reloads it
            // after the server answers.
            CommonHttpUtils.addGroupAdmin(getActivity(), changeResponse(), groupId, data.getStringExtra("uid"));
        }
    }

    /**
     * An inner class, so rows can reach the fragment's groupId, admins list and changeResponse.
     */
    class AdminAdapter extends GroupListBaseAdapter<BluedGroupAdminLists> {

        AdminAdapter() {
            // Binds the base adapter to the fragment's admins list, so both see the same contents.
            super(getActivity(), admins, R.layout.item_group_admin, R.drawable.user_bg_round);
        }

        @Override
        protected void bindView(View view, final BluedGroupAdminLists admin, int position) {
            ((RoundedImageView) view.findViewById(R.id.iv_admin_avatar)).loadImage(admin.getUsers_avatar(), loadOptions, null);
            ((TextView) view.findViewById(R.id.tv_admin_name)).setText(admin.getUsers_name());
            // Rows are recycled, so the listener is set again on every bind. That way a reused row
            // removes the admin it currently shows, not an earlier one.
            view.findViewById(R.id.tv_admin_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonHttpUtils.removeGroupAdmin(getActivity(), changeResponse(), groupId, admin.getUsers_uid());
                }
            });
        }
    }
}

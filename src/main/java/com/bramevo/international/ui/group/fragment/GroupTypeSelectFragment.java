/*
 * Presents a grid of group categories and, depending on the group_from_tag argument, either starts
 * group creation with the chosen type or saves the type to an existing group through
 * CommonHttpUtils.updateGroup. The parallel arrays imageResIds and textResIds supply each cell's
 * icon and label. getTypeTextResId maps a stored type code back to a label using the same
 * numbering as the grid click: positions 0 to 6 are types 1 to 7, and position 7 is type 0. With
 * the no-set-type tag the fragment saves type 0 as soon as it opens and stays open; a later pick
 * saves again and finishes with RESULT_OK.
 */
package com.bramevo.international.ui.group.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.customview.IconfontTextView;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.group.adapter.GroupTypesAdapter;
import com.bramevo.international.ui.group.model.GroupTypeCustomEntity;
import com.bramevo.international.utils.CommonMethod;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class GroupTypeSelectFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cell icons in grid order; index i pairs with textResIds[i]. Both arrays hold 9 entries, and
     * the last two repeat the others entry.
     */
    public static final int[] imageResIds = {R.drawable.gt_social_dating, R.drawable.gt_gym_sports, R.drawable.gt_food_drink, R.drawable.gt_fashion_beauty,
            R.drawable.gt_game_hobbies, R.drawable.gt_movie_music, R.drawable.gt_career_business, R.drawable.gt_others, R.drawable.gt_others};
    public static final int[] textResIds = {R.string.group_type_social_meetup, R.string.group_type_gym_sports, R.string.group_type_food_drink, R.string.group_type_fashion_beauty,
            R.string.group_type_game_hobbies, R.string.group_type_film_music, R.string.group_type_career_industry, R.string.group_type_others, R.string.group_type_others};

    private View rootView;

    private Context context;

    private IconfontTextView leftButton, rightButton;
    private TextView titleView;

    private GridView gridView;
    private GroupTypesAdapter adapter;

    private Dialog loadingDialog;

    private String fromTag;
    private String groupId;

    public static void launch(Context context, Bundle bundle) {
        TerminalActivity.showFragment(context, GroupTypeSelectFragment.class, bundle);
    }

    public static void launchForResult(Fragment fragment, Bundle bundle, int requestCode) {
        TerminalActivity.showFragmentForResult(fragment, GroupTypeSelectFragment.class, bundle, requestCode);
    }

    /**
     * Type codes of 0 or below map to the others label at index 7. A positive type n maps to index
     * n-1, so type 3 gives textResIds[2], the food and drink label, and n must not exceed 9.
     */
    public static int getTypeTextResId(int type) {
        if (type < -1) {
            return textResIds[7];
        } else if (type == -1) {
            return textResIds[7];
        } else if (type == 0) {
            return textResIds[7];
        } else {
            return textResIds[type - 1];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            context = getActivity();
            rootView = inflater.inflate(R.layout.group_type_select_layout, null);
            initTitleBar();
            initGridView();
            initData();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void initTitleBar() {
        leftButton = (IconfontTextView) rootView.findViewById(R.id.ctt_left);
        leftButton.setOnClickListener(this);
        rightButton = (IconfontTextView) rootView.findViewById(R.id.ctt_right);
        // This screen has no right-hand action, and onClick's ctt_right case does nothing.
        rightButton.setVisibility(View.GONE);
        titleView = (TextView) rootView.findViewById(R.id.ctt_center);
        titleView.setText(R.string.group_type_title);
    }

    private void initGridView() {
        loadingDialog = CommonMethod.getLoadingDialog(context);
        gridView = (GridView) rootView.findViewById(R.id.group_gv_types);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The ninth cell, position 8, cannot be selected.
                if (position == 8) {
                    return;
                }

                int groupType;
                // Position 7 (others) saves as type 0, and every other position becomes type
                // position+1; position 2, for example, is type 3, which matches getTypeTextResId.
                if (position == 7) {
                    groupType = 0;
                } else {
                    groupType = position + 1;
                }

                // The create tag opens GroupCreateFragment with the type under group_type2; the
                // modify and no_set_type tags save the type and close with a result.
                if ("group_from_tag_create".equals(fromTag)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("group_type2", groupType);
                    GroupCreateFragment.startFragment(context, bundle);
                } else if ("group_from_tag_modify".equals(fromTag) || "group_from_tag_no_set_type".equals(fromTag)) {
                    submitGroupType(groupType, true);
                }
            }
        });
    }

    private void initData() {
        if (getArguments() != null) {
            groupId = getArguments().getString("group_id");
            fromTag = getArguments().getString("group_from_tag");
        }

        List<GroupTypeCustomEntity> typeEntities = new ArrayList<>();
        // Builds one entity per array index, so the grid shows exactly imageResIds.length cells.
        for (int i = 0; i < imageResIds.length; i++) {
            GroupTypeCustomEntity typeEntity = new GroupTypeCustomEntity();
            typeEntity.imgID = imageResIds[i];
            typeEntity.textID = textResIds[i];
            typeEntities.add(typeEntity);
        }
        adapter = new GroupTypesAdapter(context, typeEntities);
        gridView.setAdapter(adapter);

        // Opening with no_set_type saves type 0 at once with finish false, so the grid stays up
        // for an explicit choice.
        if ("group_from_tag_no_set_type".equals(fromTag)) {
            submitGroupType(0, false);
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
            case R.id.ctt_right:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void submitGroupType(int groupType, boolean finish) {
        BluedUIHttpResponse response = new BluedUIHttpResponse<BluedEntityA>(fragmentActive) {

            @Override
            public void onFailure(Throwable error, int statusCode, String content) {
                super.onFailure(error, statusCode, content);
            }

            @Override
            public void onUIUpdate(BluedEntityA bluedEntity) {
                handleResult(bluedEntity);
            }

            @Override
            public void onUIStart() {
                super.onUIStart();
                CommonMethod.showDialog(loadingDialog);
            }

            @Override
            public void onUIFinish() {
                super.onUIFinish();
                CommonMethod.closeDialog(loadingDialog);
            }

            // The response body is not read; success alone decides whether the screen closes.
            private void handleResult(BluedEntityA result) {
                if (finish) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }

        };

        CommonHttpUtils.updateGroup(getActivity(), response, groupId, "", "", "", "", "", groupType + "", fragmentActive);
    }
}

/*
 * Lets the user tick tags in a checklist and returns the ticked ones to the calling screen as an
 * activity result. start packs the already chosen ids and a list type into the arguments;
 * onCreateView reads them once, wires the list and title, then fills tags from a server request
 * (type 0) or from two parallel string arrays (type 1). showTags runs markChecked so incoming ids
 * show as ticked, and row clicks flip each tag's checked flag in place. Done runs collectChosen,
 * which rebuilds chosenIds and chosenNames from those flags before they go into the result intent.
 */
package com.bramevo.international.ui.user.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.customview.CommonTopTitleNoTrans;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.bramevo.international.ui.setting.fragment.ModifyUserInfoFragment;
import com.bramevo.international.ui.user.adapter.UserTagsOverseaAdapter;
import com.bramevo.international.ui.user.model.UserTag;
import com.bramevo.international.ui.user.model.UserTagsOverseaAll;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagLookForFragment extends BaseFragment implements View.OnClickListener {

    public interface COME_CODE{
    }

    Context context;

    /**
     * Comma-joined names of the ticked tags, rebuilt by collectChosen and returned under
     * CHOOSED_STRING_KEY.
     */
    private String chosenNames = "";
    /**
     * Holds the ids to pre-tick on entry and, after collectChosen, the ids being returned; it is
     * null when the arguments lack CHOOSED_LIST_KEY, which collectChosen tolerates.
     */
    private ArrayList<String> chosenIds = new ArrayList<String>();
    /**
     * Each UserTag's checked field is the selection state itself: 1 means ticked and any other
     * value means unticked.
     */
    private List<UserTag> tags = new ArrayList<UserTag>();
    /**
     * Chooses the data source in initData: 0 gives looking-for tags, 1 gives languages, and any
     * other value leaves the list empty and the title unset.
     */
    private int listType = 0;

    private ListView listView;
    private UserTagsOverseaAdapter adapter;
    private Dialog loadingDialog;
    public static String CHOOSED_LIST_KEY = "CHOOSED_LIST";
    public static String CHOOSED_STRING_KEY = "CHOOSED_STRING";

    private View rootView;
    private CommonTopTitleNoTrans topTitle;

    /**
     * The caller receives the picks in onActivityResult under requestCode; listType travels under
     * the "code" key that onCreateView reads back.
     */
    public static void start(BaseFragment fragment, ArrayList<String> chosenList, int listType,int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(CHOOSED_LIST_KEY, chosenList);
        bundle.putInt("code", listType);
        TerminalActivity.showFragmentForResult(fragment, TagLookForFragment.class, bundle, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The view and data are built only on the first call, so a later call reuses the earlier
        // selection and does not refetch.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_tags_oversea, null);
            // Without arguments, chosenIds stays an empty list and listType stays 0, so
            // looking-for tags load.
            if(getArguments() != null){
                chosenIds = getArguments().getStringArrayList(CHOOSED_LIST_KEY);
                listType = getArguments().getInt("code");
            }
            // The order matters because initData sets text on topTitle and showTags needs
            // listView, so both must exist first.
            initListView();
            initTitle();
            initData();
        }
        return rootView;
    }

    public void initListView() {
        loadingDialog = CommonMethod.getLoadingDialog(getActivity());
        listView = (ListView) rootView.findViewById(R.id.lv_looking_for);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Flips the flag on the shared UserTag: 1 becomes 0, while 0 or any other value
                // becomes 1.
                if (tags.get(position).checked == 1) {
                    tags.get(position).checked = 0;
                } else {
                    tags.get(position).checked = 1;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void initTitle() {
        topTitle = (CommonTopTitleNoTrans) rootView.findViewById(R.id.top_title);
        topTitle.setRightClickListener(this);
        topTitle.setLeftClickListener(this);
        topTitle.setRightText(R.string.done);
    }

    private void initData() {
        switch (listType) {
        case 0:
            topTitle.setCenterText(getResources().getString(R.string.lookingfor));
            loadLookingForTags();
            break;

        case 1:
            topTitle.setCenterText(getResources().getString(R.string.languages));
            loadLanguageTags();
            break;

        default:
            break;
        }
    }

    public void loadLookingForTags() {
        CommonHttpUtils.getUserTags(context,new BluedUIHttpResponse<BluedEntityA<UserTagsOverseaAll>>(fragmentActive) {

            protected void handleTags(BluedEntityA<UserTagsOverseaAll> result) {
                // Only the first entry's looking_for array is used; with no data the list stays
                // empty and no adapter is attached.
                if (result.hasData()) {
                    // Arrays.asList returns a fixed-size list backed by the array, so rows can be
                    // toggled but not added or removed.
                    tags = Arrays.asList(result.data.get(0).looking_for);
                    showTags();
                }
            }

            @Override
            public void onUIStart() {
                super.onUIStart();
                CommonMethod.showDialog(loadingDialog);
            }

            @Override
            public void onUIFinish() {
                CommonMethod.closeDialog(loadingDialog);
            }

            @Override
            protected void onUIUpdate(BluedEntityA<UserTagsOverseaAll> entity) {
                handleTags(entity);
            }
        },fragmentActive);
    }

    public void loadLanguageTags() {
        tags.clear();
        String[] nameList = context.getResources().getStringArray(R.array.setting_languages);
        String[] idList = context.getResources().getStringArray(R.array.setting_languages_position);
        // Entries are paired by index, so setting_languages_position needs at least as many
        // entries as setting_languages, or indexing throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < nameList.length; i++) {
            UserTag tag = new UserTag();
            tag.id = "" + idList[i];
            tag.name = nameList[i];
            tags.add(tag);
        }
        showTags();
    }

    private void showTags() {
        // Marking runs before the adapter is built, so the first draw already shows the pre-chosen
        // rows.
        markChecked(chosenIds, tags);
        adapter = new UserTagsOverseaAdapter(getActivity(), tags);
        listView.setAdapter(adapter);
    }

    public void collectChosen() {
        chosenNames = "";
        if (chosenIds == null) {
            chosenIds = new ArrayList<>();
        } else {
            chosenIds.clear();
        }

        // Walks the rows in list order; ticked rows with ids "3" and "7" give chosenIds ["3","7"],
        // and StringDealwith.isNullOrEmpty on the running string decides whether a comma goes
        // before each name.
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).checked == 1) {
                chosenIds.add(tags.get(i).id);
                chosenNames += (StringDealwith.isNullOrEmpty(chosenNames) ? "" : ",") + tags.get(i).name;
            }
        }

        // 没有选中项时放入一个空串
        if (chosenIds.size() == 0) {
            // As a result the caller always receives a non-empty list, while chosenNames stays an
            // empty string.
            chosenIds.add("");
        }
    }

    /**
     * @param chosenlist 代表要做标记的资料数据
     * @param tagslist 标记数据的装载对象
     */
    public void markChecked(ArrayList<String> chosenlist, List<UserTag> tagslist) {
        // A null or empty list leaves the flags as they came. Otherwise every row is cleared and
        // each id then ticks every row with an equal id, so duplicate ids do no harm, and a list
        // holding only "" still clears all rows. Each tag id must be non-null, or equals throws.
        if (chosenlist != null && chosenlist.size() > 0) {
            for (int j = 0; j < tagslist.size(); j++) {
                tagslist.get(j).checked = 0;
            }
            for (int i = 0; i < chosenlist.size(); i++) {
                String id = chosenlist.get(i);
                for (int j = 0; j < tagslist.size(); j++) {
                    if (tagslist.get(j).id.equals(id)) {
                        tagslist.get(j).checked = 1;
                    }
                }
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
        // Back finishes without setResult, so the caller receives RESULT_CANCELED and no extras.
        case R.id.ctt_left:
            getActivity().finish();
            break;

        case R.id.ctt_right:
            // Must run before the extras are filled, because it produces both chosenIds and
            // chosenNames.
            collectChosen();
            Intent intent = new Intent();
            intent.putExtra(CHOOSED_LIST_KEY, chosenIds);
            intent.putExtra(CHOOSED_STRING_KEY, chosenNames);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            break;

        default:
            break;
        }
    }

    /**
     * The fragment field must be assigned before the dialog button is pressed, or onClick throws
     * NullPointerException.
     */
    static class EditProfileClickListener implements DialogInterface.OnClickListener {
        TagLookForFragment fragment;

        @Override
        @Instrumented
        public void onClick(DialogInterface dialog, int which) {
            VdsAgent.onClick(this, dialog, which);
            ModifyUserInfoFragment.show(this.fragment.context, 601, false);
        }
    }

    static class LoginRegisterClickListener implements DialogInterface.OnClickListener {
        TagLookForFragment fragment;

        @Override
        @Instrumented
        public void onClick(DialogInterface dialog, int which) {
            VdsAgent.onClick(this, dialog, which);
            // Finishes the hosting activity before opening login or registration with the activity
            // context captured in onCreateView.
            this.fragment.getActivity().finish();
            LoginRegisterTools.openLoginRegister(this.fragment.context, null);
        }
    }
}

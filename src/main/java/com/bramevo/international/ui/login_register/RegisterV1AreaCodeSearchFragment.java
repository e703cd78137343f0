/*
 * Lets the user filter a list of area codes by name and returns the tapped entry to the calling
 * activity as an activity result. onCreateView builds the list, the search bar and the data once,
 * then reuses that view. Each query reaches onSearch through the search field's task listener, and
 * searchAreaCodes does a case-insensitive match on names. A tap on a row puts the adapter's item
 * into the result intent and finishes the activity.
 */
package com.bramevo.international.ui.login_register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.utils.KeyboardTool;
import com.bramevo.android.similarity.utils.SearchTaskTool;
import com.bramevo.android.similarity.view.SearchEditText;
import com.bramevo.international.R;
import com.bramevo.international.customview.IconfontTextView;
import com.bramevo.international.model.AreaCode;
import com.bramevo.international.ui.login_register.AreaCode.AreaCodeSelectorSearchAdapter;
import com.bramevo.international.utils.BluedCommonInstance;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RegisterV1AreaCodeSearchFragment extends BaseFragment implements SearchTaskTool.TaskListener {

    /**
     * Inflated once and kept, so a second onCreateView returns the same tree with its adapter and
     * search text intact.
     */
    private View rootView;
    private Context context;
    private String tag = RegisterV1AreaCodeSearchFragment.class.getSimpleName();
    /**
     * Sorted in place by initData and handed to the adapter as its first data.
     */
    private List<AreaCode> areaCodes = new ArrayList<AreaCode>();
    /**
     * Copy of the area codes taken before sorting, so it keeps the source order; searches and the
     * cleared-search state both read from it.
     */
    private List<AreaCode> allAreaCodes = new ArrayList<AreaCode>();
    private ListView listView;

    private View topView;
    public SearchEditText searchEdit;
    private TextView deleteButton;
    private TextView cancelButton;
    public AreaCodeSelectorSearchAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Setup runs only on the first inflation; initData must follow initListView because it
        // sets the adapter on listView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_register_areacode_search, null);
            initListView();
            initSearchView();
            initData();
        } else {
            // An Android view can have only one parent, so the cached root is detached from its
            // old container before it is returned again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    private void initListView() {
        listView = (ListView) rootView.findViewById(R.id.ac_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                VdsAgent.onItemClick(this, arg0, arg1, position, arg3);
                Intent intent = new Intent();
                // The item comes from the adapter's current data, so after filtering the position
                // maps into the filtered list, not the full one.
                intent.putExtra(RegisterV1AreaCodeFragment.EXTRA_AREA_CODE, (Serializable) adapter.getItem(position));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    private void initSearchView() {
        topView = rootView.findViewById(R.id.ac_search_top);
        searchEdit = (SearchEditText) topView.findViewById(R.id.search_edt);
        deleteButton = (IconfontTextView) topView.findViewById(R.id.search_del);
        cancelButton = (TextView) topView.findViewById(R.id.search_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                deleteButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                // Clearing the text also fires the watcher below, and with empty text it hides
                // both buttons again.
                searchEdit.setText("");
                KeyboardTool.hideKeyboard(getActivity());
            }
        });
        // The search field reports queries to this fragment, whose onSearch is the TaskListener
        // callback.
        searchEdit.setDelaymillis(0L);
        searchEdit.setEditorActionListener(true);
        searchEdit.setTaskListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the field's whole text rather than the changed slice, so pasting or
                // deleting several characters gives the same visibility as typing one.
                if (!StringDealwith.isNullOrEmpty(searchEdit.getText().toString())) {
                    deleteButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                }else{
                    deleteButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Only clears the text; the watcher then hides the buttons.
                searchEdit.setText("");
            }
        });

    }

    // Returns the area codes whose name contains the keyword, ignoring case
    private List<AreaCode> searchAreaCodes(String str) {
        // Stays null when areaCodes is null or empty, so in that case the adapter receives null.
        List<AreaCode> list = null;
        if (null != areaCodes && areaCodes.size() > 0) {
            list = new ArrayList<AreaCode>();
            // Matching walks allAreaCodes, so results follow the unsorted source order; for
            // example, a query of "CH" lowercases to "ch" and matches a name such as "China" or
            // "Chile". Entries with an empty name are skipped.
            for (AreaCode code : allAreaCodes) {
                if (!TextUtils.isEmpty(code.getName()) && code.getName().toLowerCase().contains(str.toLowerCase())) {
                    list.add(code);
                }
            }
        }
        return list;
    }

    private void initData() {
        // Called once per cached view, so allAreaCodes is filled once and not duplicated by later
        // onCreateView calls.
        areaCodes = BluedCommonInstance.getInstance().getAreaCodes();
        allAreaCodes.addAll(areaCodes);
        Collections.sort(areaCodes);
        adapter = new AreaCodeSelectorSearchAdapter(context, areaCodes);
        listView.setAdapter(adapter);
    }

    @Override
    public void onSearch(String str) {
        // A non-empty query filters and passes the query on, presumably for highlighting; an empty
        // one restores the full list with an empty keyword.
        if (!StringDealwith.isNullOrEmpty(str)) {
            adapter.setData(searchAreaCodes(str), str);
        } else {
            adapter.setData(allAreaCodes, "");
        }
    }
}

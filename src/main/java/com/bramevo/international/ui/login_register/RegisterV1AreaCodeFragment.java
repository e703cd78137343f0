/*
 * Builds the picker list from the area codes held by BluedCommonInstance, sorted, and ends by
 * finishing its host activity. A tap on a row returns that row's code at once. A tap on the search
 * bar opens the search fragment for a result, and a RESULT_OK reply from it goes through the same
 * returnAreaCode, so the caller receives one kind of result either way. The back button finishes
 * with no result set.
 */
package com.bramevo.international.ui.login_register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.customview.CommonTopTitleNoTrans;
import com.bramevo.international.model.AreaCode;
import com.bramevo.international.ui.login_register.AreaCode.AreaCodeSelectorSearchAdapter;
import com.bramevo.international.utils.BluedCommonInstance;

import java.util.Collections;
import java.util.List;

/**
 * The area-code picker: every country with its dialling code, by name, and a search row that
 * opens RegisterV1AreaCodeSearchFragment. The pick goes back to the caller as a Serializable
 * AreaCode under EXTRA_AREA_CODE, with RESULT_OK.
 */
public class RegisterV1AreaCodeFragment extends BaseFragment {

    /**
     * The screen that opened the picker.
     */
    public static final String KEY_FROM = "from";
    /**
     * The same key names this picker's result and is read from the search fragment's result, so
     * both sides must use it.
     */
    public static final String EXTRA_AREA_CODE = "area_code";

    /**
     * Request code that marks a result as coming back from the search fragment.
     */
    private static final int REQUEST_SEARCH = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register_areacode, container, false);
        CommonTopTitleNoTrans titleView = (CommonTopTitleNoTrans) rootView.findViewById(R.id.title);
        titleView.setCenterText(getString(R.string.lr_area_code_title));
        titleView.hideRight();
        titleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no area
                // code.
                getActivity().finish();
            }
        });
        rootView.findViewById(R.id.ac_search_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No arguments are passed; the search's pick comes back in onActivityResult under
                // REQUEST_SEARCH.
                TerminalActivity.showFragmentForResult(RegisterV1AreaCodeFragment.this, RegisterV1AreaCodeSearchFragment.class, null, REQUEST_SEARCH);
            }
        });

        List<AreaCode> areaCodes = BluedCommonInstance.getInstance().getAreaCodes();
        // Sorts the returned list in place by AreaCode's natural order before the adapter is
        // built.
        Collections.sort(areaCodes);
        final AreaCodeSelectorSearchAdapter adapter = new AreaCodeSelectorSearchAdapter(getActivity(), areaCodes);
        ListView listView = (ListView) rootView.findViewById(R.id.ac_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header view is added to the list, so the click position indexes the adapter
                // directly.
                returnAreaCode(adapter.getItem(position));
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search, another code or missing data leaves the picker open for another
        // choice.
        if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            returnAreaCode((AreaCode) data.getSerializableExtra(EXTRA_AREA_CODE));
        }
    }

    /**
     * Whatever the AreaCode is, null included, it is handed back as is with RESULT_OK.
     */
    private void returnAreaCode(AreaCode areaCode) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_AREA_CODE, areaCode);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}

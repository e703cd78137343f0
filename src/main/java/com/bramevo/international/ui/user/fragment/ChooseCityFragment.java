/*
 * Shows the areas under a parent area code and lets the user go down level by level until an area
 * without children is picked. onCreateView reads the parent code and name from the arguments, sets
 * the title and fills the list from CommonMethod.getAreaList. Tapping an entry whose has_child is
 * "1" opens another instance of this fragment for that entry. Tapping any other entry puts its
 * code in the result Intent and finishes. When a nested instance returns a non-empty code,
 * onActivityResult passes that code up and finishes, so the chosen code travels back through every
 * open level.
 */
package com.bramevo.international.ui.user.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.ui.user.adapter.CountryAdapter;
import com.bramevo.international.ui.user.model.Country;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityFragment extends BaseFragment {
    /**
     * Argument keys: launch writes them and onCreateView reads them.
     */
    public static String areaCodeKey = "areacode";
    public static String areaNameKey = "areaname";
    private View rootView;
    private ListView  listView;
    private Context   context;
    private List<Country> countryList = new ArrayList<Country>();
    public  CountryAdapter countryAdapter;
    /**
     * These stay "" when no arguments are given. A non-empty areaName becomes the title.
     */
    private String areaCode = "";
    private String areaName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The list is built only on the first call. Later calls return the same rootView, so
        // countryList is never filled twice.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_user_choosecity, null);
            if (getArguments() != null) {
                areaCode = getArguments().getString(areaCodeKey);
                areaName = getArguments().getString(areaNameKey);
            }
            initListView();
            initTitleBar();

            loadCountries();
        }
        return rootView;
    }

    /**
     * 启动入口
     * mFragment :启动的fragment(fragment方式launch)
     * areaCode / areaName : 上级地区的编码与名称
     * 回调:onActivityResult(int requestCode, int resultCode, Intent intent)
     */
    public static void launch(BaseFragment mFragment, String areaCode, String areaName) {
        Bundle bundle = new Bundle();
        bundle.putString(areaCodeKey, areaCode);
        bundle.putString(areaNameKey, areaName);
        // Every level uses ChooseCountryFragment's request code, so nested results arrive under
        // that code. onActivityResult here does not check it.
        TerminalActivity.showFragmentForResult(mFragment, ChooseCityFragment.class, bundle, ChooseCountryFragment.chooseAreaRequestCode);
    }

    private void initListView() {
        listView = (ListView) rootView.findViewById(R.id.ac_lv);
    }

    private void initTitleBar(){
        TextView left = (TextView) rootView.findViewById(R.id.ctt_left);
        TextView right = (TextView) rootView.findViewById(R.id.ctt_right);
        TextView center = ((TextView) rootView.findViewById(R.id.ctt_center));
        right.setVisibility(View.GONE);
        // For example, with areaName "" the title falls back to the generic choose-area string.
        if(!StringDealwith.isNullOrEmpty(areaName)){
            center.setText(areaName);
        }else{
            center.setText(getResources().getString(R.string.choose_area));
        }

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                getActivity().finish();
            }
        });
    }

    private void loadCountries() {
        // 读取该地区下的地区列表
        List<Country> tempCountrys = CommonMethod.getAreaList(areaCode);
        // Entries are copied into countryList, which both the adapter and the click listener
        // index, so a list position maps to the same Country in both.
        for (int i = 0; i < tempCountrys.size(); i++) {
            Country country = tempCountrys.get(i);
            countryList.add(country);
        }

        countryAdapter = new CountryAdapter(context, countryList);
        listView.setAdapter(countryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Country country = countryList.get(position);
                // An entry with children opens its own sub-list instead of returning a result.
                if("1".equals(country.has_child)){
                    ChooseCityFragment.launch(ChooseCityFragment.this, country.nation_code, country.nation);
                }else{
                    returnResult(country.nation_code);
                }
            }
        });
    }

    /**
     * 返回onActivity方法
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result that carries a non-empty code is forwarded. A cancelled or
        // empty result leaves this level open for another choice.
        if (resultCode == getActivity().RESULT_OK) {
            if (intent != null && !"".equals(intent)) {
                if(!StringDealwith.isNullOrEmpty(intent.getStringExtra(ChooseCountryFragment.areaCodeExtra))){
                    returnResult(intent.getStringExtra(ChooseCountryFragment.areaCodeExtra));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void returnResult(String nationCode){
        Intent intent = new Intent();
        // Uses the same extra key that onActivityResult reads, so a parent level can pick the code
        // up and forward it.
        intent.putExtra(ChooseCountryFragment.areaCodeExtra, nationCode);
        getActivity().setResult(getActivity().RESULT_OK, intent);
        getActivity().finish();
    }
}

/*
 * Builds the top level of an area picker from the shared country list, keeping only entries whose
 * nation_code has no underscore. A tap either returns continent_code at once or opens
 * ChooseCityFragment for the deeper levels. When a deeper level reports an area code through
 * onActivityResult, this screen passes it on as its own result and closes. returnResult is the
 * only place that sets a result; the back control closes with none.
 */
package com.bramevo.international.ui.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.bramevo.international.utils.BluedCommonInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * The first level of the area picker: the countries. A country with sub-areas opens
 * ChooseCityFragment; the chosen leaf code comes back to the opener under areaCodeExtra.
 */
public class ChooseCountryFragment extends BaseFragment {
    /** The result extra: the chosen area code, e.g. "1_86_11". */
    public static final String areaCodeExtra = "area_code";
    /** The request code of the deeper levels, whose result each level passes up. */
    public static final int chooseAreaRequestCode = 9100;

    /**
     * The list is filled in onCreateView and is the same list the adapter shows, so the click
     * listener's position indexes the tapped row.
     */
    private final List<Country> countries = new ArrayList<Country>();

    public static void showForResult(Fragment fragment, int requestCode) {
        // No arguments are passed, because the screen reads its data from BluedCommonInstance.
        TerminalActivity.showFragmentForResult(fragment, ChooseCountryFragment.class, null, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_choosecity, container, false);
        rootView.findViewById(R.id.ctt_right).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(R.string.choose_area);
        rootView.findViewById(R.id.ctt_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // A country's own code is one part; its area code is continent_code. Sub-areas carry
        // their whole code (continent_country_area).
        List<Country> all = BluedCommonInstance.getInstance().getCountries();
        // A null shared list leaves the picker empty instead of failing.
        if (all != null) {
            for (Country country : all) {
                // For example, nation_code "86" is kept, while a sub-area entry such as "1_86_11"
                // is skipped.
                if (!country.nation_code.contains("_")) {
                    countries.add(country);
                }
            }
        }
        ListView listView = (ListView) rootView.findViewById(R.id.ac_lv);
        listView.setAdapter(new CountryAdapter(getActivity(), countries));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = countries.get(position);
                // For example, continent "1" and nation_code "86" give "1_86". A leaf returns this
                // at once; otherwise it goes to ChooseCityFragment together with the country name.
                String areaCode = country.continent + "_" + country.nation_code;
                if ("1".equals(country.has_child)) {
                    ChooseCityFragment.launch(ChooseCountryFragment.this, areaCode, country.nation);
                } else {
                    returnResult(areaCode);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK reply carrying an area code is forwarded, whatever its request code. A
        // cancelled or empty reply keeps this screen open for another pick.
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(areaCodeExtra) != null) {
            returnResult(data.getStringExtra(areaCodeExtra));
        }
        // The superclass still receives every result after forwarding.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void returnResult(String areaCode) {
        Intent intent = new Intent();
        intent.putExtra(areaCodeExtra, areaCode);
        getActivity().setResult(Activity.RESULT_OK, intent);
        // Finishing delivers the code to whoever opened this screen through showForResult, under
        // the request code they chose.
        getActivity().finish();
    }
}

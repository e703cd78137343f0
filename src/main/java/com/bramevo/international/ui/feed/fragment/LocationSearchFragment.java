/*
 * Opened for a result through launch, which carries the city. onCreateView registers this fragment
 * as the search box's TaskListener, so each submitted keyword arrives in onSearch. onSearch asks
 * CommonHttpUtils.getNearbyPlaces for places around the stored coordinates. Both answers end in
 * showPlaces: a success is first parsed by parsePlaces, while a failure passes an empty list.
 * showPlaces fills the adapter and shows the no-result label when the list is empty. Tapping a
 * place finishes the screen with RESULT_OK, and cancel finishes it without setting a result.
 */
package com.bramevo.international.ui.feed.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.utils.KeyboardTool;
import com.bramevo.android.similarity.utils.SearchTaskTool;
import com.bramevo.android.similarity.view.SearchEditText;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.feed.adapter.LocationAdapter;
import com.bramevo.international.ui.msg.model.PositionPOIModel;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.StringDealwith;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches places near the user by a typed word. Tapping a result makes it the post's place
 * (in LocationManager) and returns RESULT_OK.
 */
public class LocationSearchFragment extends BaseFragment implements SearchTaskTool.TaskListener {

    /**
     * Copied onto every parsed place.
     */
    private String city;
    private LocationAdapter adapter;
    private TextView emptyView;

    public static void launch(BaseFragment fragment, String city, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("city", city);
        // The request code is handed back to the calling fragment's onActivityResult.
        TerminalActivity.showFragmentForResult(fragment, LocationSearchFragment.class, bundle, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_location_search, container, false);
        // Expects to be opened through launch; otherwise getArguments() is null.
        city = getArguments().getString("city");
        SearchEditText searchEdit = (SearchEditText) rootView.findViewById(R.id.search_edt);
        searchEdit.setEditorActionListener(true);
        // This fragment receives the typed keywords through onSearch.
        searchEdit.setTaskListener(this);
        rootView.findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before the screen goes away.
                KeyboardTool.hideKeyboard(getActivity());
                getActivity().finish();
            }
        });
        emptyView = (TextView) rootView.findViewById(R.id.tv_no_result);
        adapter = new LocationAdapter(getActivity(), true);
        adapter.setItemClickListener(new LocationAdapter.PositonItemClickListener() {
            @Override
            public void onPositionClick(PositionPOIModel position) {
                // No data intent is attached, so the caller learns only RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        ((ListView) rootView.findViewById(R.id.list_view)).setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onSearch(String keyword) {
        // A null or empty keyword sends no request, and the results already shown stay on screen.
        if (StringDealwith.isNullOrEmpty(keyword)) {
            return;
        }
        // The coordinates are stored as text; 0 is the fallback passed in for each, so unset
        // values search around 0,0.
        CommonHttpUtils.getNearbyPlaces(getActivity(),
                StringDealwith.parseDoubleOrDefault(BluedPreferences.getLatitude(), 0),
                StringDealwith.parseDoubleOrDefault(BluedPreferences.getLongitude(), 0),
                keyword, null, new StringHttpResponseHandler(true) {
                    @Override
                    public void onSuccess(String content) {
                        showPlaces(parsePlaces(content));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // On failure an empty list is shown, which also makes the no-result label
                        // visible.
                        showPlaces(new ArrayList<PositionPOIModel>());
                    }
                }, fragmentActive);
    }

    /** The places of a Places "nearbysearch" answer, each with this screen's city. */
    private List<PositionPOIModel> parsePlaces(String content) {
        // Failures are handled at two levels, and either way whatever was parsed is returned. If
        // the body is not JSON or has no "results" array, the result is an empty list. Otherwise
        // an entry that lacks a field is skipped: for three results where the second has no
        // "vicinity", two places come back.
        List<PositionPOIModel> places = new ArrayList<PositionPOIModel>();
        try {
            JSONArray results = new JSONObject(content).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                // This inner catch skips only the one bad entry, so the entries after it are still
                // read.
                try {
                    JSONObject result = results.getJSONObject(i);
                    JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                    PositionPOIModel place = new PositionPOIModel();
                    place.latitude = location.getDouble("lat");
                    place.longitude = location.getDouble("lng");
                    place.name = result.getString("name");
                    place.address = result.getString("vicinity");
                    place.city = city;
                    places.add(place);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return places;
    }

    private void showPlaces(List<PositionPOIModel> places) {
        // If fragmentActive reports the screen inactive, the results are dropped so a late answer
        // does not touch views that are gone.
        if (!fragmentActive.isActive()) {
            return;
        }
        adapter.updatePositions(places);
        // The no-result label is visible only for an empty list, and is hidden otherwise.
        emptyView.setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
    }
}

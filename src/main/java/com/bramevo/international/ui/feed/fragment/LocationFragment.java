/*
 * Shows a list of places near the saved coordinates, lets the user choose one or choose to show no
 * place, and finishes with RESULT_OK. launch opens the screen for a result only once location
 * permission is granted. On creation the saved latitude and longitude are read, and the view setup
 * either reuses positions already held by the LocationManager singleton or starts a search. A
 * search first resolves the current position on a pool thread, geocoding the saved address if
 * needed. It then refreshes the adapter and requests nearby places on the UI thread. Parsed
 * results are appended to LocationManager, and the returned page token decides whether load-more
 * stays available.
 */
package com.bramevo.international.ui.feed.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.utils.PermissionHelper;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.manager.ThreadPoolManager;
import com.bramevo.international.manager.ThreadPoolRunnable;
import com.bramevo.international.ui.discover.model.MapsApiUtils;
import com.bramevo.international.ui.feed.adapter.LocationAdapter;
import com.bramevo.international.ui.feed.manager.LocationManager;
import com.bramevo.international.ui.msg.model.PositionPOIModel;
import com.bramevo.international.utils.ActivityChangeAnimationUtils;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationFragment extends BaseFragment {

    private View rootView;
    private View headerView, footerView;
    private View searchingLayout, reloadView;
    private LocationAdapter adapter;
    private RenrenPullToRefreshListView pullRefreshList;
    private ListView listView;
    private Activity activity;

    /**
     * Read once in onCreate from preferences; every nearby request uses these values, not the
     * coordinates of the current position.
     */
    private double latitude;
    private double longitude;
    /**
     * Assigned on the pool thread in loadNearbyPlaces; read by the search row and when parsing
     * results.
     */
    private String  city;

    /**
     * When permission is denied nothing is opened, so the caller gets no result; requestCode is
     * passed straight to showFragmentForResult.
     */
    public static void launch(final BaseFragment fragment, final int requestCode) {
        PermissionHelper.checkLocationPermission(fragment.getActivity(), new PermissionHelper.PermissionCallbacks() {
            @Override
            public void onPermissionsGranted(int code, List<String> perms) {
                TerminalActivity.showFragmentForResult(fragment, LocationFragment.class, null, requestCode);
            }

            @Override
            public void onPermissionsDenied(int code, List<String> perms) {
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Cached before super.onCreate because initViews inflates the header and footer with it.
        activity = getActivity();
        ActivityChangeAnimationUtils.applyEnterAnimation(getActivity());
        loadSavedCoordinates();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView survives view recreation; on reuse it must be detached from its old parent,
        // since Android throws IllegalStateException when a view that already has a parent is
        // added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_location, null);
            initTitleBar();
            initViews();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    private void initTitleBar() {
        // The right title button is labelled done: it stores the adapter's selected position in
        // LocationManager, then finishes with RESULT_OK.
        final TextView tvRignt = (TextView) rootView.findViewById(R.id.ctt_right);
        tvRignt.setTextSize(15.0f);
        tvRignt.setText(R.string.done);
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(R.string.place_search);
        rootView.findViewById(R.id.ctt_left).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Finishes without calling setResult here, unlike the done button.
                getActivity().finish();
            }
        });
        tvRignt.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                LocationManager.getInstance().setSelectedPosition(adapter.getSelectedPosition());
                finishWithResult();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadSavedCoordinates() {
        // A value that cannot be parsed falls back to the default of 0 passed here, so the search
        // would be centred at 0,0.
        latitude = StringDealwith.parseDoubleOrDefault(BluedPreferences.getLatitude(), 0);
        longitude = StringDealwith.parseDoubleOrDefault(BluedPreferences.getLongitude(), 0);
    }

    public void initViews() {
        pullRefreshList = (RenrenPullToRefreshListView) rootView.findViewById(R.id.list_view);
        // Pull-to-refresh is disabled; load-more stays hidden until a next-page token is known.
        pullRefreshList.setRefreshEnabled(false);
        pullRefreshList.hideAutoLoadMore();
        listView = pullRefreshList.getRefreshableView();

        listView.setClipToPadding(false);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setHeaderDividersEnabled(false);

        //headerview： 搜索，我不在这儿
        headerView = LayoutInflater.from(activity).inflate(
                R.layout.item_location_header, null);
        headerView.findViewById(R.id.rl_search).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Request code 1 is the one onActivityResult checks for.
                LocationSearchFragment.launch(LocationFragment.this, city, 1);
            }
        });
        headerView.findViewById(R.id.tv_do_not_show).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Stores null as the selection, so the caller reads no place from LocationManager,
                // then finishes with RESULT_OK.
                LocationManager.getInstance().setSelectedPosition(null);
                finishWithResult();
            }
        });
        listView.addHeaderView(headerView);

        //foooter view:搜索中， loading ；重试
        footerView = LayoutInflater.from(activity).inflate(
                R.layout.item_location_footer, null);
        // The footer holds the searching indicator and the reload button; reload switches back to
        // searching and runs the whole search again.
        searchingLayout = footerView.findViewById(R.id.seaching_lay);
        reloadView = footerView.findViewById(R.id.reload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showSearching();
            }
        });

        listView.addFooterView(footerView);

        adapter = new LocationAdapter(getActivity(), false);
        // Item clicks do nothing here; the selection is read from adapter.getSelectedPosition only
        // when done is pressed.
        adapter.setItemClickListener(new LocationAdapter.PositonItemClickListener() {
            @Override
            public void onPositionClick(PositionPOIModel searchResultModel) {
            }
        });
        listView.setAdapter(adapter);

        pullRefreshList.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onRefresh() {}

            @Override
            public void onLoadMore() {
                // Load-more reruns the whole search after 300 ms, and the request sends the stored
                // next-page token.
                pullRefreshList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSearching();
                    }
                }, 300);
            }
        });

        // Cached positions are reused only when there are more than one; a count of 0 or 1 starts
        // a fresh search. With a cache, no request is running, so the footer is removed and
        // load-more is shown only for a non-empty token.
        if (LocationManager.getInstance().getPositionCount() > 1) {
            adapter.updatePositions(LocationManager.getInstance().getPositions());
            listView.removeFooterView(footerView);
            if (StringDealwith.isNullOrEmpty(LocationManager.getInstance().getNextPageToken())) {
                pullRefreshList.hideAutoLoadMore();
            } else {
                pullRefreshList.showAutoLoadMore();
            }
        } else {
            showSearching();
        }
    }

    public void showSearching() {
        // Shows the spinner and hides reload before each search, so a repeat after a failure looks
        // like a new search.
        searchingLayout.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        loadNearbyPlaces();
    }

    public void loadNearbyPlaces() {
        // Runs off the UI thread; adapter and network work is posted back through postIfActive.
        ThreadPoolManager.getInstance().executeWithPriority(new ThreadPoolRunnable("asynGoogleAddress") {
            public void run() {
                super.run();
                PositionPOIModel POIModel = LocationManager.getInstance().getCurrentPosition();
                // When a current position already exists, only city is set here; otherwise the
                // saved address is geocoded first. The adapter refresh and the nearby request run
                // in both cases.
                if (POIModel != null) {
                    city = POIModel.city;
                } else {
                    // 初始化的时候，去地址反查。
                    PositionPOIModel safeLocsModel = MapsApiUtils.geocodeAddress(
                            BluedPreferences.getLocationAddress());
                    // The geocode result is used only if it is non-null with a non-empty name;
                    // otherwise city keeps its previous value, which is null on first use, and no
                    // current position is set.
                    if (safeLocsModel != null && !StringDealwith.isNullOrEmpty(safeLocsModel.name)) {
                        city = safeLocsModel.city;
                        LocationManager.getInstance().setCurrentPosition(safeLocsModel);
                    }
                }
                postIfActive(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updatePositions(LocationManager.getInstance().getPositions());
                        // Runs after the adapter refresh, so the current position is shown before
                        // nearby results arrive.
                        requestNearbyPlaces();
                    }
                });
            }
        });
    }

    private void requestNearbyPlaces() {
        CommonHttpUtils.getNearbyPlaces(getActivity(), latitude, longitude,
                null, LocationManager.getInstance().getNextPageToken(), new StringHttpResponseHandler(true) {
                    @Override
                    public void onSuccess(String response) {
                        parseNearbyPlaces(response);
                    }

                    public void parseNearbyPlaces(String success) {
                        if (success != null) {
                            try {
                                JSONObject obj = new JSONObject(success);
                                // org.json's getJSONArray throws when "results" is missing, so
                                // such a response goes to the JSONException catch. That path skips
                                // the adapter update, the footer removal and the token update, and
                                // the spinner stays visible.
                                JSONArray array = obj.getJSONArray("results");
                                if (array != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        try {
                                            // Each result needs geometry.location with lat and lng
                                            // readable as Double. A result that fails any step is
                                            // skipped with a toast and the loop continues: 20
                                            // results with one bad entry add 19 positions and show
                                            // one toast.
                                            JSONObject geometry = (JSONObject)
                                                    (((JSONObject) array.get(i)).get("geometry"));
                                            if (geometry != null) {
                                                JSONObject location = (JSONObject) geometry.get("location");
                                                if (location != null) {
                                                    PositionPOIModel positionModel = new PositionPOIModel();
                                                    positionModel.latitude = (Double) location.get("lat");
                                                    positionModel.longitude = (Double) location.get("lng");
                                                    positionModel.address =
                                                            ((JSONObject) array.get(i)).getString("vicinity");
                                                    positionModel.name =
                                                            ((JSONObject) array.get(i)).getString("name");
                                                    // When the name equals the vicinity, the city is
                                                    // cleared; otherwise the current position's city is
                                                    // used. For example, name "Central Park" with
                                                    // vicinity "Central Park" gives city "".
                                                    if (positionModel.name.equals(positionModel.address)) {
                                                        positionModel.city = "";
                                                    } else {
                                                        positionModel.city = city;
                                                    }
                                                    // Positions are appended to the singleton, so each
                                                    // page adds to the pages loaded before it.
                                                    LocationManager.getInstance().addPosition(positionModel);
                                                }
                                            }
                                        } catch (Exception e) {
                                            AppMethods.showToast(
                                                    getActivity().getResources().getString(R.string.operate_failed));
                                        }
                                    }
                                    // After the loop the adapter shows every stored position,
                                    // load-more is marked complete and the footer is removed.
                                    adapter.updatePositions(LocationManager.getInstance().getPositions());
                                    pullRefreshList.onLoadMoreComplete();
                                    listView.removeFooterView(footerView);
                                }
                                // A token keeps load-more available. Without one, an empty string
                                // is stored, so a reopened screen hides load-more in initViews.
                                if (obj.has("next_page_token")) {
                                    LocationManager.getInstance().setNextPageToken(obj.getString("next_page_token"));
                                    pullRefreshList.showAutoLoadMore();
                                } else {
                                    LocationManager.getInstance().setNextPageToken("");
                                    pullRefreshList.hideAutoLoadMore();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // On failure the spinner is swapped for the reload button, through
                        // postIfActive like the other UI updates.
                        postIfActive(new Runnable() {
                            @Override
                            public void run() {
                                searchingLayout.setVisibility(View.GONE);
                                reloadView.setVisibility(View.VISIBLE);
                            }
                        });
                        super.onFailure(error);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                }, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 from the search screen with RESULT_OK is handled; this screen then
        // finishes with RESULT_OK for its own caller.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            finishWithResult();
        }
    }

    @Override
    public boolean onBackPressed2() {
        getActivity().finish();
        // The exit animation is applied after finish; returning true marks back as handled.
        ActivityChangeAnimationUtils.applyExitAnimation(getActivity());
        return true;
    }

    private void finishWithResult() {
        // setResult must come before finish for the result to reach the caller.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
        ActivityChangeAnimationUtils.applyExitAnimation(getActivity());
    }


}

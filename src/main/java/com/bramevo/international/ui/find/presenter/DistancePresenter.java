/*
 * Builds the query for a paged list of nearby users from saved filter preferences and hands the
 * results to a DistanceContact.View. loadUsers first calls loadFilter, which turns stored index
 * pairs such as "2-5" into value ranges using string arrays chosen by the unit system. It then
 * sends CommonHttpUtils.findUserList with one shared response object from getListResponse, and the
 * first page also calls loadAds. The page counter, hasMore flag and distance cursor are shared
 * between loadUsers and the response callbacks: loadUsers advances page after each request, and
 * the callbacks step it back when a request returns no users or no response.
 */
package com.bramevo.international.ui.find.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.model.BluedMyExtra;
import com.bramevo.international.ui.find.contact.DistanceContact;
import com.bramevo.international.ui.find.fragment.DistanceFragment;
import com.bramevo.international.ui.find.model.BluedAds;
import com.bramevo.international.ui.find.model.DistanceNearbyUser;
import com.bramevo.international.ui.welcome.model.SplashExtraEntity;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.StringDealwith;

public class DistancePresenter implements DistanceContact.Presenter {
    /**
     * Sent as the index-type argument of every findUserList call; it is public, so a caller can
     * change it before loading.
     */
    public String indexType = "index_oversea";
    private DistanceContact.View view;
    private Context context;
    /**
     * Set by loadUsers; when false (paging rather than pull-down), the callbacks also drive
     * view.showLoading.
     */
    private boolean isRefresh;
    /**
     * These filter fields hold the request parameters built by loadFilter; an empty string means
     * that filter is not applied.
     */
    private String ageRange = "";
    private String role = "";
    private String heightRange = "";
    private String weightRange = "";
    private String race = "";
    private String filterFlagOne = "";
    private String filterFlagTwo = "";
    private String filterFlagThree = "";
    private String filterRegion = "";
    private String filterTag = "";
    /**
     * Keeps its previous value when the unit type is neither 1 nor 2, so it is false by default on
     * the first call.
     */
    private boolean useInch;
    /**
     * The "Little" arrays supply the minimum values and the "More" arrays the maximum values;
     * stored filter strings index into them.
     */
    private String[] heightKeysLittle;
    private String[] heightKeysMore;
    private String[] weightKeysLittle;
    private String[] weightKeysMore;
    private String[] ageKeysLittle;
    private String[] ageKeysMore;
    /**
     * The number of the next page to request, starting at 1; loadUsers increments it after
     * sending, so the callbacks see one more than the page that was requested.
     */
    private int page = 1;
    private int pageSize = 60;
    /**
     * Once false, loadUsers sends no request until page is reset to 1.
     */
    private boolean hasMore = true;
    /**
     * Cursor values taken from the last response's extra; they are sent only with requests after
     * the first page.
     */
    private String nextMinDist;
    private String nextSkipUid;
    /**
     * Created once by getListResponse and reused for every list request, so its callbacks share
     * this presenter's state.
     */
    private BluedUIHttpResponse listResponse;

    /**
     * Loads the range arrays immediately, so loadFilter can index them even before the first
     * filter reload.
     */
    public DistancePresenter(Context context, DistanceFragment view) {
        this.context = context;
        this.view = view;
        initArrays();
    }

    /**
     * Chooses the height and weight arrays by the unit system; the age arrays are the same in both
     * modes. loadFilter calls it again so that a changed unit setting takes effect.
     */
    private void initArrays() {
        // 1: metric units, 2: imperial units
        switch (CommonMethod.getUnitSystemType(BluedPreferences.getUnitSystem(), BlueAppLocal.getDefault())) {
            case 1:
                useInch = false;
                break;
            case 2:
                useInch = true;
                break;
        }
        if (useInch) {
            heightKeysLittle = context.getResources().getStringArray(R.array.inch_height_list_little);
            heightKeysMore = context.getResources().getStringArray(R.array.inch_height_list_more);
            weightKeysLittle = CommonMethod.getWeightLbsLittle(context);
            weightKeysMore = CommonMethod.getWeightLbsMore(context);
        } else {
            heightKeysLittle = context.getResources().getStringArray(R.array.height_array_key_little);
            heightKeysMore = context.getResources().getStringArray(R.array.height_array_key_more);
            weightKeysLittle = context.getResources().getStringArray(R.array.weight_key_little);
            weightKeysMore = context.getResources().getStringArray(R.array.weight_key_more);
        }
        ageKeysLittle = context.getResources().getStringArray(R.array.age_array_key_little);
        ageKeysMore = context.getResources().getStringArray(R.array.age_array_key_more);
    }

    @Override
    public void start() {}

    /**
     * Calling getListResponse here creates the shared response object, and refresh() runs on it
     * the first time it is created.
     */
    public void initList() {
        getListResponse();
    }

    /**
     * Rebuilds every filter field from BluedPreferences. Any exception, such as a non-numeric
     * index, is caught and ends the method with the fields assigned so far kept.
     */
    public void loadFilter() {
        try {
            Log.v("drb", "BluedPreferences.getFILTER() = " + BluedPreferences.isFilterEnabled());
            if (BluedPreferences.isFilterEnabled()) {
                initArrays();
                // The age preference is an index pair "i-j"; for example "2-5" reads
                // ageKeysLittle[2] as the minimum and ageKeysMore[5] as the maximum.
                if (!TextUtils.isEmpty(BluedPreferences.getFilterAge())) {
                    ageRange = BluedPreferences.getFilterAge();
                    if (!StringDealwith.isNullOrEmpty(ageRange)) {
                        if (ageRange.split("-").length == 2) {
                            String[] strings = ageRange.split("-");
                            // Unlike height and weight, the age indices are not range-checked, so
                            // an index past the array end throws and ends loadFilter through the
                            // catch.
                            String min = ageKeysLittle[Integer.valueOf(strings[0])];

                            String max = ageKeysMore[Integer.valueOf(strings[1])];

                            String unlimited = context.getResources().getString(R.string.unlimited);

                            // An "unlimited" end is replaced by a fixed bound, 0 for the minimum
                            // or 300 for the maximum; when both ends are unlimited the age filter
                            // is dropped.
                            if (min.equals(unlimited) && max.equals(unlimited)) {
                                ageRange = "";
                            } else if (min.equals(unlimited)) {
                                ageRange = "0-" + max;
                            } else if (max.equals(unlimited)) {
                                ageRange = min + "-" + "300";
                            } else {
                                if (min.equals(max)) {
                                    ageRange = min + "-" + max;
                                } else {
                                    ageRange = min + "-" + max;
                                }
                            }
                            Log.v("drb", "mAge = " + ageRange);
                        }
                    }
                } else {
                    ageRange = "";
                }

                if (!TextUtils.isEmpty(BluedPreferences.getFilterRole())) {
                    role = BluedPreferences.getFilterRole();
                } else {
                    role = "";
                }

                String heightZone;
                if (useInch) {
                    heightZone = BluedPreferences.getFilterHeightInch();
                } else {
                    heightZone = BluedPreferences.getFilterHeight();
                }


                Log.v("ddrb", "heightZone = " + useInch + "--" + heightZone);
                // Only a value with exactly two parts is used; anything else clears the height
                // filter.
                if (!StringDealwith.isNullOrEmpty(heightZone) && heightZone.split("-").length == 2) {
                    String[] s = heightZone.split("-");
                    int heightMinPosition = Integer.valueOf(s[0]);
                    int heightMaxPosition = Integer.valueOf(s[1]);

                    String min;
                    String max;
                    // Only the upper end of each index is checked against its array.
                    if (heightMinPosition <= heightKeysLittle.length - 1 && heightMaxPosition <= heightKeysMore.length - 1) {
                        min = heightKeysLittle[heightMinPosition];
                        max = heightKeysMore[heightMaxPosition];
                    } else {
                        // stored positions are out of range: reset to the full range
                        min = heightKeysLittle[0];
                        max = heightKeysMore[heightKeysMore.length - 1];

                        if (useInch) {
                            // Writes back the full-range pair "0-(last index)"; for example, a
                            // 40-entry array gives "0-39", so later loads take the in-range
                            // branch.
                            BluedPreferences.setFilterHeightInch("0-" + (heightKeysMore.length - 1));
                        } else {
                            String[] strings = context.getResources().getStringArray(R.array.height_array_key_more);
                            BluedPreferences.setFilterHeight("0-" + (strings.length - 1));
                        }
                    }

                    String unlimited = context.getResources().getString(R.string.unlimited);

                    if (min.equals(unlimited) && max.equals(unlimited)) {
                        heightRange = "";
                    } else if (min.equals(unlimited)) {
                        // In inch mode each chosen value passes through
                        // CommonMethod.convertHeightToCm before it is sent; an unlimited end
                        // becomes 0 or 500.
                        if (useInch) {
                            heightRange = "0-" + CommonMethod.convertHeightToCm(max);
                        } else {
                            heightRange = "0-" + max;
                        }
                    } else if (max.equals(unlimited)) {
                        if (useInch) {
                            heightRange = CommonMethod.convertHeightToCm(min) + "-" + "500";
                        } else {
                            heightRange = min + "-" + "500";
                        }
                    } else {
                        if (min.equals(max)) {
                            if (useInch) {
                                heightRange = CommonMethod.convertHeightToCm(min) + "-" + CommonMethod.convertHeightToCm(max);
                            } else {
                                heightRange = min + "-" + max;
                            }
                        } else {
                            if (useInch) {
                                heightRange = CommonMethod.convertHeightToCm(min) + "-" + CommonMethod.convertHeightToCm(max);
                            } else {
                                heightRange = min + "-" + max;
                            }
                        }
                    }
                    Log.v("drb", "mHeight = " + heightRange);
                } else {
                    heightRange = "";
                }


                if (useInch) {
                    weightRange = BluedPreferences.getFilterWeightLbs();
                } else {
                    weightRange = BluedPreferences.getFilterWeight();
                }
                Log.v("ddrb", "isLBS_IN = " + useInch + "mWeight = " + weightRange);

                // Follows the same steps as height: an index pair, a range check with a reset to
                // the full range, and "unlimited" ends replaced by 0 or 1000.
                if (!StringDealwith.isNullOrEmpty(weightRange) && weightRange.split("-").length == 2) {
                    String[] s2 = weightRange.split("-");
                    int minwightPostion = Integer.valueOf(s2[0]);
                    int maxwightPostion = Integer.valueOf(s2[1]);
                    String min;
                    String max;

                    if (minwightPostion <= weightKeysLittle.length - 1 && maxwightPostion <= weightKeysMore.length - 1) {
                        min = weightKeysLittle[minwightPostion];
                        max = weightKeysMore[maxwightPostion];
                    } else {
                        // stored positions are out of range: reset to the full range
                        min = weightKeysLittle[0];
                        max = weightKeysMore[weightKeysMore.length - 1];
                        if (useInch) {
                            // In pound mode the reset uses the length of the pound list from
                            // CommonMethod.getWeightLbsMore.
                            BluedPreferences.setFilterWeightLbs("0-" + (CommonMethod.getWeightLbsMore(context).length - 1));
                        } else {
                            String[] strings = context.getResources().getStringArray(R.array.weight_key_more);
                            BluedPreferences.setFilterWeight("0-" + (strings.length - 1));
                        }
                    }

                    String unlimited = context.getResources().getString(R.string.unlimited);
                    if (min.equals(unlimited) && max.equals(unlimited)) {
                        weightRange = "";
                    } else if (min.equals(unlimited)) {
                        if (useInch) {
                            // In pound mode each chosen value passes through
                            // CommonMethod.convertWeightToKg before it is sent.
                            weightRange = "0-" + CommonMethod.convertWeightToKg(max);

                        } else {
                            weightRange = "0-" + max;
                        }

                    } else if (max.equals(unlimited)) {
                        if (useInch) {
                            weightRange = CommonMethod.convertWeightToKg(min) + "-" + "1000";
                        } else {
                            weightRange = min + "-" + "1000";
                        }
                    } else {
                        if (min.equals(max)) {
                            if (useInch) {
                                weightRange = CommonMethod.convertWeightToKg(min) + "-" + CommonMethod.convertWeightToKg(max);
                            } else {
                                weightRange = min + "-" + max;
                            }

                        } else {
                            if (useInch) {
                                weightRange = CommonMethod.convertWeightToKg(min) + "-" + CommonMethod.convertWeightToKg(max);
                            } else {
                                weightRange = min + "-" + max;
                            }
                        }
                    }
                    Log.v("drb", "mWeight = " + weightRange);
                } else {
                    weightRange = "";
                }

                if (!TextUtils.isEmpty(BluedPreferences.getFilterRace())) {
                    race = BluedPreferences.getFilterRace();
                    // "-1" means no race filter; otherwise the value is a comma-separated list of
                    // indices.
                    if ("-1".equals(race))
                        race = "";
                    else {
                        // stored positions are shifted down by one, except 7
                        StringBuffer buffer = new StringBuffer();
                        String[] raceSplit = race.split(",");
                        for (int i = 0; i < raceSplit.length; i++) {
                            int raceInt = Integer.valueOf(raceSplit[i]);
                            if (raceInt != 7)
                                raceInt--;
                            // Each entry is followed by a comma, so the result ends with one; for
                            // example "1,7" becomes "0,7,".
                            buffer.append(raceInt).append(",");
                        }
                        race = buffer.toString();
                    }
                } else {
                    race = "";
                }

                // Each flag is "1" when its preference is set and empty otherwise.
                if (BluedPreferences.isFilterVip())
                    filterFlagOne = "1";
                else
                    filterFlagOne = "";
                if (BluedPreferences.isFilterPhoto())
                    filterFlagTwo = "1";
                else
                    filterFlagTwo = "";
                if (BluedPreferences.isFilterReal())
                    filterFlagThree = "1";
                else
                    filterFlagThree = "";
                // Region and tag are copied as stored, without an emptiness check.
                filterRegion = BluedPreferences.getFilterRegion();
                filterTag = BluedPreferences.getFilterTag();

            } else {
                // With filtering off, every parameter is cleared, so requests carry no filter
                // values.
                ageRange = "";
                role = "";
                heightRange = "";
                weightRange = "";

                filterFlagOne = "";
                filterFlagTwo = "";
                filterFlagThree = "";
                filterRegion = "";
                race = "";
                filterTag = "";
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void loadUsers(boolean isDown) {
        // The filter is reloaded on every call, so each page uses the current preferences.
        this.isRefresh = isDown;
        loadFilter();
        // A pull-down always restarts at page 1, and page 1 always resets hasMore, so a refresh
        // can request again after the list ended.
        if (isDown)
            page = 1;
        if (page == 1)
            hasMore = true;
        // When the last response reported no more data, no request is sent; the view is told that
        // refreshing is complete and, when paging, that loading has stopped.
        if (!hasMore) {
            AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
            view.refreshComplete();
            if (!isRefresh)
                view.showLoading(false);
        } else {
            // The zero-based offset of the page; for example, page 3 gives 60 * 2 = 120.
            int dataOffset = pageSize * (page - 1);
            Log.v("drb", "mAge = " + ageRange + "--mHeight = " + heightRange + "--mWeight = " + weightRange + "--mRole = " + role + "--mRace = " + race);
            // The first page also loads ads and sends empty cursor values, because there is no
            // earlier response to continue from.
            if (page == 1) {
                loadAds();

                CommonHttpUtils.findUserList(context, getListResponse(), indexType, BluedPreferences.getLongitude(),
                        BluedPreferences.getLatitude(), role, race, ageRange, heightRange, weightRange, filterFlagOne, filterFlagTwo, filterFlagThree, filterRegion,
                        filterTag,
                        "", "" + dataOffset, "" + pageSize, "", "", view.getRequestHost());
            } else {
                // Later pages pass nextMinDist and nextSkipUid from the previous response together
                // with the offset.
                CommonHttpUtils.findUserList(context, getListResponse(), indexType, BluedPreferences.getLongitude(),
                        BluedPreferences.getLatitude(), role, race, ageRange, heightRange, weightRange, filterFlagOne, filterFlagTwo, filterFlagThree, filterRegion,
                        filterTag,
                        "", "" + dataOffset, "" + pageSize, nextMinDist, nextSkipUid, view.getRequestHost());
            }
            // Incremented as soon as the request is sent; the callbacks undo this when the request
            // gives no users or no response.
            page++;
        }
    }

    @Override
    public void loadAds() {
        // Shows ads when the server asks for Google ads (even if data is empty) or when ad data is
        // present; otherwise the empty view is shown.
        CommonHttpUtils.getAds(context, new BluedUIHttpResponse<BluedEntity<BluedAds, SplashExtraEntity>>(view.getRequestHost()) {
            @Override
            public void onUIUpdate(BluedEntity<BluedAds, SplashExtraEntity> result) {
                if (result == null) {
                    AppMethods.showToast(R.string.biao_msg_load_msg_error);
                } else if (result.extra != null && result.extra.IS_GOOGLE_ADS == 1 || result.data != null && result.data.size() > 0) {
                    if (result.extra != null && result.extra.IS_GOOGLE_ADS == 1) {
                        view.showAds(result.data, true);
                    } else {
                        view.showAds(result.data, false);
                    }
                } else {
                    view.showEmptyView();
                }
            }
        }, BluedPreferences.getLongitude(), BluedPreferences.getLatitude(), view.getRequestHost());
    }

    /**
     * Creates the response object lazily and returns the same instance on every later call.
     */
    private BluedUIHttpResponse getListResponse() {
        if (listResponse == null) {
            listResponse = new BluedUIHttpResponse<BluedEntity<DistanceNearbyUser, BluedMyExtra>>("distanceFragmentList", view.getRequestHost()) {
                // Stays true until onUIUpdate gets a non-null response; onUIFinish uses it to
                // detect a request that produced nothing.
                private boolean noResponse=true;
                @Override
                protected void onUICache(BluedEntity<DistanceNearbyUser, BluedMyExtra> response) {
                    super.onUICache(response);
                    if (response != null)
                        view.showNearbyUsers(response.data, response.extra == null ? null : response.extra.hot, response.extra == null ? null : response.extra.reg, true);
                }

                @Override
                public void onUIUpdate(BluedEntity<DistanceNearbyUser, BluedMyExtra> response) {
                    if (response == null) {
                        AppMethods.showToast(R.string.biao_msg_load_msg_error);
                    } else {
                        // Set before the data check, so an empty list does not also trigger the
                        // step-back in onUIFinish.
                        noResponse=false;
                        if (response.data != null && response.data.size() > 0) {
                            for (int i = 0; i < response.data.size(); i++) {
                                DistanceNearbyUser model = response.data.get(i);
                                // Replaces each raw last_operate value with formatted online-time
                                // text before the list reaches the view.
                                model.last_operate = CommonMethod.formatOnlineTime(context, CommonMethod.toTimeMillis(model.last_operate));
                            }

                            // Only a non-empty page updates hasMore; an empty page leaves the
                            // previous value.
                            hasMore = response.hasMore();

                            if (!isRefresh)
                                view.showLoading(hasMore);

                            // page has already been incremented, so page == 2 marks the result of
                            // the first request and tells the view to treat it as the first page.
                            view.showNearbyUsers(response.data, response.extra == null ? null : response.extra.hot, response.extra == null ? null : response.extra.reg, page == 2 ? true : false);
                            if (response.extra != null) {
                                // Saves the cursor that the next loadUsers sends; a response
                                // without extra keeps the previous cursor.
                                nextMinDist = response.extra.getNext_min_dist();
                                nextSkipUid = response.extra.getNext_skip_uid();
                                view.showStatus(response.extra.getHas_avatar());
                            }

                            // page == 3 means the second page has just arrived.
                            if (page == 3) {
                                view.hideLoading();
                            }

                        } else {
                            // Steps page back so that the next load asks for the same page again;
                            // page 1 is never stepped below 1.
                            if (page != 1) page--;

                            // The message differs depending on whether filters may have caused the
                            // empty result.
                            if (BluedPreferences.isFilterEnabled())
                                AppMethods.showToast(context.getResources().getString(R.string.biao_find_sift_nodata));
                            else
                                AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));

                            if (!isRefresh)
                                view.showLoading(false);
                        }
                    }
                }

                @Override
                public void onUIFinish() {
                    super.onUIFinish();
                    // the request failed without a response: undo the page step
                    if (noResponse) {
                        // noResponse is set back to true after each request, so this step-back
                        // happens for every request that gets no response.
                        if (page != 1) page--;
                    }
                    // Reset here because the same object serves every request, so each request
                    // starts with the flag set again.
                    noResponse = true;
                    // Called on every finish, whether or not the request succeeded, so the view's
                    // refresh indicator always stops.
                    view.refreshComplete();
                }
            };
            // Runs only once, when the shared object is first built.
            listResponse.refresh();
        }
        return listResponse;
    }
}

/*
 * Builds the request for a paged list of nearby users, applies the stored search filters to it,
 * and passes each page of results to a view. loadOptionArrays picks the height, weight and age
 * option labels for the current unit system. loadFilters turns the stored filter preferences,
 * which are indexes into those labels, into range strings for the request. loadMoreUsers calls
 * loadFilters, computes the page offset and sends the request. The response callback drops
 * repeated uids, holds back users that do not fill a row of three, hands the list to the view and
 * advances the page. The methods share pageIndex, hasMore, seenUids and pendingUsers, so a
 * first-page request resets the paging state.
 */
package com.bramevo.international.ui.find.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.utils.FileCache;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.model.BluedMyExtra;
import com.bramevo.international.ui.find.contact.DistanceMoreUserContact;
import com.bramevo.international.ui.find.fragment.DistanceBaseFragment;
import com.bramevo.international.ui.find.fragment.DistanceMoreUserFragment;
import com.bramevo.international.ui.find.model.DistanceMoreUser;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.StringDealwith;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The two constructors do the same work and differ only in the fragment type they accept as the
 * view.
 */
public class DistanceMoreUserPresenter implements DistanceMoreUserContact.Presenter {
	private Context context;
	private DistanceMoreUserContact.View view;

	/**
	 * Each "Little" array supplies the label for the low end of a range and each "More" array the
	 * label for the high end. Stored filter preferences hold indexes into these arrays, so they
	 * must be loaded before loadFilters reads those indexes.
	 */
	private String[] heightKeysLittle;
	private String[] heightKeysMore;
	private String[] weightKeysLittle;
	private String[] weightKeysMore;
	private String[] ageKeysLittle;
	private String[] ageKeysMore;
	/**
	 * Sent only with requests for pages after the first; the first page sends empty strings in
	 * their place.
	 */
	private String cursor;
	private String cursorExtra;
	/**
	 * Uids already passed to the view since the last first page, used to drop repeats that later
	 * pages return.
	 */
	private Set<String> seenUids = new HashSet<>();
	/**
	 * Trailing users of a page that did not fill a full row of three; they are put in front of the
	 * next page's list.
	 */
	private List<DistanceMoreUser> pendingUsers = new ArrayList<>();

	/**
	 * These hold request parameters; an empty string is sent when filters are off, a filter is
	 * unset, or both ends of a range are unlimited.
	 */
	private String ageFilter = "";
	private String roleFilter = "";
	private String heightFilter = "";
	private String weightFilter = "";
	private String raceFilter = "";
	private String vipFilter = "";
	private String photoFilter = "";
	private String realFilter = "";
	private String extraFilter = "";
	private String sortFilter = "";

	/**
	 * One-based page number; the offset sent is pageSize * (pageIndex - 1), so page 3 starts at
	 * 120.
	 */
	private int pageIndex = 1;
	private int pageSize = 60;
	/**
	 * Taken from the last response and reset to true whenever pageIndex is 1.
	 */
	private boolean hasMore = true;
	private boolean useInchUnit;

	public DistanceMoreUserPresenter(Context context, DistanceBaseFragment view) {
		this.context = context;
		this.view = view;
		loadOptionArrays();
	}

	public DistanceMoreUserPresenter(Context context, DistanceMoreUserFragment view) {
		this.context = context;
		this.view = view;
		loadOptionArrays();
	}

	private void loadOptionArrays() {
		// Result 1 selects the metric arrays and 2 the inch and pound arrays. Any other value
		// leaves useInchUnit as it was, which is false on the first call.
		int result = CommonMethod.getUnitSystemType(BluedPreferences.getUnitSystem(), BlueAppLocal.getDefault());
		switch (result){
			case 1:
				useInchUnit = false;
				break;
			case 2:
				useInchUnit = true;
				break;
		}
		if(useInchUnit) {
			heightKeysLittle = context.getResources().getStringArray(R.array.inch_height_list_little);
			heightKeysMore = context.getResources().getStringArray(R.array.inch_height_list_more);
			// In inch mode the weight labels come from CommonMethod rather than from resource
			// arrays.
			weightKeysLittle = CommonMethod.getWeightLbsLittle(context);
			weightKeysMore = CommonMethod.getWeightLbsMore(context);
		} else {
			heightKeysLittle = context.getResources().getStringArray(R.array.height_array_key_little);
			heightKeysMore = context.getResources().getStringArray(R.array.height_array_key_more);
			weightKeysLittle = context.getResources().getStringArray(R.array.weight_key_little);
			weightKeysMore = context.getResources().getStringArray(R.array.weight_key_more);
		}

		// Age labels are the same in both unit systems.
		ageKeysLittle = context.getResources().getStringArray(R.array.age_array_key_little);
		ageKeysMore = context.getResources().getStringArray(R.array.age_array_key_more);
	}

	@Override
	public void start() {
	}

	/**
	 * Converts the stored filter preferences into request parameters.
	 */
	public void loadFilters(){
        // Any exception stops the conversion; fields set earlier in this call keep their new
        // values and the rest keep the values from the previous call.
        try {
            Log.v("drb", "BluedPreferences.getFILTER() = " + BluedPreferences.isFilterEnabled());
            if (BluedPreferences.isFilterEnabled()) {
                // Reloaded on each call so the arrays match the unit system preference as it is
                // now, not as it was at construction.
                loadOptionArrays();
                if (!TextUtils.isEmpty(BluedPreferences.getFilterAge())) {
                    ageFilter = BluedPreferences.getFilterAge();
                    if (!StringDealwith.isNullOrEmpty(ageFilter)) {
                        // The stored age is "minIndex-maxIndex"; "2-5" becomes ageKeysLittle[2]
                        // and ageKeysMore[5], and a string without exactly one dash leaves the raw
                        // preference in ageFilter.
                        String[] minAndMax = ageFilter.split("-");
                        if (minAndMax.length == 2) {
                            int minIndex = Integer.valueOf(minAndMax[0]);
                            int maxIndex = Integer.valueOf(minAndMax[1]);
                            String minValue = ageKeysLittle[minIndex];
                            String maxValue = ageKeysMore[maxIndex];

                            // An unlimited end becomes an open bound of 0 or 300; if the max label
                            // were "30" and the min unlimited, ageFilter would be "0-30".
                            String unlimited = context.getResources().getString(R.string.unlimited);
                            if (minValue.equals(unlimited) && maxValue.equals(unlimited)) {
                                ageFilter = "";
                            } else if (minValue.equals(unlimited)) {
                                ageFilter = "0-" + maxValue;
                            } else if (maxValue.equals(unlimited)) {
                                ageFilter = minValue + "-300";
                            } else {
                                if (minValue.equals(maxValue)) {
                                    ageFilter = minValue + "-" + maxValue;
                                } else {
                                    ageFilter = minValue + "-" + maxValue;
                                }
                            }
                            Log.v("drb", "mAge = " + ageFilter);
                        }
                    }
                } else {
                    ageFilter = "";
                }

                if (!TextUtils.isEmpty(BluedPreferences.getFilterRole())) {
                    roleFilter = BluedPreferences.getFilterRole();
                } else {
                    roleFilter = "";
                }

                // Inch and metric heights are stored under separate preferences, so each unit
                // system keeps its own selection.
                String heightZone = "";
                if(useInchUnit){
                    heightZone = BluedPreferences.getFilterHeightInch();
                }else{
                    heightZone = BluedPreferences.getFilterHeight();
                }
                Log.v("ddrb", "heightZone = "+useInchUnit+"--"+heightZone);
                if (!StringDealwith.isNullOrEmpty(heightZone) && heightZone.split("-").length == 2) {
                    String[] minAndMax = heightZone.split("-");
                    int minHeight = Integer.valueOf(minAndMax[0]);
                    int maxHeight = Integer.valueOf(minAndMax[1]);
                    String minValue = "";
                    String maxValue = "";
                    // An index past the end of either array falls back to the full range and
                    // rewrites the preference to "0-(last index)", so later calls read a valid
                    // pair.
                    if(minHeight <= heightKeysLittle.length-1 && maxHeight <= heightKeysMore.length-1){
                        minValue = heightKeysLittle[minHeight];
                        maxValue = heightKeysMore[maxHeight];
                    }else{
                        minValue = heightKeysLittle[0];
                        maxValue = heightKeysMore[heightKeysMore.length-1];
                        if(useInchUnit){
                            BluedPreferences.setFilterHeightInch("0-"+(heightKeysMore.length-1));
                        }else{
                            // In metric mode this length is the same as heightKeysMore's, since
                            // that array was loaded from the same resource.
                            String default_heihgt = context.getResources().getStringArray(R.array.height_array_key_more).length - 1+"";
                            BluedPreferences.setFilterHeight("0-"+default_heihgt);
                        }
                    }
                    // Open ends use 0 and 500. In inch mode each label goes through
                    // convertHeightToCm before it is put in the range, while metric labels are
                    // sent as they are.
                    String unlimited = context.getResources().getString(R.string.unlimited);
                    if (minValue.equals(unlimited) && maxValue.equals(unlimited)) {
                        heightFilter = "";
                    } else if (minValue.equals(unlimited)) {
                    	if(useInchUnit){
                    		heightFilter = "0-"+ CommonMethod.convertHeightToCm(maxValue);
						}else{
							heightFilter = "0-"+maxValue;
						}
                    } else if (maxValue.equals(unlimited)) {
                    	if(useInchUnit){
                    		heightFilter = CommonMethod.convertHeightToCm(minValue)+"-500";
						}else{
							heightFilter = minValue+"-500";
						}
                    } else {
                        if (minValue.equals(maxValue)) {
                        	if(useInchUnit){
                        		heightFilter = CommonMethod.convertHeightToCm(minValue)+"-"+CommonMethod.convertHeightToCm(maxValue);
							}else{
								heightFilter = minValue+"-"+maxValue;
							}
                        } else {
                        	if(useInchUnit){
                        		heightFilter = CommonMethod.convertHeightToCm(minValue)+"-"+CommonMethod.convertHeightToCm(maxValue);
							}else{
								heightFilter = minValue+"-"+maxValue;
							}
                        }
                    }
                    Log.v("drb", "mHeight = " + heightFilter);
                } else {
                    heightFilter = "";
                }

                // Weight follows the height steps, reading the pound or kilogram preference by
                // unit system.
                if(useInchUnit){
                    weightFilter = BluedPreferences.getFilterWeightLbs();
                }else{
                    weightFilter = BluedPreferences.getFilterWeight();
                }
                Log.v("ddrb", "isLBS_IN = "+useInchUnit+"mWeight = " + weightFilter);
                if (!StringDealwith.isNullOrEmpty(weightFilter) && weightFilter.split("-").length == 2) {
                    String[] minAndMax = weightFilter.split("-");
                    int minWeight = Integer.valueOf(minAndMax[0]);
                    int maxWeight = Integer.valueOf(minAndMax[1]);
                    String minValue = "";
                    String maxValue = "";
                    // As with height, an out-of-range index falls back to the full range and
                    // rewrites the matching preference.
                    if(minWeight <= weightKeysLittle.length-1 && maxWeight <= weightKeysMore.length-1){
                        minValue = weightKeysLittle[minWeight];
                        maxValue = weightKeysMore[maxWeight];
                    }else{
                        minValue = weightKeysLittle[0];
                        maxValue = weightKeysMore[weightKeysMore.length-1];
                        if(useInchUnit){
                            BluedPreferences.setFilterWeightLbs("0-"+(CommonMethod.getWeightLbsMore(context).length-1));
                        }else{
                            String default_weight = context.getResources().getStringArray(R.array.weight_key_more).length - 1+"";
                            BluedPreferences.setFilterWeight("0-"+default_weight);
                        }
                    }
                    // Open ends use 0 and 1000. Pound labels go through convertWeightToKg and
                    // metric labels are sent as they are.
                    String unlimited = context.getResources().getString(R.string.unlimited);
                    if (minValue.equals(unlimited) && maxValue.equals(unlimited)) {
                        weightFilter = "";
                    } else if (minValue.equals(unlimited)) {
                    	if(useInchUnit){
                    		weightFilter = "0-"+ CommonMethod.convertWeightToKg(maxValue);
						}else{
							weightFilter = "0-"+maxValue;
						}
                    } else if (maxValue.equals(unlimited)) {
                    	if(useInchUnit){
					        weightFilter = CommonMethod.convertWeightToKg(minValue)+"-1000";
					    }else{
						    weightFilter = minValue+"-1000";
						}
                    } else {
                        if (minValue.equals(maxValue)) {
                        	if(useInchUnit){
					            weightFilter = CommonMethod.convertWeightToKg(minValue)+"-"+CommonMethod.convertWeightToKg(maxValue);
							}else{
								weightFilter = minValue+"-"+maxValue;
                        	}
                        } else {
                        	if(useInchUnit){
					            weightFilter = CommonMethod.convertWeightToKg(minValue)+"-"+CommonMethod.convertWeightToKg(maxValue);
							}else{
								weightFilter = minValue+"-"+maxValue;
							}
                        }
                    }
                    Log.v("drb", "mWeight = " + weightFilter);
                } else {
                    weightFilter = "";
                }

                // Race is stored as a comma list of one-based indexes, with "-1" meaning no
                // selection. Each index is shifted down by one and followed by a comma, so "1,3"
                // becomes "0,2,".
                if (!TextUtils.isEmpty(BluedPreferences.getFilterRace())) {
                    raceFilter = BluedPreferences.getFilterRace();
                    if("-1".equals(raceFilter)){
                        raceFilter = "";
                    }else{
                        StringBuffer sb = new StringBuffer();
                        String[] races = raceFilter.split(",");
                        for(int i=0;i<races.length;i++){
                            sb.append(Integer.valueOf(races[i])-1+",");
                        }
                        raceFilter = sb.toString();
                    }
                } else {
                    raceFilter = "";
                }

                // Each switch is sent as "1" when on and as an empty string when off.
                if (BluedPreferences.isFilterVip()) {
                    vipFilter = "1";
                } else {
                    vipFilter = "";
                }
                if (BluedPreferences.isFilterPhoto()) {
                    photoFilter = "1";
                } else {
                    photoFilter = "";
                }
                if (BluedPreferences.isFilterReal()) {
                    realFilter = "1";
                } else {
                    realFilter = "";
                }
                // Region and tag preferences are passed through without conversion.
                extraFilter = BluedPreferences.getFilterRegion();
                sortFilter = BluedPreferences.getFilterTag();
            } else {
                ageFilter = "";
                roleFilter = "";
                heightFilter = "";
                weightFilter = "";
                vipFilter = "";
                photoFilter = "";
                realFilter = "";
                extraFilter = "";
                raceFilter = "";
                sortFilter = "";
            }
        } catch (Exception e) {
        }
    }
	@Override
	public void loadMoreUsers(String refreshType, boolean isRefresh) {
		// Filters are reread on every call, so a change in the preferences applies to the next
		// page as well as to a refresh.
		loadFilters();
		if (isRefresh) {
			pageIndex = 1;
		}
		// Reaching page 1 by a refresh or before any page has loaded lets a request go out even
		// after an earlier response reported no more data.
		if (pageIndex == 1) {
			hasMore = true;
		}
		// With no more pages a toast is shown and loading is hidden without sending a request.
		if (!hasMore) {
			AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
			view.hideLoading();
		} else {
			// For example, with pageSize 60 the second page asks for 60 users starting at offset
			// 60.
			int start = pageSize * (pageIndex - 1);
			Log.v("drb", "mAge = " + ageFilter + "--mHeight = " + heightFilter + "--mWeight = " + weightFilter+"--mRole = "+roleFilter+"--mRace = "+raceFilter);
			// The first page sends empty cursor strings and later pages send cursor and
			// cursorExtra; all other arguments match.
			if (pageIndex == 1) {
				CommonHttpUtils.findUserList(context, createResponse(), refreshType,
						BluedPreferences.getLongitude(), BluedPreferences.getLatitude(), roleFilter, raceFilter, ageFilter,
						heightFilter, weightFilter, vipFilter, photoFilter, realFilter, extraFilter, sortFilter, "", start + "", pageSize + "", "", "", view.getRequestHost());
			} else {
				CommonHttpUtils.findUserList(context, createResponse(), refreshType,
						BluedPreferences.getLongitude(), BluedPreferences.getLatitude(), roleFilter, raceFilter, ageFilter,
						heightFilter, weightFilter, vipFilter, photoFilter, realFilter, extraFilter, sortFilter, "", start + "", pageSize + "", cursor, cursorExtra, view.getRequestHost());
			}
		}
	}

	/**
	 * A new callback is made for each request. It reads pageIndex, seenUids and pendingUsers when
	 * the response arrives, not when the request was sent.
	 */
	private BluedUIHttpResponse createResponse() {
		return new BluedUIHttpResponse<BluedEntity<DistanceMoreUser, BluedMyExtra>>(view.getRequestHost()) {
			@Override
			public void onUIUpdate(BluedEntity<DistanceMoreUser, BluedMyExtra> entity) {
				// An empty response with no held-back users ends the list: the toast names the
				// filters when they are on, showLoading(false) is called, and pageIndex does not
				// advance.
				if (!entity.hasData() && pendingUsers.size() <= 0) {
					if (BluedPreferences.isFilterEnabled()) {
                        AppMethods.showToast(context.getResources().getString(R.string.biao_find_sift_nodata));
                    } else {
                        AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
                    }

					view.showLoading(false);
				} else {
					// The first page clears the uid set and the held-back users. The uid loop
					// below runs for every page.
					if (pageIndex == 1) {
						seenUids.clear();
						pendingUsers.clear();
					}
					// Data can be null here when held-back users remain, so an empty list is made
					// for them to be added to.
					if (entity.data == null) {
						entity.data = new ArrayList<>();
					}
					// A user whose uid is already in seenUids is removed. Otherwise the uid is
					// recorded and the distance text is formatted for the default locale.
					for (Iterator<DistanceMoreUser> iter = entity.data.iterator(); iter.hasNext(); ) {
						DistanceMoreUser user = iter.next();
						if (seenUids.contains(user.uid)) {
							iter.remove();
						} else {
							seenUids.add(user.uid);
							user.distance = CommonMethod.formatDistance(user.distance,BlueAppLocal.getDefault(),false);
						}
					}
					// Held-back users are added after the uid loop, so they are not checked
					// against seenUids again; their uids were recorded on their own page.
					if (pendingUsers.size() > 0) {
						// Users held back from the previous page go in front of this page's
						// list, after the uid check above, which recorded them on their own page.
						entity.data.addAll(0, pendingUsers);
						pendingUsers.clear();
					}
					hasMore = entity.hasMore();

					// Hold back the users that do not fill a complete row of three until the next page
					if (hasMore) {
						int remainder = (entity.data.size() % 3);
						if(remainder>0) {
							for (int i = entity.data.size() - remainder; i < entity.data.size(); i++) {
								pendingUsers.add(entity.data.get(i));
							}
							// removeAll takes out the held-back users by equality, leaving a list
							// whose size is a multiple of three.
							entity.data.removeAll(pendingUsers);
						}
					}
					view.showLoading(hasMore);

					// The second argument is true only for the first page.
					view.showMoreUsers(entity.data, pageIndex == 1);
					// Advanced after the view update, so the next offset and the first-page checks
					// in this callback use the new page number.
					pageIndex++;
				}
			}

			@Override
			public void onUIFinish() {
				super.onUIFinish();
				// Loading is hidden when each request finishes, whatever its result.
				view.hideLoading();
			}

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				// Only the raw response string is cached, under the key "distance_data", and only
				// when pageIndex is 1 as this method runs.
				if (pageIndex == 1) {
					FileCache.put("distance_data", s);
				}
			}
		};
	}
}

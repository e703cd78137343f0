/*
 * Shows user search results in list rows and colors each part of a name that matches the search
 * keyword. setResults replaces the stored list and appendResults extends it; both rewrite height
 * and weight for the locale and store the keyword that getView uses, while clearResults only
 * empties the list. getView binds avatar, distance, online dot, last-active time, age, height,
 * weight and description. It then builds colored spans over case-insensitive keyword matches in
 * the name. Tapping a row opens that user's profile.
 */
package com.bramevo.international.ui.find.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.ui.find.model.DistanceNearbyUser;
import com.bramevo.international.ui.user.BuriedPointTool;
import com.bramevo.international.ui.user.UserUtils;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {

    /**
     * Owned by the adapter; its items are the caller's objects, already rewritten with formatted
     * height and weight.
     */
    private List<DistanceNearbyUser> results = new ArrayList();
    private Activity activity;
    private LayoutInflater inflater;
    private int screenWidth;
    /**
     * Read by getView to find the name matches to highlight; it is replaced on every setResults
     * and on every non-empty append.
     */
    private String keyword;

    class ViewHolder {
        public RoundedImageView avatarView;
        public TextView nameView;
        public TextView distanceView;
        public TextView onlineTimeView;
        public TextView ageView;
        public TextView heightView;
        public TextView weightView;
        public TextView signView;
        public ImageView verifyView;
        public ImageView onlineView;

        private ViewHolder() {
        }
    }

    public SearchListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
    }

    /**
     * Always clears and notifies, so null or empty input empties the list on screen but still
     * stores the new keyword.
     */
    public void setResults(List<DistanceNearbyUser> results, String keyword) {
        this.results.clear();
        if (results != null && results.size() > 0) {
            for (int i = 0; i < results.size(); i++) {
                //英制单位值转换
                if (BlueAppLocal.isChineseLocale()) {
                    // Writes the formatted strings back into the caller's objects, passing false
                    // for a Chinese locale and true for any other.
                    results.get(i).height = CommonMethod.formatHeight(results.get(i).height, BlueAppLocal.getDefault(), false);
                    results.get(i).weight = CommonMethod.formatWeight(results.get(i).weight, BlueAppLocal.getDefault(), false);
                } else {
                    results.get(i).height = CommonMethod.formatHeight(results.get(i).height, BlueAppLocal.getDefault(), true);
                    results.get(i).weight = CommonMethod.formatWeight(results.get(i).weight, BlueAppLocal.getDefault(), true);
                }
            }
            this.results.addAll(results);
        }
        notifyDataSetChanged();
        this.keyword = keyword;
    }

    /**
     * Leaves keyword unchanged; only the rows are removed.
     */
    public void clearResults() {
        if (results != null) {
            results.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * Null or empty input changes nothing, including the stored keyword and the view.
     */
    public void appendResults(List<DistanceNearbyUser> results, String keyword) {
        if (results != null && results.size() > 0) {
            for (int i = 0; i < results.size(); i++) {
                //英制单位值转换
                if (BlueAppLocal.isChineseLocale()) {
                    results.get(i).height = CommonMethod.formatHeight(results.get(i).height, BlueAppLocal.getDefault(), false);
                    results.get(i).weight = CommonMethod.formatWeight(results.get(i).weight, BlueAppLocal.getDefault(), false);
                } else {
                    results.get(i).height = CommonMethod.formatHeight(results.get(i).height, BlueAppLocal.getDefault(), true);
                    results.get(i).weight = CommonMethod.formatWeight(results.get(i).weight, BlueAppLocal.getDefault(), true);
                }
            }
            this.results.addAll(results);
            notifyDataSetChanged();
            this.keyword = keyword;
        }
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the DistanceNearbyUser; callers must index the list
        // themselves.
        return (Integer) position;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The row is inflated only when nothing is recycled, and the child views are cached in the
        // tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.fragment_search_user_list_item, null);
            holder.avatarView = (RoundedImageView) convertView.findViewById(R.id.header_view);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_view);
            holder.distanceView = (TextView) convertView.findViewById(R.id.distance_view);
            holder.onlineTimeView = (TextView) convertView.findViewById(R.id.online_time_view);
            holder.ageView = (TextView) convertView.findViewById(R.id.age_view);
            holder.heightView = (TextView) convertView.findViewById(R.id.height_view);
            holder.weightView = (TextView) convertView.findViewById(R.id.weight_view);
            holder.signView = (TextView) convertView.findViewById(R.id.sign_view);
            holder.verifyView = (ImageView) convertView.findViewById(R.id.img_verify);

            holder.onlineView = (ImageView) convertView.findViewById(R.id.img_online);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DistanceNearbyUser user = results.get(position);

        CommonMethod.setVerifyIcon(holder.verifyView, user.vbadge, user.live, 3);

        LoadOptions options = new LoadOptions();
        options.failImageResId = options.defaultImageResId = R.drawable.user_bg_round;
        // Requests the avatar at half the screen width square, for example 540 by 540 on a
        // 1080-pixel screen.
        options.setSize(screenWidth >> 1, screenWidth >> 1);
        holder.avatarView.loadImage(ImageUtils.appendSizeSuffix(0, user.avatar), options, null
        );

        // 点击进用户详情
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                DataCollectManager.getInstance().recordEvent("UP",System.currentTimeMillis(),"SR");
                UserInfoFragment.startFromNearby(activity, user, 0);
            }
        });

        // The false flag is passed to formatDistance here, unlike the recommend list; an empty
        // distance clears the text left by a recycled row.
        if (!TextUtils.isEmpty(user.distance)) {
            holder.distanceView.setText(CommonMethod.formatDistance(user.distance, BlueAppLocal.getDefault(), false));
        } else {
            holder.distanceView.setText("");
        }

        // For badges matching isTypeSix, is_invisible equal to 1 hides the distance with
        // INVISIBLE, so the row keeps its layout space. A missing or unparsable flag counts as 0.
        if (UserUtils.getInstance().isTypeSix(user.vbadge)) {
            if (StringDealwith.parseIntOrDefault(user.is_invisible, 0) == 1) {
                holder.distanceView.setVisibility(View.INVISIBLE);
            } else {
                holder.distanceView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.distanceView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(user.name)) {
            holder.nameView.setText(user.name);
        } else {
            holder.nameView.setText("");
        }

        // Only the exact string "1" shows the online icon; null, empty or any other value hides
        // it.
        if (!TextUtils.isEmpty(user.online_state)) {
            if (user.online_state.equals("1")) {
                holder.onlineView.setVisibility(View.VISIBLE);
            } else {
                holder.onlineView.setVisibility(View.GONE);
            }
        } else {
            holder.onlineView.setVisibility(View.GONE);
        }

        // last_operate is converted to milliseconds and shown as relative online time.
        if (!TextUtils.isEmpty(user.last_operate)) {
            holder.onlineTimeView.setText(CommonMethod.formatOnlineTime(activity, CommonMethod.toTimeMillis(user.last_operate)));
        } else {
            holder.onlineTimeView.setText("");
        }

        if (!TextUtils.isEmpty(user.age)) {
            holder.ageView.setText(user.age + activity.getResources().getString(R.string.age_unit));
        } else {
            holder.ageView.setText("");
        }

        if (!TextUtils.isEmpty(user.height)) {
            holder.heightView.setText(user.height);
        } else {
            holder.heightView.setText("");
        }

        if (!TextUtils.isEmpty(user.weight)) {
            holder.weightView.setText(user.weight);
        } else {
            holder.weightView.setText("");
        }

        // INVISIBLE, not GONE, so rows without a description keep the same height.
        if (!TextUtils.isEmpty(user.description)) {
            holder.signView.setVisibility(View.VISIBLE);
            holder.signView.setText(user.description);
        } else {
            holder.signView.setVisibility(View.INVISIBLE);
        }

        String name = user.name;
        if (!TextUtils.isEmpty(name)) {
            // The name and the keyword are lowercased character by character, so a match at an
            // index in the lowered name is at the same index in the original. For name "AnnA" and
            // keyword "an", the lowered name "anna" matches at 0.
            if (lowerSameLength(name).contains(lowerSameLength(keyword))) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(name);

                String temp = lowerSameLength(name);
                String searchKey = lowerSameLength(keyword);
                // The search restarts from the larger of the loop index and the last match. Each
                // match found is colored over searchKey.length() characters, and the loop stops at
                // the first miss. For "anna" and "a", indexOf finds positions 0 and 3.
                for (int i = 0, offset = 0; i < temp.length(); i++) {
                    offset = Math.max(i, offset);
                    int index = temp.indexOf(searchKey, offset);
                    if (index < 0)
                        break;
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#f46200")), index, index + searchKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    offset = index;
                }
                holder.nameView.setText(stringBuilder);
            } else {
                holder.nameView.setText(name);
            }
        } else {
            holder.nameView.setText("");
        }

        // Sends the "profile_search" point and the "SR" event, then opens the profile by uid with
        // the sized avatar URL and the badge.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                BuriedPointTool.getInstance().sendUserPoint("profile_search");
                DataCollectManager.getInstance().recordEvent("UP",System.currentTimeMillis(),"SR");
                UserInfoFragment.startWithBadge(activity, user.uid, user.name,
                        ImageUtils.appendSizeSuffix(0, user.avatar), user.vbadge);
            }
        });

        return convertView;
    }

    /**
     * Lowercases each char on its own instead of using String.toLowerCase, which can change the
     * length for some characters. Keeping the length lets match indices be applied directly to
     * spans on the original name.
     */
    private static String lowerSameLength(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }


}

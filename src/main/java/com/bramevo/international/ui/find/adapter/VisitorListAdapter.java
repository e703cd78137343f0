/*
 * Feeds a list of visitor rows in one of two modes, MODE_VISITED or MODE_VISITORS, which the
 * caller picks on every setData or appendData call. Both loaders rewrite each record's height and
 * weight in place through CommonMethod, choosing the boolean flag by whether BlueAppLocal reports
 * a Chinese locale, and then store the records in the shared visitors list. getView binds one
 * record into a recycled row through ViewHolder. Its click handlers read the current mode and the
 * same visitors list to log events and open a profile screen.
 */
package com.bramevo.international.ui.find.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.ui.find.model.BluedMyVisitorList;
import com.bramevo.international.ui.user.BuriedPointTool;
import com.bramevo.international.ui.user.fragment.MultiUserInfoFragment;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.StringDealwith;

import java.util.ArrayList;
import java.util.List;

public class VisitorListAdapter extends BaseAdapter {
    /**
     * Mode codes accepted by setData and appendData; getView and both click handlers compare the
     * mode field against these values.
     */
    public static int MODE_VISITORS = 1; // 谁看过我
    public static int MODE_VISITED = 0; // 我看过谁
    /**
     * Starts as MODE_VISITED and is overwritten by each setData or appendData call. The click
     * handlers read it at click time, not at the time the row was bound.
     */
    private int mode = MODE_VISITED;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Backing list owned by the adapter. setData clears and refills it, appendData only adds to
     * it, and a row click passes this same list to MultiUserInfoFragment.open.
     */
    private List<BluedMyVisitorList> visitors = new ArrayList<>();
    private int screenWidth;
    private SlideResultListener sliderListener;

    public VisitorListAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Screen width is read once here. getView requests each avatar at half of it on each side,
        // so a 1080 px wide screen gives a 540 by 540 load size.
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * 设置滑动监听器
     *
     * @param sliderListener
     */
    public void setSlideResultListener(SlideResultListener sliderListener) {
        // Stored and handed to MultiUserInfoFragment.open on each row click; it is still null if
        // this was never called.
        this.sliderListener = sliderListener;
    }

    /**
     * 数据集合数据addAll
     *
     * @param result
     * @param mode   标识MODE_VISITORS 谁看过我  标识MODE_VISITED 我看过谁
     */
    public void setData(List<BluedMyVisitorList> result, int mode) {
        // Replaces all rows. mode is taken first, and the list is cleared even when result is null
        // or empty. notifyDataSetChanged always runs, so an empty result shows an empty list.
        this.mode = mode;

        visitors.clear();
        if (null != result && result.size() > 0) {
            for (int i = 0; i < result.size(); ++i) {
                // Formats height and weight in place on the caller's own objects, passing false in
                // a Chinese locale and true otherwise. The rows later display these strings as
                // they are.
                if (BlueAppLocal.isChineseLocale()) {
                    result.get(i).height = CommonMethod.formatHeight(result.get(i).height, BlueAppLocal.getDefault(), false);
                    result.get(i).weight = CommonMethod.formatWeight(result.get(i).weight, BlueAppLocal.getDefault(), false);
                } else {
                    result.get(i).height = CommonMethod.formatHeight(result.get(i).height, BlueAppLocal.getDefault(), true);
                    result.get(i).weight = CommonMethod.formatWeight(result.get(i).weight, BlueAppLocal.getDefault(), true);
                }
            }
            visitors.addAll(result);
        }
        notifyDataSetChanged();
    }

    /**
     * 数据集合数据append
     *
     * @param result
     * @param mode
     */
    public void appendData(List<BluedMyVisitorList> result, int mode) {
        // Adds rows after the existing ones. Unlike setData, a null or empty result leaves the
        // list untouched and skips notifyDataSetChanged, though mode is still updated.
        this.mode = mode;

        if (null != result && result.size() > 0) {
            // Same in-place height and weight formatting as setData, so appended rows are
            // displayed the same way as the first page.
            for (int i = 0; i < result.size(); ++i) {
                if (BlueAppLocal.isChineseLocale()) {
                    result.get(i).height = CommonMethod.formatHeight(result.get(i).height, BlueAppLocal.getDefault(), false);
                    result.get(i).weight = CommonMethod.formatWeight(result.get(i).weight, BlueAppLocal.getDefault(), false);
                } else {
                    result.get(i).height = CommonMethod.formatHeight(result.get(i).height, BlueAppLocal.getDefault(), true);
                    result.get(i).weight = CommonMethod.formatWeight(result.get(i).weight, BlueAppLocal.getDefault(), true);
                }
            }
            visitors.addAll(result);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return visitors.size();
    }

    @Override
    public Object getItem(int position) {
        // Hands back the position number boxed as an Integer, not the visitor record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and caches the child views only for a new row; a recycled row reuses the
        // ViewHolder stored in its tag. Because of this, every view below is reset on each bind so
        // that no previous visitor's data shows through.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the list does not apply the item root's layout
            // parameters.
            convertView = inflater.inflate(R.layout.fragment_friends_list_item, null);

            holder.avatarView = (RoundedImageView) convertView.findViewById(R.id.header_view);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_view);
            holder.ageView = (TextView) convertView.findViewById(R.id.age_view);
            holder.heightView = (TextView) convertView.findViewById(R.id.height_view);
            holder.weightView = (TextView) convertView.findViewById(R.id.weight_view);
            holder.verifyImage = (ImageView) convertView.findViewById(R.id.img_verify);
            holder.onlineImage = (ImageView) convertView.findViewById(R.id.img_online);
            holder.cutView = (TextView) convertView.findViewById(R.id.cut);
            holder.signView = (TextView) convertView.findViewById(R.id.sign_view);

            holder.distanceLayout = (LinearLayout) convertView.findViewById(R.id.ll_distance_onlinetime);
            holder.distanceView = (TextView) convertView.findViewById(R.id.distance_view);
            holder.onlineTimeView = (TextView) convertView.findViewById(R.id.online_time_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BluedMyVisitorList visitor = visitors.get(position);

        // The verify icon is chosen by CommonMethod from vbadge and live.
        CommonMethod.setVerifyIcon(holder.verifyImage, visitor.vbadge, visitor.live, 3);
        LoadOptions options = new LoadOptions();
        options.defaultImageResId = R.drawable.user_bg_round;
        // The default image and the failure image are the same round background, so a missing or
        // failed avatar looks like the loading state.
        options.failImageResId = R.drawable.user_bg_round;
        options.setSize(screenWidth / 2, screenWidth / 2);
        holder.avatarView.loadImage(ImageUtils.appendSizeSuffix(0, visitor.avatar), options, null);

        if (!TextUtils.isEmpty(visitor.distance)) {
            // A trailing space separates the distance from the online-time text, which itself
            // starts with a space.
            holder.distanceView.setText(CommonMethod.formatDistance(visitor.distance, BlueAppLocal.getDefault(), false) + " ");
        } else {
            holder.distanceView.setText("");
        }

        // The display name prefers note, then name. The text is cleared when both are empty.
        if (!TextUtils.isEmpty(visitor.note)) {
            holder.nameView.setText(visitor.note);
        } else if (!TextUtils.isEmpty(visitor.name)) {
            holder.nameView.setText(visitor.name);
        } else {
            holder.nameView.setText("");
        }

        if (!TextUtils.isEmpty(visitor.online_state)) {
            // The online icon shows only when online_state equals the string "1"; any other value,
            // including empty or null, hides it.
            if (visitor.online_state.equals("1")) {
                holder.onlineImage.setVisibility(View.VISIBLE);
            } else {
                holder.onlineImage.setVisibility(View.GONE);
            }
        } else {
            holder.onlineImage.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(visitor.age)) {
            // The age_unit string is appended to the raw age, so an age of "25" is shown as "25"
            // followed by that unit.
            holder.ageView.setText(visitor.age + activity.getResources().getString(R.string.age_unit));
        } else {
            holder.ageView.setText("");
        }

        if (!TextUtils.isEmpty(visitor.height)) {
            holder.heightView.setText(visitor.height);
        } else {
            holder.heightView.setText("");
        }

        if (!TextUtils.isEmpty(visitor.weight)) {
            holder.weightView.setText(visitor.weight);
        } else {
            holder.weightView.setText("");
        }

        if (!TextUtils.isEmpty(visitor.last_operate)) {
            // last_operate is converted to milliseconds and formatted. If the formatter yields
            // null or empty, or if last_operate itself is empty, the biao_time_just_en string is
            // shown instead, always after a leading space.
            Long last_operate_long = CommonMethod.toTimeMillis(visitor.last_operate);
            if(StringDealwith.isNullOrEmpty(CommonMethod.formatOnlineTime(AppInfo.getAppContext(), last_operate_long))) {
                holder.onlineTimeView.setText(" " + activity.getResources().getString(R.string.biao_time_just_en));
            } else {
                holder.onlineTimeView.setText(" " + CommonMethod.formatOnlineTime(AppInfo.getAppContext(), last_operate_long));
            }
        }else {//兼容用户信息可能没有此字段的情况
            holder.onlineTimeView.setText(" " + activity.getResources().getString(R.string.biao_time_just_en));
        }

        // The distance row is hidden with INVISIBLE, which keeps its space, only when vbadge
        // parses to 6 and is_invisible parses to 1. Values that fail to parse count as 0 and leave
        // the row visible.
        if(StringDealwith.parseIntOrDefault(visitor.vbadge, 0) == 6){
            if(StringDealwith.parseIntOrDefault(visitor.is_invisible,0) == 1){
                holder.distanceLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.distanceLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.distanceLayout.setVisibility(View.VISIBLE);
        }

        // Compares mode with MODE_VISITED through their decimal strings, which gives the same
        // result as comparing the ints. Any mode other than MODE_VISITED, including MODE_VISITORS,
        // takes the visitors_time branch.
        if(("" + mode).equals("" + MODE_VISITED)){
            if (!TextUtils.isEmpty(visitor.visited_time)) {
                holder.signView.setVisibility(View.VISIBLE);
                // In a Chinese locale the formatted visit time comes before the visited label.
                // Otherwise the visited_ label comes first, then a space and the time. An empty
                // visited_time hides the line but keeps its space.
                if (BlueAppLocal.isChineseLocale()) {
                    holder.signView.setText(CommonMethod.formatTimestamp(activity, CommonMethod.toTimeMillis(visitor.visited_time)) + activity.getResources().getString(R.string.visited));
                } else {
                    holder.signView.setText(activity.getResources().getString(R.string.visited_) + " " + CommonMethod.formatTimestamp(activity, CommonMethod.toTimeMillis(visitor.visited_time)));
                }
            } else {
                holder.signView.setVisibility(View.INVISIBLE);
            }
        }else {//谁看过我--- 标记时间是看过我的时间
            if (!TextUtils.isEmpty(visitor.visitors_time)) {
                holder.signView.setVisibility(View.VISIBLE);
                // Same ordering rules as the branch above, using visitors_time with the visitor
                // and visitor_ labels.
                if (BlueAppLocal.isChineseLocale()) {
                    holder.signView.setText(CommonMethod.formatTimestamp(activity, CommonMethod.toTimeMillis(visitor.visitors_time)) + activity.getResources().getString(R.string.visitor));
                } else {
                    holder.signView.setText(activity.getResources().getString(R.string.visitor_) + " " + CommonMethod.formatTimestamp(activity, CommonMethod.toTimeMillis(visitor.visitors_time)));
                }
            } else {
                holder.signView.setVisibility(View.INVISIBLE);
            }
        }

        // Listeners are reattached on every bind so a recycled row captures the current visitor
        // and position. The avatar opens only this user's profile through
        // UserInfoFragment.startWithBadge.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only MODE_VISITORS also sends the private_visit point. Both modes record a UP
                // event, with PV for MODE_VISITORS and PA for any other mode.
                if (mode == MODE_VISITORS) {
                    BuriedPointTool.getInstance().sendUserPoint("private_visit");
                    DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "PV");
                } else {
                    DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "PA");
                }
                UserInfoFragment.startWithBadge(activity, visitor.uid, visitor.name, ImageUtils.appendSizeSuffix(0, visitor.avatar), visitor.vbadge);
            }
        });
        // A click elsewhere on the row logs the same events as the avatar. It then opens
        // MultiUserInfoFragment with the whole visitors list, this position and sliderListener.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == MODE_VISITORS) {
                    // 谁看过我
                    BuriedPointTool.getInstance().sendUserPoint("private_visit");
                    DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "PV");
                } else {
                    // 我看过谁
                    DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "PA");
                }
                MultiUserInfoFragment.open(activity, visitors, position, 0, sliderListener);
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views in the row's tag, so findViewById runs once per inflated row
     * rather than on every bind.
     */
    class ViewHolder {
        public RoundedImageView avatarView;
        public TextView nameView;
        public TextView ageView;
        public TextView heightView;
        public TextView weightView;
        public ImageView verifyImage;
        public TextView signView;
        public TextView cutView;
        public ImageView onlineImage;
        public LinearLayout distanceLayout;
        public TextView distanceView;
        public TextView onlineTimeView;

        private ViewHolder() {}
    }
}

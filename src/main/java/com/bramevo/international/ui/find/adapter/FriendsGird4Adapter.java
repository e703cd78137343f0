/*
 * A list adapter whose rows are DistanceNearbyItem objects, each showing up to four users side by
 * side with avatar, verification or new-user badge, online dot and distance. getView reuses rows
 * through a NearbyViewHolder kept as the view tag and binds slot i from item.users.get(i), hiding
 * slots past the end of that list. The five static id tables are parallel, index i in each naming
 * a view of slot i. Tapping an avatar opens MultiUserInfoFragment with the whole item list, the
 * row's index and the slot index.
 */
package com.bramevo.international.ui.find.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.international.R;
import com.bramevo.international.ui.find.model.DistanceNearbyUser;
import com.bramevo.international.ui.user.fragment.MultiUserInfoFragment;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

@SuppressLint("NewApi")
public class FriendsGird4Adapter extends FriendsBaseAdapter {
    private Activity activity;
    /**
     * Kept by reference; getCount and the click handler read it live.
     */
    private List<DistanceNearbyItem> nearbyItems;
    /**
     * One LoadOptions shared by every avatar load, sized avatarSize by avatarSize and without
     * fade-in.
     */
    private LoadOptions options;

    private int sourceType;
    private int avatarSize;

    /**
     * Slot containers; index i here pairs with index i in the four tables below, and each table
     * needs four entries because the holder reads indices 0 to 3.
     */
    private static final int[] clickIds = new int[]{
            R.id.item_friends_gird4_click1,
            R.id.item_friends_gird4_click2,
            R.id.item_friends_gird4_click3,
            R.id.item_friends_gird4_click4
    };
    private static final int[] headerViewIds = new int[]{
            R.id.item_friends_gird4_header_view1,
            R.id.item_friends_gird4_header_view2,
            R.id.item_friends_gird4_header_view3,
            R.id.item_friends_gird4_header_view4
    };
    private static final int[] verifyIds = new int[]{
            R.id.item_friends_gird4_img_verify1,
            R.id.item_friends_gird4_img_verify2,
            R.id.item_friends_gird4_img_verify3,
            R.id.item_friends_gird4_img_verify4
    };
    private static final int[] onlineViewIds = new int[]{
            R.id.item_friends_gird4_online_view1,
            R.id.item_friends_gird4_online_view2,
            R.id.item_friends_gird4_online_view3,
            R.id.item_friends_gird4_online_view4
    };
    private static final int[] distanceIds = new int[]{
            R.id.item_friends_gird4_distance1,
            R.id.item_friends_gird4_distance2,
            R.id.item_friends_gird4_distance3,
            R.id.item_friends_gird4_distance4
    };

    /**
     * slideResultListener is the field supplied by FriendsBaseAdapter. For avatarSize, a
     * 1080px-wide screen at density 3 makes 12dp 36px, so (1080 - 36) / 4 = 261px per avatar.
     */
    public FriendsGird4Adapter(Activity activity, List<DistanceNearbyItem> nearbyItems, int sourceType, SlideResultListener slideResultListener) {
        this.activity = activity;
        this.nearbyItems = nearbyItems;
        this.sourceType = sourceType;
        this.slideResultListener = slideResultListener;
        // Four avatars share the screen width less the 1.5dp margin on each side of each slot.
        avatarSize = (activity.getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(activity, 12.0f)) / 4;
        options = new LoadOptions();
        options.fadeIn = false;
        options.failImageResId = R.drawable.default_square_head;
        options.defaultImageResId = R.drawable.default_square_head;
        options.setSize(avatarSize, avatarSize);
    }

    @Override
    public int getCount() {
        return nearbyItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row; row data is in nearbyItems.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A holder is built and tagged only when no view is recycled; otherwise the tagged holder is
     * reused, so every slot's visibility and content are set again on each call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NearbyViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.fragment_friends_gird4_item, null);
            holder = new NearbyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NearbyViewHolder) convertView.getTag();
        }

        final DistanceNearbyItem item = nearbyItems.get(position);

        // A null users list hides all four slots; a list longer than four shows only its first
        // four, since the loop stops at index 3.
        if (item.users != null) {
            for (int i = 0; i < 4; i++) {
                // The loop variable can't be captured by the listener, so finalIndex carries the
                // slot index into it.
                final int finalIndex = i;
                if (i < item.users.size()) {
                    holder.clickLayouts[i].setVisibility(View.VISIBLE);
                    DistanceNearbyUser user = item.users.get(i);
                    int vbadge = StringDealwith.parseIntOrDefault(user.vbadge, 0);
                    int is_new = StringDealwith.parseIntOrDefault(user.is_new, 0);
                    if (vbadge > 0) {
                        CommonMethod.setVerifyIcon(holder.verifyIcons[i], user.vbadge, user.live, 2);
                    } else if (is_new > 0) {
                        holder.verifyIcons[i].setVisibility(View.VISIBLE);
                        holder.verifyIcons[i].setImageResource(R.drawable.v_square_new_user);
                    } else {
                        holder.verifyIcons[i].setVisibility(View.GONE);
                    }
                    holder.headerViews[i].loadImage(ImageUtils.appendSizeSuffix(0, user.avatar), options, null);
                    // Only online_state "1" shows the dot; empty or any other value hides it.
                    if (!TextUtils.isEmpty(user.online_state)) {
                        if (user.online_state.equals("1")) {
                            holder.onlineIcons[i].setVisibility(View.VISIBLE);
                            holder.onlineIcons[i].setImageResource(R.drawable.online_point_with_shadow);
                        } else {
                            holder.onlineIcons[i].setVisibility(View.GONE);
                        }
                    } else {
                        holder.onlineIcons[i].setVisibility(View.GONE);
                    }
                    // The distance label is made as wide as the avatar and shown only when
                    // distance is non-empty.
                    holder.distanceViews[i].getLayoutParams().width = avatarSize;
                    if (!StringDealwith.isNullOrEmpty(user.distance)) {
                        holder.distanceViews[i].setVisibility(View.VISIBLE);
                        holder.distanceViews[i].setText(user.distance);
                    } else {
                        holder.distanceViews[i].setVisibility(View.GONE);
                    }
                    holder.headerViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // indexOf runs at click time and, as DistanceNearbyItem does not
                            // override equals, finds this exact item by reference, so the row
                            // index is current even if the list shifted after binding.
                            MultiUserInfoFragment.openFromItems(activity, nearbyItems, nearbyItems.indexOf(item), finalIndex, sourceType,null, slideResultListener);
                        }
                    });
                } else {
                    holder.clickLayouts[i].setVisibility(View.GONE);
                }
                // Avatar size is applied to every slot, hidden ones too; the cast requires each
                // header view's parent to be a FrameLayout.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.headerViews[i].getLayoutParams();
                params.width = avatarSize;
                params.height = avatarSize;
            }
        } else {
            for (int i = 0; i < 4; i++) {
                holder.clickLayouts[i].setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Resolves the five views of each slot once per inflated row through the static id tables.
     */
    class NearbyViewHolder {

        View rootView;
        FrameLayout[] clickLayouts = new FrameLayout[4];
        RoundedImageView[] headerViews = new RoundedImageView[4];
        ImageView[] verifyIcons = new ImageView[4];
        ImageView[] onlineIcons = new ImageView[4];
        TextView[] distanceViews = new TextView[4];

        NearbyViewHolder(View view) {
            rootView = view.findViewById(R.id.item_friends_gird4_root);
            for (int i = 0; i < 4; i++) {
                clickLayouts[i] = (FrameLayout) view.findViewById(clickIds[i]);
                headerViews[i] = (RoundedImageView) view.findViewById(headerViewIds[i]);
                verifyIcons[i] = (ImageView) view.findViewById(verifyIds[i]);
                onlineIcons[i] = (ImageView) view.findViewById(onlineViewIds[i]);
                distanceViews[i] = (TextView) view.findViewById(distanceIds[i]);
            }
        }
    }

    /**
     * An inner class, so each instance needs an enclosing adapter; it holds one row's users, of
     * which only the first four are drawn.
     */
    public class DistanceNearbyItem {

        public List<DistanceNearbyUser> users;
    }
}

/*
 * Lays a flat user list out as rows of three avatar cells, each with an online marker and distance
 * text. Row p shows users p*3 to p*3+2, and getCount rounds the row count up so a final partial
 * row appears. Cells are sized once when a row is inflated and then reused through a ViewHolder
 * tag; each bind fills the cells that have data and hides the rest. Tapping an avatar opens
 * UserInfoFragment.startFromNearby with that user and sourceType.
 */
package com.bramevo.international.ui.find.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;
import com.bramevo.international.ui.find.model.DistanceNearbyUser;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;
import com.bramevo.international.utils.ImageUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class FriendsGirdAdapter extends FriendsBaseAdapter {

    /**
     * Parallel id tables: index i in each names a view of cell i, and the holder reads exactly
     * three entries from each.
     */
    private static final int[] headerViewIds = new int[]{R.id.header_view1, R.id.header_view2, R.id.header_view3};
    private static final int[] distanceViewIds = new int[]{R.id.distance_view1, R.id.distance_view2, R.id.distance_view3};
    private static final int[] onlineViewIds = new int[]{R.id.online_view1, R.id.online_view2, R.id.online_view3};
    private static final int[] layoutIds = new int[]{R.id.layout_1, R.id.layout_2, R.id.layout_3};

    /**
     * Held by reference; the row count and binding read its current size.
     */
    private List<DistanceNearbyUser> users;
    private LoadOptions options;
    private Context context;
    private LayoutInflater inflater;
    private int sourceType;

    /**
     * A third of the screen width in pixels, e.g. 360 on a 1080px screen, used both as cell height
     * and as decode size.
     */
    private int itemHeight;

    public FriendsGirdAdapter(Context context, List<DistanceNearbyUser> users, int sourceType) {
        this.context = context;
        this.users = users;
        this.sourceType = sourceType;
        inflater = LayoutInflater.from(context);
        // Cells are a third of the screen width tall, room for the 80dp avatar and its texts.
        itemHeight = context.getResources().getDisplayMetrics().widthPixels / 3;
        options = new LoadOptions();
        options.fadeIn = false;
        options.failImageResId = R.drawable.default_square_head;
        options.defaultImageResId = R.drawable.default_square_head;
        options.setSize(itemHeight, itemHeight);
    }

    @Override
    public int getCount() {
        // Rounds up: 7 users give ceil(2.33) = 3 rows, 6 give 2, and an empty list gives 0.
        return (int) Math.ceil(users.size() / 3f);
    }

    @Override
    public Object getItem(int position) {
        // Returns the row position, not user data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.fragment_friends_gird_item, null);
            for (int i = 0; i < 3; i++) {
                viewHolder.distanceViews[i] = (TextView) convertView.findViewById(distanceViewIds[i]);
                viewHolder.onlineViews[i] = (TextView) convertView.findViewById(onlineViewIds[i]);
                viewHolder.headerViews[i] = (RoundedImageView) convertView.findViewById(headerViewIds[i]);
                viewHolder.layouts[i] = (LinearLayout) convertView.findViewById(layoutIds[i]);

                // Each cell gets height itemHeight and, by its weight of 1, a third of the row. Half
                // of itemHeight becomes the avatar corner radius, for example 200 gives 100. This is
                // set only at inflation, so recycled rows keep the itemHeight they were built with.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0
                        , itemHeight, 1);
                viewHolder.layouts[i].setLayoutParams(layoutParams);

                viewHolder.headerViews[i].setCornerRadius(itemHeight >> 1);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Users left from this row's first index, capped at three: with 7 users row 2 gets 7 - 6 =
        // 1 and row 0 gets 3.
        int dataCount = users.size() - position * 3;
        if (dataCount >= 3) {
            dataCount = 3;
        }
        for (int i = 0; i < dataCount; i++) {
            viewHolder.distanceViews[i].setVisibility(View.VISIBLE);
            viewHolder.onlineViews[i].setVisibility(View.VISIBLE);
            viewHolder.headerViews[i].setVisibility(View.VISIBLE);
            // The user index is row times three plus cell, e.g. row 1 cell 2 reads index 5.
            final DistanceNearbyUser nearbyUser = users.get(position * 3 + i);
            viewHolder.headerViews[i].loadImage(ImageUtils.appendSizeSuffix(0, nearbyUser.avatar), options, null);

            // Only state "2" gives the gray marker; "1", any other value and an empty state all
            // use green.
            if (!TextUtils.isEmpty(nearbyUser.online_state)) {
                if (nearbyUser.online_state.equals("1")) {
                    viewHolder.onlineViews[i].setBackgroundResource(R.drawable.shape_find_green);
                } else if (nearbyUser.online_state.equals("2")) {
                    viewHolder.onlineViews[i].setBackgroundResource(R.drawable.shape_find_gray);
                } else {
                    viewHolder.onlineViews[i].setBackgroundResource(R.drawable.shape_find_green);
                }
            } else {
                viewHolder.onlineViews[i].setBackgroundResource(R.drawable.shape_find_green);
            }

            if (!TextUtils.isEmpty(nearbyUser.distance)) {
                viewHolder.distanceViews[i].setText(nearbyUser.distance);
            } else {
                viewHolder.distanceViews[i].setText("");
            }
            viewHolder.headerViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    UserInfoFragment.startFromNearby(context, nearbyUser, sourceType);
                }
            });
        }
        // Cells without data become INVISIBLE rather than GONE so they keep their third of the
        // row, and their listener is cleared so a recycled cell can't open the user it showed
        // before.
        for (int i = dataCount; i < 3; i++) {
            viewHolder.distanceViews[i].setVisibility(View.INVISIBLE);
            viewHolder.onlineViews[i].setVisibility(View.INVISIBLE);
            viewHolder.headerViews[i].setVisibility(View.INVISIBLE);
            viewHolder.headerViews[i].setOnClickListener(null);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView[] distanceViews = new TextView[3];
        public TextView[] onlineViews = new TextView[3];
        public RoundedImageView[] headerViews = new RoundedImageView[3];
        public LinearLayout[] layouts = new LinearLayout[3];

        /**
         * Private, yet the outer adapter can call it, since Java lets an enclosing class use an
         * inner class's private members.
         */
        private ViewHolder() {}
    }

}

/*
 * Lays out nearby users as a list of rows with three users each. setData splits the user list into
 * rows and appends them, or replaces the old rows when first is true. getView reuses or inflates a
 * row view, and its holder fills up to three cells with avatar, verify badge and online dot.
 * Tapping an avatar records tracking events and opens the multi-user profile pager with the whole
 * row list, the row index and the column.
 */
package com.bramevo.international.ui.find.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.international.R;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.ui.find.model.DistanceMoreUser;
import com.bramevo.international.ui.find.model.MultiBaseItem;
import com.bramevo.international.ui.user.BuriedPointTool;
import com.bramevo.international.ui.user.fragment.MultiUserInfoFragment;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class DistanceMoreUserAdapter extends BaseAdapter {

    /**
     * These four arrays run in parallel, indexed by column 0 to 2, and the holder reads them in
     * that order, so their lengths must match columnCount.
     */
    private static final int[] clickIds = {R.id.item_distance_list_grid3_user_click1,
            R.id.item_distance_list_grid3_user_click2, R.id.item_distance_list_grid3_user_click3};
    private static final int[] headerIds = {R.id.item_distance_list_grid3_user_header_view1,
            R.id.item_distance_list_grid3_user_header_view2, R.id.item_distance_list_grid3_user_header_view3};
    private static final int[] verifyIds = {R.id.item_distance_list_grid3_user_img_verify1,
            R.id.item_distance_list_grid3_user_img_verify2, R.id.item_distance_list_grid3_user_img_verify3};
    private static final int[] onlineIds = {R.id.item_distance_list_grid3_user_online_view1,
            R.id.item_distance_list_grid3_user_online_view2, R.id.item_distance_list_grid3_user_online_view3};

    private Activity activity;
    private List<DistanceItem> items;

    private int gridSpacing;
    private int itemWidth;
    private final int columnCount = 3;

    private IRequestHost requestHost;
    private int sourceType;

    private LoadOptions avatarOptions;

    private SlideResultListener slideListener;

    public void setSlideResultListener(SlideResultListener listener) {
        slideListener = listener;
    }

    public DistanceMoreUserAdapter(Activity context, int sourceType, IRequestHost requestHost) {
        this.activity = context;
        this.sourceType = sourceType;
        this.requestHost = requestHost;

        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        avatarOptions = new LoadOptions();
        avatarOptions.fadeIn = false;
        avatarOptions.failImageResId = R.drawable.default_square_head;
        avatarOptions.defaultImageResId = R.drawable.default_square_head;
        // Halving the screen width with a shift sets the avatar decode size; for example, 1080 px
        // gives 540 × 540.
        avatarOptions.setSize(displayWidth >> 1, displayWidth >> 1);

        gridSpacing = DensityUtils.dip2px(context, 3.0f);
        // Splits the screen into three cells with two gaps; with a width of 1080 px and a spacing
        // of 9 px, (1080 - 18) / 3 = 354 px per square avatar.
        itemWidth = Math.round((displayWidth - gridSpacing * 2) * 1.0f / columnCount);

        items = new ArrayList<DistanceItem>();
    }

    public void setData(List<DistanceMoreUser> list, boolean first) {
        if (first) {
            items.clear();
        }

        // Integer division counts only the full rows. For example, 7 users give 2 full rows
        // covering indices 0 to 5.
        int rowCount = list.size() / columnCount;

        for (int i = 0; i < rowCount; i++) {
            DistanceItem item = new DistanceItem();
            item.users = new ArrayList<DistanceMoreUser>();

            for (int j = 0; j < columnCount; j++) {
                item.users.add(list.get(i * columnCount + j));
            }

            items.add(item);
        }

        if (list.size() % columnCount != 0) {
            int lastRowCount = list.size() % columnCount;
            DistanceItem item = new DistanceItem();
            item.users = new ArrayList<DistanceMoreUser>();

            for (int k = 0; k < lastRowCount; k++) {
                // Takes the trailing remainder in order. With 8 users, lastRowCount is 2, and k =
                // 0, 1 picks indices 6 and 7. With 7 users, only index 6 is taken.
                item.users.add(list.get(list.size() - (lastRowCount - k)));
            }

            items.add(item);
        }

        // Runs even for an empty list, so a first-page call with no users leaves the list empty
        // and refreshes it.
        notifyDataSetChanged();
    }

    class MoreViewHolder {
        FrameLayout[] itemLayouts = new FrameLayout[columnCount + 1];
        RoundedImageView[] avatarViews = new RoundedImageView[columnCount + 1];
        ImageView[] verifyViews = new ImageView[columnCount + 1];
        ImageView[] onlineViews = new ImageView[columnCount + 1];

        MoreViewHolder(View view) {
            for (int i = 0; i < columnCount; i++) {
                itemLayouts[i] = (FrameLayout) view.findViewById(clickIds[i]);
                avatarViews[i] = (RoundedImageView) view.findViewById(headerIds[i]);
                verifyViews[i] = (ImageView) view.findViewById(verifyIds[i]);
                onlineViews[i] = (ImageView) view.findViewById(onlineIds[i]);
            }
        }

        /**
         * Binds one row. Columns beyond the row's user count are hidden, which happens only in a
         * trailing partial row.
         */
        private void bindItem(final DistanceItem item) {
            for (int i = 0; i < columnCount; i++) {
                if (i < item.users.size()) {
                    itemLayouts[i].setVisibility(View.VISIBLE);
                    DistanceMoreUser user = item.users.get(i);
                    // Values that are missing or not numeric count as 0, which hides the badge
                    // unless the user is new.
                    int vbadge = StringDealwith.parseIntOrDefault(user.vbadge, 0);
                    int is_new = StringDealwith.parseIntOrDefault(user.is_new, 0);
                    // Badge priority: a positive vbadge shows the verify icon. Otherwise a new
                    // user gets the new-user icon, except when sourceType is 1. Every other case
                    // hides it.
                    if (vbadge > 0) {
                        CommonMethod.setVerifyIcon(verifyViews[i], user.vbadge, user.live, 2);
                    } else if (is_new > 0) {
                        if (sourceType != 1) {
                            verifyViews[i].setVisibility(View.VISIBLE);
                            verifyViews[i].setImageResource(R.drawable.v_square_new_user);
                        } else {
                            verifyViews[i].setVisibility(View.GONE);
                        }
                    } else if (vbadge < 0) {
                        verifyViews[i].setVisibility(View.GONE);
                    } else if (vbadge == 0) {
                        verifyViews[i].setVisibility(View.GONE);
                    }

                    avatarViews[i].loadImage(ImageUtils.appendSizeSuffix(0, user.avatar), avatarOptions, null);

                    // The online dot appears only when online_state is exactly "1".
                    if (!TextUtils.isEmpty(user.online_state)) {
                        if(user.online_state.equals("1")) {
                            onlineViews[i].setVisibility(View.VISIBLE);
                            onlineViews[i].setImageResource(R.drawable.online_point_with_shadow);
                        } else {
                            onlineViews[i].setVisibility(View.GONE);
                        }
                   } else {
                        onlineViews[i].setVisibility(View.GONE);
                   }

                    // A final copy of the loop index, so each listener keeps its own column.
                    final int itemPos = i;

                        // A new listener replaces the old one on each bind, so a recycled row
                        // opens the user it currently shows.
                        avatarViews[i].setOnClickListener(new View.OnClickListener() {

                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                // Only source types 1 and 2 send a profile point; other values
                                // skip it.
                                switch (sourceType) {
                                    case 1:
                                        BuriedPointTool.getInstance().sendUserPoint("profile_ngsa");
                                        break;
                                    case 2:
                                        BuriedPointTool.getInstance().sendUserPoint("profile_psa");
                                        break;
                                }
                                DataCollectManager.getInstance().recordEvent("UP",
                                        System.currentTimeMillis(),
                                        "PN");

                                // indexOf matches by object identity, because the row class does
                                // not override equals. It finds the tapped row's position in the
                                // full row list that the profile pager pages through.
                                MultiUserInfoFragment.openFromItems(activity, items, items.indexOf(item), itemPos, 0, MultiBaseItem.DataType.NEW_USER_DATA,slideListener);
                            }
                        });
                } else {
                    itemLayouts[i].setVisibility(View.GONE);
                }

                // Every column's avatar is sized to a square of itemWidth, including hidden cells,
                // so the cells keep the same size across reused views.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) avatarViews[i].getLayoutParams();
                params.width = itemWidth;
                params.height = itemWidth;
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DistanceItem item = items.get(position);

        MoreViewHolder viewHolder;
        // A new view is inflated only when none is recycled, and its holder is stored in the tag
        // so later calls skip the view lookups.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_distance_list_grid3_user, null);
            viewHolder = new MoreViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MoreViewHolder) convertView.getTag();
        }
        if(item.users != null){
            viewHolder.bindItem(item);
        }
        return convertView;
    }

    public class DistanceItem {
        public List<DistanceMoreUser> users;
    }
}

/*
 * Shows a flat list of new users as square avatars with a verify badge and online dot, each sized
 * so three cells and two gaps fill the screen width. setUsers replaces the whole data set, convert
 * hands each row to bindUser, and a tap records analytics and opens the profile pager over this
 * adapter's own data.
 */
package com.bramevo.international.ui.find.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class DistanceNewFacesAdapter extends BaseQuickAdapter<DistanceMoreUser, DistanceViewHolder>{
    private Context context;
    private SlideResultListener slideListener;

    /**
     * Gap between cells in pixels; here it only feeds the itemSize calculation.
     */
    private int spacing = 0;
    private int itemSize = 0;
    private LoadOptions loadOptions;

    public DistanceNewFacesAdapter(Context context, SlideResultListener slideListener){
        super(R.layout.item_distance_layout);
        this.context = context;
        this.slideListener = slideListener;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        loadOptions = new LoadOptions();
        loadOptions.fadeIn = false;
        loadOptions.failImageResId = R.drawable.default_square_head;
        loadOptions.defaultImageResId = R.drawable.default_square_head;
        // Every cell shares these options, and image requests ask for half the screen width, which
        // is always larger than a cell.
        loadOptions.setSize(screenWidth >> 1, screenWidth >> 1);

        spacing = DensityUtils.dip2px(context, 3.0f);
        // Three cells plus two gaps span the width, rounded up; with a 1080px screen and a spacing
        // of 9px, ceil((1080 - 18) / 3.0) = 354.
        itemSize = (int)Math.ceil((screenWidth - (spacing * 2)) / 3.0);
    }

    /**
     * Replaces the data set through setNewData rather than appending to it.
     */
    public void setUsers(List<DistanceMoreUser> users){
        setNewData(users);
    }

    @Override
    protected void convert(DistanceViewHolder baseViewHolder, DistanceMoreUser item) {
        bindUser(baseViewHolder, item);
    }

    protected void bindUser(DistanceViewHolder helper, final DistanceMoreUser user) {
        // Position within the data list, excluding header rows, captured at bind time for the
        // click listener below.
        final int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        String avatarUrl = ImageUtils.appendSizeSuffix(0, user.avatar);
        RoundedImageView avatar = helper.findRoundedImageView(R.id.item_header_view);
        ImageView verify = helper.findImageView(R.id.item_img_verify);
        ImageView online = helper.findImageView(R.id.item_online_view);

        // The cell size is applied on every bind so recycled views always match itemSize.
        FrameLayout.LayoutParams avatarParams = (FrameLayout.LayoutParams)avatar.getLayoutParams();
        avatarParams.width = itemSize;
        avatarParams.height = itemSize;

        avatar.loadImage(avatarUrl, loadOptions, null);
        int vbadge = StringDealwith.parseIntOrDefault(user.vbadge, 0);
        int isNew = StringDealwith.parseIntOrDefault(user.is_new, 0);
        // Unlike the line rows of the mixed adapter, a user here gets the new-user badge whenever
        // is_new is positive and vbadge is not.
        if (vbadge > 0) {
            CommonMethod.setVerifyIcon(verify, user.vbadge, user.live, 2);
        }else {
            if (isNew > 0) {
                verify.setVisibility(View.VISIBLE);
                verify.setImageResource(R.drawable.v_square_new_user);
            }else {
                verify.setVisibility(View.GONE);
            }
        }

        // Only the exact string "1" shows the online dot; null, empty or any other value hides it.
        if (!TextUtils.isEmpty(user.online_state)) {
            if (user.online_state.equals("1")) {
                online.setVisibility(View.VISIBLE);
                online.setImageResource(R.drawable.online_point_with_shadow);
            }else {
                online.setVisibility(View.GONE);
            }
        }else {
            online.setVisibility(View.GONE);
        }

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                BuriedPointTool.getInstance().sendUserPoint("profile_ngsa");
                DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "PN");
                // The pager receives the adapter's data, position / 3, position itself, 0 and the
                // new-user type; for position 7 that is 2 and 7.
                MultiUserInfoFragment.openFromItems(context, getData(), position/3, position, 0, MultiBaseItem.DataType.NEW_USER_DATA, slideListener);
            }
        });
    }
}

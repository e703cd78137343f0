/*
 * Builds the mixed list of a nearby-users screen from three user lists. updateItems rebuilds or
 * extends the shared mData list with title rows, four-wide lines of users and at most one
 * horizontal strip of recommended users, then redraws everything. The base adapter calls convert
 * for each visible row, and dispatchItem passes it to a binder that fills the recycled views by
 * item type. The title rows are three objects owned by this adapter, and every strip bind reuses
 * one child adapter. Tapping an avatar in a line records analytics and opens a profile pager over
 * the same mData list, passing the row and column that were tapped.
 */
package com.bramevo.international.ui.find.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.international.R;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.ui.find.fragment.DistanceMoreUserFragment;
import com.bramevo.international.ui.find.fragment.DistanceNewFacesFragment;
import com.bramevo.international.ui.find.model.CellItem;
import com.bramevo.international.ui.find.model.DistanceNearbyUser;
import com.bramevo.international.ui.find.model.LineItem;
import com.bramevo.international.ui.find.model.MultiBaseItem;
import com.bramevo.international.ui.find.model.RecommendItem;
import com.bramevo.international.ui.find.model.TitleItem;
import com.bramevo.international.ui.user.BuriedPointTool;
import com.bramevo.international.ui.user.fragment.MultiUserInfoFragment;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.utils.AdjustUtils;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.StringDealwith;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class DistanceMultiItemAdapter extends BaseMultiItemQuickAdapter<MultiBaseItem, BaseViewHolder> {
    private Activity activity;
    private IRequestHost imageHost;

    /**
     * Width in pixels of one of the four columns, shared by avatars, distance labels and the
     * avatar image request size.
     */
    private int itemWidth;
    private LoadOptions avatarOptions;

    /**
     * Created once in the constructor and re-added to mData on each refresh; only isShowMore
     * changes from one refresh to the next.
     */
    private TitleItem newFacesTitle;
    private TitleItem nearbyTitle;
    private TitleItem popularTitle;

    /**
     * Must match the length of each id array below, since bindLine indexes them from 0 to
     * columnCount - 1.
     */
    private final int columnCount = 4;

    /**
     * Parallel arrays: index i in each array holds a view of column i in the line row layout.
     */
    private static final int[] faceLayoutIds = {R.id.fl_item1, R.id.fl_item2, R.id.fl_item3, R.id.fl_item4};
    private static final int[] avatarIds = {R.id.img_header1, R.id.img_header2, R.id.img_header3, R.id.img_header4};
    private static final int[] verifyIds = {R.id.img_verify1, R.id.img_verify2, R.id.img_verify3, R.id.img_verify4};
    private static final int[] onlineIds = {R.id.img_online1, R.id.img_online2, R.id.img_online3, R.id.img_online4};
    private static final int[] distanceIds = {R.id.tv_distance1, R.id.tv_distance2, R.id.tv_distance3, R.id.tv_distance4};

    /**
     * The RecyclerView of the most recently bound recommend row; the child adapter's slide
     * callback scrolls whichever view this field holds at that moment.
     */
    private RecyclerView recyclerView;
    /**
     * One child adapter, created on the first recommend bind and reused for every later bind.
     */
    private DistanceRecommendUserAdapter recommendAdapter;
    /**
     * Passed to the profile pager opened from line rows.
     */
    private SlideResultListener slideListener;

    public DistanceMultiItemAdapter(Activity activity, IRequestHost imageHost, List<MultiBaseItem> data){
        super(data);
        this.activity = activity;
        this.imageHost = imageHost;
        // Screen width minus 27dp of padding, split over four columns with integer division; for a
        // 1080px screen where dip2px returns 81, (1080 - 81) / 4 = 249.
        itemWidth = (activity.getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(activity, 27.0F)) / columnCount;

        // One set of options for every avatar load, sized to a square column so the image request
        // matches the view.
        avatarOptions = new LoadOptions();
        avatarOptions.fadeIn = false;
        avatarOptions.failImageResId = R.drawable.default_round_square_head;
        avatarOptions.defaultImageResId = R.drawable.default_round_square_head;
        avatarOptions.setSize(itemWidth, itemWidth);

        // Maps each item type to its row layout; dispatchItem switches on the same numbers, so a
        // new type needs an entry in both places.
        addItemType(1, R.layout.item_find_title);
        addItemType(2, R.layout.item_find_ads);
        addItemType(3, R.layout.item_find_line);
        addItemType(5, R.layout.item_find_recommend);
        addItemType(4, R.layout.item_find_cell);

        // subType 0 and 2 get 13sp text in one color and subType 1 gets 16sp in another; bindTitle
        // reads subType to choose whether and where "more" leads.
        newFacesTitle = new TitleItem();
        newFacesTitle.titleText = R.string.new_guys;
        newFacesTitle.subType = 0;
        newFacesTitle.textColor = this.activity.getResources().getColor(R.color.album_time_distance);
        newFacesTitle.textSize = 13;

        nearbyTitle = new TitleItem();
        nearbyTitle.titleText = R.string.nearby;
        nearbyTitle.subType = 1;
        nearbyTitle.textColor = this.activity.getResources().getColor(R.color.common_text_black_deep);
        nearbyTitle.textSize = 16;

        popularTitle = new TitleItem();
        popularTitle.titleText = R.string.find_popular;
        popularTitle.subType = 2;
        popularTitle.textColor = this.activity.getResources().getColor(R.color.album_time_distance);
        popularTitle.textSize = 13;
    }

    /**
     * The line-row click listener reads this field at click time, so a listener set after binding
     * still reaches the pager.
     */
    public void setSlideResultListener(SlideResultListener slideListener) {
        this.slideListener = slideListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiBaseItem item) {
        dispatchItem(helper, item);
    }


    /**
     * Any type without a case leaves the recycled view exactly as it was.
     */
    protected void dispatchItem(BaseViewHolder baseViewHolder, MultiBaseItem item) {
        switch (item.getItemType()) {
            case 1:
                bindTitle(baseViewHolder, item);
                break;
            case 2:
                bindAds(baseViewHolder, item);
                break;
            case 3:
                bindLine(baseViewHolder, item);
                break;
            case 4:
                bindCell(baseViewHolder, item);
                break;
            case 5:
                bindRecommend(baseViewHolder, item);
                break;
            default:
                break;
        }
    }

    /**
     * A type-1 item must be a TitleItem or the cast throws ClassCastException; the null check
     * covers only a null item.
     */
    private void bindTitle(BaseViewHolder baseViewHolder, MultiBaseItem item){
        final TitleItem title = (TitleItem) item;
        if (title != null) {
            baseViewHolder.setText(R.id.item_distance_list_header_title, title.titleText);
            baseViewHolder.setTextColor(R.id.item_distance_list_header_title, title.textColor);
            ((TextView)baseViewHolder.getView(R.id.item_distance_list_header_title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, title.textSize);
            // The nearby title (subType 1) never offers "more"; other titles do only when
            // updateItems set isShowMore. Both branches set the arrow and label visibility because
            // the holder may still carry another title's state.
            if (title.subType != 1 && title.isShowMore) {
                baseViewHolder.setVisible(R.id.item_distance_list_header_arrow, true);
                baseViewHolder.setVisible(R.id.item_distance_list_header_label, true);
                baseViewHolder.getView(R.id.item_distance_list_header_label).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        // subType 0 opens the new-faces screen; any other subType that reaches
                        // here, which updateItems only produces as 2, opens the more-users screen
                        // with argument 2.
                        if (title.subType == 0) {
                            DistanceNewFacesFragment.start(activity);
                        }else {
                            DistanceMoreUserFragment.start(activity, 2);
                        }
                    }
                });
            }else {
                baseViewHolder.setVisible(R.id.item_distance_list_header_arrow, false);
                baseViewHolder.setVisible(R.id.item_distance_list_header_label, false);
            }
        }
    }

    private void bindAds(BaseViewHolder baseViewHolder, MultiBaseItem item){

    }

    /**
     * Fills one row of up to four users; columns past the end of line.users are hidden, so a
     * remainder line of 1 to 3 users leaves empty space on the right.
     */
    private void bindLine(BaseViewHolder baseViewHolder, MultiBaseItem item){
        final LineItem line = (LineItem) item;
        if (line != null) {
            FrameLayout[] layouts = new FrameLayout[columnCount];
            RoundedImageView[] avatars = new RoundedImageView[columnCount];
            ImageView[] verifys = new ImageView[columnCount];
            ImageView[] onlines = new ImageView[columnCount];
            TextView[] distances = new TextView[columnCount];

            // All four columns' views are looked up first so the second loop can address them by
            // column index.
            for (int i = 0; i < columnCount; i++) {
                layouts[i] = baseViewHolder.getView(faceLayoutIds[i]);
                avatars[i] = baseViewHolder.getView(avatarIds[i]);
                verifys[i] = baseViewHolder.getView(verifyIds[i]);
                onlines[i] = baseViewHolder.getView(onlineIds[i]);
                distances[i] = baseViewHolder.getView(distanceIds[i]);
            }

            for (int i = 0; i < columnCount; i++) {
                if (i < line.users.size()) {
                    layouts[i].setVisibility(View.VISIBLE);
                    final DistanceNearbyUser user = line.users.get(i);

                    int vbadge = StringDealwith.parseIntOrDefault(user.vbadge, 0);
                    int isNew = StringDealwith.parseIntOrDefault(user.is_new, 0);
                    // A positive vbadge hands the icon to setVerifyIcon; otherwise the new-user
                    // badge shows only outside the new-user section, and each other path hides the
                    // view so a recycled row does not keep an old badge.
                    if (vbadge > 0) {
                        CommonMethod.setVerifyIcon(verifys[i], user.vbadge, user.live, 2);
                    }else {
                        if (isNew > 0) {
                            if (line.dataType != MultiBaseItem.DataType.NEW_USER_DATA) {
                                verifys[i].setVisibility(View.VISIBLE);
                                verifys[i].setImageResource(R.drawable.v_square_new_user);
                            }else {
                                verifys[i].setVisibility(View.GONE);
                            }
                        }else {
                            verifys[i].setVisibility(View.GONE);
                        }
                    }

                    String avatarUrl = ImageUtils.appendSizeSuffix(0, user.avatar);
                    avatars[i].loadImage(avatarUrl, avatarOptions, null);

                    // Only the exact string "1" shows the online dot; null, empty or any other
                    // value hides it.
                    if (!TextUtils.isEmpty(user.online_state)) {
                        if (user.online_state.equals("1")) {
                            onlines[i].setVisibility(View.VISIBLE);
                            onlines[i].setImageResource(R.drawable.online_point_with_shadow);
                        }else {
                            onlines[i].setVisibility(View.GONE);
                        }
                    }else {
                        onlines[i].setVisibility(View.GONE);
                    }

                    // Sized to the column width on every bind so the label lines up under its
                    // avatar.
                    distances[i].getLayoutParams().width = itemWidth;
                    if (!StringDealwith.isNullOrEmpty(user.distance)) {
                        distances[i].setVisibility(View.VISIBLE);
                        distances[i].setText(CommonMethod.formatDistance(user.distance, BlueAppLocal.getDefault(), true));
                    }else {
                        distances[i].setVisibility(View.GONE);
                    }

                    // Copied to a final local so the listener captures this column's index rather
                    // than the loop variable.
                    final int position = i;
                    avatars[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            AdjustUtils.trackEvent(AdjustUtils.eventTokenD);
                            BuriedPointTool.getInstance().sendUserPoint(line.dataType == MultiBaseItem.DataType.NEW_USER_DATA ? "profile_ng" : "profile_nearby");
                            DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "PN");
                            // The pager receives the whole mData list, this row's index from
                            // mData.indexOf(item), the tapped column, 3 and the section type; the
                            // listener is replaced on each bind, so it refers to the line
                            // currently shown.
                            MultiUserInfoFragment.openFromItems(ChatManager.context, mData, mData.indexOf(item), position, 3, line.dataType, slideListener);
                        }
                    });
                } else {
                    layouts[i].setVisibility(View.GONE);
                }

                // Avatar size is set for every column, hidden or not, so a column shown on a later
                // bind already has the square size.
                FrameLayout.LayoutParams avatarL = (FrameLayout.LayoutParams) avatars[i].getLayoutParams();
                avatarL.width = itemWidth;
                avatarL.height = itemWidth;
            }
        }
    }

    /**
     * The strip's adapter is created on the first bind and kept in a field; the RecyclerView field
     * follows the holder being bound, and each bind resets the scroll and swaps in the users.
     */
    private void bindRecommend(BaseViewHolder baseViewHolder, MultiBaseItem item){
        final RecommendItem recommendItem = (RecommendItem)item;
        if (recommendItem != null) {
            RecyclerView holderList = (RecyclerView) baseViewHolder.getView(R.id.item_distance_list_recommend_user_list);
            // The layout manager and change animation are set only when the holder brings a
            // different RecyclerView, so rebinding the same view keeps its existing layout
            // manager.
            if (recyclerView != holderList) {
                recyclerView = holderList;
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }
            if (recommendAdapter == null) {
                recommendAdapter = new DistanceRecommendUserAdapter(activity, imageHost, null);
                // When the child adapter reports a slide result, the strip scrolls to that
                // position through the recyclerView field, so it targets the last bound view.
                recommendAdapter.setSlideResultListener(new SlideResultListener(){
                    @Override
                    public void onSlideResult(int matchline) {
                        if (recyclerView != null) {
                            recyclerView.scrollToPosition(matchline);
                        }
                    }
                });
            }
            // Attaching only when different avoids resetting the view's adapter on every bind.
            if (recyclerView.getAdapter() != recommendAdapter) {
                recyclerView.setAdapter(recommendAdapter);
            }
            recyclerView.scrollToPosition(0);
            recommendAdapter.setUsers(recommendItem.users);
        }
    }

    /**
     * Binds a single-user row with the same badge, online and distance rules as one column of
     * bindLine; a tap on its avatar records analytics only.
     */
    private void bindCell(BaseViewHolder baseViewHolder, MultiBaseItem item){
        final CellItem cellItem = (CellItem) item;
        if (cellItem != null) {
            final DistanceNearbyUser user = cellItem.user;

            int vbadge = StringDealwith.parseIntOrDefault(user.vbadge, 0);
            int isNew = StringDealwith.parseIntOrDefault(user.is_new, 0);
            ImageView verify = baseViewHolder.getView(R.id.img_verify);
            if (vbadge > 0) {
                CommonMethod.setVerifyIcon(verify, user.vbadge, user.live, 2);
            }else {
                if (isNew > 0) {
                    if (cellItem.dataType != MultiBaseItem.DataType.NEW_USER_DATA) {
                        verify.setVisibility(View.VISIBLE);
                        verify.setImageResource(R.drawable.v_square_new_user);
                    }else {
                        verify.setVisibility(View.GONE);
                    }
                }else {
                    verify.setVisibility(View.GONE);
                }
            }

            RoundedImageView avatar = baseViewHolder.getView(R.id.img_header);
            String avatarUrl = ImageUtils.appendSizeSuffix(0, user.avatar);
            avatar.loadImage(avatarUrl, avatarOptions, null);

            ImageView online = baseViewHolder.getView(R.id.img_online);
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

            TextView distance = baseViewHolder.getView(R.id.tv_distance);
            distance.getLayoutParams().width = itemWidth;
            if (!StringDealwith.isNullOrEmpty(user.distance)) {
                distance.setVisibility(View.VISIBLE);
                distance.setText(CommonMethod.formatDistance(user.distance, BlueAppLocal.getDefault(), true));
            }else {
                distance.setVisibility(View.GONE);
            }

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    AdjustUtils.trackEvent(AdjustUtils.eventTokenD);
                    BuriedPointTool.getInstance().sendUserPoint(cellItem.dataType == MultiBaseItem.DataType.NEW_USER_DATA ? "profile_ng" : "profile_nearby");
                    DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "PN");
                }
            });
        }
    }

    /**
     * With isRefresh true, mData is rebuilt in section order new faces, popular, nearby, each
     * section with its title and only when its list is non-empty; with isRefresh false, nearby
     * users are appended after the current last row. Null lists count as empty, and one
     * notifyDataSetChanged redraws the whole list.
     */
    public void updateItems(List<DistanceNearbyUser> nearbyUsers, List<DistanceNearbyUser> popularUsers, List<DistanceNearbyUser> newUsers, boolean isRefresh){

        if (isRefresh) {
            mData.clear();

            if (newUsers != null && newUsers.size() > 0) {
                // The "more" label shows only when at least 8 new users arrived, that is two full
                // lines or more.
                newFacesTitle.isShowMore = (newUsers.size() >= 8);
                mData.add(newFacesTitle);
                appendLineItems(newUsers, MultiBaseItem.DataType.NEW_USER_DATA);
            }

            // The popular users fill one strip of recommend cards; its "more" opens the popular list.
            if (popularUsers != null && popularUsers.size() > 0) {
                popularTitle.isShowMore = true;
                mData.add(popularTitle);
                RecommendItem recommendItem = new RecommendItem();
                recommendItem.users = popularUsers;
                mData.add(recommendItem);
            }

            if (nearbyUsers != null && nearbyUsers.size() > 0) {
                nearbyTitle.isShowMore = false;
                mData.add(nearbyTitle);

                // The first 12 nearby users form three full lines under the title; subList(0, 12)
                // is a view of the caller's list, not a copy.
                if (nearbyUsers.size() >= 12) {
                    appendLineItems(nearbyUsers.subList(0, 12), MultiBaseItem.DataType.NEARBY_USER_DATA);
                }else {
                    appendLineItems(nearbyUsers, MultiBaseItem.DataType.NEARBY_USER_DATA);
                }
            }

            // Users past the twelfth follow those three full lines; with 30 users the 18 extra
            // ones become lines of 4, 4, 4, 4 and 2.
            if (nearbyUsers != null && nearbyUsers.size() > 12) {
                appendLineItems(nearbyUsers.subList(12, nearbyUsers.size()), MultiBaseItem.DataType.NEARBY_USER_DATA);
            }
        }else {
            // On the load-more path the new users first top up a partial last line left by an
            // earlier call, so paged rows fill without gaps.
            if (nearbyUsers != null && nearbyUsers.size() > 0) {
                appendLineItems(nearbyUsers, MultiBaseItem.DataType.NEARBY_USER_DATA);
            }
        }

        notifyDataSetChanged();
    }

    // Tops up the last line to four users, then adds full lines and one line for the remainder.
    private void appendLineItems(List<DistanceNearbyUser> users, MultiBaseItem.DataType type){
        // An empty list adds nothing: the top-up count, the full-line count and the remainder are
        // all 0.
        int count = 0;

        // Only a trailing line row (type 3) is topped up, and it keeps its own dataType even if
        // the new users come from another section. A title or the recommend row at the end stops
        // the top-up, so each refresh section starts on a fresh line.
        if (mData.size() > 0 && mData.get(mData.size() - 1).getItemType() == 3) {
            LineItem line = (LineItem) mData.get(mData.size() - 1);
            if (line.users.size() < columnCount) {
                count = columnCount - line.users.size();
                // Clamped so a short list is not read past its end; for a line holding 1 user and
                // 2 new users, count = min(3, 2) = 2.
                count = (count > users.size()) ? users.size() : count;
                for (int j = 0; j < count; j++) {
                    line.users.add(users.get(j));
                }
            }
        }

        // The first count users went into the top-up, and full lines start at index count. When
        // the last line holds 2 users and 11 arrive: count 2, lines (11 - 2) / 4 = 2 taking
        // indices 2-5 and 6-9, and remainder 1.
        int lines = (users.size() - count) / columnCount;
        for (int i = 0; i < lines; i++) {
            LineItem newLine = new LineItem();
            newLine.dataType = type;
            newLine.users = new ArrayList<DistanceNearbyUser>();
            for (int j = 0; j < columnCount; j++) {
                newLine.users.add(users.get(i*columnCount + count + j));
            }
            mData.add(newLine);
        }

        if ((users.size() - count) % columnCount != 0) {
            int leftCount = (users.size() - count) % columnCount;
            LineItem newLine = new LineItem();
            newLine.dataType = type;
            newLine.users = new ArrayList<DistanceNearbyUser>();
            for (int j = 0; j < leftCount; j++) {
                // The remainder comes from the end of the list: users.size() - (leftCount - j)
                // runs from size - leftCount to size - 1, exactly the users after the last full
                // line; with 11 users and leftCount 1 that is index 10.
                newLine.users.add(users.get((users.size() - (leftCount - j))));
            }
            mData.add(newLine);
        }
    }
}

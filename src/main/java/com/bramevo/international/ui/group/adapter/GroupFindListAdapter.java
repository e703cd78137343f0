/*
 * Builds a flattened row list for a group discovery screen from two bean lists and renders it
 * through a list adapter with three row kinds: section headers, single group rows, and one
 * horizontally scrolling row of recommended groups. updateData fills the private items list and
 * then calls notifyDataSetChanged. getView reads items by position and hands each row to a builder
 * for its kind, which reuses the recycled view's holder from its tag. Local group rows pass join
 * requests back to the owning fragment or open screens directly, and the recommend row wraps the
 * whole recommended list in a nested adapter.
 */
package com.bramevo.international.ui.group.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.customview.DisallowRecyclerView;
import com.bramevo.international.customview.RecycleViewSpaceItemDecorationRight;
import com.bramevo.international.ui.group.GroupInfoFragment;
import com.bramevo.international.ui.group.GroupUtils;
import com.bramevo.international.ui.group.fragment.GroupNearbyRecommendFragment;
import com.bramevo.international.ui.group.fragment.GroupRecommendListFragment;
import com.bramevo.international.ui.group.model.GroupNearbyBean;
import com.bramevo.international.utils.AdjustUtils;
import com.bramevo.international.utils.CommonMethod;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class GroupFindListAdapter extends BaseAdapter {
    private Context context;
    private GroupNearbyRecommendFragment recommendFragment;

    /**
     * Shared by every avatar load. The default group head is shown both while loading and on
     * failure, and fade-in is off.
     */
    private LoadOptions loadOptions;
    private List<GroupFindItem> items;
    /**
     * Number of local rows shown above the new-groups section; the remaining local rows follow the
     * recommend row. getLocalView also compares positions against this value.
     */
    private final int maxLocalCount = 3;

    public GroupFindListAdapter(Context context, GroupNearbyRecommendFragment fragment) {
        this.context = context;
        this.recommendFragment = fragment;

        loadOptions = new LoadOptions();
        loadOptions.fadeIn = false;
        loadOptions.failImageResId = R.drawable.group_default_head;
        loadOptions.defaultImageResId = R.drawable.group_default_head;

        items = new ArrayList<>();
    }

    /**
     * With clear set, the list is rebuilt in this order: local header, up to three local rows,
     * new-groups header, one recommend row holding the whole recommendNew list, then the remaining
     * local rows. Example: five locals and a non-empty recommendNew give eight rows: header, L0,
     * L1, L2, header, recommend, L3, L4. A null or empty list drops both its section and its
     * header. Without clear, local rows are appended at the end and recommendNew is ignored.
     */
    public void updateData(List<GroupNearbyBean> local, List<GroupNearbyBean> recommendNew, boolean clear) {
        if (clear) {
            items.clear();

            if (local != null && local.size() > 0) {
                GroupFindItem item = new GroupFindItem();
                item.itemType = ItemType.HEADER;
                item.dataType = DataType.HEADER_LOCAL;
                items.add(item);

                if (local.size() > maxLocalCount) {
                    addDataItems(ItemType.DATA, DataType.DATA_LOCAL_GROUP, local.subList(0, maxLocalCount));
                } else {
                    addDataItems(ItemType.DATA, DataType.DATA_LOCAL_GROUP, local);
                }
            }

            if (recommendNew != null && recommendNew.size() > 0) {
                GroupFindItem item = new GroupFindItem();
                item.itemType = ItemType.HEADER;
                item.dataType = DataType.HEADER_NEW;
                items.add(item);

                addRecommendItem(DataType.RECOMMEND_NEW_DATA, recommendNew);
            }

            // Overflow locals go after the recommend row. When recommendNew is null or empty, they
            // follow the third local row directly.
            if (local != null && local.size() > maxLocalCount) {
                addDataItems(ItemType.DATA, DataType.DATA_LOCAL_GROUP, local.subList(maxLocalCount, local.size()));
            }
            notifyDataSetChanged();
        } else {
            if (local != null) {
                addDataItems(ItemType.DATA, DataType.DATA_LOCAL_GROUP, local);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The whole list becomes a single row, later rendered as a nested horizontal list. The
     * reference is stored as given.
     */
    private void addRecommendItem(DataType type, List<GroupNearbyBean> dataList) {
        GroupFindItem item = new GroupFindItem();
        item.itemType = ItemType.RECOMMEND;
        item.dataType = type;
        item.beans = dataList;

        items.add(item);
    }

    /**
     * Adds one row per bean in list order; an empty list adds nothing.
     */
    private void addDataItems(ItemType itemType, DataType dataType, List<GroupNearbyBean> dataList) {
        for (GroupNearbyBean bean : dataList) {
            GroupFindItem item = new GroupFindItem();
            item.itemType = itemType;
            item.dataType = dataType;
            item.bean = bean;

            items.add(item);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every ItemType value, because getItemViewType returns 0 to 2 and the list
        // view uses that number to pick a recycle pool. Adding a row kind means raising this
        // count.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        GroupFindItem item = items.get(position);
        return item.itemType.value;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself rather than the row from items; getItemId does the same.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup vp) {
        // The recycled view passed in comes from the pool for this row's view type, so each
        // builder can cast the view's tag to its own holder class.
        GroupFindItem item = items.get(position);

        switch (item.itemType) {
            case HEADER:
                view = getHeaderView(view, item);
                break;
            case RECOMMEND:
                view = getRecommendView(view, item);
                break;
            case DATA:
                view = getLocalView(view, item, position);
                break;
        }

        return view;
    }

    class HeaderViewHolder {
        View rootView;
        TextView nameView;
        LinearLayout showView;

        HeaderViewHolder(View rootView) {
            this.rootView = rootView;

            nameView = (TextView) rootView.findViewById(R.id.group_header_name);
            showView = (LinearLayout) rootView.findViewById(R.id.group_header_show);
        }
    }

    private View getHeaderView(View view, GroupFindItem item) {
        HeaderViewHolder holder;
        if (null == view) {
            view = View.inflate(context, R.layout.item_group_find_header_new_groups, null);
            holder = new HeaderViewHolder(view);

            holder.nameView = (TextView) view.findViewById(R.id.group_header_name);
            holder.showView = (LinearLayout) view.findViewById(R.id.group_header_show);

            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }

        // The HEADER view type serves both header kinds, so a recycled view may still carry the
        // other kind's bold style, size, colour, background and visibility. The typeface is reset
        // here, and each case sets all of these again.
        Typeface typeface = Typeface.DEFAULT;
        holder.nameView.setTypeface(typeface);
        switch (item.dataType) {
            case HEADER_LOCAL:
                holder.rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

                holder.nameView.setText(R.string.group_local_groups);

                typeface = Typeface.DEFAULT_BOLD;
                holder.nameView.setTypeface(typeface);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
                holder.nameView.setTextColor(Color.parseColor("#1e1f21"));

                holder.showView.setVisibility(View.GONE);
                break;
            case HEADER_NEW:
                holder.rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.window_bg_color));

                holder.nameView.setText(R.string.group_new_groups);

                typeface = Typeface.DEFAULT;
                holder.nameView.setTypeface(typeface);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                holder.nameView.setTextColor(Color.parseColor("#bbbcc8"));

                holder.showView.setVisibility(View.VISIBLE);
                // This listener stays attached when the view is later reused for a local header,
                // but showView is GONE there, so it cannot be tapped.
                holder.showView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        GroupRecommendListFragment.launch(context, null);
                    }
                });
                break;
        }

        return view;
    }

    /**
     * beans records which list the nested adapter was built for, so a rebind can tell a new list
     * from the same one.
     */
    class RecommendViewHolder {
        View rootView;
        RecyclerView recyclerView;
        List<GroupNearbyBean> beans;

        RecommendViewHolder(View rootView) {
            this.rootView = rootView;

            recyclerView = (DisallowRecyclerView) rootView.findViewById(R.id.item_recommend_new_groups);
        }
    }

    private View getRecommendView(View view, GroupFindItem item) {
        RecommendViewHolder holder;
        if (null == view) {
            view = View.inflate(context, R.layout.item_group_find_recommend_new, null);
            holder = new RecommendViewHolder(view);

            // The layout manager, spacing decoration and disabled change animations are set only
            // on inflate and survive reuse. Adding the decoration on every bind would stack extra
            // spacing.
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

            int left = AppMethods.dip2px(1);
            holder.recyclerView.addItemDecoration(new RecycleViewSpaceItemDecorationRight(left));

            ((SimpleItemAnimator) holder.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            // The adapter is bound to this item's list, and a reused row is bound again when the
            // list changes. beans is always non-null on recommend rows because
            // addRecommendItem receives a list already checked for null.
            if (item.beans != null) {
                GroupRecommendListAdapter adapter = new GroupRecommendListAdapter(context, recommendFragment, item.beans);
                holder.recyclerView.setAdapter(adapter);
                holder.beans = item.beans;
            }

            view.setTag(holder);
        } else {
            holder = (RecommendViewHolder) view.getTag();
            // Lists are compared by reference. A different list instance gets a fresh adapter,
            // while the same list only gets the refresh below, which also picks up in-place
            // changes.
            if (item.beans != null && item.beans != holder.beans) {
                holder.recyclerView.setAdapter(new GroupRecommendListAdapter(context, recommendFragment, item.beans));
                holder.beans = item.beans;
            }
        }

        // Runs on every bind, including right after setAdapter, so the nested list always shows
        // the current contents of item.beans.
        holder.recyclerView.getAdapter().notifyDataSetChanged();

        return view;
    }

    class LocalViewHolder {
        View rootView;
        RoundedImageView avatarView;
        TextView nameView;
        TextView membersCountView;
        TextView distanceView;
        TextView joinButton;
        TextView descriptionView;
        View dividerView;

        LocalViewHolder(View rootView) {
            this.rootView = rootView;

            avatarView = (RoundedImageView) rootView.findViewById(R.id.iv_group_avatar);
            nameView = (TextView) rootView.findViewById(R.id.tv_group_name);
            membersCountView = (TextView) rootView.findViewById(R.id.tv_group_num);
            distanceView = (TextView) rootView.findViewById(R.id.tv_group_location);
            joinButton = (TextView) rootView.findViewById(R.id.group_join_text);
            descriptionView = (TextView) rootView.findViewById(R.id.tv_group_desc);
            dividerView = rootView.findViewById(R.id.item_group_line);
        }
    }

    /**
     * Binds one group bean. Every listener is replaced on each bind, so a recycled row acts on the
     * bean it now shows, which the closures capture as final.
     */
    private View getLocalView(View view, GroupFindItem item, int position) {
        LocalViewHolder holder;
        if (null == view) {
            view = View.inflate(context, R.layout.group_nearby_list_item, null);
            holder = new LocalViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (LocalViewHolder) view.getTag();
        }

        // A GroupFindItem starts with a fresh bean, so this is false only when the source list
        // held a null. A recycled row then keeps whatever it showed before.
        if (item.bean != null) {
            final GroupNearbyBean bean = item.bean;

            holder.avatarView.loadImage(bean.groups_avatar, loadOptions, null);
            holder.nameView.setText(bean.groups_name);
            // The numeric distance is turned into a string and passed to
            // CommonMethod.formatDistance together with BlueAppLocal.getDefault().
            String distance = "" + bean.groups_distance;

            distance = CommonMethod.formatDistance(distance, BlueAppLocal.getDefault(), false);
            holder.distanceView.setText(distance);
            holder.membersCountView.setText("" + bean.groups_members_count);
            if (TextUtils.isEmpty(bean.groups_description))
                holder.descriptionView.setText("--");
            else
                holder.descriptionView.setText(bean.groups_description);

            // Hides the divider at absolute position 3. When the local header sits at position 0,
            // that is the third local row, just above the new-groups header; with fewer rows
            // before it, the check hits whatever data row lands there.
            if (position == maxLocalCount) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            // A groups_in_members value of 1 makes the button read chat and send a group card. Any
            // other value shows join, which records an Adjust event and asks the fragment to show
            // its join dialog. The click handler tests the field again when tapped.
            if (bean.groups_in_members == 1) {
                holder.joinButton.setBackgroundResource(R.drawable.shape_group_nearby_join);
                holder.joinButton.setText(R.string.group_chat);
                holder.joinButton.setTextColor(ContextCompat.getColor(context, R.color.common_blue));
            } else {
                holder.joinButton.setBackgroundResource(R.drawable.shape_group_nearby_join_ed);
                holder.joinButton.setText(R.string.group_nearby_join);
                holder.joinButton.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
            holder.joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (bean.groups_in_members == 1) {
                        GroupUtils.getInstance().sendGroupCard(context, bean.groups_gid + "", bean.groups_name, bean.groups_avatar, bean.vbadge + "");
                    } else {
                        AdjustUtils.trackEvent(AdjustUtils.eventTokenF);
                        recommendFragment.showJoinDialog(bean.groups_gid);
                    }
                }
            });

            // Tapping the row opens GroupInfoFragment with the gid as a string, plus a tracking
            // entry that marks the nearby list as the source.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (null != bean) {
                        Bundle args = new Bundle();
                        args.putString("gid", bean.groups_gid + "");
                        args.putString(GroupInfoFragment.fromTagTrackKey, GroupInfoFragment.fromTagTrackNearbyKey);

                        TerminalActivity.showFragment(context, GroupInfoFragment.class, args);
                    }
                }
            });
        }

        return view;
    }

    /**
     * value is the view type reported to the list view, so the values must stay distinct and below
     * getViewTypeCount.
     */
    enum ItemType {
        HEADER(0),
        DATA(1),
        RECOMMEND(2);

        int value;

        ItemType(int value) {
            this.value = value;
        }
    }

    /**
     * HEADER_LOCAL and HEADER_NEW select the header style. DATA_LOCAL_GROUP and RECOMMEND_NEW_DATA
     * are set on data and recommend rows but are not read by any builder.
     */
    public enum DataType {
        HEADER_LOCAL, HEADER_NEW, RECOMMEND_NEW_DATA, DATA_LOCAL_GROUP
    }

    /**
     * One flattened row. The defaults describe a local data row. Headers keep the default empty
     * bean and list unused, and only recommend rows read beans.
     */
    class GroupFindItem {
        ItemType itemType = ItemType.DATA;
        DataType dataType = DataType.DATA_LOCAL_GROUP;

        GroupNearbyBean bean = new GroupNearbyBean();
        List<GroupNearbyBean> beans = new ArrayList<>();

        private GroupFindItem() {
        }
    }
}

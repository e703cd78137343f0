/*
 * Binds a list of GroupNearbyBean to cards in a RecyclerView. Each card shows the avatar, name and
 * member count, and one button labelled Chat when groups_in_members is 1 and Join otherwise. Chat
 * sends the group's card through GroupUtils, and Join passes the gid to the fragment's
 * showJoinDialog. A tap anywhere else on the card opens GroupInfoFragment in a TerminalActivity.
 * The list is kept by reference, so the caller must notify the adapter after changing it.
 */
package com.bramevo.international.ui.group.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.ui.group.GroupInfoFragment;
import com.bramevo.international.ui.group.GroupUtils;
import com.bramevo.international.ui.group.fragment.GroupNearbyRecommendFragment;
import com.bramevo.international.ui.group.model.GroupNearbyBean;

import java.util.List;

/**
 * The horizontal strip of new groups on the groups home: a card per group that opens its page,
 * with Join (the home's join dialog) or Chat.
 */
public class GroupRecommendListAdapter extends RecyclerView.Adapter<GroupRecommendListAdapter.CardHolder> {
    private Context context;
    private GroupNearbyRecommendFragment fragment;
    private List<GroupNearbyBean> groups;
    private LoadOptions loadOptions;

    public GroupRecommendListAdapter(Context context, GroupNearbyRecommendFragment fragment, List<GroupNearbyBean> groups) {
        this.context = context;
        this.fragment = fragment;
        this.groups = groups;
        // One LoadOptions object is shared by all cards. It shows the default group head while
        // loading and on failure.
        loadOptions = new LoadOptions();
        loadOptions.defaultImageResId = R.drawable.group_default_head;
        loadOptions.failImageResId = R.drawable.group_default_head;
    }

    /**
     * Looks up the card's child views once per inflated card, so binding does not call
     * findViewById again.
     */
    static class CardHolder extends RecyclerView.ViewHolder {
        RoundedImageView avatarView;
        TextView nameView;
        TextView membersView;
        TextView joinButton;

        CardHolder(View view) {
            super(view);
            avatarView = (RoundedImageView) view.findViewById(R.id.iv_group_avatar);
            nameView = (TextView) view.findViewById(R.id.tv_group_name);
            membersView = (TextView) view.findViewById(R.id.tv_group_num);
            joinButton = (TextView) view.findViewById(R.id.group_join_text);
        }
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // parent supplies the layout params. attachToRoot is false because RecyclerView attaches
        // the view itself.
        return new CardHolder(LayoutInflater.from(context).inflate(R.layout.item_group_recommend_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        // Declared final so the click listeners below capture this bind's bean. A recycled holder
        // gets new listeners on its next bind, and they replace these.
        final GroupNearbyBean bean = groups.get(position);
        holder.avatarView.loadImage(bean.groups_avatar, loadOptions, null);
        holder.nameView.setText(bean.groups_name);
        // Prefixing "" turns the int into text. An int passed straight to setText would be read as
        // a string resource id.
        holder.membersView.setText("" + bean.groups_members_count);
        holder.joinButton.setText(bean.groups_in_members == 1 ? R.string.group_chat : R.string.group_nearby_join);
        holder.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership is read again at click time from the same bean, so the action matches
                // the label that was set when the card was bound.
                if (bean.groups_in_members == 1) {
                    // The int gid and vbadge are turned into strings because that is the form
                    // sendGroupCard takes.
                    GroupUtils.getInstance().sendGroupCard(context, "" + bean.groups_gid, bean.groups_name,
                            bean.groups_avatar, "" + bean.vbadge);
                } else {
                    fragment.showJoinDialog(bean.groups_gid);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The gid goes in as a string under "gid". The extra pair tags the page as opened
                // from the recommend strip.
                args.putString("gid", "" + bean.groups_gid);
                args.putString(GroupInfoFragment.fromTagTrackKey, GroupInfoFragment.fromTagTrackRecommendKey);
                TerminalActivity.showFragment(context, GroupInfoFragment.class, args);
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}

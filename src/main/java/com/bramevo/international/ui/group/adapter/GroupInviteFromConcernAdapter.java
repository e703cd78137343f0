/*
 * Maps each followed user to an invite row through the four accessors of GroupInviteBaseAdapter,
 * which does the binding and keeps the checked selection.
 */
package com.bramevo.international.ui.group.adapter;

import android.content.Context;

import com.bramevo.international.ui.group.model.BluedMyFollowList;

import java.util.List;

/**
 * The followed users on the invite screen.
 */
public class GroupInviteFromConcernAdapter extends GroupInviteBaseAdapter<BluedMyFollowList> {

    public GroupInviteFromConcernAdapter(Context context, List<BluedMyFollowList> users) {
        super(context, users);
    }

    @Override
    String getUid(BluedMyFollowList user) {
        return user.getUid();
    }

    @Override
    String getName(BluedMyFollowList user) {
        return user.getName();
    }

    @Override
    String getAvatar(BluedMyFollowList user) {
        return user.getAvatar();
    }

    @Override
    String getDetail(BluedMyFollowList user) {
        // Followed users have no detail text, so their detail line stays blank.
        return "";
    }
}

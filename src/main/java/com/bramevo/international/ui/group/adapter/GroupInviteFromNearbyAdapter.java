/*
 * Feeds nearby users to the invite rows; uid, name and avatar are read straight from each user,
 * and the detail line carries his distance as text.
 */
package com.bramevo.international.ui.group.adapter;

import android.content.Context;

import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.international.ui.group.model.BluedMyNearbyLists;
import com.bramevo.international.utils.CommonMethod;

import java.util.List;

/**
 * The nearby users on the invite screen, each with his distance.
 */
public class GroupInviteFromNearbyAdapter extends GroupInviteBaseAdapter<BluedMyNearbyLists> {

    public GroupInviteFromNearbyAdapter(Context context, List<BluedMyNearbyLists> users) {
        super(context, users);
    }

    @Override
    String getUid(BluedMyNearbyLists user) {
        return user.getUid();
    }

    @Override
    String getName(BluedMyNearbyLists user) {
        return user.getName();
    }

    @Override
    String getAvatar(BluedMyNearbyLists user) {
        return user.getAvatar();
    }

    @Override
    String getDetail(BluedMyNearbyLists user) {
        // formatDistance turns the user's raw distance into display text for the default locale
        // from BlueAppLocal; the last argument is passed as false.
        return CommonMethod.formatDistance(user.getDistance(), BlueAppLocal.getDefault(), false);
    }
}

/*
 * Supplies the invite rows' four values from BluedMyVisitedList, reading uid, name and avatar
 * directly and building the detail line from the visited_time field.
 */
package com.bramevo.international.ui.group.adapter;

import android.content.Context;

import com.bramevo.international.ui.find.model.BluedMyVisitedList;
import com.bramevo.international.utils.CommonMethod;

import java.util.List;

/**
 * The login user's visitors on the invite screen, each with the time of his visit.
 */
public class GroupInviteFromVisitAdapter extends GroupInviteBaseAdapter<BluedMyVisitedList> {

    public GroupInviteFromVisitAdapter(Context context, List<BluedMyVisitedList> users) {
        super(context, users);
    }

    @Override
    String getUid(BluedMyVisitedList user) {
        return user.getUid();
    }

    @Override
    String getName(BluedMyVisitedList user) {
        return user.getName();
    }

    @Override
    String getAvatar(BluedMyVisitedList user) {
        return user.getAvatar();
    }

    @Override
    String getDetail(BluedMyVisitedList user) {
        // visited_time is first converted to milliseconds by toTimeMillis, then formatted with the
        // adapter's context.
        return CommonMethod.formatTimestamp(context, CommonMethod.toTimeMillis(user.visited_time));
    }
}

package com.bramevo.international.ui.group.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of users to pick on the invite screen's tabs: avatar, name, a detail line and a check box.
 * The checked users are kept (uid to name, in the order checked) for the invite screen to collect.
 */
public abstract class GroupInviteBaseAdapter<T> extends GroupListBaseAdapter<T> {
    private final Map<String, String> selectedUsers = new LinkedHashMap<>();

    GroupInviteBaseAdapter(Context context, List<T> users) {
        super(context, users, R.layout.item_group_invite_user, R.drawable.user_bg_round);
    }

    abstract String getUid(T user);

    abstract String getName(T user);

    abstract String getAvatar(T user);

    abstract String getDetail(T user);

    /**
     * The checked users, uid to name.
     */
    public Map<String, String> getSelectedUsers() {
        return selectedUsers;
    }

    @Override
    protected void bindView(View view, T user, int position) {
        final String uid = getUid(user);
        final String name = getName(user);
        ((RoundedImageView) view.findViewById(R.id.iv_invite_avatar)).loadImage(getAvatar(user), loadOptions, null);
        ((TextView) view.findViewById(R.id.tv_invite_name)).setText(name);
        ((TextView) view.findViewById(R.id.tv_invite_detail)).setText(getDetail(user));

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_invite_select);
        // The recycled box still has the previous row's listener, so it goes before the state is set.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(selectedUsers.containsKey(uid));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedUsers.put(uid, name);
                } else {
                    selectedUsers.remove(uid);
                }
            }
        });
    }
}

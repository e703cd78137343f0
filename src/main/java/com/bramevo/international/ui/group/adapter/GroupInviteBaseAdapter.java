package com.bramevo.international.ui.group.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of users to pick on the invite screen's tabs: avatar, name, a detail line and a check box.
 * The checked users are kept (uid to name, in the order checked) for the invite screen to collect.
 */
public abstract class GroupInviteBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    private List<T> users;
    private LoadOptions loadOptions;
    private final Map<String, String> selectedUsers = new LinkedHashMap<>();

    GroupInviteBaseAdapter(Context context, List<T> users) {
        this.context = context;
        this.users = users;
        loadOptions = new LoadOptions();
        loadOptions.defaultImageResId = R.drawable.user_bg_round;
        loadOptions.failImageResId = R.drawable.user_bg_round;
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
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, R.layout.item_group_invite_user, null);
        }
        T user = users.get(position);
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
        return view;
    }
}

package com.bramevo.international.ui.group.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * An admin of a group, as the group info and the admin list return it.
 */
@NotProguard
public class BluedGroupAdminLists {
    private String users_uid;
    private String users_name;
    private String users_avatar;

    public String getUsers_uid() {
        return users_uid;
    }

    public String getUsers_name() {
        return users_name;
    }

    public String getUsers_avatar() {
        return users_avatar;
    }
}

package com.bramevo.international.ui.group.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * A plain member shown on the group info page.
 */
@NotProguard
public class BluedGroupMembers {
    private String users_avatar;

    public String getUsers_avatar() {
        return users_avatar;
    }
}

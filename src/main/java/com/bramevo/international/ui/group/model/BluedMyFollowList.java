package com.bramevo.international.ui.group.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * A user the login user follows, as the follow list returns him.
 */
@NotProguard
public class BluedMyFollowList {
    private String uid;
    private String name;
    private String avatar;
    private String vbadge;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getVbadge() {
        return vbadge;
    }
}

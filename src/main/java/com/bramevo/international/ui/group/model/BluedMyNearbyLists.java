package com.bramevo.international.ui.group.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * A user near the login user, as the nearby user list returns him; distance is in km.
 */
@NotProguard
public class BluedMyNearbyLists {
    private String uid;
    private String name;
    private String avatar;
    private String vbadge;
    private String distance;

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

    public String getDistance() {
        return distance;
    }
}

package com.bramevo.international.ui.group.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * A group in the nearby, new and by-type lists. groups_distance is in km; groups_in_members is 1
 * when the login user is a member.
 */
@NotProguard
public class GroupNearbyBean {
    public int groups_gid;
    public String groups_name;
    public String groups_avatar;
    public String groups_description;
    public double groups_distance;
    public int groups_members_count;
    public int groups_in_members;
    public int vbadge;
}

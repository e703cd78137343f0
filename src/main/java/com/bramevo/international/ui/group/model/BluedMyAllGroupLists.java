package com.bramevo.international.ui.group.model;

/**
 * One row of a user's group list, flattened from the three sections: type 0 created, 1 managed,
 * 2 joined, with that section's title.
 */
public class BluedMyAllGroupLists {
    private int type;
    private String title;
    private String groups_gid;
    private String groups_avatar;
    private String groups_name;
    private String groups_city;
    private String groups_distance;
    private String groups_members_count;
    private String groups_description;
    private String created_uid;
    private String groups_is_created;
    private String groups_is_admins;

    public BluedMyAllGroupLists(int type, String title, String groups_gid, String groups_avatar, String groups_name,
                                String groups_city, String groups_distance, String groups_members_count,
                                String groups_description, String created_uid, String groups_is_created,
                                String groups_is_admins) {
        this.type = type;
        this.title = title;
        this.groups_gid = groups_gid;
        this.groups_avatar = groups_avatar;
        this.groups_name = groups_name;
        this.groups_city = groups_city;
        this.groups_distance = groups_distance;
        this.groups_members_count = groups_members_count;
        this.groups_description = groups_description;
        this.created_uid = created_uid;
        this.groups_is_created = groups_is_created;
        this.groups_is_admins = groups_is_admins;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getGroups_gid() {
        return groups_gid;
    }

    public String getGroups_avatar() {
        return groups_avatar;
    }

    public String getGroups_name() {
        return groups_name;
    }

    public String getGroups_city() {
        return groups_city;
    }

    public String getGroups_members_count() {
        return groups_members_count;
    }

    public String getGroups_description() {
        return groups_description;
    }
}

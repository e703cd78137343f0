/*
 * Adds a type and a title to a section item so the three sections can be shown as one list. The
 * constructor writes the inherited package-private fields directly, which works only because both
 * classes are in the same package.
 */
package com.bramevo.international.ui.group.model;

/**
 * One row of a user's group list, flattened from the three sections: type 0 created, 1 managed,
 * 2 joined, with that section's title.
 */
public class BluedMyAllGroupLists extends BluedMyGroupLists.BluedCreatedGroups {
    private int type;
    private String title;

    public BluedMyAllGroupLists(int type, String title, String groups_gid, String groups_avatar, String groups_name,
                                String groups_city, String groups_distance, String groups_members_count,
                                String groups_description, String created_uid, String groups_is_created,
                                String groups_is_admins) {
        // Every inherited field is set here, so a row carries the same data as the section item it
        // was built from.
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

    /**
     * GroupListsForOthersAdapter compares this value between neighbouring rows to decide where
     * section headers appear.
     */
    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}

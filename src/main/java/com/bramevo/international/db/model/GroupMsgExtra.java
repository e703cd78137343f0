/*
 * Holds a group's card as six String fields that are set one at a time, with no checks, so any
 * value, including null, is kept as given.
 */
package com.bramevo.international.db.model;

/**
 * A group's card (name, avatar, city, size, description), sent as JSON with group invites.
 */
public class GroupMsgExtra {
    private String groups_gid;
    private String groups_name;
    private String groups_avatar;
    private String groups_city;
    /**
     * The member count is kept as text like the other fields, so nothing here checks that it is a
     * number.
     */
    private String groups_members_count;
    private String groups_description;

    public void setGroups_gid(String groups_gid) {
        this.groups_gid = groups_gid;
    }

    public void setGroups_name(String groups_name) {
        this.groups_name = groups_name;
    }

    public void setGroups_avatar(String groups_avatar) {
        this.groups_avatar = groups_avatar;
    }

    public void setGroups_city(String groups_city) {
        this.groups_city = groups_city;
    }

    public void setGroups_members_count(String groups_members_count) {
        this.groups_members_count = groups_members_count;
    }

    public void setGroups_description(String groups_description) {
        this.groups_description = groups_description;
    }
}

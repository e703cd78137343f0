/*
 * Holds one group's details: name, avatar, description, city, member and admin counts and totals,
 * flags about the login user, the creator's uid and avatar, and lists of members and admins. Most
 * fields are private strings read through getters. Only the avatar has a setter, and the type and
 * hidden flag are public ints.
 */
package com.bramevo.international.ui.group.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.util.List;

/**
 * A group's details as the group info request returns them. The flags groups_is_created,
 * groups_is_admins and groups_in_members are "1" or "0" and speak of the login user.
 */
@NotProguard
public class BluedCreatedGroupInfo {
    private String groups_gid;
    private String groups_name;
    private String groups_avatar;
    private String groups_description;
    private String groups_city;
    /**
     * Counts and totals are kept as strings, so they must be parsed before any arithmetic or
     * numeric comparison.
     */
    private String groups_members_count;
    private String groups_members_total;
    private String groups_admins_count;
    private String groups_admins_total;
    private String groups_is_created;
    private String groups_is_admins;
    private String groups_in_members;
    /**
     * created_uid and created_avatar belong to the group's creator, not to the login user.
     */
    private String created_uid;
    private String created_avatar;
    private String vbadge;
    /**
     * Plain members and admins arrive as separate lists of different types.
     */
    private List<BluedGroupMembers> groups_members;
    private List<BluedGroupAdminLists> groups_admins;
    /**
     * 1 social, 2 gym, 3 food, 4 fashion, 5 games, 6 film, 7 career, 0 others.
     */
    public int groups_type_2;
    /**
     * 1 when the group is hidden from lists and search.
     */
    public int groups_is_hide;

    public String getGroups_gid() {
        return groups_gid;
    }

    public String getGroups_name() {
        return groups_name;
    }

    public String getGroups_avatar() {
        return groups_avatar;
    }

    /**
     * Apart from the two public ints, the avatar is the only field that can change after the
     * object is built.
     */
    public void setGroups_avatar(String groups_avatar) {
        this.groups_avatar = groups_avatar;
    }

    public String getGroups_description() {
        return groups_description;
    }

    public String getGroups_city() {
        return groups_city;
    }

    public String getGroups_members_count() {
        return groups_members_count;
    }

    public String getGroups_members_total() {
        return groups_members_total;
    }

    public String getGroups_admins_count() {
        return groups_admins_count;
    }

    public String getGroups_admins_total() {
        return groups_admins_total;
    }

    public String getGroups_is_created() {
        return groups_is_created;
    }

    public String getGroups_is_admins() {
        return groups_is_admins;
    }

    public String getGroups_in_members() {
        return groups_in_members;
    }

    public String getCreated_uid() {
        return created_uid;
    }

    public String getCreated_avatar() {
        return created_avatar;
    }

    public String getVbadge() {
        return vbadge;
    }

    /**
     * Both list getters return the stored lists themselves, not copies, so a caller that edits a
     * returned list changes this object.
     */
    public List<BluedGroupMembers> getGroups_members() {
        return groups_members;
    }

    public List<BluedGroupAdminLists> getGroups_admins() {
        return groups_admins;
    }
}

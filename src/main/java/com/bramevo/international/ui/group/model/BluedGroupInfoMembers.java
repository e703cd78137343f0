package com.bramevo.international.ui.group.model;

/**
 * One avatar slot on the group info page: is_admin is "1" for an admin, "0" for a member.
 */
public class BluedGroupInfoMembers {
    private String is_admin;
    private String avatar;

    public BluedGroupInfoMembers(String is_admin, String avatar) {
        this.is_admin = is_admin;
        this.avatar = avatar;
    }

    public String getIs_admin() {
        return is_admin;
    }

    public String getAvatar() {
        return avatar;
    }
}

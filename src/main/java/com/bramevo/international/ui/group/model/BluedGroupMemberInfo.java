package com.bramevo.international.ui.group.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.util.List;

/**
 * One page of a group's members (or the members matching a search).
 */
@NotProguard
public class BluedGroupMemberInfo {
    private List<GroupMembersDetail> members;

    public List<GroupMembersDetail> getMembers() {
        return members;
    }

    /**
     * A member. is_admin and is_creator are "1" or "0"; height (cm) and weight (kg) come as text
     * and are rewritten for display.
     */
    @NotProguard
    public static class GroupMembersDetail {
        private String uid;
        private String name;
        private String avatar;
        private String vbadge;
        private String age;
        private String height;
        private String weight;
        private String is_admin;
        private String is_creator;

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

        public String getAge() {
            return age;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getIs_admin() {
            return is_admin;
        }

        public String getIs_creator() {
            return is_creator;
        }
    }
}

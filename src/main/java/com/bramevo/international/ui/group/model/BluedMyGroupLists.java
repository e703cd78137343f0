package com.bramevo.international.ui.group.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.util.List;

/**
 * A user's groups in three sections: the ones he created, the ones he manages and the ones he
 * joined.
 */
@NotProguard
public class BluedMyGroupLists {
    private List<BluedCreatedGroups> created;
    private List<BluedCreatedGroups> admin;
    private List<BluedCreatedGroups> joined;

    public List<BluedCreatedGroups> getCreated() {
        return created;
    }

    public List<BluedCreatedGroups> getAdmin() {
        return admin;
    }

    public List<BluedCreatedGroups> getJoined() {
        return joined;
    }

    /**
     * One group in a section. groups_distance is in km. Its fields are set by Gson, or by
     * BluedMyAllGroupLists for a row of the flattened list.
     */
    @NotProguard
    public static class BluedCreatedGroups {
        String groups_gid;
        String groups_avatar;
        String groups_name;
        String groups_city;
        String groups_distance;
        String groups_members_count;
        String groups_description;
        String created_uid;
        String groups_is_created;
        String groups_is_admins;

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

        public String getGroups_distance() {
            return groups_distance;
        }

        public String getGroups_members_count() {
            return groups_members_count;
        }

        public String getGroups_description() {
            return groups_description;
        }

        public String getCreated_uid() {
            return created_uid;
        }

        public String getGroups_is_created() {
            return groups_is_created;
        }

        public String getGroups_is_admins() {
            return groups_is_admins;
        }
    }
}

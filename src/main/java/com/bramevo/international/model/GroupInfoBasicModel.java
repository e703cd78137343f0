/*
 * Basic group fields: name, avatar, vbadge, creator id and the list of admin ids.
 */
package com.bramevo.international.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.util.List;

@NotProguard
public class GroupInfoBasicModel {
    /**
     * Starts at -1, so a model whose value is never set still reads -1 and not 0.
     */
    public int groups_type_2 = -1;
    public String name;
    public String avatar;
    public String vbadge;
    public String created_uid;
    public List<String> admins;
}

package com.bramevo.international.ui.group.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.util.List;

/**
 * The login user's notification settings of all his groups, as the server keeps them.
 */
@NotProguard
public class GroupNotifyEntities {
    public List<GroupNotifySettingEntity> groups;
}

package com.bramevo.international.ui.group.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * One group's notification setting, as sent to and read from the group settings endpoint.
 */
@NotProguard
public class GroupNotifySettingEntity {
    public String gid;
    /**
     * 1 = do not disturb.
     */
    public int nodisturb;
}

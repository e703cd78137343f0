package com.bramevo.international.ui.group.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * A group notification of the login user: type "apply" (uid asks to join a group the login user
 * runs) or "invite" (uid invites him into a group). status: 0 open, 1 agreed, 2 refused.
 */
@NotProguard
public class GroupInformation {
    public String iid;
    public String type;
    public int status;
    public String gid;
    public String groups_name;
    public String groups_avatar;
    public String uid;
    public String name;
    public String message;
}

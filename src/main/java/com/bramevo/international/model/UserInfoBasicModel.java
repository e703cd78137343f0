/*
 * Basic profile fields for one user. is_invisible and no_disturb are ints, while in_blacklist and
 * distance are strings.
 */
package com.bramevo.international.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class UserInfoBasicModel {
    public String name;
    public String avatar;
    public String vbadge;
    public String target_uid;
    public int is_invisible;
    public String in_blacklist;
    public int no_disturb;
    public String note;
    public String distance;
}

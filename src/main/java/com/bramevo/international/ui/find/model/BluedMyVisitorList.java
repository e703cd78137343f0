/*
 * Public-field record of one visitor entry. All twenty fields are Strings, so values such as
 * is_new, is_invisible and online_state arrive as text, and any of them may be null.
 */
package com.bramevo.international.ui.find.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.international.anno.ToUserInfo;

/**
 * The annotation names fields by string, so renaming uid, name or avatar needs these strings
 * changed to match.
 */
@ToUserInfo(uid = "uid", name = "name", avatar = "avatar")
@NotProguard
public class BluedMyVisitorList {
    public String age;
    public String avatar;
    public String date_line;
    public String description;
    public String distance;
    public String height;
    public String hot;
    public String is_invisible;
    public String is_new;
    public String last_operate;
    public String live;
    public String name;
    public String note;
    public String online_state;
    public String role;
    public String uid;
    public String vbadge;
    public String visited_time;
    public String visitors_time;
    public String weight;
}

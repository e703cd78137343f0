/*
 * Public-field record of one user entry in which every field is a String. Only uid, name, avatar
 * and vbadge have getters, so the other fields are read directly. Unlike the visitor record, this
 * class carries no @ToUserInfo mapping.
 */
package com.bramevo.international.ui.find.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class BluedMyVisitedList {
    public String age;
    public String avatar;
    public String date_line;
    public String description;
    public String distance;
    public String height;
    public String hot;
    public String last_operate;
    public String name;
    public String note;
    public String online_state;
    public String role;
    public String uid;
    public String vbadge;
    public String visited_time;
    public String weight;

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
}

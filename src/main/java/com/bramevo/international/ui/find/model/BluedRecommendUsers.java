/*
 * Public-field record of a recommended user. Unlike the other user records, distance is a double
 * and online_state is an int, so it cannot be compared directly with the String STATE_ONLINE
 * constants.
 */
package com.bramevo.international.ui.find.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.international.anno.ToUserInfo;

/**
 * Field names here are given as strings and must track any rename.
 */
@ToUserInfo(uid = "uid", name = "name", avatar = "avatar")
@NotProguard
public class BluedRecommendUsers {
    public String age;
    public String astro;
    public String avatar;
    public String chinese_zodiac;
    public String city_settled;
    public String description;
    public double distance;
    public String height;
    public String is_new;
    public String live;
    public String name;
    public String note;
    public int online_state;
    public String relationship;
    public String role;
    public String uid;
    public String vbadge;
    public String weight;
}

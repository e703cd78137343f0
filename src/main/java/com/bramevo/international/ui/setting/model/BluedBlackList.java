/*
 * Holds one blocked user parsed from the blacklist reply, with every field kept as a string. The
 * annotation names the fields that carry the uid, name and avatar.
 */
package com.bramevo.international.ui.setting.model;

import com.bramevo.international.anno.ToUserInfo;

/**
 * One blocked user of GET /users/{uid}/blacklist. black_time is in seconds.
 */
@ToUserInfo(uid = "uid", name = "name", avatar = "avatar")
public class BluedBlackList {
    public String uid;
    public String name;
    public String note;
    public String avatar;
    public String vbadge;
    public String live;
    public String age;
    public String height;
    public String weight;
    public String distance;
    public String city_settled;
    public String online_state;
    public String black_time;
}

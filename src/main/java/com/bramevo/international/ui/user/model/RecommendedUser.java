/*
 * Holds one recommended user. Most fields are strings; height and weight are ints and ticktocks is
 * a list. The ToUserInfo annotation names the fields that hold the uid, name and avatar.
 */
package com.bramevo.international.ui.user.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.international.anno.ToUserInfo;
import com.bramevo.international.ui.feed.model.Ticktock;

import java.util.List;

@NotProguard
@ToUserInfo(uid = "uid", name = "name", avatar = "avatar")
public class RecommendedUser {

    public String uid;
    
    public String page;

    public String vbadge;//大V认证类型
    
    public String occupation;
    
    public String anchor;
    
    public String live;

    public String signature;

    public String name;

    /**
     * Stays 0 when never assigned, as does weight.
     */
    public int height;

    public int weight;

    public String reason;
    
    public String reasonType;
    
    public String posts;

    public String avatar;

    public String age;

    public String icon;

    public String type;

    public String relationship; // "following":"2","relationship"只存在于用户好友列表

    public String following; // 是否关注 0为未关注，1为已关注

    public String description;

    public String city_settled;

    public List<Ticktock> ticktocks;
}

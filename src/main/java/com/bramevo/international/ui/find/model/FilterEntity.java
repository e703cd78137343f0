/*
 * Carries filter parameters as public String fields. Numeric values such as latitude, limit and
 * start are Strings too, so callers format them, and a field left unset stays null.
 */
package com.bramevo.international.ui.find.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * 过滤条件
 */
@NotProguard
public class FilterEntity {
    public String latitude;   //纬度
    public String longitude;   //经度
    public String age;   //年龄
    public String height;   //身高
    public String online;   //在线
    public String verified;
    public String next_min_dist;
    public String next_skip_uid;
    public String limit;
    public String start;
    public String has_avatar;   //是否有头像
    public String role;   //角色
    public String mate;
    public String nickName;   //昵称
    public String weight;
    public String sort_by;
    public String tagsid;
    public String ethnicity;   //人种
}

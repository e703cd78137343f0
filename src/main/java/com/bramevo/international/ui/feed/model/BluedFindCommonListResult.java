package com.bramevo.international.ui.feed.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * All fields are Strings, including those the notes below list as int: uid, hot, role and
 * online_state.
 */
@NotProguard
public class BluedFindCommonListResult {
    /**
     * uid：int 搜索到的用户id
     * avatar：string 头像
     * name：string 昵称
     * description：string 说明
     * hot：int 0为非大V,1为大V
     * role：int 角色ID
     * online_state：int 在线状态
     * note：string 备注
     */
    public String uid;
    public String avatar;
    public String name;
    public String description;
    public String last_operate;
    public String photos_count;
    public String online_state;
    public String hot;
    public String weight;
    public String height;
    public String distance;
    public String age;
    public String role;
    public String email;
    public String note;
}

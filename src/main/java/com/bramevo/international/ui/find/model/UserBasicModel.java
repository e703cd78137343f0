/*
 * Serializable record of basic user data that extends BluedADExtra, so it also carries whatever
 * that class holds. Most fields are public Strings that may be null.
 */
package com.bramevo.international.ui.find.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.international.ui.feed.model.BluedADExtra;

import java.io.Serializable;

/**
 * 用户基本信息
 */
@NotProguard
public class UserBasicModel extends BluedADExtra implements Serializable {

    /**
     * Fixed at 1, so adding or removing fields keeps older serialized copies readable, with any
     * missing fields left at their defaults.
     */
    private static final long serialVersionUID = 1L;

    public String uid;
    public String name;
    public String avatar;
    public String role;
    public String age;
    public String online_state;
    public String distance;
    public String photos_count;
    public String description;

    public String hot;
    public String note;
    public String height;
    public String weight;
    public String last_operate;
    public String email;
    public String vbadge;
    /**
     * The only int field, so it reads as 0 when unset, while the String fields read as null.
     */
    public int is_recommend;
    public String blued_pic;
}

/*
 * Serializable record of one user entry. Every field is a public String that can be reached both
 * directly and through plain getter and setter pairs, which keep the underscore names, such as
 * getInstagram_count. No accessor checks or converts its value, so the counts and distance stay as
 * text that callers must parse and that may be null.
 */
package com.bramevo.international.ui.find.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.international.anno.ToUserInfo;

import java.io.Serializable;

@ToUserInfo(uid = "uid", name = "name", avatar = "avatar")
@NotProguard
public class DistanceMoreUser implements Serializable {
    public String age;
    public String avatar;
    public String blued_pic;
    public String city_settled;
    /**
     * Held as a String, not a number, so any arithmetic or sorting needs a parse first.
     */
    public String distance;
    /**
     * Both instagram_count and ticktocks_count are Strings, so a missing value is null rather than
     * 0.
     */
    public String instagram_count;
    public String is_new;
    public String live;
    public String mate;
    public String name;
    public String online_state;
    public String oversea_anchor;
    public String role;
    public String ticktocks_count;
    public String uid;
    public String vbadge;

    /**
     * Leaves every field null until a parser or the setters fill it.
     */
    public DistanceMoreUser() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getInstagram_count() {
        return instagram_count;
    }

    public void setInstagram_count(String instagram_count) {
        this.instagram_count = instagram_count;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTicktocks_count() {
        return ticktocks_count;
    }

    public void setTicktocks_count(String ticktocks_count) {
        this.ticktocks_count = ticktocks_count;
    }

    public String getOversea_anchor() {
        return oversea_anchor;
    }

    public void setOversea_anchor(String oversea_anchor) {
        this.oversea_anchor = oversea_anchor;
    }

    public String getVbadge() {
        return vbadge;
    }

    public void setVbadge(String vbadge) {
        this.vbadge = vbadge;
    }

    public String getMate() {
        return mate;
    }

    public void setMate(String mate) {
        this.mate = mate;
    }

    public String getCity_settled() {
        return city_settled;
    }

    public void setCity_settled(String city_settled) {
        this.city_settled = city_settled;
    }

    public String getLive() {
        return live;
    }

    public void setLive(String live) {
        this.live = live;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getIs_new() {
        return is_new;
    }

    public void setIs_new(String is_new) {
        this.is_new = is_new;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getOnline_state() {
        return online_state;
    }

    public void setOnline_state(String online_state) {
        this.online_state = online_state;
    }

    public String getBlued_pic() {
        return blued_pic;
    }

    public void setBlued_pic(String blued_pic) {
        this.blued_pic = blued_pic;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * Like every setter here, it stores the value as given, including null or an empty string.
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }
}

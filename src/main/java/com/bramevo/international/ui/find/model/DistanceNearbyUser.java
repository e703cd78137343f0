/*
 * Serializable record of one nearby user; CellItem holds it singly, and LineItem and RecommendItem
 * hold it in lists. All 23 fields are public Strings, each with a plain getter and setter, so
 * direct field access and the accessors can be used in place of each other. Nothing validates or
 * converts values, and any field may be null until it is set.
 */
package com.bramevo.international.ui.find.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.international.anno.ToUserInfo;

import java.io.Serializable;

/**
 * Mapping uses string field names, so these must be renamed together with the fields.
 */
@ToUserInfo(uid = "uid", name = "name", avatar = "avatar")
@NotProguard
public class DistanceNearbyUser implements Serializable {
    public String age;
    public String anchor;
    public String avatar;
    public String blued_pic;
    public String city_settled;
    public String description;
    /**
     * Kept as a String, so callers parse it before comparing or sorting by distance.
     */
    public String distance;
    public String email;
    public String height;
    public String hot;
    public String is_invisible;
    public String is_new;
    public String last_operate;
    public String live;
    public String name;
    public String note;
    /**
     * Held as a String, the same type as the STATE_ONLINE "1" and STATE_OFFLINE "2" constants
     * declared by the item classes that carry this user.
     */
    public String online_state;
    /**
     * A String count, so an absent value is null rather than 0.
     */
    public String photos_count;
    public String relationship;
    public String role;
    public String uid;
    public String vbadge;
    public String weight;

    /**
     * Every field starts null, so readers should allow for fields the source never filled.
     */
    public DistanceNearbyUser() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getLast_operate() {
        return last_operate;
    }

    public void setLast_operate(String last_operate) {
        this.last_operate = last_operate;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHot() {
        return hot;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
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

    /**
     * Stores any string, since nothing limits it to the STATE_ONLINE or STATE_OFFLINE values.
     */
    public void setOnline_state(String online_state) {
        this.online_state = online_state;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPhotos_count() {
        return photos_count;
    }

    public void setPhotos_count(String photos_count) {
        this.photos_count = photos_count;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getVbadge() {
        return vbadge;
    }

    public void setVbadge(String vbadge) {
        this.vbadge = vbadge;
    }

    public String getLive() {
        return live;
    }

    public void setLive(String live) {
        this.live = live;
    }

    public String getIs_new() {
        return is_new;
    }

    public void setIs_new(String is_new) {
        this.is_new = is_new;
    }

    public String getIs_invisible() {
        return is_invisible;
    }

    public void setIs_invisible(String is_invisible) {
        this.is_invisible = is_invisible;
    }

    public String getCity_settled() {
        return city_settled;
    }

    public void setCity_settled(String city_settled) {
        this.city_settled = city_settled;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String getBlued_pic() {
        return blued_pic;
    }

    public void setBlued_pic(String blued_pic) {
        this.blued_pic = blued_pic;
    }

    public String getRelationship() {
        return relationship;
    }

    /**
     * Assigns without checks, like every setter in this class, so null or empty input is stored
     * unchanged.
     */
    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }
}

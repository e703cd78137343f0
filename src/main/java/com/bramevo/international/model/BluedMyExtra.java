/*
 * Extra part of a parsed response, extending BluedEntityBaseExtra, that carries two lists of
 * DistanceNearbyUser (hot and reg), the int has_avatar and the strings next_min_dist and
 * next_skip_uid. The getters and setters only read and write the public fields, so code using
 * either access path sees the same value.
 */
package com.bramevo.international.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.android.similarity.http.parser.BluedEntityBaseExtra;
import com.bramevo.international.ui.find.model.DistanceNearbyUser;

import java.util.List;

@NotProguard
public class BluedMyExtra extends BluedEntityBaseExtra {
    public List<DistanceNearbyUser> hot;
    public List<DistanceNearbyUser> reg;
    /**
     * Kept as an int rather than a boolean, so callers compare it as a number.
     */
    public int has_avatar;
    public String next_min_dist;
    public String next_skip_uid;


    public String getNext_min_dist() {
        return next_min_dist;
    }

    public void setNext_min_dist(String next_min_dist) {
        this.next_min_dist = next_min_dist;
    }

    public String getNext_skip_uid() {
        return next_skip_uid;
    }

    public void setNext_skip_uid(String next_skip_uid) {
        this.next_skip_uid = next_skip_uid;
    }

    public int getHas_avatar() {
        return has_avatar;
    }

    public void setHas_avatar(int has_avatar) {
        this.has_avatar = has_avatar;
    }

    public List<DistanceNearbyUser> getReg() {
        return reg;
    }

    public void setReg(List<DistanceNearbyUser> reg) {
        this.reg = reg;
    }

    public List<DistanceNearbyUser> getHot() {
        return hot;
    }

    public void setHot(List<DistanceNearbyUser> hot) {
        this.hot = hot;
    }
}

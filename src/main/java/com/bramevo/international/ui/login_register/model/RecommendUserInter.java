package com.bramevo.international.ui.login_register.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * A user recommended after sign-up, and the follow reply for one.
 */
@NotProguard
public class RecommendUserInter {
    public String uid;
    public String name;
    public String avatar;
    public String vbadge;
    public String age;
    public String height;
    public String weight;
    public String followers_count;
    public String ticktocks_count;
    /**
     * 1 when the signed-in user follows them.
     */
    public int relationship;
}

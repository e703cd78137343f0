/*
 * Holds the account that Gson maps from a login reply and that other screens edit in place. Login
 * code reads get_(), decrypts it and parses the text into a fresh instance, then reads uid and
 * access_token from that copy. Most members plainly get or set one field. The counters are the
 * exception: they are stored as strings, and the four delta methods change them through the shared
 * add helper, which parses leniently and never goes below zero.
 */
package com.bramevo.international.ui.login_register.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.google.gson.annotations.SerializedName;
import com.bramevo.international.model.BluedAlbum;
import com.bramevo.international.model.BluedLoginResultVerBinding;
import com.bramevo.international.ui.user.model.UserTagAll;
import com.bramevo.international.ui.user.model.UserTagsOverseaAll;
import com.bramevo.international.ui.user.model.VerifyStatus;

/**
 * The signed-in user: what login returns and what the profile screens keep up to date. On the
 * wire a login reply sets only "_", the AES-encrypted JSON of the whole result. Counts are strings
 * as the backend sends them.
 */
@NotProguard
public class BluedLoginResult {
    /**
     * Gson fills this from the key "_"; the login flow decrypts it and parses the result into a
     * second instance of this class.
     */
    @SerializedName("_")
    private String encrypted;
    private String uid;
    /**
     * After decryption, an empty or null value here is how the login flow tells a new account from
     * a known one.
     */
    private String access_token;
    private String name;
    private String avatar;
    private String avatar_pid;
    private String raw_avatar;
    private String vbadge;
    private String description;
    private String age;
    private String height;
    private String weight;
    private String distance;
    private String note;
    private String online_state;
    private String oversea_anchor;
    private String city_settled;
    private String hometown;
    private String ethnicity;
    private String relationship;
    private String role;
    private String shape;
    private String mate;
    private String languages;
    /**
     * Sits alongside the languages string; each has its own setter and they are not kept in step
     * here.
     */
    private String[] languages_text;
    private UserTagAll tags;
    private UserTagsOverseaAll tags_oversea;
    /**
     * These counts are strings, so every increment or decrement goes through add.
     */
    private String followed_count;
    private String followers_count;
    private String groups_count;
    private String friends_count;
    private String black_count;
    private String black_allowed_count;
    /**
     * Unlike the counts above, wealth_level and special_effect are plain ints and default to 0
     * when absent.
     */
    private int wealth_level;
    private int special_effect;
    private BluedAlbum[] album;
    /**
     * The account's linked email, mobile and third-party accounts, as the login reply carries them.
     */
    private BluedLoginResultVerBinding verified_bindings;

    public BluedLoginResultVerBinding getVerifiedBindings() {
        return verified_bindings;
    }

    public String get_() {
        return encrypted;
    }

    public String getUid() {
        return uid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar_pid() {
        return avatar_pid;
    }

    public void setAvatarPid(String avatar_pid) {
        this.avatar_pid = avatar_pid;
    }

    public String getRaw_avatar() {
        return raw_avatar;
    }

    public void setRaw_avatar(String raw_avatar) {
        this.raw_avatar = raw_avatar;
    }

    public String getVBadge() {
        return vbadge;
    }

    public void setVBadge(String vbadge) {
        this.vbadge = vbadge;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAge() {
        return age;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getDistance() {
        return distance;
    }

    public String getNote() {
        return note;
    }

    public String getOnline_state() {
        return online_state;
    }

    public String getOversea_anchor() {
        return oversea_anchor;
    }

    public String getCity_settled() {
        return city_settled;
    }

    public String getHometown() {
        return hometown;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getRole() {
        return role;
    }

    public String getShape() {
        return shape;
    }

    public String getMate() {
        return mate;
    }

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public String[] getLanguagesText() {
        return languages_text;
    }

    public void setLanguagesText(String[] languages_text) {
        this.languages_text = languages_text;
    }

    public void setTags(UserTagAll tags) {
        this.tags = tags;
    }

    public UserTagsOverseaAll getTags_oversea() {
        return tags_oversea;
    }

    public String getFollowedCount() {
        return followed_count;
    }

    public void setFollowedCount(String followed_count) {
        this.followed_count = followed_count;
    }

    public String getFollowerCount() {
        return followers_count;
    }

    public void setFollowerCount(String followers_count) {
        this.followers_count = followers_count;
    }

    public String getGroupsCount() {
        return groups_count;
    }

    public void setGroupsCount(String groups_count) {
        this.groups_count = groups_count;
    }

    public String getFriendCount() {
        return friends_count;
    }

    public void setFriendCount(String friends_count) {
        this.friends_count = friends_count;
    }

    public String getBlackCount() {
        return black_count;
    }

    public void setBlackCount(String black_count) {
        this.black_count = black_count;
    }

    public String getBlackMax() {
        return black_allowed_count;
    }

    public void setBlackMax(String black_allowed_count) {
        this.black_allowed_count = black_allowed_count;
    }

    public int getWealth_level() {
        return wealth_level;
    }

    public void setSpecial_effect(int special_effect) {
        this.special_effect = special_effect;
    }

    /**
     * Adds delta (1 on follow, -1 on unfollow) to the number of users followed.
     */
    public void setAttentionCount(int delta) {
        // For example, "12" with delta 1 becomes "13", and a null count with delta 1 becomes "1".
        followed_count = add(followed_count, delta);
    }

    /**
     * Adds delta (1 on joining a group, -1 on leaving) to the number of groups.
     */
    public void setGroupsCount(int delta) {
        // Overloads setGroupsCount(String): a String replaces the count, an int is added to it.
        // For example, "0" with delta -1 stays "0".
        groups_count = add(groups_count, delta);
    }

    public void addUserBlackCount() {
        // For example, a black_count of "abc" is read as 0 and becomes "1".
        black_count = add(black_count, 1);
    }

    public void removeUserBlackCount() {
        // For example, a black_count of "0" stays "0" rather than going negative.
        black_count = add(black_count, -1);
    }

    /**
     * A missing or unreadable count counts as 0; the result never goes below 0.
     */
    private static String add(String count, int delta) {
        int value;
        try {
            // Integer.parseInt throws NumberFormatException for null, empty text, non-digits and
            // values outside int range, so each of these starts from 0.
            value = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            value = 0;
        }
        // For example, "3" with delta -5 gives max(0, -2), which is "0". For "2147483647" plus 1
        // the int sum wraps negative, so the result is also "0".
        return String.valueOf(Math.max(0, value + delta));
    }

    // Written by the profile screens (the profile page and the profile editor).

    public void setAlbum(BluedAlbum[] album) {
        this.album = album;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setCity_settled(String city_settled) {
        this.city_settled = city_settled;
    }

    public void setTags_oversea(UserTagsOverseaAll tags_oversea) {
        this.tags_oversea = tags_oversea;
    }

    // Written by the "mine" tab from the user's profile.

    private VerifyStatus[] verify;

    /**
     * Replaces the whole array in one assignment; nothing is merged with an earlier value.
     */
    public void setVerify(VerifyStatus[] verify) {
        this.verify = verify;
    }
}

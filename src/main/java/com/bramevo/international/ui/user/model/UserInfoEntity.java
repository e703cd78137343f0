package com.bramevo.international.ui.user.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.international.model.BluedAlbum;
import com.bramevo.international.ui.feed.model.PrivatePhoto;

import java.io.Serializable;

/**
 * A user's profile as GET /users/{uid} answers it: what the profile page shows and what the mine
 * tab copies into the login result. Counts are strings as the backend sends them.
 */
@NotProguard
public class UserInfoEntity implements Serializable {
    public String uid;
    public String name;
    public String avatar;
    public String raw_avatar;
    public String avatar_pid;
    public String age;
    public String height;
    public String weight;
    public String description;
    public String distance;
    public String last_operate;
    public String note;
    public String online_state;
    public String role;
    public String shape;
    public String mate;
    public String ethnicity;
    public String vbadge;
    /** Bits: 1 I follow, 2 follows me (3 friends), 4 blocked me, 8 I blocked. */
    public String relationship;
    /** "1" when this user is on my blacklist. */
    public String in_blacklist;
    public String city_settled;
    public String hometown;
    public String languages;
    public String[] languages_text;
    public String anchor;
    public UserTagsOverseaAll tags_oversea;
    public UserTagAll tags;
    public BluedAlbum[] album;
    public VerifyStatus[] verify;
    /** The private photos; without access they are shown blurred. */
    public PrivatePhoto[] privacy_photos;
    /** My photos towards this user: 0 I have none, 1 locked to him, 2 unlocked to him. */
    public int privacy_status;
    /** His photos towards me: 0 locked, 1 unlocked, 2 my request is waiting. */
    public int privacy_photos_has_locked;
    public int visited_count;
    public String followed_count;
    public String followers_count;
    public String groups_count;
    public String friends_count;
    public String black_count;
    public String black_allowed_count;
    public int complete_rate;
    public String fast_id;
    public String instagram_status;
    public String instagram_name;
    public String instagram_sync;
}

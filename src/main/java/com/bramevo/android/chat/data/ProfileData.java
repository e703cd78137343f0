package com.bramevo.android.chat.data;

import com.bramevo.android.chat.utils.MsgPackHelper;

import java.util.Map;

/**
 * A user's short profile (id, name, avatar, badge) as carried in messages: the sender of an
 * outgoing message, or a profile kept in a message's extra map.
 */
public class ProfileData {
    public long uid;
    public String name;
    public String avatar;
    public int vBadge;

    /**
     * Reads the profile stored under key in a message's extra map; an absent entry gives an empty
     * profile (uid 0).
     */
    @SuppressWarnings("unchecked")
    public static ProfileData parseProfile(Map<String, Object> extra, String key) {
        ProfileData profile = new ProfileData();
        Object value = extra == null ? null : extra.get(key);
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            profile.uid = MsgPackHelper.getLongValue(map, "uid");
            profile.name = MsgPackHelper.getStringValue(map, "name");
            profile.avatar = MsgPackHelper.getStringValue(map, "avatar");
            profile.vBadge = MsgPackHelper.getIntValue(map, "vbadge");
        }
        return profile;
    }
}

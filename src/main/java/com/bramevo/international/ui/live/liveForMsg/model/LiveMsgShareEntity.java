/*
 * Mutable data holder with only public fields describing a user and a session; it has no methods,
 * so unset fields stay null or zero.
 */
package com.bramevo.international.ui.live.liveForMsg.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class LiveMsgShareEntity {

    public String uid;
    public String name;
    public String avatar;
    public String lid;
    public int vbadge;
    public String pic_url;
    public long session_id;
    public short session_type;
    public int watch_count;
    public String description;
    public String screen_pattern;
}

package com.bramevo.international.ui.feed.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.io.Serializable;

@NotProguard
public class BluedLiked implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * name	string	昵称
     * avatar	string	头像
     * vbadge	int	认证
     * uid	string	用户id
     */
    public String uid;
    public String note;
    public String name;
    public String avatar;
    /**
     * vbadge is listed as int but kept as a String.
     */
    public String vbadge;
}

/*
 * Serializable model whose one field, count, is a string that stays null until it is assigned.
 */
package com.bramevo.international.ui.feed.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.io.Serializable;

@NotProguard
public class BluedLikedCount implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * count：int 赞的人数
     */
    public String count;
}

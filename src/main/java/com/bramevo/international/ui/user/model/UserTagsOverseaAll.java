/*
 * Holds one category of UserTag entries, null until assigned.
 */
package com.bramevo.international.ui.user.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class UserTagsOverseaAll
{
    public UserTag[] looking_for;
}

/*
 * Groups UserTag arrays into five named categories, each null until assigned.
 */
package com.bramevo.international.ui.user.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class UserTagAll
{
	public UserTag[] type;

	public UserTag[] character;

	public UserTag[] i_want;

	public UserTag[] love_type;

	public UserTag[] love_character;
}

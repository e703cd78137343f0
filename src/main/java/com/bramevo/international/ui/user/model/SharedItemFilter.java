/*
 * Holds six Boolean flags, all false by default. Being boxed, any of them can be set to null, and
 * unboxing a null throws NullPointerException.
 */
package com.bramevo.international.ui.user.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.io.Serializable;

@NotProguard
public class SharedItemFilter implements Serializable {

	public Boolean isBlacked = false;
	public Boolean isLocked = false;
	public Boolean isFocused = false;
	public Boolean isSelf = false;
	public Boolean isWebShared = false;
	public Boolean isShowLocked = false;
	public SharedItemFilter() {
	}

}

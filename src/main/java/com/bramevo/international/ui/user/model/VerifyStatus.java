/*
 * All three fields are strings, so has_audited must be compared as text rather than as a number.
 */
package com.bramevo.international.ui.user.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class VerifyStatus {
	/**
	 * "has_audited":"默认为 0，是没有认证过。0(未认证) 1(已经认证)","add_time":"认证Time","verified_time":"已经认证Time"
	 * */
	public String has_audited;
	public String add_time;
	public String verified_time;

}

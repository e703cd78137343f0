/*
 * Serializable holder for the URL of one picture.
 */
package com.bramevo.international.ui.user.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.io.Serializable;

@NotProguard
public class ReportPic implements Serializable {
	public String 	url;
}

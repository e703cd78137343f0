/*
 * Holds one medal record; numeric fields default to 0 and text fields to null when never set.
 */
package com.bramevo.international.ui.user.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class AnchorMedal {
	public int bid = 0;
	public String name;
	public long start_time = 0;
	public long end_time = 0;
	public int type = 0;
	public String pic;
	public String image_dym;
	public String title;
	public int score = 0;
	public String upgrade_description;
	public int show = 0;
}

/*
 * Groups AlbumFlow items into one row; the list starts null.
 */
package com.bramevo.international.ui.user.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.util.List;

@NotProguard
public class AlbumRow {
	public List<AlbumFlow> albumRow;
}

/*
 * Adds a list of AlbumFlow items to the feed model; the list starts empty rather than null.
 */
package com.bramevo.international.ui.user.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;

import java.util.ArrayList;
import java.util.List;

@NotProguard
public class AlbumForDataTrans extends BluedIngSelfFeed {
	public List<AlbumFlow> data = new ArrayList<AlbumFlow>();
}

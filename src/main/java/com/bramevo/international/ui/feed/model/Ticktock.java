/*
 * Plain holder of three strings: a url, a type and a feed id.
 */
package com.bramevo.international.ui.feed.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class Ticktock {
    public String url;
    public String type;   //视频  feed_pics
    public String feed_id;
}

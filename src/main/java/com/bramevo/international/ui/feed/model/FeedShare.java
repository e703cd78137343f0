package com.bramevo.international.ui.feed.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.io.Serializable;
import java.util.List;

@NotProguard
public class FeedShare implements Serializable {
    private static final long serialVersionUID = 1L;
    // domain	不管瓦了。。	string	路径	否
    // title	连接标题	string	标题	否
    // thumb	连接缩略图	array	图片展示	否
    // description	连接描述	string	描述	否
    // url	连接	string	链接	否
    public String domain;
    public String title;
    /**
     * A list because the notes give thumb as an array, so it may hold several thumbnails or none.
     */
    public List<String> thumb;
    public String description;
    public String url;
}

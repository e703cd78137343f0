/*
 * Extends BluedEntityBaseExtra with a string q and an int topics_exist, which defaults to zero
 * when not set.
 */
package com.bramevo.international.ui.feed.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.android.similarity.http.parser.BluedEntityBaseExtra;

/**
 * 搜索话题使用的是这个实体类
 */
@NotProguard
public class BluedTopicExtra extends BluedEntityBaseExtra {

    public String q;
    public int topics_exist;
}

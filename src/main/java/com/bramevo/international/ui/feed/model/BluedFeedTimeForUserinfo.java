/*
 * Holds a day and a month as strings, both starting out empty rather than null.
 */
package com.bramevo.international.ui.feed.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 *        描述：个人主页媒体界面的日期
 *
 */
@NotProguard
public class BluedFeedTimeForUserinfo {
    public String day = "";
    public String month = "";
}

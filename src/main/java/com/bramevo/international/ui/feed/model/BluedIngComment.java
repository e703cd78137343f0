package com.bramevo.international.ui.feed.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 *        描述：我的验证：我收到的留言
 *
 */
@NotProguard
public class BluedIngComment extends BluedIngSelfFeed {

}

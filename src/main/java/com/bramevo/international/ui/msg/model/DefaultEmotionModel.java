/*
 * Data holder for one default emoticon, giving its pid, name and name_en.
 */
package com.bramevo.international.ui.msg.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * 默认表情
 */
@NotProguard
public class DefaultEmotionModel {
    public String pid;
    public String name;
    public String name_en;
}

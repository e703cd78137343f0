/*
 * Holds a gif string together with its w and h values.
 */
package com.bramevo.international.ui.msg.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class MsgGifModel {
    public int w;
    public int h;
    public String gif;
}

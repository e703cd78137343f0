/*
 * Data holder for an image-and-text message: title, desc, click_desc, image and link strings.
 */
package com.bramevo.international.ui.msg.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class MsgImageAndTextModel {
    public String title;
    public String desc;
    public String click_desc;
    public String image;
    public String link;
}

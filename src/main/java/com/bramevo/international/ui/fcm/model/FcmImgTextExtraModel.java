package com.bramevo.international.ui.fcm.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * The extra of an image-and-text push: the IM session it belongs to and what the notification
 * shows.
 */
@NotProguard
public class FcmImgTextExtraModel {
    public String session_type;
    public String session_id;
    public String version;
    public String title;
    public String content;
    public String image;
    public String link;
}

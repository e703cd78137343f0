package com.bramevo.android.share.facebook;

import java.io.Serializable;

/** What ShareFBMainActivity does (intentMode: login, link or picture) and, for a share, the link. */
public class ShareFBBean implements Serializable {
    public String intentMode;
    public String url;
    public String title;
    public String description;
    public String imageUrl;
}

/*
 * Serializable holder of the link, text, image and platform values that the share panel and the
 * share helper read when sharing.
 */
package com.bramevo.international.ui.share_custom.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.io.Serializable;

@NotProguard
public class ShareFilterEntity implements Serializable {
    public String targetUrl;
    public String title;
    public String summary;
    public String imageUrl;
    public String appName;
    public int pType;
    public boolean isVideo;
    public String netImgUrl;//网络图片url
}

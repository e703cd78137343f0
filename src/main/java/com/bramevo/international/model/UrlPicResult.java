/*
 * Holds a URL and a video cover URL, both as strings.
 */
package com.bramevo.international.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class UrlPicResult {
    public String url;
    public String videoCoverUrl;


}

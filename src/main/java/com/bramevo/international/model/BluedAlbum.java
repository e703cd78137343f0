package com.bramevo.international.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.io.Serializable;

/**
 * An uploaded photo as the backend names it: its address and photo id. Upload-token replies come
 * in the same form.
 */
@NotProguard
public class BluedAlbum implements Serializable {
    public String url;
    public String pid;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}

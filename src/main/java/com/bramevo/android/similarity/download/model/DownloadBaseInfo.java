package com.bramevo.android.similarity.download.model;

/**
 * What a file download is about, as shown in its notifications.
 */
public class DownloadBaseInfo {

    public String name;

    public String version;
}

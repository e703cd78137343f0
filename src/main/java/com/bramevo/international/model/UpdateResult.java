/*
 * Result of a version update check: a download URL, a description and a type string.
 */
package com.bramevo.international.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class UpdateResult {
    public String download_url; //string    下载地址
    public String description;  //string  更新描述
    public String type;
}

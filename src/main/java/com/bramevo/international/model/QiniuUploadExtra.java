/*
 * Response extra that carries upload settings in a nested Upload object.
 */
package com.bramevo.international.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.android.similarity.http.parser.BluedEntityBaseExtra;

@NotProguard
public class QiniuUploadExtra extends BluedEntityBaseExtra {
    public Upload upload;

    /**
     * CommonIntentService reads host, backup and ip from this object, but never bucket.
     */
    @NotProguard
    public static class Upload{
        public String bucket;
        public String host;
        public String ip;
        public String backup;
    }

}

/*
 * Adds to BluedEntityBaseExtra an ID, an image URL and three public int fields: IS3RD,
 * IS_GOOGLE_ADS and TIMEOUT.
 */
package com.bramevo.international.ui.welcome.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.android.similarity.http.parser.BluedEntityBaseExtra;

@NotProguard
public class SplashExtraEntity extends BluedEntityBaseExtra {
    public String ID;
    public String IMGURL;
    public int IS3RD;
    public int IS_GOOGLE_ADS;
    public int TIMEOUT;
}

/*
 * Holds a splash display plan as two entries, today and tomorrow, each with a time, link, image
 * and three string-array fields.
 */
package com.bramevo.international.ui.welcome.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class SplashEntity {
    public ShowEntity today;
    public ShowEntity tomorrow;

    @NotProguard
    public class ShowEntity {
        public String splash_time;
        public String url;
        public String image;
        public String[] show;
        public String[] hidden_url;
        public String[] click;
    }
}

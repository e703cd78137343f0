/*
 * Plain public-field holder for one ad record, with arrays click_url and show_url beside the
 * single url and image strings.
 */
package com.bramevo.international.ui.find.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class BluedAds {
    public int aid;
    public String[] click_url;
    public int has_close;
    public String image;
    public int locked_until;
    public String[] show_url;
    public String url;
}

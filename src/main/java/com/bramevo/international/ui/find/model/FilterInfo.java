/*
 * Holds one filter option with its selection state. visible is set to 0, which is also the int
 * default.
 */
package com.bramevo.international.ui.find.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class FilterInfo {
    public String id;
    public String mName;
    public boolean mSelected;
    public int position;
    public int visible = 0;

    public FilterInfo() {
    }
}

/*
 * Grid entry for an ad that passes the fixed values 2 and 4 to MultiBaseItem.
 */
package com.bramevo.international.ui.find.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class AdsItem extends MultiBaseItem {
    public int color;
    public String title;

    public AdsItem() {
        super(2, 4);
    }
}

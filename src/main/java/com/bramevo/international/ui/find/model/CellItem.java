/*
 * Grid entry that wraps a single DistanceNearbyUser. It passes 4 and 1 to MultiBaseItem, making it
 * the only item here whose second value is not 4.
 */
package com.bramevo.international.ui.find.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class CellItem extends MultiBaseItem {
    public static final String STATE_OFFLINE = "2";
    public static final String STATE_ONLINE = "1";
    /**
     * Stays NEARBY_USER_DATA unless a caller reassigns it.
     */
    public DataType dataType = DataType.NEARBY_USER_DATA;
    public DistanceNearbyUser user;

    public CellItem() {
        super(4, 1);
    }
}

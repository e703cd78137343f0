/*
 * Grid entry that carries a list of DistanceNearbyUser and passes 3 and 4 to MultiBaseItem. users
 * starts null, so readers must allow for that.
 */
package com.bramevo.international.ui.find.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.util.List;

@NotProguard
public class LineItem extends MultiBaseItem {
    public static final String STATE_OFFLINE = "2";
    public static final String STATE_ONLINE = "1";
    public DataType dataType = DataType.NEARBY_USER_DATA;
    public List<DistanceNearbyUser> users;

    public LineItem() {
        super(3, 4);
    }
}

/*
 * Location point with coordinates, name, city, address and mark_visible; its equality and hash use
 * only name, address and the two coordinates.
 */
package com.bramevo.international.ui.msg.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * 定位信息的 poi 信息
 */
@NotProguard
public class PositionPOIModel {

    public double latitude;
    public double longitude;
    public String name;
    public String city;
    public String address;
    public int mark_visible;

    /**
     * A null name or address on this object throws inside the try and returns false, so such a
     * model equals only itself. City and mark_visible never affect the result.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        PositionPOIModel poiModel1 = (PositionPOIModel) obj;

        try {
            if (name.equals(poiModel1.name)
                    && address.equals(poiModel1.address)
                    && (longitude == poiModel1.longitude)
                    && (latitude == poiModel1.latitude)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        // Adding 0.0 maps -0.0 to 0.0, so the two zeros, which == in equals treats as equal, also
        // get the same hash.
        result = 31 * result + Double.valueOf(longitude + 0.0).hashCode();
        result = 31 * result + Double.valueOf(latitude + 0.0).hashCode();
        return result;
    }
}

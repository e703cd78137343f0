package com.bramevo.international.ui.discover.model;

import com.bramevo.android.core.net.StringHttpResponseHandler;

import org.json.JSONObject;

/**
 * 写地址，返回坐标
 */
final class MapsApiUtils$1 extends StringHttpResponseHandler {
    /**
     * Holds at least two slots. Index 0 receives the longitude and index 1 the latitude, in that
     * order.
     */
    double[] location;

    MapsApiUtils$1() {
    }

    // com.bramevo.android.core.net.StringHttpResponseHandler
    @Override
    public void onSuccess(String responseContent) {
        parseLocation(responseContent);
    }

    public void parseLocation(final String jsonStr) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // When results are empty or parsing fails, the array is left unchanged and no error is
            // reported.
            if (jsonObj.getJSONArray("results").length() > 0) {
                JSONObject location = jsonObj.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                double longitude = location.getDouble("lng");
                double latitude = location.getDouble("lat");
                this.location[0] = longitude;
                this.location[1] = latitude;
            }
        } catch (Exception e) {
        }
    }
}

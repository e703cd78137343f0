package com.bramevo.international.ui.discover.model;

import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.international.ui.msg.model.PositionPOIModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 给坐标写地址
 */
final class MapsApiUtils$4 extends StringHttpResponseHandler {
    PositionPOIModel poi;

    MapsApiUtils$4() {
    }

    // com.bramevo.android.core.net.StringHttpResponseHandler
    @Override
    public void onSuccess(String responseContent) {
        parseAddressComponents(responseContent);
    }

    public void parseAddressComponents(final String jsonStr) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr).getJSONArray("results").getJSONObject(0);
            poi.address = jsonObj.getString("formatted_address");
            // The formatted address serves as both the name and the address.
            poi.name = poi.address;
            JSONArray address = jsonObj.getJSONArray("address_components");
            // With three or more components, the city is the third from last. For example, 5
            // components give index 2. With one or two components, the first one is used. If there
            // are none, city is left unchanged.
            if (address.length() >= 3) {
                poi.city = address.getJSONObject(address.length() - 3).getString("long_name");
            } else if (address.length() == 2) {
                poi.city = address.getJSONObject(address.length() - 2).getString("long_name");
            } else if (address.length() == 1) {
                poi.city = address.getJSONObject(address.length() - 1).getString("long_name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

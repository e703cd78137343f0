/*
 * Calls the Google geocoding web service in both directions: coordinates to a formatted address,
 * and an address to coordinates. reverseGeocode sends an asynchronous request through HttpManager
 * and reports the address, a failure and completion to a GoogleAddressListener. geocodeAddress
 * runs its request on the calling thread and returns a PositionPOIModel filled from the first
 * result, with getLanguageParam supplying the language suffix. The two nested handlers parse the
 * same responses into a coordinate array or a POI, and whoever creates them must assign that field
 * before a response arrives.
 */
package com.bramevo.international.ui.discover.model;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.core.net.HttpManager;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.core.net.http.HttpUrlConnectionUtils;
import com.bramevo.android.similarity.utils.LocaleUtils;
import com.bramevo.international.ui.msg.model.PositionPOIModel;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.StringDealwith;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapsApiUtils {

    /**
     * 给坐标写地址
     */
    public static void reverseGeocode(final double lat, final double lng, final GoogleAddressListener listener, boolean isShowToast) {
        // The language comes from LocaleUtils rather than getLanguageParam, and the API key is
        // read from the manifest meta-data entry com.google.android.maps.v2.API_KEY.
        String url = "https://maps.google.com/maps/api/geocode/json?latlng=" + lat + "," + lng + "&language=" + LocaleUtils.getLanguage() + "&sensor=false&key="
                + CommonMethod.getMetaDataValue(AppInfo.getAppContext(), "com.google.android.maps.v2.API_KEY");
        HttpManager.get(url, new StringHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, int errorCode, String content) {
                handleFailure(error, errorCode, content);
            }

            @Override
            public void onSuccess(String responseContent) {
                parseResponse(responseContent);
            }

            public void parseResponse(String jsonStr) {
                try {
                    LogUtils.logDefault("google 地址 获取：" + jsonStr);
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Only the first result is used; an empty results array throws into the catch,
                    // so onAddressResult is not called and a toast is shown instead.
                    String address = jsonObj.getJSONArray("results").getJSONObject(0).getString("formatted_address");
                    // The listener may be null, in which case the address is only logged.
                    if (listener != null) {
                        listener.onAddressResult(lat, lng, address);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppMethods.showToast("address error!");
                }
            }

            public void handleFailure(Throwable error, int errorCode, String content) {
                if (listener != null) {
                    listener.onFailed();
                }
                // The listener is told of the failure before the base handler's own failure
                // handling runs.
                super.onFailure(error, errorCode, content);
            }

            @Override
            public void onFinish() {
                // Passes the handler's finish callback on to the listener before the base
                // handling.
                if (listener != null) {
                    listener.onFinished();
                }
                super.onFinish();
            }
        }).execute();
    }

    public interface GoogleAddressListener {
        void onAddressResult(double lat, double lng, String googleAddress);

        void onFailed();

        void onFinished();
    }

    /**
     * 获取当前语言
     */
    public static String getLanguageParam() {
        // Builds the suffix from the app locale; e.g. in/ID gives "&language=id", zh/CN gives
        // "&language=zh-CN", zh/HK gives "&language=zh-TW" and de/DE gives "&language=de".
        String language = BlueAppLocal.getDefault().getLanguage().toLowerCase();
        String country = BlueAppLocal.getDefault().getCountry().toLowerCase();
        String languageParam;
        // Both parts are required, so a locale with a language but no country, such as plain "fr",
        // falls back to English.
        if (StringDealwith.isNullOrEmpty(language) || StringDealwith.isNullOrEmpty(country)) {
            languageParam = "&language=en";
            return languageParam;
        }
        switch (language) {
            // Java's Locale can report Indonesian as the older code "in", which is rewritten to
            // "id" here.
            case "in":
                language = "id";
                break;
            case "zh":
                // Any Chinese locale whose country is not cn is sent as zh-TW.
                if (country.equals("cn")) {
                    language = "zh-CN";
                } else {
                    language = "zh-TW";
                }
                break;
        }
        languageParam = "&language=" + language;
        return languageParam;
    }

    /**
     * 写地址 给坐标
     */
    public static PositionPOIModel geocodeAddress(final String address) {
        final PositionPOIModel poi;
        // A null or empty address returns null without making a request.
        if (StringDealwith.isNullOrEmpty(address)) {
            return null;
        } else {
            //进行地址解析
            String url = "http://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(address) + "&sensor=false" + getLanguageParam();
            poi = new PositionPOIModel();
            // The input text is stored as the city up front, so the returned model carries it even
            // when the lookup fails or finds nothing.
            poi.city = address;
            // Runs on the calling thread, so the model is filled in when it is returned.
            HttpUrlConnectionUtils.executeSync(HttpManager.get(url, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(String responseContent) {
                    parseResponse(responseContent);
                }

                public void parseResponse(String jsonStr) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // With zero results, the model keeps only the city set above and the
                        // default coordinates.
                        if (jsonObj.getJSONArray("results").length() > 0) {
                            JSONObject location = jsonObj.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                            double longitude = location.getDouble("lng"); //经度
                            double latitude = location.getDouble("lat");   //纬度
                            poi.longitude = longitude;
                            poi.latitude = latitude;
                            // The query text becomes the name and the address is cleared to an
                            // empty string.
                            poi.name = address;
                            poi.address = "";
                        }
                    } catch (Exception e) {
                    }
                }
            }));

            // Returned whether or not the request succeeded, so callers cannot tell a failed
            // lookup from a found one by the return value alone.
            return poi;
        }
    }

    /**
     * 写地址，返回坐标
     */
    static final class CoordinatesHandler extends StringHttpResponseHandler {
        /**
         * Must be set by the creator to an array of at least two elements; index 0 receives
         * longitude and index 1 latitude.
         */
        double[] location;

        CoordinatesHandler() {
        }

        // com.bramevo.android.core.net.StringHttpResponseHandler
        @Override
        public void onSuccess(String responseContent) {
            parseLocation(responseContent);
        }

        public void parseLocation(final String jsonStr) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // An empty results array leaves the array untouched; any parse error is swallowed
                // silently.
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

    /**
     * 给坐标写地址
     */
    static final class AddressHandler extends StringHttpResponseHandler {
        /**
         * Must be set by the creator before the response arrives, or the assignment below throws
         * and is only printed.
         */
        PositionPOIModel poi;

        AddressHandler() {
        }

        // com.bramevo.android.core.net.StringHttpResponseHandler
        @Override
        public void onSuccess(String responseContent) {
            parseAddressComponents(responseContent);
        }

        public void parseAddressComponents(final String jsonStr) {
            try {
                // Only the first result is read; the formatted address serves as both the address
                // and the name.
                JSONObject jsonObj = new JSONObject(jsonStr).getJSONArray("results").getJSONObject(0);
                poi.address = jsonObj.getString("formatted_address");
                poi.name = poi.address;
                JSONArray address = jsonObj.getJSONArray("address_components");
                // The city is taken from the third component from the end when there are at least
                // three; e.g. five components give index 2. With one or two components it is the
                // first.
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
}

/*
 * Holds two static messaging flags, both false until set, and static-map URL templates with %a and
 * %b placeholders. Callers fill these placeholders themselves; the Google template is the only one
 * that puts %b before %a.
 */
package com.bramevo.international.ui.msg.controller.tools;

import com.bramevo.android.core.AppInfo;
import com.bramevo.international.utils.CommonMethod;

public class IMV4Constant {

    public static boolean sendingEnabled = false;

    public static boolean receivingEnabled = false;

    public static String baiduMapUrl = "http://api.map.baidu.com/staticimage?center=%a,%b&width=400&height=280&zoom=15";
    public static String amapUrl = "http://restapi.amap.com/v3/staticmap?location=%a,%b&zoom=15&size=400*280&key=YOUR_AMAP_KEY";
    /**
     * The Google key is read from app metadata once, when the class first loads, so
     * AppInfo.getAppContext() must already return a context by then.
     */
    public static String googleMapUrl = "http://maps.googleapis.com/maps/api/staticmap?center=%b,%a&zoom=15&size=400x280&markers=%b,%a&key="
            + CommonMethod.getMetaDataValue(AppInfo.getAppContext(), "com.google.android.maps.v2.API_KEY");

}

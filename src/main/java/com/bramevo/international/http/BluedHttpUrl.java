package com.bramevo.international.http;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bramevo.android.core.AppInfo;

/**
 * Where the backend lives. The address is the server-address setting (ServerAddressSettingFragment),
 * kept in the app's default SharedPreferences; every API, web and share URL is built on it.
 */
public class BluedHttpUrl {

    /**
     * Preference key of the server address, e.g. "http://localhost:8080".
     */
    public static final String KEY_SERVER_ADDRESS = "server_address";

    /**
     * Used until an address is set.
     */
    public static final String DEFAULT_SERVER_ADDRESS = "http://localhost:8080";

    /**
     * The server address without a trailing slash.
     */
    public static String getBaseUrl() {
        return preferences().getString(KEY_SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS);
    }

    /**
     * Saves a new server address; trailing slashes are dropped.
     */
    public static void setBaseUrl(String address) {
        String url = address.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        preferences().edit().putString(KEY_SERVER_ADDRESS, url).apply();
    }

    /**
     * A path such as "/blued/items" becomes a URL on the server; a full URL is kept.
     */
    public static String getFullUrl(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return getBaseUrl() + (url.startsWith("/") ? "" : "/") + url;
    }

    public static String getCustomerServiceUrl() {
        return getBaseUrl() + "/blued/customer_service";
    }

    /**
     * Followed by the encoded user id.
     */
    public static String getUserShareUrl() {
        return getBaseUrl() + "/share/user?uid=";
    }

    /**
     * Followed by the encoded feed id.
     */
    public static String getFeedShareUrl() {
        return getBaseUrl() + "/share/feed?fid=";
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppInfo.getAppContext());
    }
}

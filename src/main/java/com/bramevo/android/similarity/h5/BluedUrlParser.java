package com.bramevo.android.similarity.h5;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Splits an in-app link such as {@code blued://profile?uid=xx&tab=1} into its action (the host,
 * "profile") and its query parameters.
 */
public class BluedUrlParser {

    public static final String SCHEME = "blued";

    private final String action;
    private final Map<String, String> params = new HashMap<>();

    public BluedUrlParser(String url) {
        Uri uri = Uri.parse(url);
        action = uri.getHost();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
    }

    /** True for links of the app's own scheme. */
    public static boolean isAppUrl(String url) {
        return url != null && url.startsWith(SCHEME + "://");
    }

    public String getAction() {
        return action;
    }

    public Map<String, String> getParams() {
        return params;
    }
}

package com.bramevo.android.core.net;

/**
 * Entry point of the HTTP layer: each builder returns a request to configure and execute().
 */
public class HttpManager {

    /**
     * Verbose transport logging; off in this build.
     */
    private static final boolean DEBUG = false;

    /**
     * OkHttp would be used only for plain String requests without a prebuilt body; every request
     * here goes over HttpURLConnection instead, which handles all of them.
     */
    private static final boolean OK_HTTP_ENABLED = false;

    public static boolean isDebug() {
        return DEBUG;
    }

    public static boolean isLogEnabled() {
        return DEBUG;
    }

    public static boolean isOkHttpEnabled() {
        return OK_HTTP_ENABLED;
    }

    /**
     * HttpDns is never enabled here (no HttpDns service), so its retry never applies.
     */
    public static boolean isHttpDnsRetryEnabled() {
        return false;
    }

    public static HttpRequestWrapper get(String url, HttpResponseHandler handler) {
        return get(url, handler, null);
    }

    public static HttpRequestWrapper get(String url, HttpResponseHandler handler, IRequestHost requestHost) {
        return new HttpRequestWrapper(url, HttpRequestWrapper.HttpType.Get, handler, requestHost, HttpRequestWrapper.HttpPriority.Normal);
    }

    public static HttpRequestWrapper post(String url, HttpResponseHandler handler) {
        return post(url, handler, null);
    }

    public static HttpRequestWrapper post(String url, HttpResponseHandler handler, IRequestHost requestHost) {
        return new HttpRequestWrapper(url, HttpRequestWrapper.HttpType.Post, handler, requestHost, HttpRequestWrapper.HttpPriority.Normal);
    }

    /**
     * Multipart POST of the file at filePath under the form field fileKey.
     */
    public static HttpRequestWrapper upload(String url, String filePath, String fileKey, HttpResponseHandler handler) {
        HttpRequestWrapper wrapper = new HttpRequestWrapper(url, HttpRequestWrapper.HttpType.Post, handler, null, HttpRequestWrapper.HttpPriority.Normal);
        wrapper.getOrCreateParams().filePath = filePath;
        wrapper.getOrCreateParams().fileKey = fileKey;
        return wrapper;
    }

    /**
     * A background POST whose result nobody waits for (statistics uploads).
     */
    public static HttpRequestWrapper request(String url) {
        return new HttpRequestWrapper(url, HttpRequestWrapper.HttpType.Post, null, null, HttpRequestWrapper.HttpPriority.Background);
    }
}

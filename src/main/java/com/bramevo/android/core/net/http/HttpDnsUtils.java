package com.bramevo.android.core.net.http;

/**
 * HttpDns host resolution. There is no HttpDns service here, so no URL is ever rewritten and
 * requests go to the host they name.
 */
public class HttpDnsUtils {

    public static class HttpDnsResult {
        public String ipUrl;
        public String host;

        @Override
        public String toString() {
            return "HttpDnsResult{ipUrl=" + ipUrl + ", host=" + host + "}";
        }
    }

    public static HttpDnsResult resolve(String url) {
        return null;
    }
}

package com.bramevo.android.similarity.http;

import android.text.TextUtils;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.net.http.RequestParams;
import com.bramevo.android.similarity.BluedSimilarity;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Builds the pieces of a backend request: params maps, bodies, headers, the password hash.
 */
public class BluedHttpTools {

    /**
     * A params map; values may be strings, numbers, arrays or nested objects.
     */
    public static Map<String, Object> createParams() {
        return new HashMap<>();
    }

    /**
     * The params as a JSON body. A null map gives an empty object.
     */
    public static HttpEntity buildEntity(Map<String, ?> params) {
        String json = new Gson().toJson(params == null ? new HashMap<String, Object>() : params);
        return new StringEntity(json, ContentType.APPLICATION_JSON);
    }

    /**
     * The params as an application/x-www-form-urlencoded body.
     */
    public static HttpEntity buildFormEntity(Map<String, ?> params) {
        return RequestParams.formEntity(params);
    }

    /**
     * Language and user agent on every request; with authorized, the signed-in user's token as
     * Authorization when there is one.
     */
    public static Map<String, String> getHeaders(boolean authorized) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", AppMethods.getLanguage());
        if (!TextUtils.isEmpty(AppInfo.userAgent)) {
            headers.put("User-Agent", AppInfo.userAgent);
        }
        if (authorized) {
            String token = BluedSimilarity.getUserInfoProvider().getAccessToken();
            if (!TextUtils.isEmpty(token)) {
                headers.put("Authorization", token);
            }
        }
        return headers;
    }

    /**
     * Passwords leave the device only as this hash: lowercase hex SHA-256 of the UTF-8 text.
     */
    public static String hashPassword(String password) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

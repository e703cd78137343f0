/*
 * Sends login and sign-up events to Firebase Analytics and builds a labelled FCM push token
 * string. A lazily created single instance holds the Analytics handle, which is taken from the app
 * context when the instance is first built.
 */
package com.bramevo.international.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bramevo.android.core.AppInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseUtils {

    private static FirebaseUtils instance = null;

    private String tag = FirebaseUtils.class.getSimpleName();
    private FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(AppInfo.getAppContext());


    public static FirebaseUtils getInstance() {
        if (instance == null) {
            instance = new FirebaseUtils();
        }
        return instance;
    }

    /**
     * 记录认证行为
     *
     * @param eventType  lr_type_login 或 lr_type_reg
     * @param methodType 0:email, 1:phone, 2:social
     * @param provider   如果type=2 provider 有值
     */
    public void logAuthEvent(String eventType, int methodType, String provider) {
        // Any Exception raised inside is caught and printed rather than thrown to the caller.
        try {
            Bundle params = new Bundle();
            // Login uses the "login_method" key and sign-up uses Firebase's sign-up-method
            // parameter. An unknown method type or provider leaves the bundle empty, but the event
            // is still logged.
            if (methodType == 0) {
                if ("lr_type_login".equals(eventType)) {
                    params.putString("login_method", "email");
                } else if ("lr_type_reg".equals(eventType)) {
                    params.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "email");
                }
            } else if (methodType == 1) {
                if ("lr_type_login".equals(eventType)) {
                    params.putString("login_method", "phone");
                } else if ("lr_type_reg".equals(eventType)) {
                    params.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "phone");
                }

            } else if (methodType == 2) {
                if (!TextUtils.isEmpty(provider)) {
                    if ("facebook".equals(provider)) {
                        if ("lr_type_login".equals(eventType)) {
                            params.putString("login_method", "facebook");
                        } else if ("lr_type_reg".equals(eventType)) {
                            params.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "facebook");
                        }
                    } else if ("twitter".equals(provider)) {
                        if ("lr_type_login".equals(eventType)) {
                            params.putString("login_method", "twitter");
                        } else if ("lr_type_reg".equals(eventType)) {
                            params.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "twitter");
                        }
                    }
                }
            }
            // Only the two event types log anything. For example, ("lr_type_reg", 2, "twitter")
            // logs SIGN_UP with method twitter, while any other event type sends nothing.
            if ("lr_type_login".equals(eventType)) {
                analytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
            } else if ("lr_type_reg".equals(eventType)) {
                analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get firebase token
     */
    private String fetchFcmToken() {
        // getToken() can return null before a token exists, and that value is still passed to
        // AdjustUtils.setPushToken. The log records only whether the token is empty, never its
        // text.
        String refreshedFCMToken = FirebaseInstanceId.getInstance().getToken();
        AdjustUtils.setPushToken(refreshedFCMToken);
        Log.d(tag, "Firebase fcm token fetched, empty===" + TextUtils.isEmpty(refreshedFCMToken));
        return refreshedFCMToken;
    }

    public String getFcmTokenLabel() {
        String firebaseTokenLabel = "";
        // The token is fetched twice here, and each fetch also passes it to AdjustUtils and logs.
        // A token "abc" gives "FCM:abc", while a null or empty one gives "".
        if (!TextUtils.isEmpty(fetchFcmToken())) {
            firebaseTokenLabel = "FCM" + ":" + fetchFcmToken();
        }
        return firebaseTokenLabel;
    }
}

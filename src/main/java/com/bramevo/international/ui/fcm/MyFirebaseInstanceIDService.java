/*
 * When the FCM token is refreshed, reads the current token through FirebaseUtils and, if it is
 * non-empty, posts it to the app server with CommonHttpUtils.updateDeviceToken. The response is
 * received but nothing is done with it.
 */
package com.bramevo.international.ui.fcm;

import android.text.TextUtils;

import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.utils.FirebaseUtils;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * 注册了fcmToken
 */

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String deviceToken = FirebaseUtils.getInstance().getFcmTokenLabel();
        sendRegistrationToServer(deviceToken);
    }

    private void sendRegistrationToServer(String deviceToken) {
        // A null or empty token skips the request entirely.
        if (!TextUtils.isEmpty(deviceToken)) {
            // No request host is passed; the cast on null fixes the argument's type.
            CommonHttpUtils.updateDeviceToken(new StringHttpResponseHandler() {
                @Override
                public void onSuccess(String responseContent) {
                    handleResponse(responseContent);
                }

                public void handleResponse(String responseContent) {

                }
            }, (IRequestHost) null, deviceToken);
        }
    }
}

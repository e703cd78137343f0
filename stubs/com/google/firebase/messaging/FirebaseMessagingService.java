// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (no FCM connection here).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Receives push messages through onMessageReceived; nothing delivers any without FCM (a test may call it). */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when the server dropped messages that were waiting for this device. */
    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

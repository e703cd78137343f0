// Stand-in for Firebase's FirebaseInstanceIdService (token refresh callbacks; no FCM here).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Told through onTokenRefresh when the FCM token changes; without FCM it never does. */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

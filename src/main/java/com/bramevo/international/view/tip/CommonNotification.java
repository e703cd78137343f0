package com.bramevo.international.view.tip;

import android.app.NotificationManager;
import android.content.Context;

import com.bramevo.android.core.AppInfo;

/**
 * The app's system notifications.
 */
public class CommonNotification {

    /**
     * Removes every notification the app has posted, e.g. once the message list is on screen.
     */
    public static void clearNotifications() {
        NotificationManager manager = (NotificationManager) AppInfo.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}

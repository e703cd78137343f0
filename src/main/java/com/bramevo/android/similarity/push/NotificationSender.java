/*
 * Turns a NotificationModel into a posted Android notification. send wraps the model's intent in a
 * PendingIntent keyed by the notification id and builds the notification with NotificationCompat.
 * It then edits the built object's sound, defaults and flags from the model's alert switches
 * before handing it to the NotificationManager. The manager is set up lazily on the first post. On
 * Android 8.0 and later, when AppInfo enables channels, the high-importance channel is created at
 * that point too, and the channel id that send sets on the builder must stay equal to the one
 * created there.
 */
package com.bramevo.android.similarity.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bramevo.android.core.AppInfo;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 发送通知
 */
public class NotificationSender {

    /**
     * Created on the first getInstance call and reused afterwards; besides this reference the
     * class keeps only the cached manager.
     */
    private static NotificationSender instance;

    public static NotificationSender getInstance() {
        if (instance == null) {
            instance = new NotificationSender();
        }
        return instance;
    }

    private NotificationManager notificationManager;

    /**
     * The lookup and channel creation run only while the cached field is null. If the service
     * lookup returns null the field stays null, so the next call tries again, and the notify call
     * in send then fails inside its catch.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) AppInfo.getAppContext().
                    getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AppInfo.useNotificationChannel()) {
                NotificationChannel channel = new NotificationChannel("0x001", "Blued", NotificationManager.IMPORTANCE_HIGH);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }
        return notificationManager;
    }

    /**
     * 发送通知
     */
    public void send(NotificationModel model) {
        int iconResId = model.getSmallIcon();
        long when = System.currentTimeMillis();

        Intent intent = model.getContentIntent();
        Context context = AppInfo.getAppContext();
        // Analytics hooks bracket the getActivity call with the same arguments; the after call
        // also receives the created PendingIntent.
        VdsAgent.onPendingIntentGetActivityShortBefore(context,
                model.getNotificationId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The request code is the notification id, so an equal intent (same action, data,
        // component) under the same id reuses one PendingIntent, and its extras are replaced with the newest.
        PendingIntent pi = PendingIntent.getActivity(context,
                model.getNotificationId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        VdsAgent.onPendingIntentGetActivityShortAfter(context,
                model.getNotificationId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT, pi);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppInfo.getAppContext()).
                setSmallIcon(iconResId).
                setTicker(model.getTicker()).
                setWhen(when).
                setAutoCancel(true).
                setContentIntent(pi).
                setContentTitle(model.getContentTitle()).
                setContentText(model.getContentText());
        // Large icon choice goes in order: the model's icon, then the fallback bitmap, else none
        // is set.
        if (model.getLargeIcon() != null) {
            builder.setLargeIcon(model.getLargeIcon());
        } else if (model.getFallbackLargeIcon() != null) {
            builder.setLargeIcon(model.getFallbackLargeIcon());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AppInfo.useNotificationChannel()) {
            builder.setChannelId("0x001");
        }
        Notification n = builder.build();
        // Alert settings edit the built Notification directly. Example: alert, vibrate and sound
        // on with customSound false gives defaults = DEFAULT_SOUND | DEFAULT_VIBRATE. With
        // customSound true, the model's Uri goes into sound and only vibration is added to
        // defaults. The plain assignment of DEFAULT_SOUND replaces any defaults the builder had
        // set.
        if (model.isAlertEnabled()) {
            if (model.isVibrateEnabled() && model.isSoundEnabled()) {
                if (model.isCustomSound()) {
                    n.sound = model.getSound();
                } else {
                    n.defaults = Notification.DEFAULT_SOUND;
                }

                n.defaults |= Notification.DEFAULT_VIBRATE;
            } else if (model.isVibrateEnabled()) {
                n.defaults |= Notification.DEFAULT_VIBRATE;
            } else if (model.isSoundEnabled()) {
                if (model.isCustomSound()) {
                    n.sound = model.getSound();
                } else {
                    n.defaults = Notification.DEFAULT_SOUND;
                }
            }
        }
        // Lights and auto-cancel are added whatever the alert switches say, so a notification with
        // alerts off still requests the default light.
        n.defaults |= Notification.DEFAULT_LIGHTS;
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        // Any exception while posting is printed and the notification is dropped, so posting
        // failures do not escape send.
        try {
            NotificationManager nm = getNotificationManager();
            int notificationId = model.getNotificationId();
            nm.notify(notificationId, n);
            VdsAgent.onNotify(nm, notificationId, n);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

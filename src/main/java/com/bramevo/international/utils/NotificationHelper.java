/*
 * Builds and posts status-bar notifications. The caller's Intent is wrapped into a broadcast or
 * activity PendingIntent keyed by the notification id, and a NotificationCompat builder is filled
 * on the calling thread. The final build and the NotificationManager.notify call run later on the
 * app's UI handler. The manager is fetched lazily from the stored Context and then reused. Each
 * PendingIntent creation is bracketed by VdsAgent reporting calls with the same arguments, and the
 * notify call is followed by one.
 */
package com.bramevo.international.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.bramevo.android.core.AppInfo;
import com.growingio.android.sdk.autoburry.VdsAgent;

@SuppressWarnings("deprecation")
public class NotificationHelper {
    /**
     * Passed to setVibrate only when vibration is requested; Android reads it as alternating
     * off/on durations in milliseconds, starting with the delay before the first buzz.
     */
    public static final long[] vibratePattern =new long[] {200, 200, 200, 200};
    private NotificationManager notificationManager;
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Looked up once from the stored Context on first use and cached in the field for every later
     * notification.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * @param id 消息ID，同ID会被重写／取消
     * @param smallIconId 消息小图标
     * @param largeIconId 消息大图标
     * @param contentTitle 消息标题
     * @param ticker 消息跑马灯
     * @param contentText 消息内容
     * @param playSound 是否播放声音
     * @param shouldVibrate 是否需要震动
     * @param contentIntent 接受的Intent
     * @param pendingType 区分广播和Activity
     */
    public void showNotification(final int id, int smallIconId,
                                 int largeIconId, String contentTitle,
                                 String ticker, String contentText,
                                 boolean playSound, boolean shouldVibrate,
                                 Intent contentIntent, int pendingType) {
        // Always passes true for differIntent, so reusing an id updates the shared PendingIntent's
        // extras to this call's Intent.
        showNotificationWithFlags(id, smallIconId, largeIconId, contentTitle, ticker,
                contentText, playSound, shouldVibrate, contentIntent, pendingType, true);
    }

    public void showNotificationWithFlags(final int id, int smallIconId,
                                          int largeIconId, String contentTitle,
                                          String ticker, String contentText,
                                          boolean playSound, boolean shouldVibrate,
                                          Intent contentIntent, int pendingType,
                                          boolean differIntent) {
        // 播放声音时额外带上声音位
        int defaults = playSound ? 21 : 20;
        PendingIntent pendingIntent = null;
        // The notification id is the request code, so PendingIntents for equal intents are
        // shared only within one id. With FLAG_UPDATE_CURRENT the newest extras win; with 0
        // the existing one keeps its old extras.
        int flags = differIntent ? PendingIntent.FLAG_UPDATE_CURRENT : 0;
        // Any other pendingType leaves pendingIntent null, so the notification is built without a
        // content intent.
        switch (pendingType) {
            case 256 :
                // 广播方式
                // The VdsAgent calls wrap the real call with the same arguments; keep them before
                // and after it.
                VdsAgent.onPendingIntentGetBroadcastBefore(context, id, contentIntent, flags);
                pendingIntent = PendingIntent.getBroadcast(context, id, contentIntent, flags);
                VdsAgent.onPendingIntentGetBroadcastAfter(context, id, contentIntent, flags, pendingIntent);
                break;
            case 257 :
                // activity方式
                VdsAgent.onPendingIntentGetActivityShortBefore(context, id, contentIntent, flags);
                pendingIntent = PendingIntent.getActivity(context, id, contentIntent, flags);
                VdsAgent.onPendingIntentGetActivityShortAfter(context, id, contentIntent, flags, pendingIntent);
                break;
        }

        // Built synchronously on the caller's thread, including decoding the large icon bitmap
        // from resources; only the final build and post are deferred.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIconId)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId))
                .setTicker(ticker)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setDefaults(defaults);

        if (shouldVibrate) {
            builder.setVibrate(vibratePattern);
        }

        // Posting makes the notification appear after this method returns; notify with an id that
        // is already showing replaces that notification.
        AppInfo.getUIHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    Notification notification = builder.getNotification();
                    NotificationManager manager = getNotificationManager();
                    manager.notify(id, notification);
                    VdsAgent.onNotify(manager, id, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

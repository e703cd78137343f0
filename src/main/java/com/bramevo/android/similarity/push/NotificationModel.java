/*
 * Mutable bag of notification settings that NotificationSender.send reads in one pass to build,
 * flag and post a single Android notification. Callers fill it through the setters before sending,
 * and nothing is checked here, so a missing title, intent or icon reaches the builder as is. The
 * four alert switches start true and customSound starts true. An untouched model therefore takes
 * the custom-sound path with a null sound Uri: it vibrates and requests lights but plays no sound
 * until setSound is called.
 */
package com.bramevo.android.similarity.push;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 通知模型
 */
public class NotificationModel {
    /**
     * Resource id handed unchanged to the builder's setSmallIcon.
     */
    private int smallIcon;
    private String ticker;
    /**
     * Launched through a PendingIntent whose request code is notificationId, so the two values are
     * read together.
     */
    private Intent contentIntent;

    private String contentTitle;
    private CharSequence contentText;

    private Bitmap largeIcon;
    /**
     * 当传入largeIcon图片无效时，使用该图为大图标
     */
    private Bitmap fallbackLargeIcon;

    /**
     * Used both as the id passed to notify, where posting again with the same id replaces the
     * shown notification, and as the PendingIntent request code; stays 0 unless set.
     */
    private int notificationId = 0;

    private boolean alertEnabled = true;
    private boolean vibrateEnabled = true;
    private boolean soundEnabled = true;
    /**
     * Only read when sound is allowed: true makes send put the sound Uri on the notification,
     * false switches to the system default sound.
     */
    private boolean customSound = true;
    private Uri sound;

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public Intent getContentIntent() {
        return contentIntent;
    }

    public void setContentIntent(Intent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public CharSequence getContentText() {
        return contentText;
    }

    public void setContentText(CharSequence contentText) {
        this.contentText = contentText;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public boolean isAlertEnabled() {
        return alertEnabled;
    }

    public void setAlertEnabled(boolean alertEnabled) {
        this.alertEnabled = alertEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isCustomSound() {
        return customSound;
    }

    public void setCustomSound(boolean customSound) {
        this.customSound = customSound;
    }

    public Uri getSound() {
        return sound;
    }

    public void setSound(Uri sound) {
        this.sound = sound;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public void setFallbackLargeIcon(Bitmap fallbackLargeIcon) {
        this.fallbackLargeIcon = fallbackLargeIcon;
    }

    public Bitmap getFallbackLargeIcon() {
        return fallbackLargeIcon;
    }
}

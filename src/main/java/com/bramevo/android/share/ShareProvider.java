package com.bramevo.android.share;

/**
 * Process-wide relay from the share activities to the one screen that started the share.
 * Registering replaces the previous listener; with none registered a result is dropped.
 */
public class ShareProvider {
    private static ShareProvider instance;
    private CallbackListener callback;

    public static ShareProvider getInstance() {
        if (instance == null) {
            instance = new ShareProvider();
        }
        return instance;
    }

    public void registerCallback(CallbackListener callback) {
        this.callback = callback;
    }

    public void unregisterCallback() {
        callback = null;
    }

    public void onSuccess(String platform) {
        if (callback != null) {
            callback.onSuccess(platform);
        }
    }

    public void onFailure(String platform) {
        if (callback != null) {
            callback.onFailure(platform);
        }
    }

    public void onCancel(String platform) {
        if (callback != null) {
            callback.onCancel(platform);
        }
    }

    public void onResume(String platform) {
        if (callback != null) {
            callback.onResume(platform);
        }
    }
}

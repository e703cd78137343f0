/*
 * Registers one receiver with LocalBroadcastManager for one Activity and sends every matching
 * broadcast to the stored BrocastListener; unregister removes the receiver and drops the Activity.
 */
package com.bramevo.international.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class LocalBrocastUtils {

    private Activity activity;
    private BrocastListener listener;
    private BroadcastReceiver receiver;
    private IntentFilter intentFilter;

    public LocalBrocastUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing for a null, finishing or, on API 17 and up, destroyed activity. The filter is
     * built only on the first call, so actions given to later calls are ignored, and a null
     * listener keeps the previous one. Unregistering first leaves a single registration after
     * repeated calls.
     */
    public void register(BrocastListener listener, String... strings) {

        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
            return;
        }

        if (null == receiver) {
            receiver = new EventReceiver();
        }
        if (null == intentFilter) {
            intentFilter = new IntentFilter();
            if (null != strings && strings.length > 0) {
                for (String str : strings) {
                    if (!TextUtils.isEmpty(str)) {
                        intentFilter.addAction(str);
                    }
                }
            }
        }

        if (null != listener) {
            this.listener = listener;
        }

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);
    }

    /**
     * activity becomes null, so any later register call returns early and this instance cannot
     * register again.
     */
    public void unregister() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        activity = null;
    }

    /**
     * As an inner class, the receiver reads the outer listener when each broadcast arrives, so a
     * listener replaced by a later register call gets the broadcasts that follow.
     */
    class EventReceiver extends BroadcastReceiver {

        private EventReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (null != listener) {
                listener.onReceive2(context, intent);
            }
        }
    }

    public interface BrocastListener {
        void onReceive2(Context context, Intent intent);
    }

}

/*
 * Tracks connectivity for the whole process. init registers a single receiver for
 * CONNECTIVITY_CHANGE. onReceive stores the current network kind in networkType and sends message
 * 1 to a Handler, and that Handler calls onNetworkStatusChanged on each listener while holding
 * lock. All state is static. The Handler is created in init, so callbacks run on the looper of the
 * thread that first calls init, and broadcasts are not received until init has run.
 */
package com.bramevo.international.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bramevo.android.core.AppInfo;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    private final static String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * 1 means Wi-Fi, 2 means any other available network and 12 means no available network; it is
     * 0 until the first broadcast. volatile makes the latest write visible to other threads.
     */
    private static volatile int networkType = 0;

    private static NetworkChangeHandler handler;

    public interface NetWorkStatusListener {

        void onNetworkStatusChanged();
    }

    /**
     * Iterated on the handler's thread; a null or empty list means no callbacks are made.
     */
    private static List<NetWorkStatusListener> listeners;

    private static Context appContext;

    private static volatile NetworkChangeReceiver instance;

    private static Lock lock = new ReentrantLock();

    /**
     * Double-checked locking on the volatile instance means only the first call does any work, and
     * later calls change nothing, even with a different context. A null context still creates the
     * instance and handler but registers nothing, and init cannot be retried later.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (NetworkChangeReceiver.class) {
                if (instance == null) {
                    instance = new NetworkChangeReceiver();
                    handler = new NetworkChangeHandler();
                    appContext = context;
                    if (appContext != null) {
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(CONNECTIVITY_ACTION);
                        appContext.registerReceiver(instance, filter);
                    }
                }
            }
        }
    }

    private NetworkChangeReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);
        Log.d(TAG, "onReceive");
        // Other actions are ignored, so listeners hear only connectivity changes.
        if (CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager connMgr = (ConnectivityManager) AppInfo.getAppContext().getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
            // Any available network other than Wi-Fi, such as mobile data, counts as type 2.
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = 1;
                    Log.d(TAG, "正常联网wifi状态");
                } else {
                    networkType = 2;
                    Log.d(TAG, "正常联网的数据状态");
                }
            } else {
                networkType = 12;
                Log.d(TAG, " 非联网状态");
            }

            // Listeners are notified through the handler's message queue, not inside onReceive.
            Message sendMsg = new Message();
            sendMsg.what = 1;
            handler.sendMessage(sendMsg);
        }
    }

    static class NetworkChangeHandler extends Handler {

        private NetworkChangeHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (listeners != null && listeners.size() > 0) {
                        // Each listener is called in list order while lock is held.
                        lock.lock();
                        for (NetWorkStatusListener listener : listeners) {
                            listener.onNetworkStatusChanged();
                        }
                        lock.unlock();
                    }
                    break;
                default:
                    break;
            }
        }

    }

}

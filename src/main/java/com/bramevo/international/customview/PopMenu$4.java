package com.bramevo.international.customview;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

/**
 * Hands each timer tick to the handler's thread as message 1.
 */
final class PopMenu$4 extends TimerTask {
    Handler handler;

    @Override
    public void run() {
        Message message = new Message();
        message.what = 1;
        this.handler.sendMessage(message);
    }
}

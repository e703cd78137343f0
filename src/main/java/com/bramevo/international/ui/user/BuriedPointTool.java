/*
 * Sends tracking events over HTTP through a lazily created shared instance. Both send methods pass
 * a type string and an ext string to CommonHttpUtils.trackRegEvent. Each one builds a fresh
 * response handler whose success branch does nothing with the reply.
 */
package com.bramevo.international.ui.user;

import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.international.http.CommonHttpUtils;

public class BuriedPointTool {
    private static BuriedPointTool instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BuriedPointTool getInstance() {
        if (instance == null) {
            instance = new BuriedPointTool();
        }
        return instance;
    }

    /**
     * 发送 user 类型的埋点
     */
    public void sendUserPoint(String ext) {
        StringHttpResponseHandler handler = new StringHttpResponseHandler() {
            @Override
            public void onSuccess(String res) {
                handleResult(res);
            }

            public void handleResult(String res) {
            }
        };
        // The type is fixed to "user", so this call behaves the same as sendBuriedPoint("user",
        // ext).
        CommonHttpUtils.trackRegEvent(handler, "user", ext);
    }

    /**
     * 发送指定类型的埋点
     */
    public void sendBuriedPoint(String type, String ext) {
        StringHttpResponseHandler handler = new StringHttpResponseHandler() {
            @Override
            public void onSuccess(String res) {
                handleResult(res);
            }

            public void handleResult(String res) {
            }
        };
        CommonHttpUtils.trackRegEvent(handler, type, ext);
    }

    static class ResultHandler extends StringHttpResponseHandler {
        @Override
        public void onSuccess(String res) {
            handleResult(res);
        }

        public void handleResult(String res) {
        }
    }
}

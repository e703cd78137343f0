/*
 * Sends tracking events to the server through CommonHttpUtils and logs each request, success and
 * failure under one tag. Each method builds an anonymous BluedUIHttpResponse whose callbacks only
 * log. trackRegisterEvent fixes the type to reg, trackOtherEvent takes the type from the caller,
 * and trackElapsedTime sends an event with an elapsed time through a separate call. The shared
 * instance is created lazily by getInstance.
 */
package com.bramevo.international.ui.login_register;

import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.utils.LogUtils;

public class TrackEventTool {
    private static TrackEventTool instance;

    public static TrackEventTool getInstance() {
        // The instance is created on the first call and then reused for every later call.
        if (instance == null) {
            instance = new TrackEventTool();
        }
        return instance;
    }

    /**
     * Also read by LiveShareTrackResponse through its owner field.
     */
    String tag = TrackEventTool.class.getSimpleName();

    //注册流程阶段埋点。
    public void trackRegisterEvent(String event) {
        LogUtils.infoTagged(tag, "注册埋点 event==" + event);
        CommonHttpUtils.trackRegEvent(new BluedUIHttpResponse(null) {
            @Override
            protected void onUIUpdate(BluedEntity bluedEntity) {
                LogUtils.infoTagged(tag, "注册埋点成功");
            }

            @Override
            public boolean onHandleError(int code, String message, String response) {
                LogUtils.infoTagged(tag, "注册埋点失败，可能是测试环境");
                return true;
            }
        }, "reg", event);
    }

    /**
     * 埋点入口，非注册类埋点通用
     * type: 类型
     * event：具体事件
     */
    public void trackOtherEvent(String type, String event) {
        LogUtils.infoTagged(tag, "非注册其他埋点 type: " + type + ",event: " + event);
        // Uses the same trackRegEvent request as registration events, with the caller's type in
        // place of reg.
        CommonHttpUtils.trackRegEvent(new BluedUIHttpResponse(null) {
            @Override
            protected void onUIUpdate(BluedEntity bluedEntity) {
                LogUtils.infoTagged(tag, "非注册其他埋点成功");
            }

            @Override
            public boolean onHandleError(int code, String message, String response) {
                LogUtils.infoTagged(tag, "非注册其他埋点失败，可能是测试环境");
                return true;
            }
        }, type, event);
    }

    public void trackElapsedTime(String event, String elapse_time) {
        LogUtils.infoTagged(tag, "非注册其他埋点 event: " + event + ",elapse_time: " + elapse_time);
        // elapse_time is passed on as the string it was given.
        CommonHttpUtils.trackRegEventWithTime(new BluedUIHttpResponse(null) {
            @Override
            protected void onUIUpdate(BluedEntity bluedEntity) {
                LogUtils.infoTagged(tag, "非注册其他埋点成功");
            }

            @Override
            public boolean onHandleError(int code, String message, String response) {
                LogUtils.infoTagged(tag, "非注册其他埋点失败，可能是测试环境");
                return true;
            }
        }, event, elapse_time);
    }
}

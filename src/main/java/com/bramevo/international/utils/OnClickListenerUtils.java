/*
 * Blocks rapid repeat clicks using static state shared by all callers: the last accepted view id
 * and its time.
 */
package com.bramevo.international.utils;

import android.util.Log;

//防重复提交，仅限点击回调方法
public class OnClickListenerUtils
{
    private static final String logTag = OnClickListenerUtils.class.getSimpleName();
    private static long lastClickTime = 0;
    private static int lastClickId = -1;

    // Defalut 1000ms
    public static boolean isRepeatClick(int viewId)
    {
        return isRepeatClickWithin(viewId, 1000);
    }


    public static boolean isRepeatClickWithin(int viewId, long time)
    {
        boolean ret = (System.currentTimeMillis() - lastClickTime) < time;
        // Blocked clicks keep the old time: id 5 passes at 0 ms, is blocked at 600 ms and passes
        // at 1100 ms under a 1000 ms window. A different id always passes.
        if (lastClickId == viewId && lastClickTime > 0 && ret) {
            Log.d(logTag, "短时间内按钮多次触发");
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        lastClickId = viewId;
        return false;
    }
}

/*
 * Wraps the Adjust SDK with a set of public static event tokens and two methods. trackEvent sends
 * an event tagged with the current user's uid, and setPushToken hands a device push token to
 * Adjust with the app context.
 */
package com.bramevo.international.utils;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.bramevo.android.core.AppInfo;
import com.bramevo.android.similarity.utils.EncryptTool;
import com.bramevo.international.user.UserInfo;

public class AdjustUtils {

    /**
     * Public and non-final, so any code can read or reassign these tokens before tracking.
     */
    public static String eventTokenA = "YOUR_ADJUST_TOKEN_A";
    public static String eventTokenB = "YOUR_ADJUST_TOKEN_B";
    public static String eventTokenC = "YOUR_ADJUST_TOKEN_C";
    public static String eventTokenD = "YOUR_ADJUST_TOKEN_D";
    public static String eventTokenE = "YOUR_ADJUST_TOKEN_E";
    public static String eventTokenF = "YOUR_ADJUST_TOKEN_F";
    public static String eventTokenG = "YOUR_ADJUST_TOKEN_G";
    public static String eventTokenH = "YOUR_ADJUST_TOKEN_H";
    public static String eventTokenI = "YOUR_ADJUST_TOKEN_I";
    public static String eventTokenJ = "YOUR_ADJUST_TOKEN_J";
    public static String eventTokenK = "YOUR_ADJUST_TOKEN_K";
    // Placeholders like the ones above, for the app and the register, chat-room and join-group events.
    public static String appToken = "YOUR_ADJUST_APP_TOKEN";
    public static String EVENT_REGISTER = "YOUR_ADJUST_TOKEN_REGISTER";
    public static String eventTokenChatRoom = "YOUR_ADJUST_TOKEN_CHAT_ROOM";
    public static String joinGroupEventToken = "YOUR_ADJUST_TOKEN_JOIN_GROUP";

    /**
     * Callback parameter name under which the user id is sent with every tracked event.
     */
    private static String uidParamName = "uid";

    /**
     * 采集事件
     *
     * @param eventToken 事件Code
     */
    public static void trackEvent(String eventToken) {
        try {
            AdjustEvent event = new AdjustEvent(eventToken);
            // The uid from the current login result is first passed through EncryptTool.decodeIds;
            // when no one is logged in, this reads the default result's uid. Any exception, from
            // the SDK or the decode, is printed and the event is dropped.
            event.addCallbackParameter(uidParamName, EncryptTool.decodeIds(UserInfo.getInstance().getLoginResult().getUid()));
            Adjust.trackEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置token
     *
     * @param deviceToken
     */
    public static void setPushToken(String deviceToken) {
        // A null or empty token is ignored.
        if (!TextUtils.isEmpty(deviceToken)) {
            Adjust.setPushToken(deviceToken, AppInfo.getAppContext());
        }
    }

}

/*
 * String values for message types, notify codes and keys, send states and event names, kept as
 * public static fields. They are not final, so any code can reassign one and every later reader
 * sees the new value. They are also not compile-time constants, so they cannot serve as switch
 * case labels.
 */
package com.bramevo.international.ui.msg.old;

public class MsgTypeOld {
    public static String typeText = "MT.TEXT";
    public static String typeImage = "MT.IMG";
    public static String typeAudio = "MT.AUDIO";
    public static String typeMap = "MT.MAP";

    /**
     * The codes are the digit strings "0" to "5"; compare them with equals, not ==.
     */
    public static String notifyCodeZero = "0";
    public static String notifyCodeOne = "1";
    public static String notifyCodeTwo = "2";
    public static String notifyCodeThree = "3";
    public static String notifyCodeFour = "4";
    public static String notifyCodeFive = "5";
    public static String noticeNotifyKey = "mt_msg_notify_notice";
    public static String applyNotifyKey = "mt_msg_notify_apply";
    public static String typeReaded = "MT.READED";
    public static String stateSending = "state_sending";
    public static String stateHasSend = "state_has_send";
    public static String stateHasRead = "state_has_read";
    public static String stateGet = "state_get";

    public static String opFail = "op_fail";
    public static String notificationName = "notification";

    public static String messageName = "message";
    public static String visitedEvent = "notification:users:onvisited";
    public static String commentEvent = "notification:ticktocks:oncomment";
    public static String conflictError = "stream:error (conflict)";
}

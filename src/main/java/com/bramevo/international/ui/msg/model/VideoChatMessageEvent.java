/*
 * Event whose status carries one of the five codes below, 0 to 4, covering permission results,
 * close, flash chat entry and info updates.
 */
package com.bramevo.international.ui.msg.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class VideoChatMessageEvent {
    public static final int PERMISSION_SUCCESS = 0;
    public static final int PERMISSION_FAILURE = 1;
    public static final int CLOSE = 2;
    public static final int FLASH_CHAT_ENTRY = 3;
    public static final int SYSTEM_NOTIFY_USERINFO_UPDATE = 4; //系统通知更新用户信息

    public int status;

}

/*
 * Static shortcuts for message entry points: two of them clear the unread count of a fixed session
 * through ChatHelperV4. openNotifications sets pendingOpenNotifications and opens the home msg tab
 * with the argument that MsgFragment.handleArguments reads to select notifications.
 */
package com.bramevo.international.ui.msg;

import android.content.Context;
import android.os.Bundle;

import com.bramevo.international.ui.home.HomeArgumentHelper;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;

public class MsgMethodsOther {

    public static void openStrangerChat() {
        ChatHelperV4.getInstance().clearSessionUnread(3L);
    }

    public static void openSystemChat() {
        ChatHelperV4.getInstance().clearSessionUnread(5L);
    }

    public static void openNotifications(Context context) {
        MsgFragment.pendingOpenNotifications = true;

        Bundle bundle = new Bundle();
        bundle.putString("arg_open_homeactivity_ope", "ope_msg_notifications");
        HomeArgumentHelper.openHomeTab(context, "msg", bundle);
    }

}

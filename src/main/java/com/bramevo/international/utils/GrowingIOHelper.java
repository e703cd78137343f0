/*
 * Wraps the GrowingIO SDK: start-up with fragment tracking and the app channel, user id binding,
 * and fixed-name page variables attached to fragments. Every method besides init reaches the SDK
 * through GrowingIO.getInstance().
 */
package com.bramevo.international.utils;

import android.app.Application;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bramevo.android.core.AppInfo;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;

public class GrowingIOHelper {

    /**
     * "growing.xxxxxxxx"
     */
    public static boolean isGrowingUri(Uri data) {
        // Returns true only for a non-null URI whose text begins with "growing."; a null or empty
        // URI gives false.
        if (data != null) {
            String uriString = data.toString();
            if (!TextUtils.isEmpty(uriString)) {
                return uriString.startsWith("growing.");
            }
        }
        return false;
    }

    public static void init(Application application) {
        // Tracking is turned on for every fragment, and the channel is read from AppInfo.channel
        // at start-up.
        Configuration configuration = new Configuration()
                .trackAllFragments()
                .setChannel(AppInfo.channel);
        GrowingIO.startWithConfiguration(application, configuration);
    }

    public static void setUserId2(String uid) {
        GrowingIO.getInstance().setUserId(uid);
    }

    public static void clearUserId2() {
        GrowingIO.getInstance().clearUserId();
    }

    public static void setMessageChatId(Fragment fragment, boolean isGroup, String chatId) {
        // The flag only picks the variable name: true stores chatId as message_chat_group_id, and
        // false stores it as message_chat_user_id.
        String varName = isGroup ? "message_chat_group_id" : "message_chat_user_id";
        GrowingIO.getInstance().setPageVariable(fragment, varName, chatId);
    }

    public static void setFeedDetailVariables(Fragment fragment, String uid, String feedId) {
        // Sets two variables on the same fragment page, one for the user id and one for the feed
        // id.
        GrowingIO.getInstance().setPageVariable(fragment, "feed_detail_user_id", uid);
        GrowingIO.getInstance().setPageVariable(fragment, "feed_detail_feed_id", feedId);
    }

    public static void setGroupInfoVariable(Fragment fragment, String gid) {
        GrowingIO.getInstance().setPageVariable(fragment, "group_information_group_id", gid);
    }

    public static void setUserInfoVariable(Fragment fragment, String uid) {
        GrowingIO.getInstance().setPageVariable(fragment, "user_information_uid", uid);
    }

    public static void setChatRoomVariable(Fragment fragment, String gcid) {
        GrowingIO.getInstance().setPageVariable(fragment, "chat_room_room_id", gcid);
    }
}

/*
 * Static helpers for chat messages. They build session keys and per-session file paths, tell sent
 * from received messages by comparing the sender with the logged-in user, and filter image
 * messages. They also find a message's position in a list and read the content before the first
 * ",," separator. buildFileKey builds on buildSessionKey, so stored files are grouped by session.
 */
package com.bramevo.international.ui.msg.controller.tools;

import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.utils.Md5;
import com.bramevo.international.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class IMV4Method {


    // sessionType + sessionId
    public static String buildSessionKey(int sessionType, long sessionId) {
        // For example, sessionType 1 and sessionId 42 give "1_42".
        return sessionType + "_" + sessionId;
    }

    // 0 for messages sent by the logged-in user, 1 for received ones
    public static int getDirection(long fromUserId) {
        // The comparison is done on strings, so fromUserId 42 matches a uid of "42" but not "042".
        return String.valueOf(fromUserId).equals(UserInfo.getInstance().getLoginResult().getUid())
                ? 0 : 1;
    }

    public static List<ChattingModel> filterImageMessages(List<ChattingModel> msgs) {
        // Keeps the input order; an empty input gives an empty list.
        List<ChattingModel> msgsImage = new ArrayList<>();
        for (ChattingModel msg : msgs) {
            if (msg.msgType == 2) {
                msgsImage.add(msg);
            }
        }
        return msgsImage;
    }

    public static int indexOfMessage(List<ChattingModel> msgs, ChattingModel msg) {
        int i = 0;
        for (ChattingModel msgSearch : msgs) {
            // All three fields must be equal. If nothing matches, the loop ends with i equal to
            // msgs.size(), so callers get the list size rather than -1.
            if (msgSearch.msgId == msg.msgId
                    && msgSearch.msgLocalId == msg.msgLocalId
                    && msgSearch.msgTimestamp == msg.msgTimestamp) {
                return i;
            }
            i++;
        }
        return i;
    }

    public static String buildFileKey(short sessionType, long sessionId, String url) {
        // The URL is trimmed and lowercased before hashing, so " A.JPG" and "a.jpg" map to the
        // same file name.
        return AppMethods.getStoragePath(IMV4Method.buildSessionKey(sessionType, sessionId))
                + "/" + Md5.encode(url.toLowerCase().trim());
    }

    public static String getContentPrefix(ChattingModel msg) {
        // "img,,data" gives "img". Content with no separator yields one element and so "". Because
        // split drops trailing empty strings, "img,," also gives "".
        String[] contents = msg.msgContent.split(",,");
        if (contents.length >= 2) {
            return contents[0];
        } else {
            return "";
        }
    }

}

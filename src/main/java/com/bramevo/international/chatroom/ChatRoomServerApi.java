/*
 * Static helpers that post chat-room requests to paths under BluedHttpUrl.getBaseUrl(). Each one
 * builds the URL and a parameter map, logs both, and sends a POST with the headers from
 * BluedHttpTools.getHeaders(true), so replies reach the caller's handler. Only fetchChatRooms
 * sends no parameters; the others pass the room id and sometimes a user id.
 */
package com.bramevo.international.chatroom;

import com.bramevo.android.core.net.HttpManager;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.similarity.http.BluedHttpTools;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.chatroom.model.ChatRoomInfo;
import com.bramevo.international.http.BluedHttpUrl;
import com.bramevo.international.utils.LogUtils;

import java.util.HashMap;

public class ChatRoomServerApi {
    public static void chooseChatRoom(long cid, StringHttpResponseHandler handler) {
        String url = BluedHttpUrl.getBaseUrl() + "/blued/chat_channel/choose";

        HashMap<String, Object> params = new HashMap<>();
        // A cid of 0 is left out of the request entirely instead of being sent as zero.
        if (0 != cid) {
            params.put("cid", cid);
        }
        LogUtils.logObjects("ChatRoomServerApi", "chatRoomChoose request: ", url, " ", params);
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    public static void fetchChatRooms(BluedUIHttpResponse<BluedEntityA<ChatRoomInfo>> handler) {
        String url = BluedHttpUrl.getBaseUrl() + "/blued/chat_channel/get_chatrooms";
        LogUtils.logObjects("ChatRoomServerApi", "getChatRooms request: ", url);
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * Unlike chooseChatRoom, the cid is always sent here, even when it is 0.
     */
    public static void exitChatRoom(long cid, StringHttpResponseHandler handler) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        String url = BluedHttpUrl.getBaseUrl() + "/blued/chat_channel/exit_chatroom";
        LogUtils.logObjects("ChatRoomServerApi", "exitChatRoom request: ", url, " ", params);
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    public static void startPrivateChat(long cid, long uid, StringHttpResponseHandler handler) {
        String url = BluedHttpUrl.getBaseUrl() + "/blued/chat_channel/private_chat";
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("uid", uid);
        LogUtils.logObjects("ChatRoomServerApi", "privateChat request: ", url, " ", params);
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }
}

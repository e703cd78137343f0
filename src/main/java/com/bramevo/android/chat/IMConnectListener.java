/*
 * Reacts to IM connection state changes, and only the connected callback does any work. Unless
 * auto-join is disabled in preferences, it asks the server to choose a chat room. When a usable
 * room comes back, it stores that room as current and switches chat to it.
 */
package com.bramevo.android.chat;

import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.chatroom.ChatRoomManager;
import com.bramevo.international.chatroom.ChatRoomServerApi;
import com.bramevo.international.chatroom.model.ChatRoomInfo;
import com.bramevo.international.utils.BluedPreferences;

public class IMConnectListener extends StableIMConnectListener {
    @Override
    public void onUIConnecting() {

    }

    @Override
    public void onUIConnected() {
        if (!BluedPreferences.isChatRoomAutoJoinDisabled()) {
            ChatRoomServerApi.chooseChatRoom(0L,new BluedUIHttpResponse<BluedEntityA<ChatRoomInfo>>(null) {

                @Override
                protected void onUIUpdate(BluedEntityA<ChatRoomInfo> response) {
                    if (response.hasData()) {
                        // Only the first returned room is considered, even if the response holds
                        // several.
                        ChatRoomInfo chatRoomInfo=response.data.get(0);
                        // A null room or a cid of zero or below leaves both the current room and
                        // the chat unchanged.
                        if (chatRoomInfo!=null&&chatRoomInfo.cid>0) {
                            ChatRoomManager.getInstance().setCurrentChatRoom(chatRoomInfo);
                            ChatManager.getInstance().switchRoomChat(chatRoomInfo.cid);
                        }
                    }
                }

            });
        }
    }

    @Override
    public void onUIReceiving() {

    }

    @Override
    public void onUIDisconnected() {

    }
}

/*
 * Plain data holder for a chat room, read by its fields; sendInvite uses cid as the room id.
 */
package com.bramevo.international.chatroom.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class ChatRoomInfo {
    public int cid;
    public String name;
    public String info;
    public int number;
    public boolean is_full;
    public boolean is_open;
}

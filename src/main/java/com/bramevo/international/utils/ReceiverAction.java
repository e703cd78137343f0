package com.bramevo.international.utils;

/**
 * Broadcast action and intent extra keys; the sender and the receiver must use the same string.
 */
public class ReceiverAction {


    /***Action***/
    public static String filterAction = "com.bubble.filter";
    /**
     * These fields are not final, so any code can change a key for all users.
     */
    public static String queryBigPicAction = "com.bubble.queryBigPic";
    public static String showDotAction = "com.bubble.show.dot";
    public static String chatroomShowCardAction = "com.bubble.chatroom.show_card";
    public static String hideAction = "com.bubble.hide";
    public static String gifSendAction = "com.bubble.Gif_Send";
    public static String gifLongClickAction = "com.bubble.Gif_LongClick";
    public static String showGuideAction = "com.bubble.show.guide";
    /** A user's mention was tapped in a chat-room message; the chat room offers a private chat. */
    public static String ACTION_CHAT_ROOM_USER = "com.bubble.chatroom.user";
    public static String ACTION_PRIVACY_MODE = "com.bubble.privacy.mode";
    /** Event-bus key: a private photo's preview was opened (true) or closed (false). */
    public static String PRIVACY_PHOTO_PREVIEW = "com.bubble.privacy.photo.preview";

    /***Extra***/
    public static String positionExtra = "com.bramevo.ilite.extra.position";
    public static String booleanExtra = "com.bubble.intent.boolean";
    public static String dotShowExtra = "com.bubble.intent.dot.show";
    public static String chatroomModelExtra = "com.bubble.intent.chatroom.model";
    public static String EXTRA_UID = "com.bubble.intent.uid";
    public static String EXTRA_PRIVACY_MODE_OPEN = "com.bubble.intent.privacy.mode.open";
}

/*
 * Static helpers for the chat-room entry in a message list. They filter out message types and
 * sessions the client does not show, fill in the chat-room row of a session list, mask sender
 * names, build the private-chat message for an invite, and decide whether a server error should
 * appear as a toast. A row holder comes from createSessionItemHolder and is then filled by bind or
 * resetToDefault. bind calls maskName for the sender prefix, and removeUnsupportedSessions reuses
 * isUnsupportedSession to prune a list in place. The only shared state is one time formatter used
 * by every holder.
 */
package com.bramevo.international.chatroom;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bramevo.android.chat.data.ProfileData;
import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.android.chat.model.SessionModel;
import com.bramevo.android.chat.utils.ChatHelper;
import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.bramevo.international.ui.msg.controller.tools.IMV4Method;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ChatRoomEditionHelper {
    /**
     * Message type codes reported as unsupported by isUnsupportedMsgType.
     */
    private static final short[] unsupportedMsgTypes = new short[]{
            10, 9, 52, 53, 54, 89, 41, 75, 67, 57
    };
    /**
     * Session types rejected by isUnsupportedSession whatever the session id is.
     */
    private static final short[] unsupportedSessionTypes = new short[]{
            3, 4, 5, 6
    };
    // 仅当sessionType为1时不支持的sessionId
    private static final int[] unsupportedSessionIds = new int[]{
            2, 3, 6, 7, 8, 10, 11, 13, 14
    };

    private static final int[] toastErrorCodes = new int[]{                                    // 出现下列错误码时展示服务端返回的message
            4039004,
            4039005,
            4039006,
            4039007,
            4039008,
    };

    /**
     * Linear scan that stops at the first match; any code not in the table yields false.
     */
    public static boolean isUnsupportedMsgType(short msgType) {
        boolean result = false;
        for (short type : unsupportedMsgTypes) {
            if (type == msgType) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Needs a non-null context; returns the localized placeholder text for messages that are not
     * rendered.
     */
    public static String getUnsupportedMessageText(Context context) {
        return context.getResources().getString(R.string.unsupported_blued_message_text);
    }

    /**
     * View holder for the chat-room row; its view fields are filled by createSessionItemHolder and
     * must be set before bind or resetToDefault, which dereference them without checks.
     */
    public static class ChatRoomSessionItemHolder {
        /**
         * One formatter shared by all holders; the pattern keeps only 24-hour hours and minutes,
         * so the date part of the message time is dropped.
         */
        private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        public View itemView;
        public TextView messageView;
        public TextView timeView;
        public TextView unreadCountView;
        public TextView notifyMeView;

        public void bind(SessionModel sessionModel) {
            // A null model leaves the row exactly as it was.
            if (sessionModel == null) return;
            // No content together with sender id 0 counts as an empty session: time and badge are
            // hidden and the default text is shown, while the mention view keeps whatever
            // visibility it already had.
            if (sessionModel.lastMsgContent == null && 0 == sessionModel.lastMsgFromId) {
                timeView.setVisibility(View.GONE);
                unreadCountView.setVisibility(View.GONE);
                messageView.setText("Bubble: " + messageView.getContext().getResources().getString(R.string.chat_room_default_message));
            } else {

                // The mention marker is shown whenever the session carries a positive at-message
                // id.
                if (sessionModel.atMessageId > 0) {
                    notifyMeView.setVisibility(View.VISIBLE);
                    String nm = "[" + notifyMeView.getContext().getResources().getString(R.string.msg_were_mentioned) + "]";
                    notifyMeView.setText(nm);
                } else {
                    notifyMeView.setVisibility(View.GONE);
                }


                String lastMessageString = "";
                // Only direction value 1 gets the masked nickname and ": " as a prefix; other
                // directions show the content alone.
                int dir = IMV4Method.getDirection(sessionModel.lastMsgFromId);
                if (dir == 1) {
                    lastMessageString += maskName(sessionModel.lastMsgFromNickname) + ": ";
                }

                CharSequence textSpan;
                // Types 2 and 58 show a fixed emotion label, type 1 runs prefix plus content
                // through mention parsing and then emotion rendering sized to the view's text, and
                // any other type shows a generic label; every branch keeps the sender prefix.
                switch (sessionModel.lastMsgType) {
                    case 2:
                    case 58: {
                        textSpan = lastMessageString + messageView.getContext().getResources().getString(R.string.biao_v4_msg_emotion);
                    }
                    break;

                    case 1:
                        textSpan = BluedCommonUtils.emotionText(BluedCommonUtils.parseAtMentions(lastMessageString + sessionModel.lastMsgContent, false), (int) messageView.getTextSize());
                        break;

                    default:
                        textSpan = lastMessageString + messageView.getContext().getResources().getString(R.string.biao_v4_msgtype_no);
                        break;
                }
                messageView.setText(textSpan);

                // The badge caps at "99+": 150 shows "99+", 42 shows "42", and zero or a negative
                // count hides it.
                if (sessionModel.noReadMsgCount > 99) {
                    unreadCountView.setVisibility(View.VISIBLE);
                    unreadCountView.setText("99+");
                } else if (sessionModel.noReadMsgCount > 0) {
                    unreadCountView.setVisibility(View.VISIBLE);
                    unreadCountView.setText(sessionModel.noReadMsgCount + "");
                } else {
                    unreadCountView.setVisibility(View.GONE);
                }

                timeView.setVisibility(View.VISIBLE);
                // lastMsgTime is read as epoch milliseconds and formatted in the device's default
                // time zone.
                timeView.setText(timeFormat.format(new Date(sessionModel.lastMsgTime)));
            }
        }

        /**
         * Shows the default text without the prefix that bind adds for empty sessions and leaves
         * the mention view untouched.
         */
        public void resetToDefault() {
            timeView.setVisibility(View.GONE);
            unreadCountView.setVisibility(View.GONE);
            messageView.setText(messageView.getContext().getResources().getString(R.string.chat_room_default_message));
        }
    }

    /**
     * Looks up the four text views by id inside the given item view; a view absent from that
     * layout leaves its field null.
     */
    public static ChatRoomSessionItemHolder createSessionItemHolder(View itemView) {
        ChatRoomSessionItemHolder holder = new ChatRoomSessionItemHolder();

        holder.itemView = itemView;
        holder.messageView = (TextView) itemView.findViewById(R.id.tv_chat_room_session_message);
        holder.timeView = (TextView) itemView.findViewById(R.id.tv_chat_room_session_time);
        holder.unreadCountView = (TextView) itemView.findViewById(R.id.tv_chat_room_session_unread_count);
        holder.notifyMeView = (TextView) itemView.findViewById(R.id.notify_me);

        return holder;
    }

    // 按长度保留首尾字符，其余用*遮盖
    public static String maskName(String name) {
        // A null or empty name returns the empty string.
        String str = "";
        if (!TextUtils.isEmpty(name)) {
            int len = name.length();
            // head and tail are used only by the branches for lengths 2 to 6; the longer branches
            // take their edges from maskEdges.
            String head = name.substring(0, 1);
            String tail = name.substring(len - 1, len);
            // Worked cases: a 12-character name "abcdefghijkl" becomes "abc******jkl", an
            // 8-character "abcdefgh" becomes "ab****gh", a 5-character "abcde" becomes "a***e",
            // "ab" becomes "a*", and a single character becomes "*".
            if (len > 10) {
                str = maskEdges(3, name);
            } else if (len > 6 && len <= 10) {
                str = maskEdges(2, name);
            } else if (len > 2 && len <= 6) {
                StringBuilder builder = new StringBuilder();
                builder.append(head);
                for (int i = 0; i < len - 2; i++) {
                    builder.append("*");
                }
                builder.append(tail);
                str = builder.toString();
            } else if (2 == len) {
                str = head + "*";
            } else {
                str = "*";
            }
        }

        return str;
    }

    /**
     * Keeps edgeCount characters at each end and stars the rest; callers pass 3 only above length
     * 10 and 2 only above length 6, so the substrings stay in range and at least three stars
     * appear.
     */
    private static String maskEdges(int edgeCount, String name) {
        int len = name.length();
        String head = name.substring(0, edgeCount);
        String tail = name.substring(len - edgeCount, len);
        StringBuilder builder = new StringBuilder();
        builder.append(head);
        for (int i = 0; i < len - 2 * edgeCount; i++) {
            builder.append("*");
        }
        builder.append(tail);
        return builder.toString();
    }

    /**
     * A null view is skipped, but the message must be non-null; the preview uses size code 0 of
     * the sender's avatar and the main load uses size code 1, with the same round placeholder for
     * default and failure.
     */
    public static void loadAvatar(RoundedImageView imageview, ChattingModel chattingModel) {
        if (imageview == null) {
            return;
        }
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.defaultImageResId = R.drawable.user_bg_round;
        loadOptions.failImageResId = R.drawable.user_bg_round;
        loadOptions.previewUrl = ImageUtils.appendSizeSuffix(0, chattingModel.fromAvatar);
        imageview.loadImage(ImageUtils.appendSizeSuffix(1, chattingModel.fromAvatar), loadOptions, null);
    }

    public static ChattingModel createInviteChattingModel(ChatRoomManager.ReceivedInvite invite) {
        // Stays null when the invite or its inviter profile is missing.
        ChattingModel chattingModel = null;
        if (invite != null) {
            ProfileData profileData = invite.inviterProfile;
            if (profileData != null) {
                // Builds an outgoing message of type 111 addressed to the inviter's uid with the
                // localized new-private-chat text, then stores the inviter's name, avatar and
                // badge on that session.
                chattingModel = ChatHelper.getChattingModelForSendmsg(profileData.uid, (short) 111, AppInfo.getAppContext().getResources().getString(R.string.chat_room_new_private_chat), ChatHelperV4.getInstance().getSenderInfo(), "", (short) 2);
                ChatHelperV4.getInstance().updateSessionProfile(chattingModel, profileData.name, profileData.avatar, profileData.vBadge, false);
            }
        }

        return chattingModel;
    }

    /**
     * Caps the display at "9999+": 12000 gives "9999+", while 42 gives "42"; values at or below
     * 9999, negatives included, are printed as they are.
     */
    public static String formatUnreadCount(int unreadCount) {
        if (unreadCount > 9999) {
            return "9999+";
        }

        return String.valueOf(unreadCount);
    }

    /**
     * A null session yields false; otherwise a listed type, or type 1 with a listed id, is
     * unsupported, so type 1 with id 6 is true but type 2 with id 6 is false.
     */
    public static boolean isUnsupportedSession(SessionModel sessionModel) {
        boolean result = false;
        if (sessionModel != null) {
            for (short type : unsupportedSessionTypes) {
                if (sessionModel.sessionType == type) {
                    result = true;
                    break;
                }
            }

            for (int unsupportedId : unsupportedSessionIds) {
                if (unsupportedId == sessionModel.sessionId && 1 == sessionModel.sessionType) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Removes through the iterator so the list is not modified behind the loop; null entries are
     * kept, and each removal is logged with its type and id.
     */
    public static void removeUnsupportedSessions(List<SessionModel> slist) {
        if (slist == null || slist.isEmpty()) return;

        Iterator<SessionModel> it = slist.iterator();
        while (it.hasNext()) {
            SessionModel s = it.next();
            if (s != null && isUnsupportedSession(s)) {
                LogUtils.logObjects("ChatRoomEditionHelper", "removeUnsupportedSession: ", s.sessionType, " ", s.sessionId);
                it.remove();
            }
        }
    }

    /**
     * The tag string is parsed as JSON carrying a code and a message; a missing code becomes -1,
     * which matches no listed code.
     */
    public static boolean handleChooseRoomError(final int reqSeq, final String apiName, final String netRequestTag) {
        try {
            JSONObject jsonObject = new JSONObject(netRequestTag);
            int code = jsonObject.optInt("code", -1);
            for (int errorCode : toastErrorCodes) {
                if (code == errorCode) {
                    final String message = jsonObject.optString("message", "");
                    // A listed code with an empty message does not return early, so the method
                    // ends with false and no toast.
                    if (!TextUtils.isEmpty(message)) {
                        // The toast is posted to the UI handler, so this method may be called from
                        // any thread.
                        AppInfo.getUIHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.showToast(message);
                            }
                        });

                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.logThrowable("ChatRoomEditionHelper", "mayShowChooseRoomErrorToast error: ", e);
        }

        return false;
    }
}

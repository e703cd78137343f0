/*
 * Cycles through unhandled private-chat invites one at a time as a small tip inside the given
 * container, driven by a main-thread Handler. start() schedules a show after 1 s. Each show polls
 * the manager for an invite, displays it and schedules a hide after 3 s. Each hide removes the
 * tip, broadcasts the dot state locally and schedules the next show after 1 s, and the cycle stops
 * when a poll returns null. Closing or agreeing from the tip changes the invite's state and hides
 * it early, and stop() cancels all pending runs.
 */
package com.bramevo.international.chatroom;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.ReceiverAction;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 私聊邀请，提示的显示
 */
public class InviteTipDisplay implements View.OnClickListener {

    private static final String TAG = "InviteTipDisplay";

    // context
    private ChatRoomFragment fragment;
    private LayoutInflater inflater;
    private ViewGroup container;

    // show hide state
    private boolean running = false;
    /**
     * Extra sent with each hide broadcast. start() sets it true and closing or agreeing sets it
     * false, where it stays until a start() after the cycle has stopped.
     */
    private boolean broadcastState = true;
    /**
     * Uses the main looper, so both runnables run on the UI thread alongside click handling.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            invite = ChatRoomManager.getInstance().pollUnhandledInvite();
            LogUtils.logObjects(TAG, "showRun invite: ", invite);
            // An empty poll ends the cycle; setting running to false lets the next start() begin
            // again.
            if(invite == null) {
                // 没有数据，运行状态设为false
                running = false;
            } else {
                updateTip(true, invite);
                scheduleHide(3000L);
            }
        }
    };
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.warnTagged(TAG, "hideRun");
            updateTip(false, null);
            // 发送广播
            sendVisibilityBroadcast(broadcastState);
            // Schedules the next poll 1 s after the hide, so each invite shows for 3 s followed by
            // a 1 s gap.
            scheduleShow(1000L);
        }
    };

    // invite
    private ChatRoomManager.ReceivedInvite invite;

    // views
    private View tipView;
    private RoundedImageView avatarView;
    private TextView nicknameView;

    public InviteTipDisplay(ChatRoomFragment fragment, LayoutInflater inflater, ViewGroup container) {
        this.fragment = fragment;
        this.inflater = inflater;
        this.container = container;
    }

    public void start() {
        LogUtils.logObjects(TAG, "start, running ", running);
        // A second start() while the cycle is running does nothing, so broadcastState is not reset
        // mid-cycle.
        if(!running) {
            broadcastState = true;
            running = true;
            scheduleShow(1000L);
        }
    }

    public void stop() {
        LogUtils.logObjects(TAG, "stop, running ", running);
        // Pending runs are cancelled before hiding, so no queued show can bring the tip back after
        // stop().
        clearRuns();
        updateTip(false, null);
        running = false;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        int vId = view.getId();
        if(R.id.iv_chat_room_private_chat_tip_close == vId) {
            if(invite != null) {
                // The invite is marked STATE_DONE and the hide is posted with no delay; that hide
                // then schedules the next invite after 1 s as usual.
                clearRuns();
                // 关闭，此invite就直接不再显示了
                invite.state = ChatRoomManager.ReceivedInvite.STATE_DONE;
                broadcastState = false;
                scheduleHide(0L);
            }
        } else if(R.id.tv_chat_room_private_chat_tip_agree == vId) {
            if(invite != null) {
                broadcastState = false;
                // 同意
                if (BluedPreferences.isInviteAgreeNoticeMuted()) {
                    invite.state = ChatRoomManager.ReceivedInvite.STATE_SHOWN;
                    ChatRoomEditionHelper.createInviteChattingModel(invite);
                    fragment.showBackRedDot();
                } else {
                    // Clearing the pending hide keeps the tip on screen while the dialog is up;
                    // either dialog outcome then hides it at once and resumes the cycle.
                    clearRuns();
                    // 弹框
                    PrivateChatInviteAgreeDialog dialog = new PrivateChatInviteAgreeDialog(fragment.getActivity(), new PrivateChatInviteAgreeDialog.ICallback() {
                        @Override
                        public void onAgree() {
                            if(invite != null) {
                                invite.state = ChatRoomManager.ReceivedInvite.STATE_SHOWN;
                                ChatRoomEditionHelper.createInviteChattingModel(invite);
                                fragment.showBackRedDot();
                            }
                            scheduleHide(0L);
                        }

                        @Override
                        public void onDismiss() {
                            scheduleHide(0L);
                        }
                    });
                    dialog.show();
                    VdsAgent.showDialog((Dialog) dialog);
                }
            }
        }
    }

    /**
     * 开始显示
     */
    private void scheduleShow(long delay) {
        // Both schedulers clear both runnables first, so at most one show or hide from these paths
        // is pending.
        clearRuns();
        LogUtils.logObjects(TAG, "run show delay: ", delay);
        handler.postDelayed(showRunnable, delay);
    }

    /**
     * 晚点执行，隐藏
     */
    private void scheduleHide(long delay) {
        clearRuns();
        LogUtils.logObjects(TAG, "run hide delay: ", delay);
        handler.postDelayed(hideRunnable, delay);
    }

    private void clearRuns() {
        LogUtils.warnTagged(TAG, "clearRuns");
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(hideRunnable);
    }

    // 显示到提示
    private void updateTip(boolean shown, ChatRoomManager.ReceivedInvite invite) {
        // Showing needs an invite with a message, otherwise nothing changes. The tip view is
        // inflated and added to the container on the first show only, then reused.
        if(shown) {
            if(invite != null && invite.message != null) {
                if(tipView == null) {
                    tipView = createView(inflater, container);
                    container.addView(tipView);
                }

                ChatRoomEditionHelper.loadAvatar(avatarView, invite.message);
                String nickName = ChatRoomEditionHelper.maskName(invite.message.fromNickName);
                nicknameView.setText(nickName);
                // Same truncation as the history rows: a name longer than 4 characters becomes its
                // first 4 plus an ellipsis.
                if (nickName.length() > 4) {
                    nickName = nickName.substring(0, 4) + "...";
                    nicknameView.setText(nickName);
                }
                tipView.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding before the tip was ever created does nothing.
            if(tipView != null) {
                tipView.setVisibility(View.GONE);
            }
        }
    }

    // tip view
    private View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_chat_room_private_chat_tip, container, false);

        avatarView = (RoundedImageView)view.findViewById(R.id.riv_chat_room_private_chat_tip_avatar);
        // 昵称
        nicknameView = (TextView)view.findViewById(R.id.tv_chat_room_private_chat_tip_nickname);

        view.findViewById(R.id.tv_chat_room_private_chat_tip_agree).setOnClickListener(this);
        view.findViewById(R.id.iv_chat_room_private_chat_tip_close).setOnClickListener(this);

        return view;
    }

    // 发送广播
    private void sendVisibilityBroadcast(boolean state) {
        // Sent through LocalBroadcastManager, so only receivers registered in this app process get
        // showDotAction with the boolean extra.
        Intent intent = new Intent();
        intent.setAction(ReceiverAction.showDotAction);
        intent.putExtra(ReceiverAction.dotShowExtra, state);
        LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
    }
}

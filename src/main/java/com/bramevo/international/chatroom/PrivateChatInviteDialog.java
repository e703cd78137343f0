/*
 * Shows a full-screen, non-cancelable card for one chat room member, with a masked nickname and an
 * avatar, from which the user can invite that member to a private chat, block them, or insert a
 * mention into the chat room fragment. setChattingModel must be called before show(), which fills
 * the views from the model and resets the invite and block buttons. onCreate binds the views,
 * routes clicks to onClick and plays the enter animation, and onClick then dispatches by view id.
 * Inviting first shows a lazily inflated confirmation notice unless the do-not-remind preference
 * is set. Closing from the root, the back key or the mention runs playExitAnimation, which
 * dismisses after the 300 ms fade.
 */
package com.bramevo.international.chatroom;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.chatroom.model.ChatRoomInfo;
import com.bramevo.international.utils.BluedPreferences;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PrivateChatInviteDialog extends Dialog implements View.OnClickListener {

    /**
     * Supplies the activity, resources, inflater and fragmentActive flag, and receives the mention
     * and message-refresh calls.
     */
    private ChatRoomFragment chatRoomFragment;

    private FrameLayout rootLayout;
    private ImageView backgroundView;
    private RelativeLayout whitePanel;
    private LinearLayout inviteLayout;
    private RoundedImageView avatarView;
    private TextView buttonTextView;
    private TextView nicknameView;
    private ImageView arrowView;
    private ImageView blockView;
    private FrameLayout noticeLayout;

    /**
     * The member the dialog acts on; when it is null, show() leaves the views unfilled and both
     * invite and mention do nothing.
     */
    private ChattingModel chattingModel;
    /**
     * Created together with the notice in showNotice, so it is null until the notice has been
     * shown once; its enabled state, not a checked state, is the do-not-remind flag.
     */
    private View doNotRemindCheck;

    public PrivateChatInviteDialog(ChatRoomFragment chatRoomFragment) {
        super(chatRoomFragment.getActivity(), R.style.TranslucentBackground);
        // Outside touches cannot cancel the dialog; the back key goes through onBackPressed so it
        // can close the notice or animate out.
        setCancelable(false);
        StatusBarHelper.setTranslucentStatus(getWindow());
        this.chatRoomFragment = chatRoomFragment;
    }

    public void setChattingModel(ChattingModel chattingModel) {
        this.chattingModel = chattingModel;
    }

    @Override
    public void show() {
        // super.show() must run first, because on the first show it calls onCreate, which binds
        // the views used below.
        super.show();
        VdsAgent.showDialog((Dialog) this);
        if (chattingModel != null) {
            loadAvatar(avatarView, chattingModel);
            // Only the masked form of fromNickName is displayed.
            nicknameView.setText(ChatRoomEditionHelper.maskName(chattingModel.fromNickName));
            // Clears any awaiting-response state left from a previous member and re-enables a
            // block button that an earlier block disabled.
            resetInviteButton();
            enableBlockButton();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat_room_private_invite);
        rootLayout = (FrameLayout) findViewById(R.id.rl_chat_room_private_invite_root);
        avatarView = (RoundedImageView) findViewById(R.id.riv_chat_room_private_invite_avatar);
        nicknameView = (TextView) findViewById(R.id.tv_chat_room_private_invite_nickname);
        buttonTextView = (TextView) findViewById(R.id.tv_chat_room_private_invite_btn_text);
        arrowView = (ImageView) findViewById(R.id.iv_chat_room_private_invite_btn_arrow);
        inviteLayout = (LinearLayout) findViewById(R.id.ll_chat_room_private_invite_invite);
        blockView = (ImageView) findViewById(R.id.iv_chat_room_private_invite_block);
        backgroundView = (ImageView) findViewById(R.id.iv_chat_room_private_invite_bg);
        whitePanel = (RelativeLayout) findViewById(R.id.rl_chat_room_private_invite_white_panel);
        findViewById(R.id.at_him).setOnClickListener(this);
        // whitePanel gets a listener but has no branch in onClick, so taps on the card are
        // consumed and don't fall through to the root, which would close the dialog.
        whitePanel.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        blockView.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);

        // onCreate runs only on the first show of this instance, so later shows appear without the
        // enter animation.
        playEnterAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible notice and keeps the dialog open; only with no notice open
        // does it animate out.
        if (!hideNotice()) {
            playExitAnimation();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (R.id.rl_chat_room_private_invite_root == id) {
            playExitAnimation();
        } else if (R.id.iv_chat_room_private_invite_block == id) {
            blockUser();
        } else if (R.id.ll_chat_room_private_invite_invite == id) {
            // The invite shows the confirmation notice until the user sends with the box ticked;
            // after that the preference goes straight to sendInvite.
            if (!BluedPreferences.getPrivateInviteDoNotRemind()) {
                showNotice(true);
            } else {
                sendInvite();
            }
        } else if (R.id.ll_chat_room_private_invite_notice_do_not_remind == id) {
            // Flips the enabled flag used as the checkbox; it starts false when the notice is
            // inflated.
            doNotRemindCheck.setEnabled(!doNotRemindCheck.isEnabled());
        } else if (R.id.fl_chat_room_private_invite_notice_root == id
                || R.id.tv_chat_room_private_invite_notice_not_now == id) {
            showNotice(false);
        } else if (R.id.tv_chat_room_private_invite_notice_send == id) {
            // The box state is saved before sending, so a ticked box makes later invites skip this
            // notice.
            BluedPreferences.setPrivateInviteDoNotRemind(doNotRemindCheck.isEnabled());
            sendInvite();
            showNotice(false);
        } else if (R.id.at_him == id) {
            // The mention is inserted only when a member is set, and the dialog then closes.
            if (chattingModel != null) {
                chatRoomFragment.insertAtMention(chattingModel);
                playExitAnimation();
            }
        }
    }

    /**
     * Issues the private-chat request for the current room and member; if either is missing,
     * nothing happens and the button keeps its state.
     */
    private void sendInvite() {
        ChatRoomInfo chatRoomInfo = ChatRoomManager.getInstance().getCurrentChatRoom();
        if (chatRoomInfo != null && chattingModel != null) {
            // Disabling the invite layout blocks duplicate requests while one is pending; it stays
            // disabled after success and is re-enabled only by resetInviteButton, on error or on
            // the next show().
            inviteLayout.setEnabled(false);
            buttonTextView.setText(chatRoomFragment.getResources().getString(R.string.send_ing));
            arrowView.setVisibility(View.GONE);
            ChatRoomServerApi.startPrivateChat(chatRoomInfo.cid, chattingModel.fromId, new BluedUIHttpResponse(chatRoomFragment.fragmentActive) {
                @Override
                protected void onUIUpdate(BluedEntity bluedEntity) {
                    // On success the label changes to awaiting the member's response and the arrow
                    // stays hidden.
                    showAwaitingResponse((BluedEntityA) bluedEntity);
                }

                protected void showAwaitingResponse(BluedEntityA<Object> result) {
                    buttonTextView.setText(R.string.chat_room_awaiting_his_response);
                }

                @Override
                public boolean onHandleError(int errorCode, String message, String code) {
                    // The reset is posted to the UI handler so the view changes run on the main
                    // thread.
                    AppInfo.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            resetInviteButton();
                        }
                    });
                    return false;
                }
            });
        }
    }

    /**
     * Returns true only if it hid a visible notice, which lets onBackPressed consume the key; it
     * returns false when the notice was never inflated or is already hidden.
     */
    private boolean hideNotice() {
        if (null != noticeLayout && noticeLayout.getVisibility() == View.VISIBLE) {
            noticeLayout.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    private void resetInviteButton() {
        // Restores the idle invite state: default label, arrow shown and button enabled.
        buttonTextView.setText(AppInfo.getAppContext().getResources().getString(R.string.chat_room_private_invite_button));
        arrowView.setVisibility(View.VISIBLE);
        inviteLayout.setEnabled(true);
    }

    private void enableBlockButton() {
        blockView.setEnabled(true);
    }

    private void loadAvatar(RoundedImageView roundedImageView, ChattingModel chattingModel) {
        ChatRoomEditionHelper.loadAvatar(roundedImageView, chattingModel);
    }

    private void showNotice(boolean show) {
        // The notice overlay is inflated into the root layout on first use
        if (null == noticeLayout) {
            // With attachToRoot true, inflate returns rootLayout, so the notice root is looked up
            // inside it; as the last child of the FrameLayout it is drawn over the card.
            noticeLayout = (FrameLayout)
                    chatRoomFragment.getLayoutInflater().inflate(R.layout.layout_chat_room_private_invite_notice, rootLayout, true)
                            .findViewById(R.id.fl_chat_room_private_invite_notice_root);

            doNotRemindCheck = noticeLayout.findViewById(R.id.v_chat_room_private_invite_notice_do_not_remind_check);
            // The do-not-remind box starts unticked.
            doNotRemindCheck.setEnabled(false);

            noticeLayout.findViewById(R.id.ll_chat_room_private_invite_notice_panel).setOnClickListener(this);
            noticeLayout.findViewById(R.id.ll_chat_room_private_invite_notice_do_not_remind).setOnClickListener(this);
            noticeLayout.findViewById(R.id.tv_chat_room_private_invite_notice_not_now).setOnClickListener(this);
            noticeLayout.findViewById(R.id.tv_chat_room_private_invite_notice_send).setOnClickListener(this);
            noticeLayout.setOnClickListener(this);
        }
        noticeLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void blockUser() {
        // The block button is disabled at once so the same member can't be blocked twice, and
        // show() re-enables it; messages are refreshed only when the manager returns true.
        blockView.setEnabled(false);
        if (ChatRoomManager.getInstance().blockUser(chattingModel.fromId)) {
            chatRoomFragment.refreshMessages();
        }
    }

    private void playEnterAnimation() {

        // The background fades from transparent to opaque over 400 ms, and fillAfter keeps it
        // opaque after the animation ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(400L);
        alphaAnimation.setFillAfter(true);
        backgroundView.startAnimation(alphaAnimation);

        // Resets the panel's view alpha to 1 so only the slide animation affects how it looks.
        whitePanel.setAlpha(1f);
        whitePanel.startAnimation(AnimationUtils.loadAnimation(chatRoomFragment.getActivity(), R.anim.push_bottom_in));
    }

    private void playExitAnimation() {

        // The background fades out over 300 ms while the panel slides down; fillAfter holds the
        // faded state until dismiss() clears it.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(300L);
        alphaAnimation.setFillAfter(true);
        backgroundView.startAnimation(alphaAnimation);

        whitePanel.setAlpha(1f);
        whitePanel.startAnimation(AnimationUtils.loadAnimation(chatRoomFragment.getActivity(), R.anim.push_bottom_out));
        // Dismissal waits the same 300 ms as the fade so the animation can finish first; each call
        // posts its own dismiss.
        AppInfo.getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 300L);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the animations drops the held faded-out and slid-out end states, so a later
        // show() displays the background and panel again.
        backgroundView.clearAnimation();
        whitePanel.clearAnimation();
    }
}

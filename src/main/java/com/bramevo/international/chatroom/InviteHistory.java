/*
 * Shows the history of received private-chat invites as a slide-in panel inside the chat room
 * fragment, with list rows that let the user agree to or ignore each invite. When the view is
 * shown, the panel fades and slides in, and the list is filled from the manager's recent invites,
 * each of which is marked handled. When hidden, the panel animates out and the root goes GONE once
 * the fade ends. Row buttons change an invite's state in place and refresh the adapter. Agreeing
 * acts at once or, unless the notice was muted, goes through PrivateChatInviteAgreeDialog first;
 * back presses and taps outside the panel hide it.
 */
package com.bramevo.international.chatroom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.ui.msg.adapter.BaseListAdapter;
import com.bramevo.international.utils.BluedPreferences;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 私聊邀请，历史列表
 */
public class InviteHistory extends ChatRoomSubViewBase implements View.OnClickListener {

    // views
    private FrameLayout panelLayout;
    /**
     * Backdrop image behind the panel; it gets its own fade while the panel slides.
     */
    private ImageView backgroundImage;

    /**
     * Loading placeholder; it is hidden on every show because the list is filled synchronously
     * from the manager.
     */
    private FrameLayout loadingLayout;
    private View noDataView;

    private RenrenPullToRefreshListView refreshListView;
    private ListView listView;

    /**
     * Starts with an empty list in createView and is given the manager's recent invites each time
     * the panel is shown with data.
     */
    private HistoryListAdapter adapter;

    public InviteHistory(ChatRoomFragment fragment, LayoutInflater inflater, ViewGroup container) {
        super(fragment, inflater, container);
    }

    @Override
    protected void onVisibilityChanged(boolean shown) {
        super.onVisibilityChanged(shown);
        if(shown) {
            // 显示动画
            showPanel();

            // 获取数据
            List<ChatRoomManager.ReceivedInvite> recentInvites = ChatRoomManager.getInstance().getRecentInvites();
            // An empty history shows only the no-data view; any earlier adapter items stay in
            // place but are hidden along with the list.
            if(recentInvites.isEmpty()) {
                noDataView.setVisibility(View.VISIBLE);
                refreshListView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            } else {
                // Every invite listed here is flagged handled, a flag separate from its state, so
                // viewing the history alone neither agrees to nor ignores anything.
                for (ChatRoomManager.ReceivedInvite recentInvite : recentInvites) {
                    recentInvite.handled = true;
                }
                noDataView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                refreshListView.setVisibility(View.VISIBLE);
                adapter.setItems(recentInvites);
            }
        } else {
            // 隐藏动画
            hidePanel();
        }
    }

    private void showPanel() {
        rootView.setVisibility(View.VISIBLE);

        // The backdrop fades in over 400 ms, and fillAfter keeps it at full opacity after the
        // animation ends instead of snapping back.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(400L);
        alphaAnimation.setFillAfter(true);
        backgroundImage.startAnimation(alphaAnimation);

        // Resets the panel's view alpha before sliding it in, so a panel left at another alpha
        // still appears fully opaque.
        panelLayout.setAlpha(1f);
        Animation ani = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.push_top_in2);
        panelLayout.startAnimation(ani);
    }

    private void hidePanel() {
        // The fade-out takes 300 ms, shorter than the 400 ms fade-in; fillAfter keeps the backdrop
        // transparent until the root is removed.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(300L);
        alphaAnimation.setFillAfter(true);
        backgroundImage.startAnimation(alphaAnimation);

        panelLayout.setAlpha(1f);
        Animation ani = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.push_top_out2);
        panelLayout.startAnimation(ani);

        // The root goes GONE only after 300 ms, matching the fade length, so the slide-out and
        // fade can play before the view disappears.
        AppInfo.getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(View.GONE);
            }
        }, 300L);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the panel was showing and has been asked to hide, so the caller
        // knows the back press was consumed; otherwise false lets it pass on.
        boolean ret = false;
        if(isShown()) {
            setShown(false);
            ret = true;
        }
        return ret;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Only the root id acts. The panel is registered too, only to make it clickable, so taps
        // on it are consumed without matching and do not fall through to the root.
        int vId = view.getId();
        // 收起
        if(R.id.ll_chat_room_invite_history_root == vId) {
            setShown(false);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_chat_room_invite_history, container, false);

        // pull-to-refresh list view
        refreshListView = (RenrenPullToRefreshListView)view.findViewById(R.id.rprlv_chat_room_invite_history_list);
        loadingLayout = (FrameLayout)view.findViewById(R.id.fl_chat_room_invite_history_loading);
        panelLayout = (FrameLayout)view.findViewById(R.id.fl_chat_room_invite_history_panel);
        backgroundImage = (ImageView)view.findViewById(R.id.iv_chat_room_invite_history_bg);
        noDataView = view.findViewById(R.id.inc_chat_room_invite_history_nodata);
        // no data
        TextView content = (TextView)noDataView.findViewById(R.id.tv_nodata_show_msg_content);
        content.setText(R.string.chat_room_no_requests_yet);

        // Refresh is switched off right after resetting its state, since the whole history comes
        // from the manager and there is nothing to pull.
        refreshListView.resetRefreshState();
        // 不能刷新
        refreshListView.setRefreshEnabled(false);
        // list view
        listView = refreshListView.getRefreshableView();

        // The adapter starts empty; rows appear only after onVisibilityChanged hands it the recent
        // invites.
        adapter = new HistoryListAdapter(fragment.getActivity(), new ArrayList<ChatRoomManager.ReceivedInvite>());
        listView.setAdapter(adapter);

        // 收起
        view.findViewById(R.id.ll_chat_room_invite_history_root).setOnClickListener(this);
        // 侧面板，消费掉，不然会传递
        view.findViewById(R.id.fl_chat_room_invite_history_panel).setOnClickListener(this);

        // Hidden from creation, so the panel stays invisible until showPanel makes the root
        // visible.
        view.setVisibility(View.GONE);
        return view;
    }

    // 邀请记录列表
    class HistoryListAdapter extends BaseListAdapter<ChatRoomManager.ReceivedInvite> {

        public HistoryListAdapter(Context context, List<ChatRoomManager.ReceivedInvite> items) {
            super(context, items);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // A new row inflates its layout and stores its Holder as the view tag, while a
            // recycled row reuses the Holder from that tag; either way it is then rebound to the
            // invite at this position.
            Holder holder = null;
            if(convertView == null) {
                holder = new Holder();
                convertView = holder.createView(inflater, parent);
            } else {
                holder = (Holder)convertView.getTag();
            }
            holder.bind(position, items.get(position));
            return convertView;
        }

        /**
         * One Holder per row view; it remembers the invite last bound so the row's buttons act on
         * it.
         */
        class Holder implements View.OnClickListener {
            ChatRoomManager.ReceivedInvite invite;
            int position;

            // views
            RoundedImageView avatarView;
            TextView nicknameView;

            LinearLayout clickLayout;
            TextView stateView;

            public View createView(LayoutInflater inflater, ViewGroup container) {
                View view = inflater.inflate(R.layout.item_chat_room_invite_history, container, false);
                bindViews(view);
                view.setTag(this);
                return view;
            }

            public void bind(int position, ChatRoomManager.ReceivedInvite invite) {
                // A null invite or message leaves the row untouched, still showing whatever it
                // last bound.
                if(invite == null || invite.message == null) {
                    return;
                }
                this.position = position;
                this.invite = invite;

                ChatRoomEditionHelper.loadAvatar(avatarView, invite.message);
                // A masked name of up to 4 characters is shown whole; a longer one is cut to its
                // first 4 plus an ellipsis, so abcdefg displays as abcd...
                String nickName = ChatRoomEditionHelper.maskName(invite.message.fromNickName);
                nicknameView.setText(nickName);
                if (nickName.length() > 4) {
                    nickName = nickName.substring(0, 4) + "...";
                    nicknameView.setText(nickName);
                }
                // New invites show the agree and ignore controls. STATE_SHOWN reads as agreed, and
                // any other state, including STATE_DONE from ignore, reads as ignored.
                if(ChatRoomManager.ReceivedInvite.STATE_NEW == invite.state) {
                    clickLayout.setVisibility(View.VISIBLE);
                    stateView.setVisibility(View.GONE);
                } else {
                    clickLayout.setVisibility(View.GONE);
                    stateView.setVisibility(View.VISIBLE);
                    if (ChatRoomManager.ReceivedInvite.STATE_SHOWN == invite.state) {
                        stateView.setText(fragment.getResources().getString(R.string.chat_room_private_invite_history_agreed));
                    } else {
                        stateView.setText(fragment.getResources().getString(R.string.chat_room_private_invite_history_ignored));
                    }
                }
            }

            private void bindViews(View view) {
                avatarView = (RoundedImageView)view.findViewById(R.id.riv_chat_room_invite_history_avatar);
                nicknameView = (TextView)view.findViewById(R.id.tv_chat_room_invite_history_nickname);
                clickLayout = (LinearLayout)view.findViewById(R.id.ll_chat_room_invite_history_click);
                stateView = (TextView)view.findViewById(R.id.tv_chat_room_invite_history_state);

                // Both buttons route to this Holder's onClick, which acts on the invite from the
                // latest bind.
                view.findViewById(R.id.tv_chat_room_invite_history_agree).setOnClickListener(this);
                view.findViewById(R.id.iv_chat_room_invite_history_ignore).setOnClickListener(this);
            }

            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                int vId = view.getId();
                if(R.id.tv_chat_room_invite_history_agree == vId) {
                    // With the notice muted, agreeing takes effect at once: the state becomes
                    // STATE_SHOWN so the row switches to its agreed label, a chat model is created
                    // for the invite, and showBackRedDot is called on the fragment.
                    if(BluedPreferences.isInviteAgreeNoticeMuted()) {
                        invite.state = ChatRoomManager.ReceivedInvite.STATE_SHOWN;
                        HistoryListAdapter.this.notifyDataSetChanged();
                        ChatRoomEditionHelper.createInviteChattingModel(invite);
                        fragment.showBackRedDot();
                    } else {
                        // 同意，弹框
                        PrivateChatInviteAgreeDialog dialog = new PrivateChatInviteAgreeDialog(fragment.getActivity(), new PrivateChatInviteAgreeDialog.ICallback() {
                            @Override
                            public void onAgree() {
                                invite.state = ChatRoomManager.ReceivedInvite.STATE_SHOWN;
                                HistoryListAdapter.this.notifyDataSetChanged();
                                ChatRoomEditionHelper.createInviteChattingModel(invite);
                                fragment.showBackRedDot();
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                        dialog.show();
                        VdsAgent.showDialog((Dialog) dialog);
                    }
                } else if(R.id.iv_chat_room_invite_history_ignore == vId) {
                    // Ignoring only marks the invite STATE_DONE and redraws, so the row shows the
                    // ignored label; no chat model is created.
                    invite.state = ChatRoomManager.ReceivedInvite.STATE_DONE;
                    HistoryListAdapter.this.notifyDataSetChanged();
                }
            }
        }
    }
}

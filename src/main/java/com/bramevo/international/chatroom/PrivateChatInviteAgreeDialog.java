/*
 * Asks the user to confirm agreeing to a private-chat invite and reports the choice through
 * ICallback. The send button calls onAgree, while not-now, a tap on the backdrop or the back key
 * call onDismiss, and each of these closes the dialog. A do-not-remind toggle, kept as the enabled
 * flag of a view, sets the muted preference on agree, which callers check to skip this dialog
 * later.
 */
package com.bramevo.international.chatroom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.international.R;
import com.bramevo.international.utils.BluedPreferences;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 同意私聊请求弹框
 */
public class PrivateChatInviteAgreeDialog extends Dialog implements View.OnClickListener {
    private ICallback callback;

    private View doNotRemindCheck;

    public PrivateChatInviteAgreeDialog(@NonNull Context context, ICallback callback) {
        // Default cancelling is turned off; back is handled in onBackPressed instead, so the
        // callback still hears about it.
        super(context, R.style.TranslucentBackground);
        // 不可取消
        setCancelable(false);
        // 状态栏
        StatusBarHelper.setTranslucentStatus(getWindow());

        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat_room_private_invite_notice);
        initViews();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        int eId = view.getId();
        // The row toggles the check view's enabled flag, which serves as the checked state.
        if(R.id.ll_chat_room_private_invite_notice_do_not_remind == eId) {
            // 不再提醒
            doNotRemindCheck.setEnabled(!doNotRemindCheck.isEnabled());
        } else if(R.id.tv_chat_room_private_invite_notice_not_now == eId) {
            // 暂不
            notifyCancel();
            dismiss();
        } else if(R.id.tv_chat_room_private_invite_notice_send == eId) {
            // 同意
            if(doNotRemindCheck.isEnabled()) {
                // Muting is only ever switched on here. The preference is written before onAgree
                // runs, and leaving the box unchecked leaves the preference as it was.
                BluedPreferences.setInviteAgreeNoticeMuted(true);
            }
            notifyAgree();
            dismiss();
        } else if(R.id.fl_chat_room_private_invite_notice_root == eId) {
            // 点击空白
            notifyCancel();
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // 点击返回键
        notifyCancel();
        dismiss();
    }

    private void initViews() {
        // 提示
        TextView content = (TextView)findViewById(R.id.tv_chat_room_private_invite_notice_content);
        content.setText(R.string.chat_room_private_invite_agree_notice_content);
        // 不再提醒
        doNotRemindCheck = findViewById(R.id.v_chat_room_private_invite_notice_do_not_remind_check);
        // Unchecked by default each time the dialog is created.
        doNotRemindCheck.setEnabled(false);
        // 同意
        TextView send = (TextView)findViewById(R.id.tv_chat_room_private_invite_notice_send);
        send.setText(R.string.web_convention_agree);

        // click
        findViewById(R.id.fl_chat_room_private_invite_notice_root).setOnClickListener(this);
        findViewById(R.id.ll_chat_room_private_invite_notice_do_not_remind).setOnClickListener(this);
        findViewById(R.id.tv_chat_room_private_invite_notice_not_now).setOnClickListener(this);
        // The panel below also gets this listener, only so taps on it are consumed and don't reach
        // the root's cancel branch; its id matches no branch.
        send.setOnClickListener(this);
        // 面板，消费掉，不然会传递
        findViewById(R.id.ll_chat_room_private_invite_notice_panel).setOnClickListener(this);
    }

    private void notifyAgree() {
        // The callback may be null, in which case the buttons only dismiss.
        if(callback != null) {
            callback.onAgree();
        }
    }

    private void notifyCancel() {
        if(callback != null) {
            callback.onDismiss();
        }
    }

    public interface ICallback {
        void onAgree();
        void onDismiss();
    }
}

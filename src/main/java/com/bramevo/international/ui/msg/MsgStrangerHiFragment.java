/*
 * Shows the chat sessions that are filtered out as stranger sessions, in a list whose title bar
 * offers a back button, an unread badge and a clear-all action. While the fragment is started, it
 * is registered with ChatManager as a session listener. Each session update is filtered into the
 * adapter's strangerChatList, and the stranger unread total is passed to MsgControllerUtils. A
 * thread-pool task then sums unread messages over the whole session list to fill the left badge.
 * Taps open a chat, long presses confirm and delete one session, and the right title button hides
 * every listed session after confirmation.
 */
package com.bramevo.international.ui.msg;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.chat.StableSessionListListener;
import com.bramevo.android.chat.model.SessionModel;
import com.bramevo.android.chat.model.SessionSettingBaseModel;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.db.SessionSettingDao;
import com.bramevo.international.db.model.SessionSettingModel;
import com.bramevo.international.manager.ThreadPoolManager;
import com.bramevo.international.manager.ThreadPoolRunnable;
import com.bramevo.international.ui.msg.adapter.ChatStrangerListAdapter;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.bramevo.international.ui.msg.controller.tools.IMV4Method;
import com.bramevo.international.ui.msg.controller.tools.MsgControllerUtils;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MsgStrangerHiFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Simple class name, passed to startChat as the caller tag.
     */
    private String tag = MsgStrangerHiFragment.class.getSimpleName();

    private View rootView;
    /**
     * Set from getActivity on every onCreateView and used as the Context for the adapter, the
     * inflater, the dialogs and startChat.
     */
    private Context activity;

    private LinearLayout titleLeftLayout;
    private TextView leftMsgNumView;
    private TextView titleRightView;
    private RenrenPullToRefreshListView pullRefreshListView;
    private ListView listView;
    private LayoutInflater inflater;
    private ChatStrangerListAdapter strangerAdapter;
    /**
     * One listener instance for the fragment's life, so the same object is registered in onStart
     * and unregistered in onStop.
     */
    private final MsgSessionListener sessionListener = new MsgSessionListener();


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // The inflated view is kept and reused when the view is created again; only the first call
        // looks up the views and builds the adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.msg_strangerhi_main, null);
            initTitleViews();
            initListView();
            initAdapter();
        } else {
            // A reused view may still be attached to the previous container, and Android throws
            // IllegalStateException when a view that already has a parent is added again, so it is
            // detached first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    private void initTitleViews() {
        titleLeftLayout = (LinearLayout) rootView.findViewById(R.id.msg_stranger_title_left);
        titleLeftLayout.setOnClickListener(this);
        leftMsgNumView = (TextView) rootView.findViewById(R.id.msg_stranger_title_left_msg_num);
        titleRightView = (TextView) rootView.findViewById(R.id.msg_stranger_title_right);
        titleRightView.setOnClickListener(this);
    }

    /**
     * Needs rootView and activity already set, and sets listView, which initAdapter relies on
     * afterwards.
     */
    private void initListView() {
        inflater = LayoutInflater.from(activity);
        pullRefreshListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.msg_stranger_pullrefresh);
        // Pull-to-refresh is switched off, so the wrapper serves only as a holder for its inner
        // ListView.
        pullRefreshListView.setRefreshEnabled(false);
        pullRefreshListView.resetRefreshState();
        pullRefreshListView.setRefreshEnabled(false);
        listView = pullRefreshListView.getRefreshableView();
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        // The head view is added before initAdapter calls setAdapter, and the click handlers count
        // it among the leading non-session positions.
        View headView = inflater.inflate(R.layout.msg_stranger_listview_head, null);
        listView.addHeaderView(headView);

    }

    private void initAdapter() {
        strangerAdapter = new ChatStrangerListAdapter(activity);
        listView.setAdapter(strangerAdapter);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so session updates only reach the adapter while
        // the fragment is started.
        ChatManager.getInstance().registerSessionListener(sessionListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        ChatManager.getInstance().unregisterSessionListener(sessionListener);
    }

    class MsgSessionListener extends StableSessionListListener {

        @Override
        public void onUISessionDataChanged(List<SessionModel> userList) {

            if (userList == null) {
                userList = new ArrayList();
            } else {
                ChatHelperV4.prepareSessionList(userList);
            }

            // The adapter's list is replaced as a whole before notifyDataSetChanged redraws it;
            // the click handlers index into this same field.
            strangerAdapter.strangerChatList = MsgControllerUtils.getInstance().filterStrangerSessions(userList);
            strangerAdapter.notifyDataSetChanged();

            // Element 1 of the returned counts is taken as the stranger unread total; it updates
            // the message box count and is later subtracted in loadUnreadCount.
            int[] msgCounts = MsgControllerUtils.getInstance().countUnreadCounts(strangerAdapter.strangerChatList);
            MsgControllerUtils.getInstance().setMsgBoxUnreadNum(msgCounts[1]);
            // Receives the full, unfiltered session list, not the stranger subset.
            loadUnreadCount(userList, msgCounts[1]);

        }
    }

    /**
     * Runs on the thread pool because it reads session settings through SessionSettingDao; only
     * the final text update is posted back, through postIfActive.
     */
    private void loadUnreadCount(final List<SessionModel> userList, final int strangerNoReadCount) {
        ThreadPoolManager.getInstance().executeWithPriority(new ThreadPoolRunnable("MsgStrangerHiGetMsgNumEXStranger") {
            public void run() {
                super.run();
                int noReadMsgCount = 0;
                Map<String, SessionSettingBaseModel> sessionSettings = SessionSettingDao.getInstance().getSessionSettingMap();
                SessionSettingModel sessionSetting;
                List<SessionModel> localUserList = userList;
                ChatHelperV4.prepareSessionList(localUserList);
                if (localUserList != null) {
                    for (int i = 0; i < localUserList.size(); i++) {
                        SessionModel chattingUserInfo = localUserList.get(i);
                        if (sessionSettings != null) {
                            sessionSetting = (SessionSettingModel) sessionSettings.get(IMV4Method
                                    .buildSessionKey(chattingUserInfo.sessionType, chattingUserInfo.sessionId));
                        } else {
                            sessionSetting = null;
                        }
                        // A session counts toward the badge when it has no stored setting or its
                        // remind-audio value is 0; sessions whose value is nonzero are skipped.
                        if (sessionSetting == null || sessionSetting.getRemindAudio() == 0) {
                            noReadMsgCount = noReadMsgCount + chattingUserInfo.noReadMsgCount;
                        }
                    }
                }

                // The stranger total is removed only when both numbers are positive and it does
                // not exceed the sum, so the badge never goes negative. For example, a sum of 12
                // with a stranger count of 5 gives 7, while a sum of 3 with 5 stays 3.
                if (noReadMsgCount > 0 && strangerNoReadCount > 0
                        && noReadMsgCount >= strangerNoReadCount) {
                    noReadMsgCount = noReadMsgCount - strangerNoReadCount;
                }
                final int unreadTotal = noReadMsgCount;
                postIfActive(new Runnable() {
                    public void run() {
                        // A total of zero shows an empty badge rather than "0".
                        if (unreadTotal > 0) {
                            leftMsgNumView.setText("" + unreadTotal);
                        } else {
                            leftMsgNumView.setText("");
                        }

                    }
                });
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.msg_stranger_title_left:
                // The left title button closes the whole hosting activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.msg_stranger_title_right:
                CommonAlertDialog.showDialog(activity, null,
                        activity.getResources().getString(R.string.msg_clear_all_dialog_title),
                        activity.getResources().getString(R.string.msg_clear_all_dialog_content),
                        activity.getResources().getString(R.string.msg_stranger_hi_title_right),
                        activity.getResources().getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                // The second listener passed to showDialog hides every session
                                // currently held in the adapter's list.
                                MsgControllerUtils.getInstance().hideSessions(strangerAdapter.strangerChatList);
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        }, true);
                break;
            default:
                break;
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // Positions 0 and 1 are not sessions. Position 2 maps to index 0, so a tap at position 5
        // opens strangerChatList.get(3). The upper bound of size()+1 keeps the index inside the
        // list.
        if ((position >= 2) && (position <= strangerAdapter.strangerChatList.size() + 1)) {
            SessionModel sessionModel = strangerAdapter.strangerChatList.get(position - 2);

            // Records a click event with the current time before the chat opens.
            DataCollectManager.getInstance().recordEvent("MC", System.currentTimeMillis(), "ML");
            // vBadge and lastMsgFromDistance are converted to strings; tag and the final 0 are
            // forwarded as given.
            ChatHelperV4.getInstance().startChat(activity, sessionModel.sessionId, sessionModel.nickName, sessionModel.avatar,
                    String.valueOf(sessionModel.vBadge), "" + sessionModel.lastMsgFromDistance, tag, 0);

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same position range as onItemClick, written here as position > 1.
        if ((position > 1) && (position <= strangerAdapter.strangerChatList.size() + 1)) {
            final SessionModel sessionModel = strangerAdapter.strangerChatList.get(position - 2);
            // The first listener passed deletes the pressed session; sessionModel is final, so the
            // listener keeps the session chosen at press time.
            CommonAlertDialog.showDialog(activity, null,
                    activity.getResources().getString(R.string.biao_new_signin_tip),
                    activity.getResources().getString(R.string.biao_v4_chat_delete_chatfriend),
                    activity.getResources().getString(R.string.common_cancel),
                    activity.getResources().getString(R.string.common_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            deleteSession3(sessionModel);
                        }
                    }, null, null, true);
        }
        // Returning true consumes every long press, including presses on header rows, so no item
        // click follows it.
        return true;
    }

    /**
     * Deletes the session by its type and id through ChatManager.
     */
    public void deleteSession3(SessionModel session) {
        long chatId = session.sessionId;
        ChatManager.getInstance().deleteSession(session.sessionType, chatId);
    }
}

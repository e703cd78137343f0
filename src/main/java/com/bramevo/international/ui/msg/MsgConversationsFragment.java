/*
 * Shows the user's recent chat sessions in a list, with a search box and a chat room row in its
 * header, and keeps that list in step with ChatManager. While the fragment is started, it is
 * registered as both a session listener and a connection listener. Each session update is copied
 * and posted through MsgHandler, counted for new unread items, and stripped of unsupported and
 * chat room sessions. It is then sorted, and possibly split into visible and hidden stranger
 * sessions, on a pool thread before the UI lists are replaced. Searching copies matching sessions
 * from sessionList into filteredSessions, and clicks map list positions to whichever of the two
 * lists is active. A header menu and a banner let the user mark all read, delete all, open remind
 * settings or act on stranger messages.
 */
package com.bramevo.international.ui.msg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.chat.StableIMConnectListener;
import com.bramevo.android.chat.StableSessionListListener;
import com.bramevo.android.chat.model.SessionModel;
import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.ui.ActivityFragmentActive;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.activity.keyboardpage.KeyBoardFragment;
import com.bramevo.android.similarity.activity.keyboardpage.KeyboardListenLinearLayout;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.KeyboardTool;
import com.bramevo.android.similarity.utils.SearchTaskTool;
import com.bramevo.android.similarity.view.SearchEditText;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.app.EventRecordThread;
import com.bramevo.international.chatroom.ChatRoomEditionHelper;
import com.bramevo.international.chatroom.ChatRoomFragment;
import com.bramevo.international.chatroom.ChatRoomManager;
import com.bramevo.international.chatroom.ChatRoomServerApi;
import com.bramevo.international.chatroom.model.ChatRoomInfo;
import com.bramevo.international.customview.PopMenu;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.db.model.SessionSettingModel;
import com.bramevo.international.manager.ThreadPoolManager;
import com.bramevo.international.manager.ThreadPoolRunnable;
import com.bramevo.international.ui.find.observer.FeedReplyObserver;
import com.bramevo.international.ui.find.observer.MsgFragmentDataObserver;
import com.bramevo.international.ui.group.GroupNotifyFragment;
import com.bramevo.international.ui.msg.adapter.ChatFriendListAdapter;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.bramevo.international.ui.msg.controller.tools.MsgControllerUtils;
import com.bramevo.international.ui.msg.customview.MenuLayout;
import com.bramevo.international.ui.setting.fragment.RemindSettingFragment;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.bramevo.international.view.tip.CommonNotification;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MsgConversationsFragment extends KeyBoardFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SearchTaskTool.TaskListener {
    private String logTag = MsgFragment.class.getSimpleName();
    /**
     * Passed to checkMsgBoxStatus and to both chat room server responses created here, tying those
     * callbacks to this fragment.
     */
    private final ActivityFragmentActive activeHelper = new ActivityFragmentActive(this);

    /**
     * Sessions shown when the search box is empty; only replaced in handleSessionMessage, its
     * posted Runnable and the stranger dialog's yes button, never from a pool thread.
     */
    public List<SessionModel> sessionList = new ArrayList<SessionModel>();//显示的session
    // Unread chats and notices at the last session list, so that only more of them raise a tab dot.
    private int unreadChats;
    private int unreadNotices;
    /**
     * Sessions from sessionList that match the current search text; the click handlers index into
     * this list instead of sessionList whenever the search box holds text.
     */
    public List<SessionModel> filteredSessions = new ArrayList<SessionModel>();
    private final MsgSessionListener sessionListener = new MsgSessionListener();
    private final MsgConnectListener connectListener = new MsgConnectListener();
    /**
     * Stranger sessions split off from the visible list when the message box status is 1, deleted
     * as a group when the message box entry is deleted; it keeps its previous value for any other
     * status.
     */
    public List<SessionModel> hiddenSessions = new ArrayList<SessionModel>();

    private LinearLayout noDataLayout;
    private RenrenPullToRefreshListView pullRefreshList;
    private ListView listView;
    private ChatFriendListAdapter adapter;
    private KeyboardListenLinearLayout keyboardLayout;
    private View keyboardView;
    private TextView connectStatus;
    private View connectRoot;
    private Context context;
    private LayoutInflater inflater;
    private Dialog loadingDialog;
    private View rootView;
    private View searchTopLine;
    public SearchEditText searchEdit;
    private ImageView searchDelButton;
    private TextView searchCancelButton;

    private View searchHeadView;
    /**
     * Set at the end of initHeaderView to the header built there; updateNoDataTopMargin reads its
     * height, so it stays null until the header exists.
     */
    private LinearLayout headerLayout = null;
    private View tooMuchRoot;
    private TextView tooMuchText;
    private ImageView tooMuchCloseButton;
    private ImageView headMenuButton;
    /**
     * Header row for the chat room session: bindChatRoomSession fills it, and an exit from the
     * room resets it to its default look.
     */
    private ChatRoomEditionHelper.ChatRoomSessionItemHolder chatRoomItemHolder;

    /**
     * The root view is inflated and wired only once and then reused on later calls, so list state
     * and listeners survive a view recreation of the same fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is refreshed on every call, while the views are built only when rootView is
        // still null.
        context = getActivity();

        if (rootView == null) {
            EventRecordThread.recordMsgPageCreate();
            rootView = inflater.inflate(R.layout.fragment_msg_coversation, null);
            initViews();

            bindKeyboardLayout(keyboardLayout);

            initHeaderView();
            initAdapter();

            pullRefreshList.setRefreshEnabled(false);//初始化后再设置下拉刷新
        } else {
            // A cached view may still be attached to the previous container; Android refuses to
            // add a view that already has a parent, so it is detached first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that constructs the fragment.
     */
    public Handler msgHandler = new MsgHandler(this);

    /**
     * Holds the fragment weakly so queued messages do not keep it alive; messages arriving after
     * it has been collected are dropped.
     */
    static class MsgHandler extends Handler {
        private WeakReference<Fragment> fragmentRef;

        MsgHandler(Fragment fragment) {
            fragmentRef = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Fragment fragment = fragmentRef.get();
            // The reference is cast back to MsgConversationsFragment, the only fragment type this
            // handler is built with here.
            if (fragment != null) {
                ((MsgConversationsFragment) fragment).handleSessionMessage(msg);
            }
        }
    }

    /**
     * Called by the search box, since initHeaderView registers this fragment as its SearchTaskTool
     * task listener.
     */
    @Override
    public void onSearch(String text) {
        filterSessions(text);
    }

    /**
     * Moves the first chat room session out of the update into the header row: it is bound to
     * chatRoomItemHolder and removed through the iterator, so it does not also appear among the
     * ordinary rows. Only one is taken, and it is removed even when the holder is null.
     */
    private void bindChatRoomSession(LocalMsg msg) {
        if (msg != null && msg.sessions != null && !msg.sessions.isEmpty()) {
            Iterator<SessionModel> iterator = msg.sessions.iterator();
            while (iterator.hasNext()) {
                SessionModel session = iterator.next();
                if (session != null && ChatRoomManager.getInstance().isChatRoomSession(session)) {
                    if (chatRoomItemHolder != null)
                        chatRoomItemHolder.bind(session);
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Shows the empty-state layout and pushes it down by the header's current height so the search
     * box and chat room row do not cover it. The params are cast to RelativeLayout.LayoutParams,
     * so the empty view must sit in a RelativeLayout; before the header is laid out, its height is
     * 0.
     */
    private void updateNoDataTopMargin() {
        if (noDataLayout != null) {
            noDataLayout.setVisibility(View.VISIBLE);
            if (headerLayout != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)noDataLayout.getLayoutParams();
                params.topMargin = headerLayout.getHeight();
                noDataLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Runs on the handler's thread for each session update; only what 102 is handled. The order
     * matters: unread counts are taken before unsupported sessions are removed, the chat room
     * session is pulled out before the emptiness checks, and the list is sorted and split only
     * after checkMsgBoxStatus reports a status.
     */
    public void handleSessionMessage(Message msg) {
        switch (msg.what) {
            case 102:
                LocalMsg localMsg = (LocalMsg) msg.obj;

                if (localMsg != null) {
                    // New unread chats raise the Chats dot; new unread notices (system session 3,
                    // which the notification list marks read) raise the Notifications dot.
                    int chats = 0;
                    int notices = 0;
                    // Example: with previous counts of 3 chats and 2 notices, an update holding
                    // session type 1 id 3 with 2 unread plus a private chat with 4 unread gives
                    // chats 4 and notices 2, so only tab 0 gets a dot.
                    for (SessionModel session : localMsg.sessions) {
                        if (session.sessionType == 1 && session.sessionId == 3) {
                            notices += session.noReadMsgCount;
                        } else if (!ChatRoomEditionHelper.isUnsupportedSession(session)) {
                            chats += session.noReadMsgCount;
                        }
                    }
                    if (chats > unreadChats) {
                        MsgFragmentDataObserver.getInstance().notifyShowTabDot(0);
                    }
                    if (notices > unreadNotices) {
                        MsgFragmentDataObserver.getInstance().notifyShowTabDot(1);
                    }
                    // The new counts become the baseline even when they drop, so after reading
                    // down to 0, any later unread message raises the dot again.
                    unreadChats = chats;
                    unreadNotices = notices;
                    // Unsupported sessions are dropped only after counting, so they never reach
                    // the visible list, but session 3's notices were already counted whatever this
                    // call does with it.
                    ChatRoomEditionHelper.removeUnsupportedSessions(localMsg.sessions);
                }

                bindChatRoomSession(localMsg);

                // On an empty update, the empty view is shown, the search is cleared and
                // sessionList is swapped for a new empty list before the adapter refreshes.
                if (localMsg == null || localMsg.sessions == null || localMsg.sessions.size() == 0) {
                    updateNoDataTopMargin();
                    resetSearch();
                    sessionList = new ArrayList<SessionModel>();
                    adapter.notifyDataSetChanged();
                }

                // list is the private copy made in MsgSessionListener, minus the removed sessions;
                // the pool task below reads it after this method has returned.
                final List<SessionModel> list = localMsg.sessions;

                // A non-empty update hides the empty view; an empty one shows it below the header
                // and clears the search.
                if (list.size() > 0) {
                    if (noDataLayout != null)
                        noDataLayout.setVisibility(View.GONE);

                } else {
                    // 显示暂无私信
                    updateNoDataTopMargin();
                    resetSearch();
                }

                // 有搜索出来，却变成空的List
                if (filteredSessions.size() == 0) {
                    // This also runs when no search is active, since filteredSessions is then
                    // empty; each such update clears the search text and hides the keyboard.
                    resetSearch();
                }

                // checkMsgBoxStatus decides how stranger sessions are treated: status 1 splits
                // them off, status 2 shows the too-many banner, and any other status just shows
                // the sorted list.
                MsgControllerUtils.getInstance().checkMsgBoxStatus(activeHelper, list, new MsgControllerUtils.MsgBoxListener() {

                    @Override
                    public void onMsgBoxStatus(final List<SessionModel> sessions, final int status) {
                        ThreadPoolManager.getInstance().executeWithPriority(new ThreadPoolRunnable("MsgConversationHandleMsg") {

                            @Override
                            public void run() {
                                super.run();
                                final List<List<SessionModel>> allSessionList = new ArrayList<List<SessionModel>>();
                                List<SessionModel> visibleSessions = new ArrayList<SessionModel>();
                                // Sorting works on a copy, so list itself is never reordered; the
                                // two results are packed into allSessionList and read back as
                                // final locals for the UI Runnable.
                                visibleSessions.addAll(list);
                                ChatHelperV4.sortSessions(visibleSessions);
                                List<SessionModel> moreSessions = new ArrayList<SessionModel>();
                                switch (status) {
                                    case 1:
                                        // splitStrangerSessions returns two lists: index 0 stays
                                        // visible and index 1 becomes hiddenSessions.
                                        List<List<SessionModel>> splitList = MsgControllerUtils.getInstance().splitStrangerSessions(visibleSessions);
                                        visibleSessions = splitList.get(0);
                                        moreSessions = splitList.get(1);
                                        break;
                                }
                                allSessionList.add(visibleSessions);
                                allSessionList.add(moreSessions);

                                final List<SessionModel> finalVisibleList = allSessionList.get(0);
                                final List<SessionModel> finalMoreList = allSessionList.get(1);

                                // The UI fields and the adapter are touched only inside this
                                // Runnable, never on the pool thread.
                                postIfActive(new Runnable() {

                                    @Override
                                    public void run() {
                                        // sessionList is cleared and refilled in place, so the
                                        // list object the fragment holds stays the same.
                                        sessionList.clear();
                                        sessionList.addAll(finalVisibleList);
                                        switch (status) {
                                            case 1:
                                                hiddenSessions = finalMoreList;
                                                break;
                                            case 2:
                                                // Status 2 keeps every session visible and only
                                                // shows the banner; tapping its text opens the
                                                // stranger dialog.
                                                tooMuchRoot.setVisibility(View.VISIBLE);
                                                break;
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                    }
                });

                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called once from onCreateView, before the header is built, to give KeyBoardFragment the
     * layout whose size changes are watched.
     */
    public void bindKeyboardLayout(KeyboardListenLinearLayout keyboardRelativeLayout) {
        super.setKeyboardLayout(keyboardRelativeLayout);
    }

    @Override
    public void onKeyboardStateChanged(int state) {
        switch (state) {
            // While the keyboard is up, an overlay view watches touches: a touch down outside the
            // search header's focused rectangle hides the keyboard.
            case -3:// keyboard shown
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                Rect rect = new Rect();
                                // getFocusedRect fills the rectangle in the search header's own
                                // coordinates, and the touch position on the overlay is compared
                                // against it.
                                searchHeadView.getFocusedRect(rect);
                                if (!rect.contains((int) event.getX(),
                                        (int) event.getY())) {
                                    KeyboardTool.hideKeyboard(MsgConversationsFragment.this
                                            .getActivity());
                                }
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });

                // FeedReplyObserver listeners are told at once that the keyboard is open; the
                // closed state is reported only after a delay.
                FeedReplyObserver.getInstance().notifyReplyState(true);
                break;
            case -2:// keyboard hidden
                keyboardView.setVisibility(View.GONE);
                keyboardView.setOnTouchListener(null);
                // The closed state is posted 20 ms later on the app's UI handler rather than sent
                // immediately.
                AppInfo.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("drb", "msg  msg");
                        FeedReplyObserver.getInstance().notifyReplyState(false);
                    }
                }, 20);

                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventRecordThread.recordMsgPageResume();
        EventRecordThread.recordMsgPageShow();

        CommonNotification.clearNotifications();
    }

    /**
     * Listeners are registered here and removed in onStop, so session and connection updates reach
     * this fragment only while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        ChatManager.getInstance().registerSessionListener(sessionListener);
        ChatManager.getInstance().registerIMStatusListener(connectListener);

    }

    @Override
    public void onStop() {
        super.onStop();
        ChatManager.getInstance().unregisterSessionListener(sessionListener);
        ChatManager.getInstance().unregisterIMStatusListener(connectListener);
    }

    // ChatSession变化
    class MsgSessionListener extends StableSessionListListener {
        /**
         * Copies the incoming list before posting it, so later changes to tempList cannot affect
         * the queued update; the copy travels to handleSessionMessage in a LocalMsg with what 102.
         */
        public void onUISessionDataChanged(List<SessionModel> tempList) {
            List<SessionModel> list = new ArrayList<SessionModel>();
            list.addAll(tempList);
            Message msg = new Message();
            msg.what = 102;
            LocalMsg localMsg = new LocalMsg();
            localMsg.sessions = list;
            msg.obj = localMsg;
            msgHandler.sendMessage(msg);
        }
    }

    /**
     * Carrier for one session update inside a Message's obj field.
     */
    class LocalMsg {
        public List<SessionModel> sessions;
    }

    /**
     * Each callback touches the connection banner only once initViews has found its views.
     * Connected hides it; connecting, receiving and disconnected show it with the matching text.
     */
    class MsgConnectListener extends StableIMConnectListener {
        public void onUIConnecting() {
            if (null != connectRoot && null != connectStatus) {
                LogUtils.logIm(logTag, "IMStatus===onConnecting");
                connectRoot.setVisibility(View.VISIBLE);
                connectStatus.setText(context.getResources().getString(R.string.chat_connecting));
            }
        }

        @Override
        public void onUIConnected() {
            if (null != connectRoot && null != connectStatus) {
                LogUtils.logIm(logTag, "IMStatus===onConnected");
                connectRoot.setVisibility(View.GONE);
            }
        }

        @Override
        public void onUIReceiving() {
            if (null != connectRoot && null != connectStatus) {
                LogUtils.logIm(logTag, "IMStatus===onDisconnected");
                connectRoot.setVisibility(View.VISIBLE);
                connectStatus.setText(context.getResources().getString(R.string.chat_receiving));
            }
        }

        @Override
        public void onUIDisconnected() {
            if (null != connectRoot && null != connectStatus) {
                LogUtils.logIm(logTag, "IMStatus===onDisconnected");
                connectRoot.setVisibility(View.VISIBLE);
                connectStatus.setText(context.getResources().getString(R.string.chat_disconnect));
            }
        }
    }

    /**
     * 1.2 初始化adapter
     */
    private void initAdapter() {
        // The adapter receives the fragment itself. It is set after initHeaderView has added the
        // header, since older ListView versions require headers to be added before setAdapter.
        adapter = new ChatFriendListAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * 1.1、初始化布局
     */
    private void initViews() {
        // The inflater is kept for initHeaderView and the stranger dialog, and listView found here
        // receives the header, so this method must run before both.
        inflater = LayoutInflater.from(context);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_nodata_chats);
        TextView noDataTextView = (TextView) noDataLayout.findViewById(R.id.tv_nodata_show_msg_content);
        noDataTextView.setText(R.string.chat_room_no_private_message_yet);

        loadingDialog = CommonMethod.getLoadingDialog(context);
        keyboardLayout = (KeyboardListenLinearLayout) rootView.findViewById(R.id.keyboardRelativeLayout);
        keyboardView = rootView.findViewById(R.id.keyboard_view);
        pullRefreshList = (RenrenPullToRefreshListView) rootView.findViewById(R.id.msg_frient_pullrefresh);
        pullRefreshList.setRefreshEnabled(false);//下拉刷新
        pullRefreshList.hideAutoLoadMore();

        listView = pullRefreshList.getRefreshableView();
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);

        // Both helpers rely on rootView, context and the inflater set above.
        initPopMenu();
        initTooMuchView();

        // The connection banner starts hidden until MsgConnectListener reports a state.
        connectRoot = rootView.findViewById(R.id.msg_connect_root);
        connectRoot.setVisibility(View.GONE);
        connectStatus = (TextView) rootView.findViewById(R.id.msg_connect_status);
    }

    private PopMenu popMenu;
    /**
     * Builds the three-item menu opened by the header's menu button: mark every session read,
     * delete every session after confirmation, or open remind settings.
     */
    private void initPopMenu() {
        MenuLayout menuLayout = new MenuLayout(getActivity());
        List<String> menuItems = new ArrayList<>();
        menuItems.add(getResources().getString(R.string.biao_v4_right_pup_one));
        menuItems.add(getResources().getString(R.string.biao_v4_right_pup_two));
        menuItems.add(getResources().getString(R.string.biao_v4_right_pup_three));
        menuLayout.setMenuItems(menuItems);
        popMenu = new PopMenu(context, menuLayout);
        // Color 0 is fully transparent, so only the menu layout is drawn and the popup's own
        // background does not show.
        popMenu.getContentView().setBackgroundColor(0);
        menuLayout.setmListener(new MenuLayout.MenuItemListener() {
            @Override
            public void onMenuItemClick(View view, int position) {
                popMenu.hide();
                switch (position) {
                    case 0:
                        ChatHelperV4.getInstance().readAllSessions();
                        break;
                    case 1:
                        // Deleting all sessions is confirmed first. The delete runs on the thread
                        // pool behind the loading dialog, and the dialog is dismissed and the
                        // search cleared in the posted Runnable.
                        CommonAlertDialog.showDialog(context, null, context.getResources().getString(R.string.biao_new_signin_tip),
                                context.getResources().getString(R.string.biao_v4_clear_friend_list),
                                context.getResources().getString(R.string.common_cancel),
                                context.getResources().getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        loadingDialog.show();

                                        ThreadPoolManager.getInstance()
                                                .executeWithPriority(new ThreadPoolRunnable("deleteAllSessions") {

                                                    @Override
                                                    public void run() {
                                                        super.run();
                                                        ChatHelperV4.getInstance().deleteAllSessions();
                                                        postIfActive(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                loadingDialog.dismiss();
                                                                resetSearch();
                                                            }
                                                        });

                                                    }
                                                });
                                    }
                                }, null, null, true);
                        break;
                    case 2:
                        TerminalActivity.showFragment(getActivity(), RemindSettingFragment.class, null);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sets up the banner shown for message box status 2. Tapping its text opens a dialog about
     * stranger messages, while its close button just hides it.
     */
    private void initTooMuchView() {
        tooMuchRoot = rootView.findViewById(R.id.msg_too_much_root);
        tooMuchRoot.setVisibility(View.GONE);
        tooMuchText = (TextView) rootView.findViewById(R.id.msg_no_grouptype_view_text);
        tooMuchText.setText(R.string.msg_too_much_text);
        tooMuchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog clears the stored stranger check time, while the close button
                // marks it; both hide the banner.
                MsgControllerUtils.getInstance().clearStrangerCheckTime();
                tooMuchRoot.setVisibility(View.GONE);
                View contentView = inflater.inflate(R.layout.msg_stranger_too_much_dialog, null);
                final AlertDialog tooMuchDialog = CommonAlertDialog.showContentDialog(context, contentView);
                // Back presses and outside taps are both blocked, so the dialog closes only
                // through its yes or no button.
                tooMuchDialog.setCancelable(false);
                tooMuchDialog.setCanceledOnTouchOutside(false);
                TextView yesButton = (TextView) contentView.findViewById(R.id.msg_stranger_too_much_yes);
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tooMuchDialog.cancel();
                        // Accepting requests the stranger setting and keeps only the first part of
                        // the split of the current sessionList. It then refreshes the adapter and
                        // asks ChatManager for a new session list notification; hiddenSessions is
                        // not updated here.
                        MsgControllerUtils.getInstance().requestStrangerMsgSetting();
                        List<List<SessionModel>> splitList = MsgControllerUtils.getInstance().splitStrangerSessions(
                                sessionList);
                        sessionList = splitList.get(0);
                        adapter.notifyDataSetChanged();
                        ChatManager.getInstance().triggerSessionListNotify();
                    }
                });

                TextView noButton = (TextView) contentView.findViewById(R.id.msg_stranger_too_much_no);
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tooMuchDialog.cancel();
                    }
                });
            }
        });
        tooMuchCloseButton = (ImageView) rootView.findViewById(R.id.msg_no_grouptype_view_close);
        tooMuchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tooMuchRoot.setVisibility(View.GONE);
                MsgControllerUtils.getInstance().markStrangerCheckTime();
            }
        });

    }

    /**
     * 1.4.3、处理搜索
     */
    private void resetSearch() {
        // Clears filteredSessions, empties the search box and hides the keyboard. Emptying the
        // text also fires the text watcher, which keeps the delete and cancel buttons hidden.
        filteredSessions.clear();
        searchDelButton.setVisibility(View.GONE);
        searchCancelButton.setVisibility(View.GONE);
        searchEdit.setText("");
        KeyboardTool.hideKeyboard(getActivity());

    }

    /**
     * 2、近期会话固定header
     */
    private void initHeaderView() {
        // Builds one list header holding the search box and the chat room row; the click handlers
        // treat list positions 0 and 1 as non-session rows.
        searchHeadView = inflater.inflate(R.layout.msg_friend_head_search, null);
        searchTopLine = searchHeadView.findViewById(R.id.convers_search_top_line);
        searchEdit = (SearchEditText) searchHeadView.findViewById(R.id.search_edt);
        headMenuButton = (ImageView) searchHeadView.findViewById(R.id.msg_head_menu);
        final ImageView newDot = (ImageView) searchHeadView.findViewById(R.id.img_new_dot_conver);
        // The new-dot badge stays visible until the menu button has been tapped once; the tap is
        // stored through BluedPreferences and checked each time the header is built.
        if(!BluedPreferences.isMsgMenuClicked()){
            newDot.setVisibility(View.VISIBLE);
        }
        headMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newDot.setVisibility(View.GONE);
                BluedPreferences.setMsgMenuClicked();
                popMenu.show(searchTopLine);
            }
        });
        searchDelButton = (ImageView) searchHeadView.findViewById(R.id.search_del);
        searchCancelButton = (TextView) searchHeadView.findViewById(R.id.search_cancel);
        searchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearch();
            }
        });
        // The fragment is the task listener, so search text arrives in onSearch and from there
        // goes to filterSessions.
        searchEdit.setEditorActionListener(true);
        searchEdit.setTaskListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete and cancel buttons are shown only while the box holds text.
                if (!StringDealwith.isNullOrEmpty(searchEdit.getText().toString())) {
                    searchDelButton.setVisibility(View.VISIBLE);
                    searchCancelButton.setVisibility(View.VISIBLE);
                } else {
                    searchDelButton.setVisibility(View.GONE);
                    searchCancelButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable e) {
            }
        });
        searchDelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        // The chat room row is inflated separately and handed to ChatRoomEditionHelper, whose
        // holder later shows the bound chat room session.
        View chatRoomItemView = inflater.inflate(R.layout.item_chat_room_session, null);
        chatRoomItemHolder = ChatRoomEditionHelper.createSessionItemHolder(chatRoomItemView);
        chatRoomItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap clears the left-room flag. With no current room (null or cid 0), it calls
                // chooseChatRoom with 0 behind a loading dialog; otherwise it opens the current
                // room directly.
                BluedPreferences.setChatRoomLeft(false);
                final ChatRoomInfo info = ChatRoomManager.getInstance().getCurrentChatRoom();
                if (info == null || info.cid == 0) {
                    final Dialog dialog = CommonMethod.getLoadingDialog(MsgConversationsFragment.this.getActivity());
                    ChatRoomServerApi.chooseChatRoom(0, new BluedUIHttpResponse<BluedEntityA<ChatRoomInfo>>(activeHelper) {

                        @Override
                        protected void onUIUpdate(BluedEntityA<ChatRoomInfo> entity) {
                            onChooseResult(entity);
                        }

                        @Override
                        protected void onUIStart() {
                            super.onUIStart();
                            CommonMethod.showDialog(dialog);
                        }

                        protected void onChooseResult(final BluedEntityA<ChatRoomInfo> result) {
                            // Only a first entry with a non-zero cid is used: it becomes the
                            // current room, ChatManager switches to its cid and the room opens.
                            // Any other result shows the network error toast.
                            if (result.hasData()) {
                                ChatRoomInfo info = result.data.get(0);
                                if (info != null && info.cid != 0) {
                                    ChatRoomManager.getInstance().setCurrentChatRoom(info);
                                    ChatManager.getInstance().switchRoomChat(info.cid);
                                    ChatRoomFragment.open(getActivity());
                                    return;
                                }
                            }
                            LogUtils.showToast(AppInfo.getAppContext().getResources().getString(R.string.common_net_error));
                        }

                        @Override
                        public boolean onHandleError(int errorCode, String errorMessage, String responseRawData) {
                            LogUtils.logObjects(logTag, "choose room onHandleError: ", errorCode, " ", errorMessage, " ", responseRawData);
                            // Errors are logged, and ChatRoomEditionHelper's answer is returned as
                            // this handler's result.
                            return ChatRoomEditionHelper.handleChooseRoomError(errorCode, errorMessage, responseRawData);
                        }

                        @Override
                        protected void onUIFinish() {
                            super.onUIFinish();
                            CommonMethod.closeDialog(dialog);

                        }
                    });
                } else {
                    ChatRoomFragment.open(getActivity());
                }
            }
        });

        // A long press asks whether to leave the room; returning true consumes it, so the tap
        // handler does not also run.
        chatRoomItemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommonAlertDialog.showDialog(context, null, context.getResources().getString(R.string.biao_new_signin_tip),
                        context.getResources().getString(R.string.chat_room_exit_remind_content),
                        context.getResources().getString(R.string.chat_room_stay),
                        context.getResources().getString(R.string.chat_room_leave), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The server is called only when a current room with a non-zero
                                // cid exists; otherwise confirming does nothing.
                                final ChatRoomInfo info = ChatRoomManager.getInstance().getCurrentChatRoom();
                                if (info != null && info.cid != 0) {
                                    ChatRoomServerApi.exitChatRoom(info.cid, new BluedUIHttpResponse<BluedEntityA<Object>>(activeHelper) {
                                        @Override
                                        protected void onUIUpdate(BluedEntityA<Object> entity) {
                                            onExitResult(entity);
                                        }

                                        protected void onExitResult(final BluedEntityA<Object> result) {
                                            // Whatever the update's contents, local room state is
                                            // cleared: the left flag is set, invites and blocked
                                            // units are cleared, the current room becomes null,
                                            // chat switches to 0 and the header row is reset.
                                            BluedPreferences.setChatRoomLeft(true);
                                            ChatRoomManager.getInstance().getReceivedInvites().clear();
                                            ChatRoomManager.getInstance().clearBlockedUnits();
                                            ChatRoomManager.getInstance().setCurrentChatRoom((ChatRoomInfo) null);
                                            ChatManager.getInstance().switchRoomChat(0);
                                            if (chatRoomItemHolder != null) {
                                                chatRoomItemHolder.resetToDefault();
                                            }
                                        }
                                    });
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        }, null, true);
                return true;
            }
        });

        // The local headerLayout shadows the field and is stored in it last, after being added to
        // listView.
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.addView(searchHeadView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerLayout.addView(chatRoomItemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(headerLayout);
        this.headerLayout = headerLayout;
    }

    /**
     * 3、ListView的item事件监听
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long arg3) {
        // Positions 0 and 1 are non-session rows, so session rows start at 2 and map to index
        // position - 2. Example: with 3 matching sessions, positions 2 to 4 pick indexes 0 to 2,
        // and position 5 (above 3 + 1) is rejected. Out-of-range presses still return true,
        // consuming them.
        if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
            if (position <= 1 || position > filteredSessions.size() + 1) {
                return true;
            }
            // selectedSession is a field because the dialog callback reads it later; another long
            // press before confirming replaces it.
            selectedSession = filteredSessions.get(position - 2);

        } else {
            if (position <= 1 || position > sessionList.size() + 1) {
                return true;
            }
            selectedSession = sessionList.get(position - 2);
        }

        CommonAlertDialog.showDialog(context, null, context.getResources().getString(R.string.biao_new_signin_tip),
                context.getResources().getString(R.string.biao_v4_chat_delete_chatfriend),
                context.getResources().getString(R.string.common_cancel),
                context.getResources().getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The message box entry stands for the hidden stranger sessions, so
                        // deleting it deletes all of hiddenSessions; any other entry deletes just
                        // that session.
                        if (MsgControllerUtils.getInstance().isMsgBoxSession(selectedSession)) {
                            clearHiddenSessions();
                        } else {
                            deleteSession2(selectedSession);
                        }
                    }
                }, null, null, true);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SessionModel sessionModel;
        if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
            // Uses the same mapping as onItemLongClick: rows 0 and 1 are skipped, and position 2
            // is the first session of whichever list is active.
            if (position < 2 || position > filteredSessions.size() + 1) {
                return;
            }
            sessionModel = filteredSessions.get(position - 2);

        } else {
            if (position < 2 || position > sessionList.size() + 1) {
                return;
            }
            sessionModel = sessionList.get(position - 2);
        }

        // Routing by sessionType: type 1 opens group notifications for id 2 or a subscribe chat
        // for id 5, and does nothing for other ids. Types 2 and 3 open a chat with last argument 0
        // or 1, with only type 2 recording an event and passing the distance. Type 6668 opens
        // MsgStrangerHiFragment.
        switch (sessionModel.sessionType) {
            case 1:
                if (sessionModel.sessionId == 2) {// Group Notify
                    Bundle bundle = new Bundle();
                    bundle.putLong(MsgChattingFragment.ARG_SESSION_ID, sessionModel.sessionId);
                    bundle.putShort(MsgChattingFragment.ARG_SESSION_TYPE, (short) 1);
                    TerminalActivity.showFragment(context, GroupNotifyFragment.class, bundle);
                } else if (sessionModel.sessionId == 5) {
                    ChatHelperV4.getInstance().startSubscribeChat(context, sessionModel.sessionId, sessionModel.maxHasReadMsgID);
                }
                break;
            case 2:
                DataCollectManager.getInstance().recordEvent("MC", System.currentTimeMillis(), "ML");
                ChatHelperV4.getInstance().startChat(context, sessionModel.sessionId, sessionModel.nickName, sessionModel.avatar,
                        String.valueOf(sessionModel.vBadge), sessionModel.lastMsgFromDistance + "", logTag, 0);
                break;
            case 3:
                ChatHelperV4.getInstance().startChat(context, sessionModel.sessionId, sessionModel.nickName, sessionModel.avatar,
                        String.valueOf(sessionModel.vBadge), "", logTag, 1);
                break;
            case 6668:
                TerminalActivity.showFragment(context, MsgStrangerHiFragment.class, null);
                break;
        }
    }

    //选中的session
    SessionModel selectedSession = null;

    /**
     * Deletes the session in ChatManager by type and id, then drops it from filteredSessions;
     * sessionList is not edited here.
     */
    public void deleteSession2(SessionModel session) {
        long chatId = session.sessionId;
        ChatManager.getInstance().deleteSession(session.sessionType, chatId);

        removeSelectedSession();
    }

    /**
     * Deletes every session in hiddenSessions through MsgControllerUtils, then drops the selected
     * entry from filteredSessions.
     */
    public void clearHiddenSessions() {
        if (null != hiddenSessions) {
            MsgControllerUtils.getInstance().deleteSessionsAndChattings(hiddenSessions);
        }
        removeSelectedSession();
    }

    /**
     * Only filteredSessions is edited; the contains check skips sessions that are not in it.
     */
    private void removeSelectedSession() {
        if (filteredSessions.contains(selectedSession)) {
            filteredSessions.remove(selectedSession);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 过滤聊天用户
     */
    private void filterSessions(String filterStr) {
        // An empty sessionList leaves filteredSessions as it was; otherwise filteredSessions is
        // rebuilt from scratch on each search.
        if (sessionList != null && sessionList.size() > 0) {
            filteredSessions.clear();
            for (SessionModel model : sessionList) {
                SessionSettingModel settingModel = (SessionSettingModel) model.sessionSettingModel;
                // A session matches when its nickname, last message text or session note contains
                // the text as a case-sensitive substring. Example: "an" matches nickname "Dan" but
                // not "ANN", and an empty filter matches any session with at least one non-empty
                // field.
                if ((!StringDealwith.isNullOrEmpty(model.nickName)
                        && model.nickName.contains(filterStr))
                        || (!StringDealwith.isNullOrEmpty(model.lastMsgContent)
                        && model.lastMsgContent.contains(filterStr))
                        || (settingModel != null
                        && !StringDealwith.isNullOrEmpty(settingModel.getSessionNote()) && settingModel
                        .getSessionNote().contains(filterStr))) {
                    filteredSessions.add(model);
                }
            }
        }
        // The adapter is refreshed even when sessionList was empty and nothing was filtered.
        adapter.notifyDataSetChanged();
    }
}

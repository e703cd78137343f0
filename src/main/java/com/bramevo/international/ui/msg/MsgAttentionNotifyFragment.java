/*
 * Shows the list of notices for one chat session, read from the fragment arguments, and lets the
 * user open a sender's profile or clear the whole session. Setup runs once per cached root view:
 * it checks the arguments, builds the title bar and list, attaches the adapter, registers with
 * ChatManager as a content listener and asks for the first page. Load results and content changes
 * arrive through callbacks that post numbered messages to a weakly bound handler. processMessage
 * then updates the list, the empty state and the load-more footer on the handler's thread. The
 * static activeSessionId holds this session's id only between onResume and onPause.
 */
package com.bramevo.international.ui.msg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.chat.listener.FetchDataListener;
import com.bramevo.android.chat.listener.LoadListener;
import com.bramevo.android.chat.listener.MsgContentListener;
import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.android.chat.model.SessionSettingBaseModel;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.db.model.SessionSettingModel;
import com.bramevo.international.manager.ThreadPoolManager;
import com.bramevo.international.manager.ThreadPoolRunnable;
import com.bramevo.international.ui.msg.adapter.MsgAttentionNotifyListAdapter;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MsgAttentionNotifyFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MsgContentListener {
    private String tag = MsgAttentionNotifyFragment.class.getSimpleName();

    private Context context;

    private View rootView;

    private View titleView;
    private TextView leftButton;
    private TextView centerTitle;
    private TextView rightButton;

    private RenrenPullToRefreshListView refreshListView;
    private ListView listView;
    private LayoutInflater inflater;
    private MsgAttentionNotifyListAdapter listAdapter;
    private LinearLayout emptyLayout;
    private Dialog loadingDialog;

    /**
     * Static, so every instance shares it; this class sets it to sessionId in onResume and back to
     * 0 in onPause and onDestroy.
     */
    public static long activeSessionId;
    public long sessionId;
    public long relatedUid;
    private short sessionType;
    /**
     * Set in the 305 case to the last element of the reversed list, which is the first element of
     * the list onMsgDataChanged received.
     */
    private ChattingModel lastMessage;
    /**
     * Holds the latest content from onMsgDataChanged in reversed order; it is replaced as a whole
     * on each change, never appended to, and its size drives the paging checks in processMessage.
     */
    public List<ChattingModel> messages = new ArrayList<ChattingModel>();
    /**
     * Size of messages after the previous load-success message; the difference from the current
     * size tells how many items the last page added.
     */
    private int loadedCount = 0;
    private int pageSize = 20;
    /**
     * Ids of notices the user has tapped; a set, so tapping the same notice twice stores its id
     * once.
     */
    public HashSet<Long> clickedMsgIds = new HashSet<Long>();

    /**
     * Created when the fragment is constructed, so it uses that thread's looper; the ChatManager
     * callbacks post here instead of touching views directly.
     */
    public Handler handler = new MsgHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // The root view is built once and kept; on a later onCreateView the same view is detached
        // from its old parent before being returned, since a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_msg_attention_notify, null);
            // With bad or missing arguments parseArguments has already called finish; the early
            // return skips all setup, so no listener is registered and no page is requested.
            if (!parseArguments()) {
                getActivity().finish();
                return rootView;
            }
            // Order matters: initListView assigns listView, which initSessionSettings needs to
            // attach the adapter, and registerListeners starts loading only once the adapter
            // exists.
            initTitleBar();
            initListView();
            initSessionSettings();
            registerListeners();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    private void registerListeners() {
        // Registers under the session type and id read from the arguments; onDestroy unregisters
        // with the same pair, then the first page is requested.
        ChatManager.getInstance().registerMsgContentListener(sessionType, sessionId, this);
        loadInitialData();
    }

    private void loadInitialData() {
        loadSessionMessages();
    }

    @Override
    public void onResume() {
        // Marks this session as the one on screen.
        MsgAttentionNotifyFragment.activeSessionId = sessionId;
        listAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration in registerListeners, using the same type and id.
        ChatManager.getInstance().unregisterMsgContentListener(sessionType, sessionId, this);
        MsgAttentionNotifyFragment.activeSessionId = 0l;
        super.onDestroy();
        if (loadingDialog != null) {
            CommonMethod.closeDialog(loadingDialog);
        }
    }

    @Override
    public void onPause() {
        MsgAttentionNotifyFragment.activeSessionId = 0l;
        super.onPause();
    }

    /**
     * Returns true only when arguments exist and carry a positive session id; in every other case
     * it calls finish on the activity and returns false. The keys are shared with
     * MsgChattingFragment. Example: a missing id reads as 0 from getLong, fails the check and
     * closes the screen.
     */
    private boolean parseArguments() {
        boolean bool = false;
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            sessionId = bundle.getLong(MsgChattingFragment.ARG_SESSION_ID);
            sessionType = bundle.getShort(MsgChattingFragment.ARG_SESSION_TYPE);
            relatedUid = bundle.getLong(MsgChattingFragment.ARG_RELATED_UID);
            if (sessionId <= 0) {
                getActivity().finish();
            } else {
                bool = true;
            }
        } else {
            getActivity().finish();
        }
        return bool;
    }

    private void initSessionSettings() {
        // The adapter receives this fragment; the session setting is handed to it only inside the
        // fetch callback, so rows can be drawn before setSessionSetting runs if the fetch
        // completes later.
        listAdapter = new MsgAttentionNotifyListAdapter(this);
        listView.setAdapter(listAdapter);

        ChatManager.getInstance().getSessionSettingModel(sessionType, sessionId, new FetchDataListener() {
            public void onFetchData(Object object) {
                bindSessionSetting((SessionSettingBaseModel) object);
            }

            public void bindSessionSetting(SessionSettingBaseModel data) {
                // The listener hands over a base type, and this screen casts it to the app's
                // SessionSettingModel.
                SessionSettingModel model = (SessionSettingModel) data;
                listAdapter.setSessionSetting(model);
            }
        });
    }


    private void initTitleBar() {
        titleView = rootView.findViewById(R.id.msg_title);
        leftButton = (TextView) titleView.findViewById(R.id.ctt_left);
        leftButton.setOnClickListener(this);
        centerTitle = (TextView) titleView.findViewById(R.id.ctt_center);
        centerTitle.setText(context.getResources().getString(
                R.string.biao_msg_notify_attention));
        rightButton = (TextView) titleView.findViewById(R.id.ctt_right);
        rightButton.setText(context.getResources().getString(R.string.biao_msg_notify_attention_title_clear));
        rightButton.setTextSize(16.0f);
        rightButton.setOnClickListener(this);
    }

    private void initListView() {
        inflater = LayoutInflater.from(context);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_nodata_chats);
        loadingDialog = CommonMethod.getLoadingDialog(context);
        refreshListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.msg_frient_pullrefresh);
        // Pull-down refresh is off; only the load-more callback is used, and it requests another
        // page.
        refreshListView.setRefreshEnabled(false);
        listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        refreshListView
                .setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {

                    @Override
                    public void onLoadMore() {
                        loadSessionMessages();
                    }

                    @Override
                    public void onRefresh() {
                    }
                });
    }

    private void loadSessionMessages() {
        // Requests one page of pageSize items. The listener carries no data: it only posts 303 on
        // success or 304 on failure, and processMessage then reads whatever messages currently
        // holds, which onMsgDataChanged replaces.
        ChatManager.getInstance().loadSessionMsgList(sessionType, sessionId, pageSize,
                new LoadListener() {
                    @Override
                    public void onLoadSuccess() {
                        handler.sendEmptyMessage(303);
                    }

                    @Override
                    public void onLoadFailed(String msg) {
                        handler.sendEmptyMessage(304);
                    }
                });
    }

    private void finishRefresh() {
        if (refreshListView != null)
            refreshListView.onRefreshComplete();
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // List positions are offset by one from the message list
        if (position < 1 || position > messages.size()) {
            return;
        }

        // After the guard, position 1 maps to messages[0]; the tap is recorded, an event is logged
        // and the sender's profile is opened by fromId.
        ChattingModel model = messages.get(position - 1);
        if (model != null) {
            clickedMsgIds.add(model.msgId);
            DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "NF");
            UserInfoFragment.startByUid(context, model.fromId + "");
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                break;
            case R.id.ctt_right:
                // Asks for confirmation before clearing; the deletion happens in the listener
                // below.
                CommonAlertDialog.showDialogWithButtonColors(context,
                        null,
                        "",
                        context.getResources().getString(R.string.msg_clear_all_dialog_content1),
                        context.getResources().getString(R.string.msg_stranger_hi_title_right),
                        context.getResources().getString(R.string.common_cancel),
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                // Shows the loading dialog on the UI thread, deletes the session
                                // and its chats with session type 1 and this sessionId on a pooled
                                // worker thread, then posts back through postIfActive to dismiss
                                // the dialog.
                                loadingDialog.show();
                                VdsAgent.showDialog(loadingDialog);
                                ThreadPoolManager.getInstance().executeWithPriority(new ThreadPoolRunnable("deleteSessionAndChatting") {
                                    @Override
                                    public void run() {
                                        super.run();
                                        ChatManager.getInstance().deleteSessionAndChatting(Short.valueOf((short) 1), Long.valueOf(sessionId).longValue());
                                        postIfActive(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingDialog.dismiss();
                                            }
                                        });
                                    }
                                });
                            }
                        }, null, true, 0, R.color.common_v4_red);
                break;
        }
    }

    /**
     * Handles the three codes this fragment posts: 303 load success, 304 load failure and 305
     * content change with a LocalMsg payload; other codes are ignored.
     */
    public void processMessage(Message msg) {
        switch (msg.what) {
            case 303:
                if (messages.size() > 0) {
                    hideEmptyState();
                    // Example with pageSize 20: a first success with 20 messages gives 20 - 0 =
                    // 20, so load-more is shown and loadedCount becomes 20. A later success at 35
                    // gives 15 < 20 with loadedCount nonzero, so load-more is hidden. On the first
                    // load, a short page such as 5 - 0 = 5 requests another page instead. A jump
                    // larger than pageSize matches neither branch and leaves the footer as it was.
                    if ((messages.size() - loadedCount) < pageSize) {
                        if (loadedCount == 0) {
                            loadSessionMessages();
                        } else {
                            refreshListView.hideAutoLoadMore();
                        }
                    }
                    if (messages.size() - loadedCount == pageSize) {
                        // 传进来20条数据，可以继续往上滑动 加载消息
                        refreshListView.showAutoLoadMore();
                    }
                } else {
                    showEmptyState();
                    refreshListView.hideAutoLoadMore();
                }
                // Recorded after the checks, so the next 303 compares against this load's size.
                loadedCount = messages.size();
                finishRefresh();
                break;
            case 304:
                finishRefresh();
                LogUtils.showToastRes(R.string.biao_msg_load_msg_error);
                break;
            case 305:
                finishRefresh();
                // msg.obj is the LocalMsg built in onMsgDataChanged; a null list from
                // reverseMessageList is treated as empty.
                LocalMsg localMsg = (LocalMsg) msg.obj;
                List<ChattingModel> msgData = localMsg.messages;
                if (msgData == null || msgData.size() == 0) {
                    // A fresh empty list is assigned instead of the null, so size checks and the
                    // adapter keep working.
                    messages = new ArrayList<ChattingModel>();
                    showEmptyState();
                } else {
                    // The reversed copy becomes messages; it is a new ArrayList, not the list
                    // passed to onMsgDataChanged.
                    messages = msgData;
                    lastMessage = msgData.get(msgData.size() - 1);
                    hideEmptyState();
                }
                listAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private void showEmptyState() {
        if (emptyLayout != null)
            emptyLayout.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the clear button's space in the title bar; hideEmptyState shows it
        // again.
        rightButton.setVisibility(View.INVISIBLE);
    }

    private void hideEmptyState() {
        if (emptyLayout != null)
            emptyLayout.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
    }


    @Override
    public void onMsgDataChanged(List<ChattingModel> msgs) {
        // The list is reversed here, in the caller's thread, and passed to the handler as message
        // 305, so view changes happen in processMessage on the handler's thread.
        Message message = new Message();
        message.what = 305;
        LocalMsg localMsg = new LocalMsg();
        localMsg.messages = reverseMessageList(msgs);
        message.obj = localMsg;
        handler.sendMessage(message);
    }

    /**
     * Returns a new list in reverse order, or null for a null or empty input. Example: [a, b, c]
     * becomes [c, b, a].
     */
    private List<ChattingModel> reverseMessageList(List<ChattingModel> data) {
        if (data != null) {
            if (data.size() == 0) {
                return null;
            }
        } else {
            return null;
        }

        List<ChattingModel> messages = new ArrayList<ChattingModel>();
        for (int i = data.size() - 1; i >= 0; i--) {
            ChattingModel model = data.get(i);
            messages.add(model);
        }
        return messages;
    }

    /**
     * Carries the reversed list in Message.obj.
     */
    class LocalMsg {
        public List<ChattingModel> messages;
    }

    /**
     * Holds the fragment weakly so queued messages don't keep it alive; once it is collected,
     * messages are dropped. The cast holds for the handler this class creates, whose referent is
     * always the enclosing fragment.
     */
    static class MsgHandler extends Handler {
        private WeakReference<Fragment> fragmentRef;

        MsgHandler(Fragment fragment) {
            fragmentRef = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MsgAttentionNotifyFragment fragment = (MsgAttentionNotifyFragment) fragmentRef
                    .get();
            if (fragment != null) {
                fragment.processMessage(msg);
            }
        }
    }
}

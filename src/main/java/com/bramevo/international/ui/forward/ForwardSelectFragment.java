/*
 * Lists the login user's private and group chat sessions and sends one prepared message to the
 * session the user taps. A session listener, registered in onCreateView and removed in
 * onDestroyView, rebuilds two parallel collections: the sessions and the adapter's display names.
 * Because of this, a row's position indexes both. send builds the message from the arguments the
 * caller supplied, sends it, shows a toast and closes the activity.
 */
package com.bramevo.international.ui.forward;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.chat.StableSessionListListener;
import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.android.chat.model.SessionModel;
import com.bramevo.android.chat.utils.ChatHelper;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.international.R;
import com.bramevo.international.customview.CommonTopTitleNoTrans;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;

import java.util.ArrayList;
import java.util.List;

/**
 * "Forward to": the login user's private and group chats; tapping one sends the message given in
 * the arguments there and closes the screen.
 */
public class ForwardSelectFragment extends BaseFragment {
    /**
     * Argument keys read back in send: a short message type, the message text, and the extra
     * string passed along with the message.
     */
    public static final String ARG_MSG_TYPE = "forward_msg_type";
    public static final String ARG_CONTENT = "forward_content";
    public static final String ARG_EXTRA = "forward_extra";

    /**
     * Parallel to the adapter rows. Entry i is the session shown at row i, and onItemClick relies
     * on that match.
     */
    private final List<SessionModel> sessions = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private final StableSessionListListener sessionListener = new StableSessionListListener() {
        @Override
        public void onUISessionDataChanged(List<SessionModel> list) {
            ChatHelperV4.prepareSessionList(list);
            // Both collections are cleared and refilled together on every change. If only one were
            // rebuilt, positions would drift and a tap would send to the wrong chat.
            sessions.clear();
            adapter.clear();
            for (SessionModel session : list) {
                // 2 private chat, 3 group chat; system sessions take no messages.
                if (session.sessionType == 2 || session.sessionType == 3) {
                    sessions.add(session);
                    // A session with an empty nickname is labelled with its numeric id.
                    adapter.add(TextUtils.isEmpty(session.nickName) ? String.valueOf(session.sessionId) : session.nickName);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_forward_select, container, false);
        CommonTopTitleNoTrans title = (CommonTopTitleNoTrans) root.findViewById(R.id.top_title);
        title.setCenterText(getString(R.string.forward_to));
        title.hideRight();
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        ListView listView = (ListView) root.findViewById(R.id.lv_forward_sessions);
        listView.setEmptyView(root.findViewById(R.id.tv_forward_empty));
        // The adapter must exist before the listener is registered below, because
        // onUISessionDataChanged calls adapter.clear and adapter.add.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                send(sessions.get(position));
            }
        });
        // Paired with the unregister in onDestroyView. The listener writes into this view's
        // adapter and the sessions list.
        ChatManager.getInstance().registerSessionListener(sessionListener);
        return root;
    }

    private void send(SessionModel session) {
        Bundle args = getArguments();
        String content = args.getString(ARG_CONTENT);
        // The tapped session supplies the target id and session type. Message type, content and
        // extra come from the arguments unchanged.
        ChattingModel msg = ChatHelper.getChattingModelForSendmsg(session.sessionId, args.getShort(ARG_MSG_TYPE),
                content, ChatHelperV4.getInstance().getSenderInfo(), args.getString(ARG_EXTRA), session.sessionType);
        // A local file (e.g. a picture shared from another app) is named as the message's local path.
        boolean localFile = content != null && content.startsWith("/");
        // For example, content "/storage/x.jpg" is passed as the local path. A web address or
        // plain text passes "" instead.
        ChatHelperV4.getInstance().sendMessage(msg, localFile ? content : "", "", 0, false);
        // The toast and finish follow the sendMessage call directly; its outcome is not checked
        // here.
        AppMethods.showToast(R.string.send_successful);
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        ChatManager.getInstance().unregisterSessionListener(sessionListener);
        super.onDestroyView();
    }
}

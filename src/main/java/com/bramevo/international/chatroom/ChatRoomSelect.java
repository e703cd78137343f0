/*
 * Shows a pull-down panel listing chat rooms so the user can switch rooms. setShown from the base
 * class builds the view lazily through createView, then calls onVisibilityChanged, which animates
 * the panel in and fetches rooms through ChatRoomServerApi.fetchChatRooms. The reply is flattened
 * into the shared items list of tag rows and room rows, and ChatRoomListAdapter draws that list
 * with two holder types. Tapping a room posts chooseChatRoom and, on a valid reply, closes the
 * panel and calls fragment.switchRoom. Tapping outside the panel or pressing back closes it.
 */
package com.bramevo.international.chatroom;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.chatroom.model.ChatRoomInfo;
import com.bramevo.international.ui.msg.adapter.BaseListAdapter;
import com.bramevo.international.utils.LogUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomSelect extends ChatRoomSubViewBase implements View.OnClickListener {
    /**
     * Room row backgrounds are picked by ListItem.colorIndex modulo this array's length, so index
     * 0 (the current room) is always the first entry and the others cycle through all four.
     */
    private static final int[] itemBgResIds = {
            R.drawable.chat_room_select_item_bg_orange,
            R.drawable.chat_room_select_item_bg_purple,
            R.drawable.chat_room_select_item_bg_green,
            R.drawable.chat_room_select_item_bg_red,
    };

    private FrameLayout loadingView;
    private FrameLayout panelView;
    private ImageView bgView;
    private RenrenPullToRefreshListView pullToRefreshListView;
    private ListView roomListView;
    private ChatRoomListAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place and
     * then passed to setItems again to redraw.
     */
    private ArrayList<ListItem> items = new ArrayList<ListItem>();

    public ChatRoomSelect(ChatRoomFragment fragment, LayoutInflater inflater, ViewGroup container) {
        super(fragment, inflater, container);
    }

    @Override
    protected boolean onBackPressed() {
        // Back is consumed only while the panel is visible; closing it goes through setShown so
        // state listeners are notified.
        if (isShown()) {
            setShown(false);
            return true;
        }
        return false;
    }

    @Override
    protected void onVisibilityChanged(boolean shown) {
        // The super call notifies the state listeners, so it must stay before the animations.
        super.onVisibilityChanged(shown);

        if (shown) {
            showPanel();
            loadRooms(true);
        } else {
            hidePanel();
        }
    }

    /**
     * The background fades in over 400 ms and fillAfter keeps it opaque once the animation ends,
     * while the panel slides in from the top.
     */
    private void showPanel() {
        rootView.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0.f, 1.f);
        animation.setDuration(400);
        animation.setFillAfter(true);
        bgView.startAnimation(animation);

        // Alpha is reset to fully opaque so the slide animation always starts from a visible
        // panel.
        panelView.setAlpha(1.f);
        panelView.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.push_top_in2));
    }

    private void hidePanel() {
        AlphaAnimation animation = new AlphaAnimation(1.f, 0.f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        bgView.startAnimation(animation);

        panelView.setAlpha(1.f);
        // The panel slides out while the background fades over 300 ms, matching the delay below.
        panelView.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.push_top_out2));

        // Clear the list and hide the view once the exit animation has finished
        AppInfo.getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Emptying the list here means a later show starts blank until the new fetch fills
                // it. isShown stays true until this runnable sets the root to GONE.
                items.clear();
                adapter.setItems(items);
                rootView.setVisibility(View.GONE);
            }
        }, 300);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Only the outer root closes the selector. The panel and loading view also get this
            // listener, which makes them clickable, so their taps are consumed and never reach the
            // root.
            case R.id.ll_chat_room_select_room_root:
                this.setShown(false);
                break;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_chat_room_select_room, container, false);

        loadingView = (FrameLayout) view.findViewById(R.id.fl_chat_room_select_room_loading);
        panelView = (FrameLayout) view.findViewById(R.id.fl_chat_room_select_room_panel);
        bgView = (ImageView) view.findViewById(R.id.iv_chat_room_select_room_bg);

        pullToRefreshListView = (RenrenPullToRefreshListView) view.findViewById(R.id.rprlv_chat_room_select_room_list);
        // The adapter is attached to the inner ListView, while the wrapper handles the pull
        // gesture and its indicator.
        roomListView = pullToRefreshListView.getRefreshableView();
        adapter = new ChatRoomListAdapter(fragment.getActivity(), items);
        roomListView.setAdapter(adapter);

        pullToRefreshListView.setRefreshEnabled(true);
        pullToRefreshListView.resetRefreshState();
        pullToRefreshListView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onLoadMore() {}

            @Override
            public void onRefresh() {
                // A pull refresh passes false so the full loading overlay stays hidden and only
                // the pull indicator is reset when the request finishes.
                loadRooms(false);
            }
        });
        loadRooms(true);

        view.findViewById(R.id.ll_chat_room_select_room_root).setOnClickListener(this);
        view.findViewById(R.id.fl_chat_room_select_room_panel).setOnClickListener(this);
        loadingView.setOnClickListener(this);
        // The view starts hidden, so isShown is false until onVisibilityChanged runs showPanel.
        view.setVisibility(View.GONE);

        return view;
    }

    /**
     * The loading overlay and the list swap visibility, so only one of them shows at a time.
     */
    private void showLoading(boolean loadingIsShown) {
        if (loadingIsShown) {
            pullToRefreshListView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            pullToRefreshListView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * A row is either a section tag (tagTitle set, room null) or a room (room set). colorIndex
     * stays -1 for tags, is 0 for the current room and counts up from 1 for the others.
     */
    public static class ListItem {
        public ChatRoomInfo room = null;
        public String tagTitle = null;
        public int colorIndex = -1;
    }

    /**
     * startIsShowLoading picks the feedback: true shows the full overlay for the whole request,
     * false leaves it alone and ends the pull-to-refresh state in onUIFinish.
     */
    private void loadRooms(final boolean startIsShowLoading) {
        ChatRoomServerApi.fetchChatRooms(new BluedUIHttpResponse<BluedEntityA<ChatRoomInfo>>(fragment.fragmentActive) {
            @Override
            protected void onUIStart() {
                super.onUIStart();

                if (startIsShowLoading) {
                    showLoading(true);
                }
            }

            @Override
            protected void onUIUpdate(BluedEntityA<ChatRoomInfo> bluedEntity) {
                handleRoomList(bluedEntity);
            }

            protected void handleRoomList(BluedEntityA<ChatRoomInfo> bluedEntityA) {
                // The list is rebuilt from scratch on each reply. Without data, the adapter gets
                // an empty list and the panel shows no rows.
                items.clear();
                if (bluedEntityA.hasData()) {
                    ChatRoomInfo roomInfo = ChatRoomManager.getInstance().getCurrentChatRoom();
                    List<ChatRoomInfo> rooms = bluedEntityA.data;

                    ListItem tag = new ListItem();
                    tag.tagTitle = fragment.getResources().getString(R.string.chat_room_current_in_tag);
                    items.add(tag);

                    // The second tag is added only when there is more than one room to list
                    // besides the one the user is in.
                    if (rooms.size() > 1) {
                        tag = new ListItem();
                        tag.tagTitle = fragment.getResources().getString(R.string.chat_room_more_chat_rooms_tag);
                        items.add(tag);
                    }

                    // The current room goes right below the first tag, the others after the second tag
                    int colorIndex = 1;
                    for (ChatRoomInfo room : rooms) {
                        ListItem item = new ListItem();
                        item.room = room;
                        // Inserting at index 1 puts the current room right after the first tag.
                        // For rooms [A, B current, C] the list goes [cur, more], then [cur, more,
                        // A(1)], then [cur, B(0), more, A(1)], then [cur, B(0), more, A(1), C(2)].
                        // The matching server object also replaces the manager's current room, so
                        // its count and full flag stay fresh.
                        if (roomInfo.cid == room.cid) {
                            ChatRoomManager.getInstance().setCurrentChatRoom(room);
                            item.colorIndex = 0;
                            items.add(1, item);
                        } else {
                            item.colorIndex = colorIndex++;
                            items.add(item);
                        }
                    }
                }
                adapter.setItems(items);
            }

            @Override
            protected void onUIFinish() {
                super.onUIFinish();

                if (startIsShowLoading) {
                    showLoading(false);
                } else {
                    onRefreshComplete();
                }
            }
        });
    }

    private void onRefreshComplete() {
        if (null != pullToRefreshListView) {
            pullToRefreshListView.onRefreshComplete();
        }
    }

    class ChatRoomListAdapter extends BaseListAdapter<ListItem> {
        public ChatRoomListAdapter(Context context, List<ListItem> items) {
            super(context, items);
        }

        /**
         * Rows with a non-empty tagTitle are type 1 and room rows are type 0. The ListView
         * recycles views only within a type, so the holder read back from getTag always matches
         * the row kind.
         */
        @Override
        public int getItemViewType(int position) {
            int type = 0;
            if (!TextUtils.isEmpty(items.get(position).tagTitle)) {
                type = 1;
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            // This must equal the number of distinct values getItemViewType returns.
            return 2;
        }

        @Override
        public View getItemView(int position, View v, ViewGroup parent) {
            BaseHolder holder = null;
            if (v == null) {
                try {
                    int type = getItemViewType(position);
                    if (type == 0) {
                        holder = new ChatRoomHolder();
                    } else {
                        holder = new TagHolder();
                    }
                    v = holder.createView(inflater, parent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                // A recycled view carries its holder as its tag, set in setRootView, so no views
                // are looked up again.
                holder = (BaseHolder) v.getTag();
            }

            holder.bind(position, items.get(position));

            return v;
        }

        /**
         * Holders split the row work in three steps: inflateView builds the layout, initViews
         * finds child views once, and bindData fills them each time a row is bound to a position.
         */
        abstract class BaseHolder {
            protected int position;
            protected ListItem item;
            protected View rootView;

            public final View createView(LayoutInflater inflater, ViewGroup container) {
                View v = inflateView(inflater, container);
                setRootView(v);
                return v;
            }

            public final void bind(int position, ListItem item) {
                this.position = position;
                this.item = item;
                bindData();
            }

            private void setRootView(View rootView) {
                this.rootView = rootView;

                initViews();

                // The tag is set after initViews so a recycled view always returns a fully set-up
                // holder.
                this.rootView.setTag(this);
            }

            protected abstract View inflateView(LayoutInflater inflater, ViewGroup container);

            protected abstract void initViews();


            protected abstract void bindData();
        }

        class TagHolder extends BaseHolder {
            private TextView tagView;

            public TagHolder() {
            }

            @Override
            protected View inflateView(LayoutInflater inflater, ViewGroup container) {
                return inflater.inflate(R.layout.item_chat_room_select_room_tag, container, false);
            }

            @Override
            protected void initViews() {
                tagView = (TextView) rootView.findViewById(R.id.tv_chat_room_select_tag_item_tag);
            }

            @Override
            protected void bindData() {
                // The tag is matched against the localized current-room string to pick a white
                // background for that section and gray for the other one.
                if (fragment.getResources().getString(R.string.chat_room_current_in_tag).equals(item.tagTitle)) {
                    tagView.setBackgroundResource(R.color.white);
                } else {
                    tagView.setBackgroundResource(R.color.chat_room_select_gray_bg);
                }

                tagView.setText(item.tagTitle + "");
            }
        }

        class ChatRoomHolder extends BaseHolder {
            private LinearLayout bgLayout;
            private ImageView fullTagView;
            private TextView nameView;
            private TextView peopleView;

            public ChatRoomHolder() {
            }

            @Override
            protected View inflateView(LayoutInflater inflater, ViewGroup container) {
                return inflater.inflate(R.layout.item_chat_room_select_room, container, false);
            }

            @Override
            protected void initViews() {
                bgLayout = (LinearLayout) rootView.findViewById(R.id.ll_chat_room_select_item_bg);
                fullTagView = (ImageView) rootView.findViewById(R.id.iv_chat_room_select_item_full_tag);
                nameView = (TextView) rootView.findViewById(R.id.tv_chat_room_select_item_name);
                peopleView = (TextView) rootView.findViewById(R.id.tv_chat_room_select_item_people_number);

                // The listener is set once per holder but reads the item field when tapped, so
                // after recycling it acts on the row bound most recently.
                bgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (null != item && null != item.room) {
                            ChatRoomInfo channel = ChatRoomManager.getInstance().getCurrentChatRoom();
                            // Tapping the room the user is already in just closes the panel with
                            // no request. A cid of 0 never counts as a match.
                            if (null != channel && 0 != channel.cid && channel.cid == item.room.cid) {
                                setShown(false);
                            } else {
                                ChatRoomServerApi.chooseChatRoom(item.room.cid, new BluedUIHttpResponse<BluedEntityA<ChatRoomInfo>>(fragment.fragmentActive) {
                                    @Override
                                    protected void onUIUpdate(BluedEntityA<ChatRoomInfo> bluedEntity) {
                                        handleChooseResult(bluedEntity);
                                    }

                                    @Override
                                    public boolean onHandleError(int errorCode, String error, String errorMessage) {
                                        // Request errors go to the shared helper, whose return
                                        // value tells the response class whether the error was
                                        // handled.
                                        return ChatRoomEditionHelper.handleChooseRoomError(errorCode, error, errorMessage);
                                    }

                                    @Override
                                    protected void onUIStart() {
                                        super.onUIStart();
                                        // The overlay covers the list during the request, and
                                        // because it is clickable it blocks further taps.
                                        loadingView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    protected void onUIFinish() {
                                        super.onUIFinish();
                                        loadingView.setVisibility(View.GONE);
                                    }

                                    protected void handleChooseResult(BluedEntityA<ChatRoomInfo> bluedEntityA) {
                                        boolean success = false;
                                        if (bluedEntityA.hasData()) {
                                            // Only the first entry is used. A null entry or cid 0
                                            // counts as failure and shows the network-error toast.
                                            ChatRoomInfo channel = bluedEntityA.data.get(0);
                                            if (null != channel && 0 != channel.cid) {
                                                success = true;
                                                setShown(false);
                                                fragment.switchRoom(channel);
                                            }
                                        }
                                        if (!success) {
                                            LogUtils.showToast(AppInfo.getAppContext().getResources().getString(R.string.common_net_error));
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }

            @Override
            protected void bindData() {
                // Position 1 is where handleRoomList puts the current room, so that row gets the
                // white background of the first section. For example, colorIndex 5 gives 5 % 4 =
                // 1, the purple background.
                if (1 == position) {
                    rootView.setBackgroundResource(R.color.white);
                } else {
                    rootView.setBackgroundResource(R.color.chat_room_select_gray_bg);
                }

                int index = item.colorIndex % itemBgResIds.length;
                bgLayout.setBackgroundResource(itemBgResIds[index]);
                fullTagView.setVisibility(item.room.is_full ? View.VISIBLE : View.GONE);
                nameView.setText(TextUtils.isEmpty(item.room.name) ? "" : item.room.name);
                peopleView.setText(item.room.number + "");
            }
        }
    }
}

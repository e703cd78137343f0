/*
 * Backs a list of blocked users and lets the user open a profile or unblock someone. replaceItems
 * and appendItems rewrite each entry's height and weight strings in place, with a format flag
 * chosen by locale, before storing them. getView binds one row through a cached view holder. A tap
 * opens a profile pager over the whole list. A long press offers a one-entry menu that calls
 * unblockUser. After a reply with code 200, the user's block count is decremented, settings
 * observers are notified, the entry is removed and the list is redrawn. One loading dialog, built
 * in the constructor, is shown for the length of each unblock request.
 */
package com.bramevo.international.ui.setting.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.find.observer.SystemSettingObserver;
import com.bramevo.international.ui.msg.controller.tools.MsgCommonUtils;
import com.bramevo.international.ui.setting.model.BluedBlackList;
import com.bramevo.international.ui.user.fragment.MultiUserInfoFragment;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class BlackListAdapter extends BaseAdapter {
    /**
     * The adapter's own list; MultiUserInfoFragment.open receives this same reference along with
     * the tapped position.
     */
    private List<BluedBlackList> items = new ArrayList<BluedBlackList>();
    private LayoutInflater inflater;
    private String tag = BlackListAdapter.class.getSimpleName();
    private IRequestHost requestHost;
    private Context context;
    private SlideResultListener listener;
    private Dialog loadingDialog;
    /**
     * Screen width in pixels, used to request avatars at half the width on each side; for example
     * 1080 gives a 540 by 540 load.
     */
    private int screenWidth;

    public BlackListAdapter(Context context, IRequestHost requestHost) {
        this.requestHost = requestHost;
        this.context = context;
        inflater = LayoutInflater.from(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        loadingDialog = CommonMethod.getLoadingDialog(context);
    }

    public void setSlideResultListener(SlideResultListener slideResultListener) {
        listener = slideResultListener;
    }

    /**
     * Clears first, so a null or empty list leaves the adapter empty and still triggers a redraw.
     * Height and weight are formatted with flag false under a Chinese locale and true otherwise.
     * The caller's objects are changed in place before being added.
     */
    public void replaceItems(List<BluedBlackList> list) {
        items.clear();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (BlueAppLocal.isChineseLocale()) {
                    list.get(i).height = CommonMethod.formatHeight(
                            list.get(i).height, BlueAppLocal.getDefault(),
                            false);
                    list.get(i).weight = CommonMethod.formatWeight(
                            list.get(i).weight, BlueAppLocal.getDefault(),
                            false);
                } else {
                    list.get(i).height = CommonMethod.formatHeight(
                            list.get(i).height, BlueAppLocal.getDefault(),
                            true);
                    list.get(i).weight = CommonMethod.formatWeight(
                            list.get(i).weight, BlueAppLocal.getDefault(),
                            true);
                }
            }
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The parameter shadows the field, so this.items below is needed to reach the adapter's list.
     * A null or empty argument changes nothing and skips the redraw.
     */
    public void appendItems(List<BluedBlackList> items) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (BlueAppLocal.isChineseLocale()) {
                    items.get(i).height = CommonMethod.formatHeight(
                            items.get(i).height, BlueAppLocal.getDefault(),
                            false);
                    items.get(i).weight = CommonMethod.formatWeight(
                            items.get(i).weight, BlueAppLocal.getDefault(),
                            false);
                } else {
                    items.get(i).height = CommonMethod.formatHeight(
                            items.get(i).height, BlueAppLocal.getDefault(),
                            true);
                    items.get(i).weight = CommonMethod.formatWeight(
                            items.get(i).weight, BlueAppLocal.getDefault(),
                            true);
                }
            }
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view,
                        ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Holder pattern: a new row is inflated and its child lookups cached in the view tag; a
        // recycled row reuses that holder.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.fragment_black_list_item,
                    null);
            viewHolder.avatarView = view
                    .findViewById(R.id.header_view);
            viewHolder.nameView = view.findViewById(R.id.name_view);
            viewHolder.distanceView = view
                    .findViewById(R.id.distance_view);
            viewHolder.onlineTimeView = view
                    .findViewById(R.id.online_time_view);
            viewHolder.ageView = view.findViewById(R.id.age_view);
            viewHolder.heightView = view.findViewById(R.id.height_view);
            viewHolder.weightView = view.findViewById(R.id.weight_view);
            viewHolder.verifyIconView = view.findViewById(R.id.img_verify);
            viewHolder.cityView = view.findViewById(R.id.tv_city_settled);
            viewHolder.onlineIconView = view.findViewById(R.id.img_online);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Captured as final so the click, long-press and unblock callbacks act on the entry bound
        // at this moment.
        final BluedBlackList item = items.get(position);
        CommonMethod.setVerifyIcon(viewHolder.verifyIconView, item.vbadge,
                item.live, 3);

        // Listeners are set again on each bind because a recycled row may now show a different
        // position.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View view) {
                // GrowingIO instrumentation hook, called before the app's own handling.
                VdsAgent.onClick(this, view);
                DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "BL");
                MultiUserInfoFragment.open(context, items, position,
                        0, listener);
            }
        });

        LoadOptions options = new LoadOptions();
        options.failImageResId = R.drawable.user_bg_round;
        options.defaultImageResId = R.drawable.user_bg_round;
        // Each side is half the screen width, in pixels.
        options.setSize(screenWidth / 2, screenWidth / 2);
        viewHolder.avatarView.loadImage(item.avatar, options, null);

        // Each field is set to an empty string when missing so a recycled row does not keep the
        // previous user's text.
        if (!TextUtils.isEmpty(item.distance)) {
            viewHolder.distanceView.setText(CommonMethod.formatDistance(
                    item.distance, BlueAppLocal.getDefault(), false));
        } else {
            viewHolder.distanceView.setText("");
        }

        if (!TextUtils.isEmpty(item.city_settled)) {
            viewHolder.cityView.setText(CommonMethod.getCityName(item.city_settled));
        } else {
            viewHolder.cityView.setText("");
        }

        // The online icon shows only when online_state is exactly "1"; null, empty or any other
        // value hides it.
        if (!TextUtils.isEmpty(item.online_state)) {
            if (item.online_state.equals("1")) {
                viewHolder.onlineIconView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.onlineIconView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.onlineIconView.setVisibility(View.GONE);
        }

        // Display name precedence: the note first, then the name, then empty.
        if (!TextUtils.isEmpty(item.note)) {
            viewHolder.nameView.setText(item.note);
        } else if (!TextUtils.isEmpty(item.name)) {
            viewHolder.nameView.setText(item.name);
        } else {
            viewHolder.nameView.setText("");
        }

        String block_time = context.getResources().getString(R.string.block_time);

        // A missing black_time, or one that formats to an empty string, shows the prefix followed
        // by the "just now" text.
        if (!TextUtils.isEmpty(item.black_time)) {
            Long time = CommonMethod.toTimeMillis(item.black_time);
            String formatTime = MsgCommonUtils.formatMessageTime(AppInfo.getAppContext(), time);
            if (StringDealwith.isNullOrEmpty(formatTime)) {
                viewHolder.onlineTimeView.setText(block_time + context.getResources().getString(R.string.biao_time_just));
            } else {
                viewHolder.onlineTimeView.setText(block_time + formatTime);
            }
        } else {
            viewHolder.onlineTimeView.setText(block_time + context.getResources().getString(R.string.biao_time_just));
        }

        if (!TextUtils.isEmpty(item.age)) {
            // For example, "25" plus the age unit string from resources.
            viewHolder.ageView.setText(item.age
                    + context.getResources().getString(R.string.age_unit));
        } else {
            viewHolder.ageView.setText("");
        }
        if (!TextUtils.isEmpty(item.height)) {
            viewHolder.heightView.setText(item.height);
        } else {
            viewHolder.heightView.setText("");
        }
        if (!TextUtils.isEmpty(item.weight)) {
            viewHolder.weightView.setText(item.weight);
        } else {
            viewHolder.weightView.setText("");
        }

        // 长按事件
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                boolean consumed = true;
                // The menu is shown only for a position in this range; both branches return true.
                if (position >= 0 && position <= items.size()) {
                    // A single entry, so which equal to 0 is the only choice that acts.
                    String[] menuList = new String[1];
                    menuList[0] = context.getResources().getString(
                            R.string.remove_from_blacklist);

                    // The dialog title uses item.name even when the row shows the note.
                    CommonAlertDialog.showItemsDialog(context,
                            item.name, menuList,
                            new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    switch (which) {
                                        case 0:
                                            unblockUser(item);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                } else {
                    consumed = true;
                }
                // Returning true consumes the long press, so Android does not also fire the row's
                // click listener.
                return consumed;
            }
        });
        return view;
    }

    class ViewHolder {
        public RoundedImageView avatarView;
        public TextView nameView;
        public TextView distanceView;
        public TextView onlineTimeView;
        public TextView ageView;
        public TextView heightView;
        public TextView weightView;
        public ImageView onlineIconView;
        public TextView cityView;
        public ImageView verifyIconView;

        private ViewHolder() {}
    }

    /**
     * Sends the logged-in user's uid and the target's uid, tied to requestHost. The loading dialog
     * opens in onUIStart and closes in onUIFinish.
     */
    private void unblockUser(final BluedBlackList blackListItem) {
        CommonHttpUtils.removeFromBlacklist(context, new BluedUIHttpResponse(requestHost) {
            @Override
            protected void onUIUpdate(BluedEntity bluedEntity) {
                BluedEntityA<Object> result = (BluedEntityA<Object>) bluedEntity;
                handleUnblockResult(result);
            }

            @Override
            public void onUIStart() {
                super.onUIStart();
                CommonMethod.showDialog(loadingDialog);
            }

            protected void handleUnblockResult(BluedEntityA<Object> result) {

                // Only code 200 counts as success; any other code shows the failure toast and
                // leaves the list unchanged.
                if(result.code==200) {
                    UserInfo.getInstance().getLoginResult().removeUserBlackCount();
                    SystemSettingObserver.getInstance().notifyObservers();
                    // Uses List.remove(Object) on the captured entry rather than on a position, so
                    // a shifted index does not remove the wrong row.
                    items.remove(blackListItem);
                    // Qualified with the outer class because this code runs inside the anonymous
                    // response handler.
                    BlackListAdapter.this.notifyDataSetChanged();
                    AppMethods.showToast(R.string.cancel_success);
                }else{
                    AppMethods.showToast(R.string.cancel_fail);
                }
            }

            @Override
            protected void onUIFinish() {
                super.onUIFinish();
                CommonMethod.closeDialog(loadingDialog);
            }
        }, UserInfo.getInstance().getLoginResult().getUid(), blackListItem.uid, requestHost);
    }

    /**
     * Nulling the field makes later calls do nothing.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            CommonMethod.closeDialog(loadingDialog);
            loadingDialog = null;
        }
    }
}

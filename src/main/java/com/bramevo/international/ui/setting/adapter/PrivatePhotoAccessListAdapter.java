/*
 * Binds a list of PrivateAccessModel items to item_setting_user rows, with a rounded avatar and a
 * name on each row. Clicks go to one optional OnRevokeClickedListener. A row click calls
 * onUserClicked; the revoke button, visible only when the adapter was built as outgoing, calls
 * onRevokeClicked with the row's position. removeItem and clearAll change the list the adapter was
 * given, then refresh the views.
 */
package com.bramevo.international.ui.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;
import com.bramevo.international.ui.setting.model.PrivateAccessModel;

import java.util.List;

/**
 * Rows of a private photo access list: avatar and name open the user; on the outgoing list
 * ("sharing with") each row also has a revoke button.
 */
public class PrivatePhotoAccessListAdapter extends BaseAdapter {

    /**
     * The adapter only reports clicks; the host decides what opening a user or revoking access
     * does.
     */
    public interface OnRevokeClickedListener {
        void onRevokeClicked(int position, PrivateAccessModel model);

        void onUserClicked(View v, PrivateAccessModel model);
    }

    private final LayoutInflater inflater;
    private final boolean isOutgoing;
    /**
     * This is the caller's list itself, so removeItem and clearAll change it for the caller too.
     * Changes made elsewhere show up only after notifyDataSetChanged.
     */
    private final List<PrivateAccessModel> items;
    /**
     * May stay null, in which case both kinds of click are ignored.
     */
    private OnRevokeClickedListener listener;

    public PrivatePhotoAccessListAdapter(Context context, boolean isOutgoing, List<PrivateAccessModel> items) {
        this.inflater = LayoutInflater.from(context);
        this.isOutgoing = isOutgoing;
        this.items = items;
    }

    public void setOnRevokeClickedListener(OnRevokeClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the position reported by onRevokeClicked. Every row is then rebound, so later rows get
     * their new positions.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void clearAll() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after removeItem.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row is rebound in full below, both click listeners included, so nothing from
        // its earlier item carries over.
        if (view == null) {
            view = inflater.inflate(R.layout.item_setting_user, parent, false);
        }
        final PrivateAccessModel model = items.get(position);
        LoadOptions options = new LoadOptions();
        options.defaultImageResId = R.drawable.user_bg_round;
        options.failImageResId = R.drawable.user_bg_round;
        ((RoundedImageView) view.findViewById(R.id.header_view)).loadImage(model.avatar, options, null);
        ((TextView) view.findViewById(R.id.name_view)).setText(model.name);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClicked(v, model);
                }
            }
        });
        View revokeButton = view.findViewById(R.id.tv_revoke);
        revokeButton.setVisibility(isOutgoing ? View.VISIBLE : View.GONE);
        // The listener is set even while the button is hidden. The captured position is the
        // bind-time one, which notifyDataSetChanged refreshes after each removal.
        revokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRevokeClicked(position, model);
                }
            }
        });
        return view;
    }
}

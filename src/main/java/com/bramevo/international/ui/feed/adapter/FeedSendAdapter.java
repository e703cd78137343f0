/*
 * Supplies one row per post still being sent. It keeps no list of its own, so getCount and getItem
 * read FeedSendManager's sending list every time they are called. Failed rows get a click that
 * passes the same model back to FeedSendManager.send.
 */
package com.bramevo.international.ui.feed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.international.R;
import com.bramevo.international.db.model.NewFeedModel;
import com.bramevo.international.ui.feed.manager.FeedSendManager;
import com.bramevo.international.utils.StringDealwith;

/**
 * The feed's rows of the user's posts still being sent (or that failed; a tap sends one again).
 */
public class FeedSendAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Thumbnails are requested at 160 by 160, with the default picture shown while loading and on
     * failure.
     */
    private final LoadOptions options = new LoadOptions();

    public FeedSendAdapter(Context context) {
        this.context = context;
        options.defaultImageResId = R.drawable.defaultpicture;
        options.failImageResId = R.drawable.defaultpicture;
        options.setSize(160, 160);
    }

    @Override
    public int getCount() {
        return FeedSendManager.getInstance().getSendingFeeds().size();
    }

    @Override
    public NewFeedModel getItem(int position) {
        return FeedSendManager.getInstance().getSendingFeeds().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change when the sending list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feed_send, parent, false);
        }
        final NewFeedModel feed = getItem(position);
        AutoAttachRecyclingImageView photoView = (AutoAttachRecyclingImageView) convertView.findViewById(R.id.iv_feed_photo);
        TextView contentView = (TextView) convertView.findViewById(R.id.content_view);
        TextView stateView = (TextView) convertView.findViewById(R.id.tv_send_state);
        // A post without a local picture (null or empty path) hides the thumbnail and shows only
        // its text.
        if (StringDealwith.isNullOrEmpty(feed.localPath)) {
            photoView.setVisibility(View.GONE);
        } else {
            photoView.setVisibility(View.VISIBLE);
            // The local path is wrapped in the loader's file scheme before loading.
            photoView.loadImage(RecyclingUtils.Scheme.FILE.wrap(feed.localPath), options, null);
        }
        contentView.setText(feed.getContent());
        // Only STATE_FAILED rows react to a tap. Every other state, including STATE_SENDING, reads
        // as sending.
        if (feed.getState() == NewFeedModel.STATE_FAILED) {
            stateView.setText(R.string.feed_send_failed);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedSendManager.getInstance().send(feed, false);
                }
            });
        } else {
            stateView.setText(R.string.feed_sending);
            // The listener is cleared because row views are reused. Otherwise, a sending row could
            // keep the retry click of a failed row it showed before.
            convertView.setOnClickListener(null);
        }
        return convertView;
    }
}

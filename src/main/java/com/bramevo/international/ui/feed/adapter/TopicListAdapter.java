/*
 * Each row is built from the adapter's own list of topics. setData replaces that list and addData
 * appends to it, and both call notifyDataSetChanged so the list view rebuilds its rows. getView
 * reuses a recycled row when one is passed in. It then fills the row with the topic picture, the
 * name produced by the overridable topicName hook, and a post count parsed from text. A subclass
 * changes only how the name looks by overriding topicName; the rest of the row binding stays here.
 */
package com.bramevo.international.ui.feed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.model.BluedTopic;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.StringDealwith;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of topics: picture, "#name" and how many posts it has.
 */
public class TopicListAdapter extends BaseAdapter {

    protected final Context context;
    /**
     * The adapter owns this list: the callers' elements are copied in, so the caller's list object
     * itself is never kept.
     */
    private final List<BluedTopic> topics = new ArrayList<BluedTopic>();
    /**
     * One LoadOptions is shared by every row, so topic_bg shows both while a picture loads and
     * when it fails.
     */
    private final LoadOptions imageOptions = new LoadOptions();

    public TopicListAdapter(Context context, IRequestHost requestHost) {
        this.context = context;
        imageOptions.defaultImageResId = R.drawable.topic_bg;
        imageOptions.failImageResId = R.drawable.topic_bg;
    }

    public void setData(List<BluedTopic> data) {
        // Clearing comes first, so setData(null) leaves the list empty and getCount returns 0.
        topics.clear();
        if (data != null) {
            topics.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(List<BluedTopic> data) {
        // A null page adds nothing, but the list is still told to redraw.
        if (data != null) {
            topics.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public BluedTopic getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a topic once setData or addData
        // changes the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the returned row itself; the parent
            // is passed only so the layout's own parameters apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_list, parent, false);
        }
        BluedTopic topic = topics.get(position);
        AutoAttachRecyclingImageView avatarView = (AutoAttachRecyclingImageView) convertView.findViewById(R.id.iv_topic_avatar);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_topic_name);
        TextView countView = (TextView) convertView.findViewById(R.id.tv_topic_count);
        avatarView.loadImage(topic.avatar, imageOptions, null);
        nameView.setText(topicName(topic.name));
        // The total arrives as text; 0 is passed as the fallback used for a count that does not
        // parse.
        long posts = StringDealwith.parseLongOrDefault(topic.ticktocks_total, 0);
        // The formatted count is followed by a space and the localized posts label.
        countView.setText(CommonMethod.formatCount(posts) + " " + context.getString(R.string.mine_posts));
        return convertView;
    }

    /** The text of a topic's name as the row shows it. */
    protected CharSequence topicName(String name) {
        // Plain concatenation, so a null name shows as "#null".
        return "#" + name;
    }
}

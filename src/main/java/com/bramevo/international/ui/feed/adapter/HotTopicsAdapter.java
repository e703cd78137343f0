/*
 * Shows a row of hot topics taken from CommonHttpUtils.getHotTopics, which refreshTopics calls.
 * Each reply replaces the whole list and redraws the row. When the list has any topics, one extra
 * cell follows them: the position equal to the list's size. That cell opens TopicListFragment, and
 * every other cell opens its own topic's page.
 */
package com.bramevo.international.ui.feed.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.feed.fragment.TopicDetailsFragment;
import com.bramevo.international.ui.feed.fragment.TopicListFragment;
import com.bramevo.international.ui.feed.model.BluedTopic;

import java.util.ArrayList;
import java.util.List;

/**
 * The explore page's strip of hot topics. A topic opens its page; the last cell opens the list of
 * all topics.
 */
public class HotTopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final IRequestHost requestHost;
    /**
     * Owned here and changed only in refreshTopics' response, which clears and refills it.
     */
    private final List<BluedTopic> topics = new ArrayList<BluedTopic>();
    private final LoadOptions imageOptions = new LoadOptions();

    public HotTopicsAdapter(Context context, IRequestHost requestHost) {
        this.context = context;
        this.requestHost = requestHost;
        imageOptions.defaultImageResId = R.drawable.topic_bg;
        // No decode size is set, unlike the feed adapters; only the placeholder and failure
        // pictures are given.
        imageOptions.failImageResId = R.drawable.topic_bg;
    }

    /** Loads the hot topics again. */
    public void refreshTopics() {
        // requestHost is given both to the response and to the request call.
        CommonHttpUtils.getHotTopics(context, new BluedUIHttpResponse<BluedEntityA<BluedTopic>>(requestHost) {
            @Override
            protected void onUIUpdate(BluedEntityA<BluedTopic> entity) {
                // The list is cleared first, so a reply without data empties the row; with no
                // topics, the count is 0 and the extra cell goes too.
                topics.clear();
                if (entity.hasData()) {
                    topics.addAll(entity.data);
                }
                // The row is redrawn whether or not data came back.
                notifyDataSetChanged();
            }
        }, requestHost);
    }

    @Override
    public int getItemCount() {
        // The "more topics" cell follows the topics once there are any.
        return topics.isEmpty() ? 0 : topics.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hot_topic, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is created; views
        // are looked up again in onBindViewHolder.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AutoAttachRecyclingImageView imageView = (AutoAttachRecyclingImageView) holder.itemView.findViewById(R.id.iv_topic_avatar);
        TextView nameView = (TextView) holder.itemView.findViewById(R.id.tv_topic_name);
        // The position equal to the list's size is the extra cell after the last topic.
        if (position == topics.size()) {
            // A fixed picture is set, because the reused view may still show a topic's avatar.
            imageView.setImageResource(R.drawable.topic_bg);
            nameView.setText(R.string.topic_more_topics_text);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TerminalActivity.showFragment(context, TopicListFragment.class, null);
                }
            });
            // Returning here keeps topics.get from being called with an index one past the end.
            return;
        }
        final BluedTopic topic = topics.get(position);
        imageView.loadImage(topic.avatar, imageOptions, null);
        // The name is shown with a leading "#".
        nameView.setText("#" + topic.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The topic's name, avatar and color are passed to its page.
                TopicDetailsFragment.showByTopicNameWithAvatarAndColor(context, topic.name, topic.avatar, topic.color);
            }
        });
    }
}

/*
 * Binds each waterfall post to a grid cell. The cell is half the screen wide, and its height comes
 * from the first picture's stored width and height; it stays square when those are missing. A mark
 * shows for a video or for a post with more pictures. A tap copies the fields the grid already has
 * into a BluedIngSelfFeed and passes it to FeedDetailsFragment.start.
 */
package com.bramevo.international.ui.feed.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.fragment.FeedDetailsFragment;
import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;
import com.bramevo.international.ui.feed.model.BluedIngWaterfallFeed;
import com.bramevo.international.utils.StringDealwith;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The two-column grid of posts (explore and topic pages): each cell shows the first picture at
 * its own aspect ratio with a video or more-pictures mark; a tap opens the post's details.
 */
public class ExploreFeedAdapter extends BaseQuickAdapter<BluedIngWaterfallFeed, BaseViewHolder> {

    /**
     * Used only to start the details page.
     */
    private final Context context;
    /**
     * One set of options is shared by every cell and built once in the constructor.
     */
    private final LoadOptions imageOptions = new LoadOptions();

    public ExploreFeedAdapter(Context context) {
        super(R.layout.item_topic_feed_grid, null);
        this.context = context;
        imageOptions.defaultImageResId = R.drawable.defaultpicture;
        imageOptions.failImageResId = R.drawable.defaultpicture;
        // The decode size is half the screen square, whatever height the cell later gets.
        imageOptions.setSize(AppInfo.screenWidth >> 1, AppInfo.screenWidth >> 1);
    }

    @Override
    protected void convert(BaseViewHolder helper, final BluedIngWaterfallFeed feed) {
        AutoAttachRecyclingImageView photoView = helper.getView(R.id.photo_view);
        ImageView markView = helper.getView(R.id.iv_mark);

        // A cell is half the screen wide and as high as the first picture's ratio asks.
        int cellWidth = AppInfo.screenWidth >> 1;
        // Square by default, so a post without usable sizes still gets a cell of a known height.
        int cellHeight = cellWidth;
        // Only the first entry of each array is used, and both arrays must be present and
        // non-empty.
        if (feed.feed_pics_width != null && feed.feed_pics_height != null
                && feed.feed_pics_width.length > 0 && feed.feed_pics_height.length > 0) {
            int width = StringDealwith.parseIntOrDefault(feed.feed_pics_width[0], 0);
            int height = StringDealwith.parseIntOrDefault(feed.feed_pics_height[0], 0);
            // A missing or non-positive size keeps the square cell, which also prevents a division
            // by zero.
            if (width > 0 && height > 0) {
                // For example, a 1080-pixel screen gives cellWidth 540; an 800 by 1200 picture
                // gives 540 × 1200 / 800 = 810. Integer division drops any fraction.
                cellHeight = cellWidth * height / width;
            }
        }
        // The height is set on every bind because cells are reused. Otherwise, a cell would keep
        // the height of the post it showed before.
        ViewGroup.LayoutParams params = photoView.getLayoutParams();
        params.height = cellHeight;
        photoView.setLayoutParams(params);
        if (feed.feed_pic != null && feed.feed_pic.length > 0) {
            photoView.loadImage(feed.feed_pic[0], imageOptions, null);
        } else {
            // The view may be reused from another post, so its pending load is cancelled before
            // the default picture is set.
            photoView.cancelLoading();
            photoView.setImageResource(R.drawable.defaultpicture);
        }

        // The string comparison also handles a null flag. A video post shows only the video mark,
        // even when has_more_pic is 1.
        if ("1".equals(feed.feed_is_voice)) {
            markView.setVisibility(View.VISIBLE);
            markView.setImageResource(R.drawable.icon_feed_video);
        } else if (feed.has_more_pic == 1) {
            markView.setVisibility(View.VISIBLE);
            markView.setImageResource(R.drawable.icon_feed_more_pics);
        } else {
            // The mark is hidden explicitly so that a reused cell loses the mark of its previous
            // post.
            markView.setVisibility(View.GONE);
        }

        // A new listener on each bind captures this cell's current feed.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details page starts from what the grid knows and loads the rest.
                BluedIngSelfFeed selfFeed = new BluedIngSelfFeed();
                selfFeed.feed_id = feed.feed_id;
                selfFeed.feed_uid = feed.feed_uid;
                selfFeed.feed_timestamp = feed.feed_timestamp;
                // The grid's video flag carries over as the details model's is_videos.
                selfFeed.is_videos = feed.feed_is_voice;
                selfFeed.distance = feed.distance;
                selfFeed.feed_pics = feed.feed_pic;
                selfFeed.feed_pics_width = feed.feed_pics_width;
                selfFeed.feed_pics_height = feed.feed_pics_height;
                selfFeed.feed_videos = feed.feed_videos;
                selfFeed.feed_videos_width = feed.feed_videos_width;
                selfFeed.feed_videos_height = feed.feed_videos_height;
                // The count is turned into text by concatenation, because the details model's
                // field takes a String.
                selfFeed.feed_dig = "" + feed.feed_dig;
                selfFeed.liked = feed.liked;
                FeedDetailsFragment.start(context, feed.feed_id, selfFeed, "", 0);
            }
        });
    }
}

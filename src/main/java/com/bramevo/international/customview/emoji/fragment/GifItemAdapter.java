/*
 * Binds Gif items into a quick-adapter grid of fixed-size rounded previews and turns touches on
 * each preview into event-bus messages. A tap records the GIF with the RecentGifManager, then
 * posts gifSendAction and hideAction true. A long press posts gifLongClickAction with showPreview
 * set, and lifting the finger posts it again with showPreview cleared. A per-bind GestureDetector
 * and the touch listener share the adapter-wide previewing flag, which links the start of a long
 * press to its release.
 */
package com.bramevo.international.customview.emoji.fragment;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.international.R;
import com.bramevo.international.customview.emoji.manager.RecentGifManager;
import com.bramevo.international.ui.msg.model.Gif;
import com.bramevo.international.utils.ReceiverAction;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;

public class GifItemAdapter extends BaseQuickAdapter<Gif, BaseViewHolder> {
    /**
     * Cell width is half the screen width minus 13dp, and height is 80% of that width; e.g. on a
     * 1080-px-wide screen where 13dp comes to 39 px, width is 540-39=501 and height is
     * (int)400.8=400.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    private Context context;

    private RecentGifManager recentGifManager;
    /**
     * Shared by every bound item. A long press sets it, and the next down or the release that ends
     * the preview clears it, so only one preview is tracked at a time.
     */
    private boolean previewing;

    public GifItemAdapter(Context context, RecentGifManager recentGifManager) {
        super(R.layout.gif_item_layout, new ArrayList<Gif>());
        this.context = context;
        this.recentGifManager = recentGifManager;
        itemWidth = AppInfo.screenWidth / 2 - DensityUtils.dip2px(this.context, 13.0f);
        itemHeight = (int) (itemWidth * 0.8);
    }

    @Override
    protected void convert(BaseViewHolder holder, Gif gif) {
        bindGif(holder, gif);
    }

    protected void bindGif(BaseViewHolder holder, final Gif gif) {
        RoundedImageView imageView = (RoundedImageView) holder.getView(R.id.item_image);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemHeight;

        ImageView gifView = (ImageView) holder.getView(R.id.item_gif);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setCornerRadius(10);
        imageView.loadImage(gif.preview);
        // Raised above the preview image so the badge is drawn over it; it is shown only when
        // is_gif equals 1 and is GONE otherwise.
        gifView.bringToFront();
        gifView.setVisibility(gif.is_gif == 1 ? View.VISIBLE : View.GONE);
        // A new detector per bind captures this item's Gif, so a recycled holder reports the Gif
        // it now shows.
        GestureDetector gestureDetector = new GifGestureDetector(context, gif);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event first, so onDown can reset previewing and
                // onLongPress can set it before the UP check below.
                gestureDetector.onTouchEvent(event);
                // releasing the finger after a long press closes the preview
                if (previewing && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    previewing = false;
                    gif.showPreview = false;
                    LiveEventBus.get().with(ReceiverAction.gifLongClickAction).setValue(gif);
                    // Consuming the release keeps it from the view's own handling, so the click
                    // listener does not also send the GIF after a preview.
                    return true;
                } else {
                    // Unconsumed events reach the view's normal handling, which delivers plain
                    // taps to the click listener below.
                    return false;
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The GIF is stored as recent before the send and hide events are posted.
                recentGifManager.addRecentGif(gif);
                LiveEventBus.get().with(ReceiverAction.gifSendAction).setValue(gif);
                LiveEventBus.get().with(ReceiverAction.hideAction).setValue(true);
            }
        });
    }

    class GifGestureDetector extends GestureDetector {

        public GifGestureDetector(Context context, Gif gif) {
            super(context, new SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Each new touch clears any previewing state left over from an earlier
                    // gesture.
                    previewing = false;
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    previewing = true;
                    gif.showPreview = true;
                    LiveEventBus.get().with(ReceiverAction.gifLongClickAction).setValue(gif);
                }
            });
        }
    }
}

/*
 * Feeds the album grid from an IAlbumBaseCallback, which supplies the item count, the MediaInfo at
 * each position, the selection count and mode, and the preview and selection actions. Binding a
 * cell loads a 300x300 thumbnail, then shows a duration overlay for videos or a select toggle for
 * other media, and dims cells that can't be picked now. A tap on the toggle flips the MediaInfo's
 * isSelected flag together with the callback and redraws the whole grid, because one pick can
 * change every other cell's enabled state.
 */
package com.bramevo.android.foundation.media.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.foundation.media.R;
import com.bramevo.android.foundation.media.contract.IAlbumBaseCallback;
import com.bramevo.android.foundation.media.model.MediaInfo;
import com.bramevo.android.foundation.media.present.AlbumBasePresenter;
import com.bramevo.android.foundation.media.utils.ThumbLoader;
import com.bramevo.android.foundation.media.utils.Tools;
import com.bramevo.android.foundation.media.utils.ViewUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class AlbumBaseAdapter extends RecyclerView.Adapter {
    /**
     * The simple class name, not referred to elsewhere in this class.
     */
    private final static String className = AlbumBaseAdapter.class.getSimpleName();
    private IAlbumBaseCallback callback;

    public AlbumBaseAdapter(IAlbumBaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout_ attributes on the item layout's root are not
        // applied.
        return new ViewHolder(LayoutInflater.from(callback.getContext()).inflate(R.layout.select_file_item_v, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // A null item is passed on; bind then returns early and the recycled cell keeps whatever
        // the last bind showed.
        MediaInfo info = callback.getMediaInfo(position);
        ViewHolder holder = (ViewHolder) viewHolder;
        if (holder != null) {
            holder.bind(info, position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when items move.
        return position;
    }

    @Override
    public int getItemCount() {
        // Read from the callback on every call, so the callback's data must already be current
        // when the grid is notified.
        return callback.getMediaCount();
    }

    /**
     * ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout selectItemLayout;
        public AutoAttachRecyclingImageView headerView;
        public ImageView selectView;
        public RelativeLayout videoTypeCoverLayout;
        public TextView videoTimeView;

        public ViewHolder(View root) {
            super(root);
            this.selectItemLayout = (RelativeLayout) root.findViewById(R.id.vr_select_item_v);
            this.headerView = (AutoAttachRecyclingImageView) root.findViewById(R.id.vr_header_view);
            this.selectView = (ImageView) root.findViewById(R.id.vr_select_view);
            this.videoTypeCoverLayout = (RelativeLayout) root.findViewById(R.id.vr_video_type_cover_v);
            this.videoTimeView = (TextView) root.findViewById(R.id.tv_video_time);
        }

        /**
         * Loads the thumbnail, picks the video or photo look, and works out whether this cell is
         * selected and whether it is enabled. The position and info are captured by the click
         * listeners made here, so every rebind replaces the listeners with ones for the new item.
         */
        public void bind(final MediaInfo info, final int position) {
            if (info == null) {
                return;
            }
            LoadOptions options = new LoadOptions();
            options.failImageResId = R.drawable.defaultpicture;
            options.defaultImageResId = R.drawable.defaultpicture;
            // Thumbnails are requested at 300x300, and the same default picture is shown both
            // while loading and on failure.
            options.setSize(300, 300);
            options.isThumbnail = true;
            options.fadeIn = false;
            ThumbLoader.getInstance().loadThumb(info, this.headerView, options);
            if (info.media_type == AlbumBasePresenter.getVideoMediaType()) //MEDIA_VIDEO
            {
                this.selectView.setVisibility(View.GONE);
                this.videoTypeCoverLayout.setVisibility(View.VISIBLE);
                // Video cells hide the select toggle and show the duration instead, so videos can
                // only be opened, never ticked, from the grid.
                this.videoTimeView.setText(Tools.formatSeconds(info.videoTime));
            } else {
                this.selectView.setVisibility(View.VISIBLE);
                this.videoTypeCoverLayout.setVisibility(View.GONE);
            }
            this.headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    callback.openPreview(position, info);
                }
            });
            // With nothing selected, every cell is enabled and unselected. In multi-select mode
            // with a pick, only ticked non-video items stay enabled, so with 2 photos ticked,
            // every other photo and every video is dimmed. In single mode with a pick, only videos
            // are dimmed, and ticked photos show as selected.
            boolean isSelected = false;
            boolean isEnable = true;
            if (callback.getSelectedCount() > 0) {
                if (callback.isMultiSelectMode()) {
                    if (info.media_type != AlbumBasePresenter.getVideoMediaType()
                            && info.isSelected == true) {
                        isSelected = true;
                    } else {
                        isEnable = false;
                    }
                } else {
                    if (info.media_type == AlbumBasePresenter.getVideoMediaType()) {
                        isEnable = false;
                    } else {
                        if (info.isSelected == true) {
                            isSelected = true;
                        }
                    }
                }
            }
            // Disabled cells are only drawn at half opacity; their click listeners stay attached.
            this.selectItemLayout.setAlpha(isEnable ? 1f : 0.5f);
            // Video cells get no select listener here; their toggle is hidden, so a listener left
            // from an earlier bind of that view can't be tapped.
            if (info.media_type != AlbumBasePresenter.getVideoMediaType()) //MEDIA_VIDEO
            {
                this.selectView.setSelected(isSelected);
                this.selectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Deselecting always succeeds and clears the flag before telling the
                        // callback; selecting asks trySelectMedia first, and the flag and
                        // animation happen only when it returns true.
                        if (info.isSelected) {
                            info.isSelected = false;
                            callback.deselectMedia(info);
                        } else if (callback.trySelectMedia(info, position)) {
                            //选中时提供动画效果
                            ViewUtils.startSelectAnimation(selectView);
                            info.isSelected = true;
                        }
                        // Rebinds every cell, not just this one, because the enabled state of all
                        // cells depends on the selected count.
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
}

/*
 * Adapts a list of AlbumRow objects to a grid-like ListView of album photos and feed items. Each
 * row holds up to columnCount AlbumFlow cells. The adapter and its AlbumDataManager share the same
 * rows list. After removals the manager regroups that list in place so that every row but the last
 * is full, which the flat index used on click relies on. The adapter listens to global feed and
 * album observers while a list observes it. It edits counts or removes cells in the shared rows,
 * then refreshes the list.
 */
package com.bramevo.international.ui.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bramevo.android.core.imagecache.BaseImageLoadingListener;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingImageLoader;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.imagecache.view.RecyclingImageView;
import com.bramevo.android.core.utils.AeroGlassUtils;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.model.FeedComment;
import com.bramevo.international.ui.feed.observer.FeedDataObserver;
import com.bramevo.international.ui.photo.BasePhotoFragment;
import com.bramevo.international.ui.user.model.AlbumFlow;
import com.bramevo.international.ui.user.model.AlbumForDataTrans;
import com.bramevo.international.ui.user.model.AlbumRow;
import com.bramevo.international.ui.user.observer.AlbumDataObserver;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Iterator;
import java.util.List;

/**
 * 用户在个人信息里显示相册和动态的 adapter
 */
@SuppressLint("NewApi")
public class AlbumAdapter extends BaseAdapter implements FeedDataObserver.IFeedDataObserver,
        AlbumDataObserver.IAlbumObserver {

    private Context context;
    private LayoutInflater inflater;

    private List<AlbumRow> rows;

    private int columnCount;
    /**
     * These are the three cell ids in item_album_three_items. ViewHolder binds the first
     * columnCount of them, so columnCount can be at most three.
     */
    private static final int[] viewIds = new int[] {
            R.id.view_left, R.id.view_middle, R.id.view_right
    };
    private int rowHeight;
    private LoadOptions loadOptions;
    private boolean isSelf;
    /**
     * One flag covers every cell, so a tap anywhere blocks all cells until its 500 ms reset runs.
     */
    private boolean clickLocked;
    private AlbumDataManager dataManager;

    public AlbumAdapter(Context context, List<AlbumRow> rows, int columnCount, int rowHeight, LoadOptions loadOptions, boolean isSelf) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.rows = rows;
        this.columnCount = columnCount;
        this.rowHeight = rowHeight;
        this.loadOptions = loadOptions;
        this.isSelf = isSelf;
        // The manager regroups this same list in place.
        this.dataManager = new AlbumDataManager(rows, this, columnCount);
    }
    
    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // On a new view the holder binds columnCount cells. On a recycled view the cells come
            // from the tag, and their contents are reset below for the current row.
            convertView = inflater.inflate(R.layout.item_album_three_items, null);
            int columnIndex = 0;
            while(columnIndex < this.columnCount){
                holder.views[columnIndex] = convertView.findViewById(viewIds[columnIndex]);
                columnIndex++;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AlbumRow row = rows.get(position);

        // Cells past the row's size are set INVISIBLE, not GONE, so a short last row keeps its
        // cell widths.
        for (int i = 0; i < holder.views.length; i++) {
            SingleAlbumViewHolder singleHolder = new SingleAlbumViewHolder();
            singleHolder.frame = (FrameLayout) holder.views[i];
            if (i >= row.albumRow.size()) {
                singleHolder.frame.setVisibility(View.INVISIBLE);
                continue;
            }
            final AlbumFlow flow = row.albumRow.get(i);
            singleHolder.frame.setVisibility(View.VISIBLE);
            final int columnIndex = i;
            singleHolder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (clickLocked)
                        return;
                    clickLocked = true;
                    AlbumForDataTrans dataTrans = new AlbumForDataTrans();
                    // The flat index only matches the list built below when every earlier row is
                    // full. For example, with columnCount 3, row 2, column 1 gives 2 * 3 + 1 = 7,
                    // the eighth item.
                    int realIndex = position * columnCount + columnIndex;
                    // The whole grid is flattened into fresh AlbumFlow copies, so the viewer gets
                    // every item in display order, not just this row.
                    for(int i = 0; i < rows.size(); i++){
                        for(int j = 0; j < rows.get(i).albumRow.size(); j++){
                            AlbumFlow albumFlow = new AlbumFlow();
                            // copyFeedToFlow copies only the feed fields, so the album-specific
                            // fields are set one by one after it.
                            AlbumDataManager.copyFeedToFlow(rows.get(i).albumRow.get(j), albumFlow);
                            albumFlow.isSelf = isSelf;
                            albumFlow.isFeed = rows.get(i).albumRow.get(j).isFeed;
                            albumFlow.album_status = rows.get(i).albumRow.get(j).album_status;
                            albumFlow.album_pics_num = rows.get(i).albumRow.get(j).album_pics_num;
                            albumFlow.album_pic = rows.get(i).albumRow.get(j).album_pic;
                            albumFlow.pid = rows.get(i).albumRow.get(j).pid;
                            dataTrans.data.add(albumFlow);
                        }
                    }
                    BasePhotoFragment.show(context, dataTrans, realIndex, loadOptions, 6);
                    // 500ms 内防止重复点击
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickLocked = false;
                        }
                    }, 500);
                }
            });
            singleHolder.picView = (AutoAttachRecyclingImageView) holder.views[i].findViewById(R.id.album_pic);
            singleHolder.iconView = (ImageView) holder.views[i].findViewById(R.id.img_icon_center);
            // The flow is tagged on the image view so the async blur callback can tell whether
            // this recycled view still shows the same cell.
            singleHolder.picView.setTag(R.id.album_pic, flow);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) singleHolder.frame.getLayoutParams();
            params.height = rowHeight;
            singleHolder.frame.setLayoutParams(params);

            // Feed items load normally and show the center icon only when is_videos is "1". Album
            // photos load normally for the owner, and for others when album_status is not 0.
            if (flow.isFeed == 1) {
                if ("1".equals(flow.is_videos)) {
                    singleHolder.iconView.setVisibility(View.VISIBLE);
                    singleHolder.iconView.setImageResource(R.drawable.icon_userinfo_album_center_video);
                } else {
                    singleHolder.iconView.setVisibility(View.GONE);
                }
                singleHolder.picView.loadImage(flow.album_pic, loadOptions, null);
            } else {
                if (isSelf) {
                    singleHolder.picView.loadImage(flow.album_pic, loadOptions, null);
                    singleHolder.iconView.setVisibility(View.GONE);
                } else {
                    if (flow.album_status == 0) {
                        singleHolder.iconView.setVisibility(View.GONE);
                        // The old image is cleared first so a recycled view does not briefly show
                        // another picture before the blurred one arrives.
                        singleHolder.picView.setImageDrawable(null);
                        // 加载完成后显示模糊图
                        AutoAttachRecyclingImageView.loadImageOnly(flow.album_pic, loadOptions, new BaseImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(final String uri, final RecyclingImageView imageView, final LoadOptions options, Drawable drawable, boolean response) {
                                super.onLoadingComplete(uri, imageView, options, drawable, response);
                                // The view may have been recycled for another cell while loading,
                                // and then the blur is skipped.
                                if (singleHolder.picView.getTag(R.id.album_pic) != flow) {
                                    return;
                                }
                                BitmapDrawable bd = null;
                                if (drawable instanceof BitmapDrawable) {
                                    bd = (BitmapDrawable) drawable;
                                } else {
                                    // If the callback gave no BitmapDrawable, the cached drawable
                                    // for the same uri and options is used instead. With neither,
                                    // the cell stays empty.
                                    bd = (BitmapDrawable) RecyclingImageLoader.getCachedDrawable(uri, options);
                                }
                                if (null == bd){
                                    return;
                                }
                                try {
                                    Bitmap bitmap = bd.getBitmap();
                                    // The bitmap is blurred with radius 20. If blurring throws or
                                    // runs out of memory, the cell stays empty.
                                    Bitmap blurBitmap = AeroGlassUtils.blurBitmap(context, bitmap, 20);
                                    singleHolder.picView.setImageBitmap(blurBitmap);
                                } catch (Exception e) {} catch (OutOfMemoryError e) {
                                }
                            }
                        });
                    } else {
                        singleHolder.picView.loadImage(flow.album_pic, loadOptions, null);
                        singleHolder.iconView.setVisibility(View.GONE);
                    }
                }
            }
        }

        return convertView;
    }

    @Override
    public void onFeedDeleted(String feedId) {
        // Flows whose feed_id matches are removed and emptied rows are dropped. The rows are then
        // regrouped so that every row but the last is full again, which the click index needs.
        if (StringDealwith.isNullOrEmpty(feedId)) {
            return;
        }
        Iterator<AlbumRow> iterator = this.rows.iterator();
        while (iterator.hasNext()) {
            AlbumRow row = iterator.next();
            Iterator<AlbumFlow> flowIterator = row.albumRow.iterator();
            while (flowIterator.hasNext()) {
                AlbumFlow flow = flowIterator.next();
                if (feedId.equals(flow.feed_id)) {
                    flowIterator.remove();
                }
            }
            if (row.albumRow.size() == 0) {
                iterator.remove();
            }
        }
        dataManager.regroupRows();
        this.notifyDataSetChanged();
    }

    @Override
    public void onFeedUpdated(String feedId, String feedContent) {
        if (StringDealwith.isNullOrEmpty(feedId)) {
            return;
        }
        Iterator<AlbumRow> iterator = this.rows.iterator();
        while (iterator.hasNext()) {
            AlbumRow row = iterator.next();
            for (AlbumFlow flow : row.albumRow) {
                if (feedId.equals(flow.feed_id)) {
                    int comment = 0;
                    try {
                        // One comment is subtracted, with a floor of zero, so "0" stays "0". If
                        // the stored count does not parse, it becomes "0".
                        comment = Integer.parseInt(flow.feed_comment);
                        if (comment >= 1) {
                            comment--;
                        }
                    } catch (Exception e) {
                    }
                    flow.feed_comment = comment + "";
                }
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onFeedCountChanged(String feedId, int countType) {
        if (StringDealwith.isNullOrEmpty(feedId)) {
            return;
        }
        Iterator<AlbumRow> iterator = this.rows.iterator();
        while (iterator.hasNext()) {
            AlbumRow row = iterator.next();
            for (AlbumFlow flow : row.albumRow) {
                if (feedId.equals(flow.feed_id)) {
                    int dig = 0;
                    try {
                        // A countType of 1 adds a like and sets iliked to "1", so "5" becomes "6".
                        // Any other value removes one, with a floor of zero, and sets iliked to
                        // "0". If the count does not parse, iliked is left as it was and the count
                        // becomes "0".
                        dig = Integer.parseInt(flow.feed_dig);
                        if (countType == 1) {
                            dig++;
                            flow.iliked = "1";
                        } else {
                            if (dig >= 1) {
                                dig--;
                            }
                            flow.iliked = "0";
                        }
                    } catch (Exception e) {
                    }
                    flow.feed_dig = dig + "";
                }
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onCommentAdded(FeedComment comment) {
        if (StringDealwith.isNullOrEmpty(comment.feed_id)) {
            return;
        }
        Iterator<AlbumRow> iterator = this.rows.iterator();
        while (iterator.hasNext()) {
            AlbumRow row = iterator.next();
            for (AlbumFlow flow : row.albumRow) {
                if (comment.feed_id.equals(flow.feed_id)) {
                    int commentint = 0;
                    try {
                        // The count is raised by one, so "3" becomes "4". If it does not parse, it
                        // is written as "0".
                        commentint = Integer.parseInt(flow.feed_comment);
                        commentint++;
                    } catch (Exception e) {}
                    flow.feed_comment = commentint + "";
                }
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Global observer registration follows the list's own registration, so the adapter gets
        // feed and album events only while a list is attached.
        super.registerDataSetObserver(observer);
        FeedDataObserver.getInstance().addObserver(this);
        AlbumDataObserver.getInstance().registerObserver(this);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        FeedDataObserver.getInstance().removeObserver(this);
        AlbumDataObserver.getInstance().unregisterObserver(this);
    }

    @Override
    public void onAlbumRemoved(boolean isDelete, String uid) {
        if (StringDealwith.isNullOrEmpty(uid)) {
            return;
        }

        // With isDelete set, uid is treated as a feed id and handed to onFeedDeleted. Otherwise it
        // is matched against each flow's pid.
        if (isDelete) {
            onFeedDeleted(uid);
        } else {
            Iterator<AlbumRow> iterator = this.rows.iterator();
            while (iterator.hasNext()) {
                AlbumRow row = iterator.next();
                Iterator<AlbumFlow> flowIterator = row.albumRow.iterator();
                while (flowIterator.hasNext()) {
                    AlbumFlow flow = flowIterator.next();
                    if (uid.equals(flow.pid)) {
                        flowIterator.remove();
                    }
                }
                if (row.albumRow.size() == 0) {
                    iterator.remove();
                }
            }
        }
        // This runs on both branches, so the delete path regroups and refreshes a second time
        // after onFeedDeleted has already done so.
        dataManager.regroupRows();
        this.notifyDataSetChanged();
    }

    class ViewHolder{
        public View[] views;
        {
            // The instance initializer runs at construction, so the array is sized by the
            // adapter's columnCount at that time.
            views = new View[columnCount];
        }

        private ViewHolder() {
        }
    }

    class SingleAlbumViewHolder{
        public FrameLayout frame;
        public AutoAttachRecyclingImageView picView;
        public ImageView iconView;

        private SingleAlbumViewHolder() {
        }
    }
}

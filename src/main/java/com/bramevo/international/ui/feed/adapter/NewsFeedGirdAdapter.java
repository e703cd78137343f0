/*
 * Backs a draggable photo grid: each cell shows a remote or local image, or an add button when the
 * path is empty. The drag grid calls setHidePosition to hide the cell being dragged and reorder to
 * move an item. reorder applies the same swaps to this adapter's list and to SelectPhotoManager's
 * image list, so both keep the same order.
 */
package com.bramevo.international.ui.feed.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;
import com.bramevo.international.customview.DragGridBaseAdapter;
import com.bramevo.international.ui.feed.manager.SelectPhotoManager;
import com.bramevo.international.ui.feed.model.ChildImageInfo;
import com.bramevo.international.utils.StringDealwith;

import java.util.Collections;
import java.util.List;

public class NewsFeedGirdAdapter extends BaseAdapter implements DragGridBaseAdapter {

    private List<ChildImageInfo> images;
    private LayoutInflater inflater;
    /**
     * Index of the cell being dragged; -1 hides none.
     */
    private int hiddenPosition = -1;

    public NewsFeedGirdAdapter(Context context, List<ChildImageInfo> datas) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.images = datas;
    }

    @Override
    public int getCount() {

        return images.size();
    }

    @Override
    public Object getItem(int position) {

        return images.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @SuppressLint("NormalViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused, so no cell keeps
        // state from another.
        View view = inflater.inflate(R.layout.item_news_feed_photo_show, null);
        RoundedImageView imageView = (RoundedImageView) view
                .findViewById(R.id.iv_feed_photo);
        ImageView addView = (ImageView) view
                .findViewById(R.id.iv_feed_add);
        ChildImageInfo item = images.get(position);
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.defaultImageResId = R.drawable.feed_photo_default;
        loadOptions.failImageResId = R.drawable.feed_photo_default;
        // Images are requested and scaled to 320 by 320 pixels.
        loadOptions.setSize(320, 320);
        loadOptions.scaleToSize = true;
        if (!StringDealwith.isNullOrEmpty(item.mImagePath)) {
            // Paths starting with "http" load as URLs; any other path is taken as a local file and
            // wrapped with the file scheme.
            if (item.mImagePath.startsWith("http")) {
                imageView.loadImage(item.mImagePath,
                        loadOptions, null);
            } else {
                imageView.loadImage(RecyclingUtils.Scheme.FILE.wrap(item.mImagePath), loadOptions,
                        null);
            }
        } else {
            // An empty path marks the add-photo cell, which shows the add button in place of the
            // image.
            imageView.setVisibility(View.GONE);
            addView.setVisibility(View.VISIBLE);
            addView.setBackgroundResource(R.drawable.feed_photo_add);
        }
        if (position == hiddenPosition) {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Moves the item by swapping neighbours. Moving from 1 to 3 swaps 1 with 2, then 2 with 3,
     * which shifts the old items 2 and 3 down one place. The same swaps are applied by index to
     * SelectPhotoManager's list, so both lists must hold the same items in the same order.
     */
    @Override
    public void reorder(int oldPosition, int newPosition) {
        ChildImageInfo targetItem = images.get(oldPosition);
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(images, i, i + 1);
                Collections.swap(SelectPhotoManager.getInstance().getImages(), i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(images, i, i - 1);
                Collections.swap(SelectPhotoManager.getInstance().getImages(), i, i - 1);
            }
        }
        // Writes the moved item at its target index in both lists.
        images.set(newPosition, targetItem);
        SelectPhotoManager.getInstance().getImages().set(newPosition, targetItem);
    }

    @Override
    public void setHidePosition(int position) {
        hiddenPosition = position;
        // Redraws so the newly hidden cell turns invisible and a cell hidden before is drawn
        // again.
        notifyDataSetChanged();
    }

}

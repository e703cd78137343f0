/*
 * A BaseViewHolder whose helpers fetch a child by id through getView and cast it to ImageView or
 * RoundedImageView; an id that names another view type fails at the cast with ClassCastException.
 */
package com.bramevo.international.ui.find.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.chad.library.adapter.base.BaseViewHolder;

public class DistanceViewHolder extends BaseViewHolder {
    public View findViewById(int viewID) {
        return this.getView(viewID);
    }

    public ImageView findImageView(int viewID) {
        return (ImageView) this.findViewById(viewID);
    }

    public RoundedImageView findRoundedImageView(int viewID) {
        return (RoundedImageView) this.findViewById(viewID);
    }

    public DistanceViewHolder(View view)
    {
        super(view);
    }
}

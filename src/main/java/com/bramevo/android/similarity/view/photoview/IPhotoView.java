package com.bramevo.android.similarity.view.photoview;

import android.view.View;

/**
 * What handles a zoomable image's gestures. Its long-click listener fires on a long press that
 * the zoom gestures did not take.
 */
public interface IPhotoView {

    void setOnLongClickListener(View.OnLongClickListener listener);
}

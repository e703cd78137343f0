package com.bramevo.international.ui.msg.customview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.international.R;
import com.bramevo.international.ui.msg.model.Gif;

/**
 * The preview of a GIF shown while the user long-presses it in the picker: the animated GIF,
 * half the screen wide, in the middle of the window.
 */
public class GifPopwindow extends PopupWindow {

    public GifPopwindow(Activity activity, Gif gif) {
        super(View.inflate(activity, R.layout.pop_gif_preview, null), AppInfo.screenWidth / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        AutoAttachRecyclingImageView imageView = (AutoAttachRecyclingImageView) getContentView().findViewById(R.id.gif_preview_image);
        if (gif.dims != null && gif.dims[0] > 0) {
            imageView.getLayoutParams().height = AppInfo.screenWidth / 2 * gif.dims[1] / gif.dims[0];
        }
        imageView.loadImage(gif.url);
    }
}

/*
 * Binds feed items, each cast to Ticktock, into cells holding a rounded image. A type of "2" shows
 * a play icon and loads the url unchanged. Any other type hides the icon and loads the url after
 * passing it through ImageUtils.appendSizeSuffix.
 */
package com.bramevo.international.ui.user.adapter;

import android.text.TextUtils;
import android.view.View;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.model.Ticktock;
import com.bramevo.international.utils.ImageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class FeedPhotoAdapter extends BaseQuickAdapter {

    private LoadOptions loadOptions;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item is cast to Ticktock, so the adapter's list must hold only Ticktock objects or
        // binding throws ClassCastException.
        bindPhoto(helper, (Ticktock) item);
    }

    protected void bindPhoto(BaseViewHolder helper, Ticktock ticktock) {

        String url;

        // type "2" is a video: show the play icon and use the url as is
        if (!TextUtils.isEmpty(ticktock.type) && ticktock.type.equals("2")) {
            helper.getView(R.id.iv_play).setVisibility(View.VISIBLE);
            url = ticktock.url;
        } else {
            // Both branches set the icon's visibility explicitly because cells are reused, so a
            // recycled video cell would otherwise keep its play icon on a photo.
            helper.getView(R.id.iv_play).setVisibility(View.GONE);
            url = ImageUtils.appendSizeSuffix(0, ticktock.url);
        }

        ((RoundedImageView) helper.getView(R.id.photo_view)).loadImage(
                url, loadOptions, null);

    }

    protected FeedPhotoAdapter() {
        super(0);
    }
}

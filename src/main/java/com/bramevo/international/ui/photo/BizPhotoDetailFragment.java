/*
 * Shows a photo whose url suffix and load size depend on an entry code passed under "come_code".
 * newInstance adds that code to the bundle from buildArguments, and initArguments reads it back
 * before the superclass runs.
 */
package com.bramevo.international.ui.photo;

import android.os.Bundle;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.foundation.media.fragment.PhotoDetailFragment;

public class BizPhotoDetailFragment extends PhotoDetailFragment {

    private int comeCode;

    public static BizPhotoDetailFragment newInstance(String imgUrl, int comeCode, LoadOptions options, boolean getImgType) {
        BizPhotoDetailFragment photoFragment = new BizPhotoDetailFragment();

        Bundle arguments = buildArguments(imgUrl, options, getImgType, 2.0);
        arguments.putInt("come_code", comeCode);
        photoFragment.setArguments(arguments);
        return photoFragment;
    }

    /**
     * Suffix appended to the image url, chosen by the entry the photo was opened from.
     */
    @Override
    public String getImageSuffix() {
        // Code 5 gives "!o.png", codes 8, 9 and 10 give no suffix, and any other code, including
        // the default 0, gives "!original.png".
        if (comeCode == 5) {
            return "!o.png";
        } else if (comeCode == 8
                || comeCode == 10
                || comeCode == 9) {
            return "";
        } else {
            return "!original.png";
        }
    }

    @Override
    public LoadOptions configLoadOptions(LoadOptions options) {
        // Only code 9 sets fullSize; the passed options are changed in place and returned.
        if (comeCode == 9) {
            options.fullSize = true;
        }
        return options;
    }

    @Override
    public void initArguments() {
        comeCode = getArguments() != null ? getArguments().getInt("come_code") : 0;
        super.initArguments();
    }

}

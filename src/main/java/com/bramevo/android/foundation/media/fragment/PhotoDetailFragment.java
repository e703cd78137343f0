/*
 * Builds one zoomable image page. The static factories pack the address, load options, GIF flag
 * and maximum zoom into the fragment arguments. The first onCreateView reads them back, builds a
 * FrameLayout around a PhotoView and starts the load. The subclass hooks getImageSuffix and
 * configLoadOptions run during that first build. The built view is kept in rootView and handed
 * back on every later onCreateView.
 */
package com.bramevo.android.foundation.media.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.foundation.media.R;
import com.bramevo.android.similarity.view.photoview.PhotoView;

/**
 * One photo full screen, to zoom and move (a page of a preview pager). The image is a local path
 * or an address; subclasses choose the address's suffix and the load options.
 */
public class PhotoDetailFragment extends BaseFragment {
    private static final String KEY_URL = "photo_url";
    private static final String KEY_OPTIONS = "photo_options";
    private static final String KEY_GET_IMG_TYPE = "get_img_type";
    private static final String KEY_MAX_SCALE = "max_scale";

    private String imageUrl;
    private LoadOptions loadOptions;
    private boolean getImgType;
    private double maxScale;
    private View rootView;

    public static PhotoDetailFragment newInstance(String url, LoadOptions options, boolean getImgType) {
        PhotoDetailFragment fragment = new PhotoDetailFragment();
        // The plain factory fixes the maximum zoom at 2.0; use buildArguments directly to choose
        // another.
        fragment.setArguments(buildArguments(url, options, getImgType, 2.0));
        return fragment;
    }

    /**
     * getImgType: a GIF (by its address) is shown animated. maxScale: how far it can be zoomed.
     */
    public static Bundle buildArguments(String url, LoadOptions options, boolean getImgType, double maxScale) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        // Stored as a Serializable and cast back to LoadOptions in initArguments, so both ends
        // rely on LoadOptions being Serializable.
        args.putSerializable(KEY_OPTIONS, options);
        args.putBoolean(KEY_GET_IMG_TYPE, getImgType);
        args.putDouble(KEY_MAX_SCALE, maxScale);
        return args;
    }

    /** Appended to an address (not to a local path). */
    public String getImageSuffix() {
        return "";
    }

    public LoadOptions configLoadOptions(LoadOptions options) {
        return options;
    }

    public void initArguments() {
        // Expects arguments made by buildArguments: with none set, getArguments() returns null and
        // the first getString throws.
        Bundle args = getArguments();
        imageUrl = args.getString(KEY_URL);
        loadOptions = (LoadOptions) args.getSerializable(KEY_OPTIONS);
        getImgType = args.getBoolean(KEY_GET_IMG_TYPE);
        maxScale = args.getDouble(KEY_MAX_SCALE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds and loads. A later call reuses the same view, first detaching
        // it from its old parent, because a View can have one parent only and adding it again
        // would throw IllegalStateException.
        if (rootView == null) {
            initArguments();
            FrameLayout root = new FrameLayout(getActivity());
            PhotoView photoView = new PhotoView(getActivity(), null);
            photoView.setMaximumScale((float) maxScale);
            root.addView(photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootView = root;

            // Options passed in are changed in place. Either way, the default and failure pictures
            // are replaced by the fixed placeholder.
            LoadOptions options = loadOptions != null ? loadOptions : new LoadOptions();
            options.defaultImageResId = R.drawable.defaultpicture;
            options.failImageResId = R.drawable.defaultpicture;
            // The test is case-insensitive on the end of the string: "a/b.GIF" counts, but
            // "a/b.gif?x=1" does not.
            if (getImgType && imageUrl != null && imageUrl.toLowerCase().endsWith(".gif")) {
                options.isGif = true;
            }
            String url = imageUrl;
            if (url != null) {
                url = url.contains("://") ? url + getImageSuffix() : RecyclingUtils.Scheme.FILE.wrap(url);
            }
            // The subclass sees the options after the placeholders and GIF flag are set, so it can
            // override any of them.
            photoView.loadImage(url, configLoadOptions(options), null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }
}

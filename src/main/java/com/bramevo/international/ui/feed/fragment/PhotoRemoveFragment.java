/*
 * The photo is looked up in SelectPhotoManager by the photo_index argument. The title shows its
 * position among the picks, and the right button is labelled delete. Delete removes that photo
 * from the manager and closes the screen. The back arrow only closes it. Neither button sets a
 * result, so the caller gets the activity's default result code.
 */
package com.bramevo.international.ui.feed.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.international.R;
import com.bramevo.international.customview.CommonTopTitleNoTrans;
import com.bramevo.international.ui.feed.manager.SelectPhotoManager;
import com.bramevo.international.ui.feed.model.ChildImageInfo;

/**
 * Shows one of the picked photos (argument photo_index) with a button that removes it from the
 * selection.
 */
public class PhotoRemoveFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo_remove, container, false);
        int index = getArguments().getInt("photo_index");
        // Final so the delete listener removes this exact object.
        final ChildImageInfo photo = SelectPhotoManager.getInstance().getImage(index);

        CommonTopTitleNoTrans title = (CommonTopTitleNoTrans) rootView.findViewById(R.id.title);
        // The counter is 1-based over the whole selection: index 0 of 3 picks reads "1/3".
        title.setCenterText((index + 1) + "/" + SelectPhotoManager.getInstance().getSize());
        title.setRightText(R.string.delete);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        title.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPhotoManager.getInstance().removeImage(photo);
                // Removal happens before finishing, so a caller that rereads the manager sees the
                // smaller selection.
                getActivity().finish();
            }
        });

        // Uses the same placeholder while loading and on failure.
        LoadOptions options = new LoadOptions();
        options.defaultImageResId = R.drawable.defaultpicture;
        options.failImageResId = R.drawable.defaultpicture;
        AutoAttachRecyclingImageView photoView = (AutoAttachRecyclingImageView) rootView.findViewById(R.id.photo_view);
        photoView.loadImage(RecyclingUtils.Scheme.FILE.wrap(photo.mImagePath), options, null);
        return rootView;
    }
}

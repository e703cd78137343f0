/*
 * show passes through to showWithType, and showWithType puts only photo_path in the bundle.
 * onCreateView reuses the remove screen's layout and turns the right title button into Send. Send
 * measures the photo at tap time and packs the path and size into the result intent. The back
 * arrow finishes without a result.
 */
package com.bramevo.international.ui.feed.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.customview.CommonTopTitleNoTrans;
import com.bramevo.international.utils.ImageUtils;

import java.util.ArrayList;

/**
 * Shows the one photo picked for a message, with a Send button. Send returns it as photo_path and,
 * for the chat, as one-item photo_path_array / photo_width_array / photo_height_array.
 */
public class SendPhotoFragment extends BaseFragment {

    public static void show(BaseFragment fragment, String photoPath, int requestCode, String msgPath) {
        showWithType(fragment, photoPath, requestCode, 4);
    }

    public static void showWithType(BaseFragment fragment, String photoPath, int requestCode, int selectMode) {
        Bundle bundle = new Bundle();
        // photo_path is the only argument the fragment reads.
        bundle.putString("photo_path", photoPath);
        TerminalActivity.showFragmentForResult(fragment, SendPhotoFragment.class, bundle, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with PhotoRemoveFragment, so it has the same title and photo_view
        // ids.
        View rootView = inflater.inflate(R.layout.fragment_photo_remove, container, false);
        final String photoPath = getArguments().getString("photo_path");
        CommonTopTitleNoTrans title = (CommonTopTitleNoTrans) rootView.findViewById(R.id.title);
        title.setRightText(R.string.send);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        title.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Measured on tap, not when the screen opens; size[0] goes into the widths and
                // size[1] into the heights.
                int[] size = ImageUtils.getImageSize(photoPath);
                // The ArrayLists are stored as Serializable extras, so each carries exactly one
                // item per key.
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(photoPath);
                ArrayList<Integer> widths = new ArrayList<Integer>();
                widths.add(size[0]);
                ArrayList<Integer> heights = new ArrayList<Integer>();
                heights.add(size[1]);
                Intent data = new Intent();
                data.putExtra("photo_path", photoPath);
                data.putExtra("photo_path_array", paths);
                data.putExtra("photo_width_array", widths);
                data.putExtra("photo_height_array", heights);
                data.putExtra("destroy_switch", 0);
                // RESULT_OK is set only here, so only Send delivers the photo back.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
        LoadOptions options = new LoadOptions();
        options.defaultImageResId = R.drawable.defaultpicture;
        options.failImageResId = R.drawable.defaultpicture;
        AutoAttachRecyclingImageView photoView = (AutoAttachRecyclingImageView) rootView.findViewById(R.id.photo_view);
        // The local path is wrapped in the FILE scheme for the image loader.
        photoView.loadImage(RecyclingUtils.Scheme.FILE.wrap(photoPath), options, null);
        return rootView;
    }
}

package com.bramevo.international.ui.feed.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.ui.feed.manager.SelectPhotoManager;
import com.bramevo.international.ui.feed.model.ChildImageInfo;
import com.bramevo.international.utils.BluedCommonUtils;

/**
 * The picker's camera step: takes a photo with the device's camera app and adds it to the picked
 * photos. From the feed's own picker (modes 0 and 10) it goes on to the post screen; from the post
 * screen or a report (modes 5 and 7) it returns there. Either way the picker closes behind it.
 */
public class TakePhotoFragment extends BaseFragment {

    private int selectMode;
    private String topic;
    private String photoPath;

    public static void show(BaseFragment fragment, int requestCode, int selectMode, String topic) {
        Bundle bundle = new Bundle();
        bundle.putInt("select_photo", selectMode);
        bundle.putString("topic_discussion", topic);
        TerminalActivity.showFragmentForResult(fragment, TakePhotoFragment.class, bundle, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectMode = getArguments().getInt("select_photo");
        topic = getArguments().getString("topic_discussion");
        if (savedInstanceState == null) {
            photoPath = BluedCommonUtils.takePhoto(this);
        } else {
            photoPath = savedInstanceState.getString("path");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("path", photoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
            return;
        }
        ChildImageInfo info = new ChildImageInfo();
        info.mImagePath = photoPath;
        info.mSelect = true;
        if (selectMode == 5 || selectMode == 7) {
            // The picker had set the earlier picks aside; they come back in front.
            SelectPhotoManager.getInstance().getImages().addAll(0, PhotoSelectFragment.selectedPhotos);
        }
        SelectPhotoManager.getInstance().addImage(info);
        if (selectMode == 0 || selectMode == 10) {
            Bundle bundle = new Bundle();
            bundle.putString("from", TakePhotoFragment.class.getName());
            bundle.putString("topic_discussion", topic);
            TerminalActivity.showFragment(getActivity(), NewsFeedPostFragment.class, bundle);
        }
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}

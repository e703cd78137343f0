/*
 * show opens this screen for request code 1, using arguments() to build the bundle; the subclass
 * reuses arguments() too. onCreateView reads the mode and topic and fills photos through the
 * loadPhotos hook. It then wires the title's back arrow, the select toggle and the done button,
 * and sets up a pager with one file image per photo. startIndex decides the first page. A pick is
 * recorded in two places kept in step by toggleSelection: the photo's mSelect flag and the
 * SelectPhotoManager singleton. The limit counts both those picks and
 * PhotoSelectFragment.selectedPhotos. showState redraws the counter, the check mark and the done
 * count after every page change or toggle. Every way out goes through finishWithState.
 */
package com.bramevo.international.ui.feed.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.customview.CommonTopTitleNoTrans;
import com.bramevo.international.ui.feed.manager.ChildPhotoManager;
import com.bramevo.international.ui.feed.manager.SelectPhotoManager;
import com.bramevo.international.ui.feed.model.ChildImageInfo;

import java.util.List;

/**
 * The picker's full-size preview of the open folder's photos, where photos can be picked or
 * dropped. It answers the picker (request code 1) with page_state 0 to redraw the grid, or 1 when
 * the user is done picking.
 */
public class PhotoPagerFragment extends BaseFragment {

    /**
     * Decides what finishPicking does before the screen closes.
     */
    private int selectMode;
    private String topic;
    /**
     * Read by the pager adapter, the select button and showState alike.
     */
    private List<ChildImageInfo> photos;
    private ViewPager viewPager;
    private CommonTopTitleNoTrans title;
    private ImageView selectView;
    private TextView doneView;

    public static void show(BaseFragment fragment, int position, int selectMode, String topic) {
        // The request code is always 1.
        TerminalActivity.showFragmentForResult(fragment, PhotoPagerFragment.class, arguments(position, selectMode, topic), 1);
    }

    /**
     * Package-private and static so the subclass's show builds the same keys.
     */
    static Bundle arguments(int position, int selectMode, String topic) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("select_photo", selectMode);
        bundle.putString("topic_discussion", topic);
        return bundle;
    }

    /** The photos to page through. */
    protected List<ChildImageInfo> loadPhotos() {
        // The picker's full folder list; toggling a pick only flips a flag, so no page disappears.
        return ChildPhotoManager.getInstance().getPhotoImages();
    }

    /** Where in the photos the given position of the picker's grid is. */
    protected int startIndex(int position) {
        // This is a linear search on realIndex. With realIndex values 3, 5 and 8, grid position 5
        // gives page 1; a position that matches nothing opens page 0.
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).realIndex == position) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo_pager, container, false);
        // These keys must match the ones written by arguments().
        selectMode = getArguments().getInt("select_photo");
        topic = getArguments().getString("topic_discussion");
        // Must be set before startIndex and the adapter, both of which read it.
        photos = loadPhotos();

        title = (CommonTopTitleNoTrans) rootView.findViewById(R.id.title);
        title.hideRight();
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithState(0);
            }
        });
        selectView = (ImageView) rootView.findViewById(R.id.select_view);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the photo of the page currently shown.
                toggleSelection(photos.get(viewPager.getCurrentItem()));
            }
        });
        doneView = (TextView) rootView.findViewById(R.id.done_view);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPicking();
            }
        });

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // The adapter goes in before setCurrentItem, since ViewPager ignores a page change while
        // it has no adapter.
        viewPager.setAdapter(new PhotoAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showState();
            }
        });
        viewPager.setCurrentItem(startIndex(getArguments().getInt("position")));
        // Called directly because opening on page 0 selects no new page, so onPageSelected would
        // not fire.
        showState();
        return rootView;
    }

    private void showState() {
        // With no photos there is no current photo to read, so the title and buttons keep their
        // layout text.
        if (photos.isEmpty()) {
            return;
        }
        int current = viewPager.getCurrentItem();
        // The counter is 1-based: page 0 of 4 reads "1/4".
        title.setCenterText((current + 1) + "/" + photos.size());
        selectView.setImageResource(photos.get(current).mSelect ? R.drawable.photo_selected : R.drawable.photo_unselected);
        // The count comes from SelectPhotoManager alone and leaves out
        // PhotoSelectFragment.selectedPhotos.
        doneView.setText(getString(R.string.done) + " (" + SelectPhotoManager.getInstance().getSize() + ")");
    }

    private void toggleSelection(ChildImageInfo photo) {
        // Unpicking is always allowed, whatever the limit.
        if (photo.mSelect) {
            photo.mSelect = false;
            SelectPhotoManager.getInstance().removeImage(photo);
        } else if (SelectPhotoManager.getInstance().getSize() + PhotoSelectFragment.selectedPhotos.size()
                < PhotoSelectFragment.maxSelectCount) {
            // This line is reached only while the picks here plus those set aside stay below the
            // limit. With maxSelectCount 9, 3 + 5 = 8 allows one more pick, while 3 + 6 = 9 shows
            // the toast instead.
            photo.mSelect = true;
            SelectPhotoManager.getInstance().addImage(photo);
        } else {
            AppMethods.showToast(String.format(getString(R.string.max_select_num), PhotoSelectFragment.maxSelectCount));
        }
        // Runs after every branch, including a refused pick.
        showState();
    }

    /** What the picker's "next" does, from here. */
    private void finishPicking() {
        // Modes 0 and 10 open the post screen as if it came from the picker, with the topic. Modes
        // 5 and 7 put the picks set aside back at the front. Any other mode adds nothing. All
        // modes then finish with page_state 1.
        switch (selectMode) {
            case 0:
            case 10:
                Bundle bundle = new Bundle();
                bundle.putString("from", PhotoSelectFragment.class.getName());
                bundle.putString("topic_discussion", topic);
                TerminalActivity.showFragment(getActivity(), NewsFeedPostFragment.class, bundle);
                break;
            case 5:
            case 7:
                // Index 0 keeps the earlier picks ahead of the ones made here, in their order.
                SelectPhotoManager.getInstance().getImages().addAll(0, PhotoSelectFragment.selectedPhotos);
                break;
            default:
                break;
        }
        finishWithState(1);
    }

    /**
     * The back arrow and the back key both pass 0; only finishPicking passes 1.
     */
    private void finishWithState(int state) {
        Intent data = new Intent();
        data.putExtra("page_state", state);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public boolean onBackPressed2() {
        // Answers page_state 0, the same as the title's back arrow.
        finishWithState(0);
        return true;
    }

    /**
     * Each page is a new image view that is itself the page key, which is why isViewFromObject
     * compares the two for identity.
     */
    private class PhotoAdapter extends PagerAdapter {
        private final LoadOptions options = new LoadOptions();

        PhotoAdapter() {
            options.defaultImageResId = R.drawable.defaultpicture;
            options.failImageResId = R.drawable.defaultpicture;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AutoAttachRecyclingImageView imageView = new AutoAttachRecyclingImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The photo path is a local file, wrapped in the FILE scheme for the image loader.
            imageView.loadImage(RecyclingUtils.Scheme.FILE.wrap(photos.get(position).mImagePath), options, null);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed when the pager drops the page; nothing is reused.
            container.removeView((View) object);
        }
    }
}

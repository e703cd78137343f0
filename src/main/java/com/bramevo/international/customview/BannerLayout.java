/*
 * Wraps a ViewPager that fills the frame and reads its pages from a private copy of the URL list.
 * setViewUrls refills that copy and installs a fresh adapter, and the adapter builds one image
 * view per page on demand. Selection reaches the select listener in two ways: from the pager's
 * page-change callback on swipes, and directly from setViewUrls for the first page. Either
 * listener may be null or replaced at any time, because both are checked at the moment of the
 * call.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipeable banner of images loaded from URLs. It reports each page as it comes into view and
 * each tap on a page.
 */
public class BannerLayout extends FrameLayout {

    public interface OnBannerItemSelectListener {
        void onBannerItemSelect(int position);
    }

    public interface OnBannerItemClickListener {
        void onBannerItemClick(int position);
    }

    private final ViewPager viewPager;
    /**
     * Holds the caller's URLs in a separate list, so later changes to the caller's list do not
     * reach the adapter. The adapter's page count and images come from here.
     */
    private final List<String> urls = new ArrayList<>();
    private OnBannerItemSelectListener selectListener;
    private OnBannerItemClickListener clickListener;

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (selectListener != null) {
                    selectListener.onBannerItemSelect(position);
                }
            }
        });
    }

    public void setOnBannerItemSelectListener(OnBannerItemSelectListener listener) {
        selectListener = listener;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * Shows these images from the first one, which is reported as selected at once.
     */
    public void setViewUrls(List<String> viewUrls) {
        urls.clear();
        urls.addAll(viewUrls);
        // A new adapter on every call rebuilds the pages from the refilled list, rather than
        // updating the old adapter.
        viewPager.setAdapter(new BannerAdapter());
        // Skipped for an empty list, where there is no page 0. A listener set after this call does
        // not hear about page 0.
        if (selectListener != null && !urls.isEmpty()) {
            selectListener.onBannerItemSelect(0);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // An empty list gives a pager with no pages.
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check
            // matches a page to its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page gets a new image view, cropped to fill the banner.
            AutoAttachRecyclingImageView imageView = new AutoAttachRecyclingImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.loadImage(urls.get(position), new LoadOptions(), null);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Reports the index in urls that the page had when it was built.
                        clickListener.onBannerItemClick(position);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so removing it detaches exactly
            // that page.
            container.removeView((View) object);
        }
    }
}

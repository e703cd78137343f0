/*
 * Shows one full-screen album item, either a zoomable photo or a video, inside a drag-to-dismiss
 * layout, and reports taps, zooms and drags to DetailOperateObserver and ScaleChangeObserver.
 * Arguments are read once by initData during the first onCreateView. onActivityCreated then
 * chooses one path: a locked album entry, a feed video, an album picture, a standalone video or a
 * single image. The visibility hint, onResume and onPause start and stop playback through
 * playVideo. The image paths all go through loadImage, which adds a long-press sheet for saving or
 * forwarding once a drawable arrives.
 */
package com.bramevo.international.ui.photo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.FailReason;
import com.bramevo.android.core.imagecache.ImageLoadingListener;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingImageLoader;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.imagecache.view.RecyclingImageView;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.android.similarity.view.photoview.DefaultOnDoubleTapListener;
import com.bramevo.android.similarity.view.photoview.IPhotoView;
import com.bramevo.android.similarity.view.photoview.PhotoView;
import com.bramevo.android.similarity.view.photoview.PhotoViewAttacher;
import com.bramevo.international.R;
import com.bramevo.international.customview.ActionSheet;
import com.bramevo.international.customview.ViewDragHelperLayout;
import com.bramevo.international.ui.feed.observer.DetailOperateObserver;
import com.bramevo.international.ui.feed.observer.ScaleChangeObserver;
import com.bramevo.international.ui.forward.BluedForwardUtils;
import com.bramevo.international.ui.user.model.AlbumFlow;
import com.bramevo.international.ui.video.view.SuperVideoView;
import com.bramevo.international.utils.ActivityChangeAnimationUtils;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.GlobalValue;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonShowBottomWindow;

public class AlbumDetailFragment extends BaseFragment {
    /**
     * Only these five keys are written by newInstance. The other keys initData reads ("feed_data",
     * "url", "local", "current_position", "start_position", "photo_options") must be put into the
     * arguments by whatever code creates the fragment another way.
     */
    private static final String FROM_VIDEO_URL = "video_url";
    private static final String FROM_VIDEO_PREVIEW_URL = "video_preview_url";
    private static final String FROM_VIDEO_HEIGHT = "video_height";
    private static final String FROM_VIDEO_WIDTH = "video_width";
    private static final String FROM_COME_CODE = "come_code";
    /**
     * Taken from the arguments; isFromFeedVideo needs both this and videoUrl to be non-empty.
     */
    private String videoPreviewUrl;
    private String videoUrl;
    private String imageUrl;
    /**
     * Filled in onActivityCreated from feedData.feed_videos, so they stay null until then;
     * playVideo falls back to them when isFromFeedVideo is false.
     */
    private String feedVideoPreviewUrl;
    private String feedVideoUrl;
    /**
     * Can be overwritten from the feed's first size entries in initData, and set to 480 by
     * setupVideoView if either one is zero.
     */
    private int videoHeight;
    private int videoWidth;
    /**
     * Set only on the image path, when there is neither feed data nor a standalone video.
     */
    private boolean isLocal;
    private boolean isVideoFeed;
    /**
     * Both gate setUserVisibleHint, because the hint can arrive before the view exists; onResume
     * reads isUserVisible later.
     */
    private boolean isUserVisible;
    private boolean isViewCreated;
    /**
     * Compared in startPostponedEnterTransition, so only the page whose position matches the start
     * releases the shared-element transition.
     */
    private int currentPosition;
    private int startPosition;
    private View rootView;
    private PhotoView photoView;
    private SuperVideoView videoView;
    private View surfaceView;
    private ProgressBar loadingView;
    private FrameLayout lockLayout;
    private TextView lockText;
    private AlbumFlow feedData;
    private FrameLayout rootLayout;
    private ViewDragHelperLayout dragLayout;
    private LinearLayout videoViewLayout;
    private AutoAttachRecyclingImageView backgroundHeader;

    /**
     * photoOptions is used only as the key options for cache lookups; fresh LoadOptions are built
     * for each actual load.
     */
    private LoadOptions photoOptions;
    private LoadOptions videoOptions;

    /**
     * Chooses which cache keys loadCurrentImage tries, which suffix the full-size URL gets, and
     * whether the source or privacy logo and the long-press sheet appear.
     */
    private int comeCode;

    /**
     * Forwards the drag layout's state changes to DetailOperateObserver; the code numbers sent are
     * shared with the other gesture handlers in this class.
     */
    ViewDragHelperLayout.OnLayoutStateListener layoutStateListener = new ViewDragHelperLayout.OnLayoutStateListener() {
        @Override
        public void onSettleOpened() {
            DetailOperateObserver.getInstance().notifyOperatedPair(1, 0);

        }

        @Override
        public void onSettleClosed() {
            if (hasFeedData() && isVideoFeed || isFromFeedVideo()) {
            }
            // isLocked is true only for feed data with album_status 0 that is not the user's own,
            // so locked entries skip code 2 on close.
            if (!isLocked()) {
                DetailOperateObserver.getInstance().notifyOperated(2);
            }
            if (!hasFeedData()) {
                DetailOperateObserver.getInstance().notifyOperated(4);
            }
        }

        @Override
        public void onDragOffset(int percent) {
            Log.v("drb", "percent = " + percent);
            // setAlpha takes 0 to 255 and the offset is passed unscaled, so the root background
            // fades as the page is dragged; the layout's background must be non-null for this
            // call.
            rootLayout.getBackground().setAlpha(percent);
            DetailOperateObserver.getInstance().notifyOperatedPair(2, percent);
            if (!isLocked()) {
                DetailOperateObserver.getInstance().notifyOperated(3);
            }
            if (hasFeedData() && isVideoFeed || isFromFeedVideo()) {
            }
            if (!hasFeedData()) {
                DetailOperateObserver.getInstance().notifyOperated(5);
            }
        }
    };

    /**
     * Builds the arguments for a standalone video page. With both URLs non-empty,
     * onActivityCreated takes the video path; if either is empty and no "url" key is added,
     * imageUrl stays null and loadCurrentImage only hides the spinner.
     */
    public static AlbumDetailFragment newInstance(String videoPreviewUrl, String videoUrl, int videoHeight,
                                                  int videoWidth, int comeCode) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FROM_VIDEO_PREVIEW_URL, videoPreviewUrl);
        bundle.putString(FROM_VIDEO_URL, videoUrl);
        bundle.putInt(FROM_VIDEO_HEIGHT, videoHeight);
        bundle.putInt(FROM_VIDEO_WIDTH, videoWidth);
        bundle.putInt(FROM_COME_CODE, comeCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Copies the arguments into fields, and must run before initView because initView reads
     * comeCode. Feed data takes priority: is_videos equal to "1" marks a video feed, and its first
     * width and height strings replace the argument size. For example "720" and "1280" give 720 by
     * 1280, while text that cannot be parsed gives 0, which setupVideoView later turns into 480 by
     * 480.
     */
    private void initData() {
        comeCode = getArguments() != null ? getArguments().getInt(FROM_COME_CODE) : 0;
        videoPreviewUrl = getArguments() != null ? getArguments().getString(FROM_VIDEO_PREVIEW_URL) : null;
        videoUrl = getArguments() != null ? getArguments().getString(FROM_VIDEO_URL) : null;
        videoHeight = getArguments() != null ? getArguments().getInt(FROM_VIDEO_HEIGHT) : 0;
        videoWidth = getArguments() != null ? getArguments().getInt(FROM_VIDEO_WIDTH) : 0;

        feedData = (AlbumFlow) getArguments().getSerializable("feed_data");
        if (feedData != null) {
            Log.v("drb", "mFeedData");
            if ("1".equals(feedData.is_videos)) {
                isVideoFeed = true;
                // Both arrays are dereferenced here, so a feed marked as video must carry non-null
                // size arrays; empty arrays keep the argument size.
                if (feedData.feed_videos_width.length != 0 && feedData.feed_videos_height.length != 0) {
                    videoWidth = StringDealwith.parseIntOrDefault(feedData.feed_videos_width[0], 0);
                    videoHeight = StringDealwith.parseIntOrDefault(feedData.feed_videos_height[0], 0);
                }
            } else {
                isVideoFeed = false;
            }
        } else if (isFromFeedVideo()) {
            Log.v("drb", "detail initData isFromFeedVideo");
        } else {
            imageUrl = getArguments() != null ? getArguments().getString("url") : null;
            isLocal = getArguments() != null ? getArguments().getBoolean("local") : false;
        }


        currentPosition = getArguments() != null ? getArguments().getInt("current_position") : 0;
        startPosition = getArguments() != null ? getArguments().getInt("start_position") : 0;

        // Defaulted so the cache lookups in loadCurrentImage and loadAlbumPicture never get null
        // options.
        photoOptions = (LoadOptions) getArguments().getSerializable("photo_options");
        if (photoOptions == null) {
            photoOptions = new LoadOptions();
        }

        Log.v("ddddrb", "initData mComeCode = " + comeCode);
    }

    /**
     * The inflated view is kept in rootView, so initData and initView run only once. When the view
     * is created again, the cached view is first removed from its old parent, because a view can
     * belong to only one parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_album_detail, container, false);
            initData();
            initView();

            if (Build.VERSION.SDK_INT > 21) {
            }

            StatusBarHelper.setTranslucentStatus(getActivity());
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }


        // Set on every call, so setUserVisibleHint can act once the view exists.
        isViewCreated = true;

        return rootView;
    }

    /**
     * Binds the views and installs the gesture handlers; it relies on comeCode having been read by
     * initData.
     */
    private void initView() {
        rootLayout = rootView.findViewById(R.id.root_layout);
        dragLayout = rootView.findViewById(R.id.view_drag_layout);
        videoViewLayout = rootView.findViewById(R.id.video_view_layout);
        loadingView = rootView.findViewById(R.id.loading_view);
        photoView = rootView.findViewById(R.id.photo_preview);
        photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        photoView.setMaximumScale(5f);
        surfaceView = rootView.findViewById(R.id.surface_view);
        // The video view is looked up inside surfaceView, so it must be a child of that layout.
        videoView = surfaceView.findViewById(R.id.video_view);
        lockLayout = rootView.findViewById(R.id.lock_layout);
        backgroundHeader = rootView.findViewById(R.id.background_header);
        lockText = rootView.findViewById(R.id.lock_text);

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                Log.v("ddddrb", "onPhotoTap = ");
                handleTap();
            }

            @Override
            public void onOutsidePhotoTap() {
                Log.v("ddddrb", "onOutsidePhotoTap = ");
                handleTap();
            }
        });

        photoView.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                // The scale is truncated before comparing, so 2.9 becomes 2 and reports true, and
                // only a scale of 3 or more reports false.
                if ((int) photoView.getScale() > 2) {
                    ScaleChangeObserver.getInstance().notifyScaleChanged(false);
                } else {
                    ScaleChangeObserver.getInstance().notifyScaleChanged(true);
                }
            }
        });

        photoView.setOnDoubleTapListener(new DefaultOnDoubleTapListener(photoView.getPhotoViewAttacher()) {
            @Override
            public boolean onDoubleTap(MotionEvent ev) {
                // The check runs 200 ms later, after super.onDoubleTap has started the zoom, so it
                // reads the scale the double tap leads to rather than the old one.
                AppInfo.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The scales are compared without truncation, so any scale above the
                        // minimum counts as zoomed.
                        if (photoView.getScale() > photoView.getMinimumScale()) {
                            if (hasFeedData()) {
                                DetailOperateObserver.getInstance().notifyOperated(1);
                            } else {
                                DetailOperateObserver.getInstance().notifyOperated(5);
                            }
                        } else {
                            if (hasFeedData()) {
                                DetailOperateObserver.getInstance().notifyOperated(0);
                            } else {
                                DetailOperateObserver.getInstance().notifyOperated(4);
                            }
                        }
                    }
                }, 200);

                // Returning the default handler's result keeps its own double-tap zoom behaviour.
                return super.onDoubleTap(ev);
            }
        });

        dragLayout.setOnLayoutStateListener(layoutStateListener);


        View sourceLogo = rootView.findViewById(R.id.gif_source_logo);

        // comeCode 9 also makes loadCurrentImage load with isGif and skip the URL suffix; comeCode
        // 10 shows the privacy logo and also suppresses the long-press sheet in loadImage.
        if (comeCode == 9) {
            sourceLogo.setVisibility(View.VISIBLE);
        }

        if (comeCode == 10) {
            rootView.findViewById(R.id.iv_privacy_photo_logo).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A single tap on or outside the photo either resets the zoom or toggles the overlay. If the
     * photo is zoomed, it animates back to the minimum scale and reports 0 with feed data or 4
     * without; otherwise it sends the pair (0, 0), the same signal the video taps send. The
     * minimum is truncated, so with a minimum of 1.0, a scale of 1.5 resets and a scale of 1.0
     * toggles.
     */
    private void handleTap() {
        if (photoView.getScale() > (int) photoView.getMinimumScale()) {
            photoView.setScale(photoView.getMinimumScale(), true);
            if (hasFeedData()) {
                DetailOperateObserver.getInstance().notifyOperated(0);
            } else {
                DetailOperateObserver.getInstance().notifyOperated(4);
            }
        } else {
            DetailOperateObserver.getInstance().notifyOperatedPair(0, 0);
        }
    }

    private void loadCurrentImage() {
        LoadOptions options = new LoadOptions();
        options.cacheInMemory = true;
        options.applyScreenSize();
        // 加载组图
        loadingView.setVisibility(View.VISIBLE);

        if (imageUrl != null) {
            if (isLocal) {
                if (!imageUrl.toLowerCase().contains("file://")) {
                    imageUrl = RecyclingUtils.Scheme.FILE.wrap(imageUrl);
                }
                // 加载本地图片
                loadImage(imageUrl, options);
            } else {
                switch (comeCode) {
                    case 0:
                        Drawable drawable = RecyclingImageLoader.getCachedDrawable(ImageUtils.appendScreenSizeSuffix(imageUrl),
                                photoOptions);

                        if (drawable == null) {
                            drawable = RecyclingImageLoader.getCachedDrawable(imageUrl,
                                    photoOptions);

                            if (drawable == null) {
                                drawable = RecyclingImageLoader.getCachedDrawable(ImageUtils.appendSizeSuffix(0, imageUrl),
                                        photoOptions);
                            }
                        }

                        if (drawable != null) {
                            photoView.setImageBitmap(CommonMethod.drawableToBitmap(drawable));
                        }
                        break;
                    case 1:
                        drawable = RecyclingImageLoader.getCachedDrawable(ImageUtils.appendSizeSuffix(0, imageUrl), photoOptions);


                        if (drawable != null) {
                            photoView.setImageDrawable(drawable);
                        }
                        break;
                    case 2:
                        drawable = RecyclingImageLoader.getCachedDrawable(imageUrl, photoOptions);

                        if (drawable != null) {
                            photoView.setImageDrawable(drawable);
                        }
                        break;
                    case 3:
                        drawable = RecyclingImageLoader.getCachedDrawable(imageUrl, photoOptions);

                        if (drawable != null) {
                            photoView.setImageDrawable(drawable);
                        }
                        break;
                    case 5:
                        drawable = RecyclingImageLoader.getCachedDrawable(imageUrl, photoOptions);

                        if (drawable != null) {
                            photoView.setImageDrawable(drawable);
                        }
                        break;
                    case 10:
                        drawable = RecyclingImageLoader.getCachedDrawable(imageUrl, photoOptions);

                        if (drawable != null) {
                            photoView.setImageBitmap(CommonMethod.drawableToBitmap(drawable));
                        }
                        break;
                    default:
                        break;
                }

                // 加载网络大图
                String originalUrl = imageUrl;
                if (comeCode == 5) {
                    originalUrl = imageUrl + "!o.png";
                } else if (comeCode != 8 && comeCode != 10) {
                    if (comeCode == 9) {
                        // gif
                        options.isGif = true;
                    } else {
                        originalUrl = imageUrl + "!original.png";
                    }
                }
                Log.v("ddddrb", "setImageDetail mImageUrl = " + originalUrl);
                loadImage(originalUrl, options);
            }
        } else {
            // With no URL, imageUrl is set to a drawable-scheme resource string and the spinner is
            // hidden; no load is started from here.
            imageUrl = RecyclingUtils.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.user_bg_round));
            loadingView.setVisibility(View.GONE);
        }
    }

    private boolean hasFeedData() {
        return feedData != null;
    }

    /**
     * Both URLs must be non-empty; one alone does not count as a standalone video.
     */
    private boolean isFromFeedVideo() {
        return !TextUtils.isEmpty(videoUrl) &&
                !TextUtils.isEmpty(videoPreviewUrl);
    }

    /**
     * A null feed is never locked, so the pages without a feed always take the unlocked branches
     * of the drag listener.
     */
    private boolean isLocked() {
        return feedData != null && feedData.album_status == 0 && !feedData.isSelf;
    }

    /**
     * Only the page at the start position releases the activity's postponed transition. It waits
     * for the photo view's next pre-draw so that the view has been laid out first. The listener
     * removes itself, so it fires once, and the activity call is made only from Lollipop on.
     */
    @Override
    public void startPostponedEnterTransition() {
        Log.v("ddddrb", "mStartPosition = " + startPosition + "-- mCurrentPosition = " + currentPosition);
        if (currentPosition == startPosition) {
            photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    photoView.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getActivity().startPostponedEnterTransition();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Picks what the page shows once the activity exists; the views from onCreateView are already
     * bound. A feed entry is either locked (handed to onAlbumReady), a video or a picture. Without
     * a feed, a standalone video wins over the single-image path.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (hasFeedData()) {
            if (isLocked()) {
                onAlbumReady();
            } else {
                if (isVideoFeed) {
                    String[] feed_videos = feedData.feed_videos;
                    // Needs at least two entries, with the preview at index 0 and the video at
                    // index 1; otherwise the feed URLs stay null and showVideo gets nulls.
                    if (feed_videos != null && feed_videos.length > 1) {
                        feedVideoPreviewUrl = feed_videos[0];
                        feedVideoUrl = feed_videos[1];
                    }
                    showVideo(feedVideoPreviewUrl, feedVideoUrl);
                } else {
                    loadAlbumPicture();
                }
            }
        } else {
            if (isFromFeedVideo()) {
                Log.v("drb", "onActivityCreated isFromFeedVideo");
                showVideo(videoPreviewUrl, videoUrl);
            } else {
                loadCurrentImage();
            }
        }
    }

    /**
     * Hides the video surface and shows the photo. It sets any cached copy of album_pic as a
     * placeholder, then loads album_pic with "!original.png" appended through loadImage.
     */
    private void loadAlbumPicture() {
        surfaceView.setVisibility(View.GONE);
        photoView.setVisibility(View.VISIBLE);

        LoadOptions options = new LoadOptions();
        options.cacheInMemory = true;
        options.applyScreenSize();

        Drawable drawable = RecyclingImageLoader.getCachedDrawable(feedData.album_pic,
                photoOptions);

        if (drawable != null) {
            photoView.setImageBitmap(CommonMethod.drawableToBitmap(drawable));
        }

        final String imageUrl = feedData.album_pic + "!original.png";
        Log.v("dddrb", "imageUrl = " + imageUrl);
        loadImage(imageUrl, options);
    }

    /**
     * Prepares the video surface only; playback starts later, from setUserVisibleHint or onResume
     * through playVideo.
     */
    private void showVideo(final String previewUrl, final String videoUrl) {

        surfaceView.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.GONE);

        videoOptions = new LoadOptions();
        videoOptions.cacheInMemory = true;
        videoOptions.fadeIn = false;
        videoOptions.failImageResId = R.drawable.defaultpicture;
        videoOptions.defaultImageResId = R.drawable.defaultpicture;

        setupVideoView(previewUrl, videoUrl);
    }

    private void onAlbumReady() {
    }

    /**
     * Pager pages get this hint as they come and go. Before the view exists only the flag is
     * stored, and onResume reads it later. On hiding, a video stops and a visible photo animates
     * back to its minimum scale, so the page comes back unzoomed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;

        Log.v("dddrb", "setUserVisibleHint = " + isVisibleToUser);

        if (isViewCreated) {
            if (isUserVisible) {
                if (isVideoFeed || isFromFeedVideo()) {
                    playVideo();
                }
            } else {
                if (isVideoFeed || isFromFeedVideo()) {
                    videoView.stopPlayback();
                }

                if (photoView.getVisibility() == View.VISIBLE && photoView.getPhotoViewAttacher() != null) {
                    photoView.setScale(photoView.getMinimumScale(), true);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback whatever the content, so a photo page also calls stopPlayback on its
        // unused video view.
        videoView.stopPlayback();
    }

    /**
     * Playback resumes only on the page the user can see. Both branches call playVideo; the first
     * covers feed videos, and the second covers standalone videos.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isUserVisible) {
            if ((hasFeedData() && isVideoFeed)) {
                playVideo();
            } else if (isFromFeedVideo()) {
                playVideo();
            }
        }

        Log.v("dddrb", "onResume");
    }

    /**
     * Sizes the surface to fit the screen while keeping the video's height-to-width ratio. With a
     * 1080 by 1920 screen (ratio about 1.78): 480 by 480 gives rate 1 and a 1080 by 1080 surface.
     * A 500 by 1500 video gives rate 3, which is taller than the screen, so the surface is 640 by
     * 1920. The layout params are cast to LinearLayout's, so the surface's parent must be a
     * LinearLayout.
     */
    private void setupVideoView(final String previewUrl, final String videoUrl) {
        // Fall back to a square size when the video size is unknown
        if (videoWidth == 0 || videoHeight == 0) {
            videoWidth = 480;
            videoHeight = 480;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
        float rate = (float) videoHeight / (float) videoWidth;
        if (rate > (float) AppInfo.screenHeight / (float) AppInfo.screenWidth) {
            params.width = (int) (AppInfo.screenHeight / rate);
            params.height = AppInfo.screenHeight;
        } else {
            params.width = AppInfo.screenWidth;
            params.height = (int) (rate * AppInfo.screenWidth);
        }
        surfaceView.setLayoutParams(params);

        // Taps on the surface or the layout send the same pair (0, 0) that handleTap sends for an
        // unzoomed photo.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("drb", "mVideoRootView.setOnClickListener");
                DetailOperateObserver.getInstance().notifyOperatedPair(0, 0);
            }
        });

        // Opens a one-item sheet whose only entry, index 0, forwards the video with the current
        // size fields. It returns false, so the long press is not consumed.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String[] items = new String[1];
                items[0] = getActivity().getResources().getString(R.string.forward_to);
                CommonShowBottomWindow.showActionSheet(getActivity(), items,
                        "#616AFF", new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }

                            @Override
                            public void onItemClick(ActionSheet actionSheet, int index) {
                                switch (index) {
                                    case 0:
                                        BluedForwardUtils.getInstance().forwardVideo(getActivity(), videoUrl, previewUrl,
                                                videoWidth, videoHeight, 0L);
                                        break;
                                }
                            }
                        });
                return false;
            }
        };

        // The same handler is set on both the layout and the video view, so a long press on either
        // opens the sheet.
        videoViewLayout.setOnLongClickListener(longClickListener);
        videoView.setVideoLongClickListener(longClickListener);

        videoViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("drb", "mVideoViewLayout.setOnClickListener");
                DetailOperateObserver.getInstance().notifyOperatedPair(0, 0);
            }
        });
    }

    /**
     * Passes the pair as an array of preview then video. Standalone URLs take priority over the
     * feed ones, which stay null until onActivityCreated has run.
     */
    public void playVideo() {
        String[] feed_videos = new String[2];
        if (isFromFeedVideo()) {
            feed_videos[0] = videoPreviewUrl;
            feed_videos[1] = videoUrl;
        } else {
            feed_videos[0] = feedVideoPreviewUrl;
            feed_videos[1] = feedVideoUrl;
        }
        videoView.startPlay(feed_videos, false, -1);
    }

    /**
     * Loads url into the photo view and drives the spinner: shown on start, hidden on failure or
     * completion. Cancellation is never requested, because isCancelled always returns false. On
     * completion the drawable is set and a long-press sheet is attached to the photo view's
     * implementation, if there is one.
     */
    private void loadImage(String url, LoadOptions options) {

        photoView.loadImage(url, options, new ImageLoadingListener() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onLoadingStarted(String imageUrl, RecyclingImageView imageView,
                          LoadOptions options) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(int current, int total) {

            }

            @Override
            public void onLoadingFailed(String imageUrl, RecyclingImageView imageView,
                          LoadOptions options,
                          FailReason failReason) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUrl, RecyclingImageView imageView, final LoadOptions options, final Drawable drawable, boolean isSuc) {
                photoView.setImageDrawable(drawable);
                loadingView.setVisibility(View.GONE);

                IPhotoView iphotoView = photoView.getIPhotoViewImplementation();
                if (iphotoView != null) {
                    iphotoView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // comeCode 10 gets no sheet; the long press still returns false either
                            // way.
                            if (comeCode != 10) {
                                String[] items = AppInfo.getAppContext().getResources()
                                        .getStringArray(R.array.image_detail_items);
                                CommonShowBottomWindow.showActionSheet(getActivity(), items, "#616AFF", new ActionSheet.ActionSheetListener() {
                                    @Override
                                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                    }

                                    @Override
                                    public void onItemClick(ActionSheet actionSheet, int index) {
                                        switch (index) {
                                            case 0:
                                                // The file name is the current time in milliseconds
                                                // plus ".jpg", joined straight onto the folder
                                                // string, so the folder must end with a separator.
                                                // The loaded drawable is written at quality 100,
                                                // then a media-scan broadcast is sent so the gallery
                                                // lists the file.
                                                String imageFolder = GlobalValue.getInstance().getImageSaveDir();

                                                int quality = 100;
                                                String imageName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                                                String imagePath = imageFolder + imageName;
                                                ImageUtils.compressBitmapToFile(CommonMethod.drawableToBitmap(drawable), imagePath, quality);
                                                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                        Uri.parse("file://" + imagePath)));
                                                AppMethods.showToast((getString(R.string.pic_save) + imagePath));
                                                break;
                                            case 1:
                                                // Inside this listener, imageUrl is the
                                                // onLoadingComplete parameter, which hides the
                                                // field, so the URL that was loaded (with its
                                                // suffix) is forwarded. For comeCode 9 the size
                                                // comes from the current drawable's bounds, with 100
                                                // used for any dimension that is zero.
                                                if (comeCode == 9) {
                                                    int width = 0;
                                                    int height = 0;
                                                    Drawable drawable = photoView.getDrawable();
                                                    if (drawable != null) {
                                                        width = drawable.getBounds().width();
                                                        height = drawable.getBounds().height();
                                                    }

                                                    if (width == 0) {
                                                        width = 100;
                                                    }
                                                    if (height == 0) {
                                                        height = 100;
                                                    }
                                                    BluedForwardUtils.getInstance().forwardImageWithSize(getActivity(), imageUrl, width, height);
                                                } else {
                                                    BluedForwardUtils.getInstance().forwardImage(getActivity(), imageUrl);
                                                }
                                                break;
                                        }
                                    }
                                });
                            }
                            return false;
                        }
                    });
                }
            }

            @Override
            public void onLoadingCancelled(String imageUrl, RecyclingImageView imageView,
                          LoadOptions options) {
            }
        });
    }

    /**
     * Stops the video and releases the photo view, then clears its drawable so the view keeps no
     * image after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();

        photoView.release();
        photoView.setImageDrawable(null);
    }

    /**
     * Consumes the back press by finishing the activity with its exit animation.
     */
    @Override
    public boolean onBackPressed2() {
        finishActivity();
        return true;
    }

    private void finishActivity() {
        getActivity().finish();
        ActivityChangeAnimationUtils.applyExitAnimation(getActivity());
        Log.v("ddddrb", "finish");
    }

    public interface VIEW_STATE {
    }

    public interface TRIGGER_EVENT {

    }
}

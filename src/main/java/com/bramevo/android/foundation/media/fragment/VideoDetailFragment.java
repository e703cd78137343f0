/*
 * Shows one video inside a drag-to-dismiss layout and reports user actions to
 * EventCallbackObserver. Options travel as a Bundle from createArguments. loadArguments copies
 * them into fields during the first onCreateView, and they then configure the player that
 * initViews chooses. onActivityCreated later hands the preview and video URLs to that player, so
 * it depends on onCreateView having already run. The inflated root view is kept in a field and
 * reused by later onCreateView calls, while lifecycle callbacks and the drag listener drive the
 * player's stop, play, release and pause calls.
 */
package com.bramevo.android.foundation.media.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.android.foundation.media.R;
import com.bramevo.android.foundation.media.contract.PLViewInterface;
import com.bramevo.android.foundation.media.observer.EventCallbackObserver;
import com.bramevo.android.foundation.media.view.PLTextureVideoView;
import com.bramevo.android.foundation.media.view.PLTextureVideoViewINT;
import com.bramevo.android.foundation.media.view.ViewDragHelperLayout;

public class VideoDetailFragment extends BaseFragment {
    private String videoPreviewUrl; // 视频预览图url
    private String videoUrl;
    private int videoWidth;
    private int videoHeight;
    private long videoSize;
    /**
     * These initial values equal the fallbacks loadArguments uses when the fragment has no
     * arguments Bundle.
     */
    private boolean showVideoSize = false;
    private boolean onlyWifiPlay = true;
    private boolean autoPlay = true;
    private boolean pauseDrop = false;
    private boolean scrollOut = true;
    /**
     * Holds the last value passed to setUserVisibleHint; onResume reads it.
     */
    private boolean userVisible;
    /**
     * Becomes true on the first onCreateView and is never cleared, so setUserVisibleHint touches
     * videoView only after initViews has assigned it.
     */
    private boolean viewCreated;

    private View rootView;
    private ViewDragHelperLayout dragLayout;
    private LinearLayout videoViewLayout;
    private ViewGroup surfaceView;
    private PLViewInterface videoView;

    private LoadOptions loadOptions;

    public static VideoDetailFragment newInstance(String videoPreviewUrl, String videoUrl, int videoWidth,
                                                  int videoHeight, long videoSize, boolean onlyWifi, boolean showSize, boolean autoPlay, boolean pauseDrop, boolean scrollOut) {
        VideoDetailFragment fragment = new VideoDetailFragment();
        fragment.setArguments(createArguments(videoPreviewUrl, videoUrl, videoWidth, videoHeight, videoSize, onlyWifi, showSize, autoPlay, pauseDrop, scrollOut));
        return fragment;
    }

    /**
     * Each key written here must match the key read in loadArguments; a mismatch silently yields
     * the type's default value.
     */
    public static Bundle createArguments(String videoPreviewUrl, String videoUrl, int videoWidth,
                                         int videoHeight, long videoSize, boolean onlyWifi, boolean showSize, boolean autoPlay, boolean pauseDrop, boolean scrollOut) {
        Bundle args = new Bundle();
        args.putString("video_preview_url", videoPreviewUrl);
        args.putString("video_url", videoUrl);
        args.putInt("video_width", videoWidth);
        args.putInt("video_height", videoHeight);
        args.putLong("video_size", videoSize);
        args.putBoolean("show_video_size", showSize);
        args.putBoolean("only_wifi_play", onlyWifi);
        args.putBoolean("auto_play", autoPlay);
        args.putBoolean("pause_drop", pauseDrop);
        args.putBoolean("scroll_out", scrollOut);
        return args;
    }

    /**
     * Must run before initViews, which reads the flags set here to configure the player and the
     * drag layout.
     */
    public void loadArguments() {
        videoPreviewUrl = getArguments() != null ? getArguments().getString("video_preview_url") : null;
        videoUrl = getArguments() != null ? getArguments().getString("video_url") : null;
        videoWidth = getArguments().getInt("video_width");
        videoHeight = getArguments().getInt("video_height");
        videoSize = getArguments() != null ? getArguments().getLong("video_size", 0) : 0;
        showVideoSize = getArguments() != null ? getArguments().getBoolean("show_video_size") : false;
        // When a Bundle exists but lacks this key, getBoolean returns false, so true is used only
        // when there is no Bundle at all; the same holds for auto_play and scroll_out.
        onlyWifiPlay = getArguments() != null ? getArguments().getBoolean("only_wifi_play") : true;
        autoPlay = getArguments() != null ? getArguments().getBoolean("auto_play") : true;
        pauseDrop = getArguments() != null ? getArguments().getBoolean("pause_drop") : false;
        scrollOut = getArguments() != null ? getArguments().getBoolean("scroll_out") : true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and arguments are set up only on the first call, so the player and its state
        // survive later view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_detail, container, false);
            StatusBarHelper.setTranslucentStatus(getActivity());
            loadArguments();
            initViews();
        } else {
            // A view can have only one parent and the container will add the returned view again,
            // so it is detached from its previous parent first.
            if (rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }

        viewCreated = true;
        return rootView;
    }

    /**
     * Installed only when scrollOut is true; see initViews.
     */
    ViewDragHelperLayout.OnLayoutStateListener layoutStateListener = new ViewDragHelperLayout.OnLayoutStateListener() {
        @Override
        public void onLayoutClosed() {
            // The activity may already be detached; overridePendingTransition(0, 0) finishes it
            // without an exit animation.
            if(getActivity() != null) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
            }
            EventCallbackObserver.getInstance().notifyLayoutClosed();
        }

        @Override
        public void onLayoutRestored() {
            // Checking isPlaying keeps a restore from calling play on a video that is already
            // running.
            if (!videoView.isPlaying()) {
                videoView.play();
            }
            EventCallbackObserver.getInstance().notifyLayoutRestored();
        }

        @Override
        public void onDragStarted() {
        }

        @Override
        public void onDragEnded() {
        }

        @Override
        public void onDragging(int captureX) {
            // Called on every drag movement, so playback stays stopped while dragging and each
            // captureX reaches the observer.
            videoView.stop();
            EventCallbackObserver.getInstance().notifyDragging(captureX);
        }
    };

    private void initViews() {
        dragLayout = (ViewDragHelperLayout) rootView.findViewById(R.id.view_drag_layout);
        videoViewLayout = (LinearLayout) rootView.findViewById(R.id.video_view_layout);

        surfaceView = (ViewGroup) rootView.findViewById(R.id.surface_view);
        // 按版本选择不同的播放器布局
        if (AppInfo.isChinaEdition()) {
            // Inflating with surfaceView as root attaches the player layout to it, which is why
            // findViewById on surfaceView then finds R.id.video_view.
            LayoutInflater.from(getActivity()).inflate(R.layout.pl_media_video_layout, surfaceView);
            videoView = (PLTextureVideoView) surfaceView.findViewById(R.id.video_view);
        } else {
            LayoutInflater.from(getActivity()).inflate(R.layout.pl_media_video_int_layout, surfaceView);
            videoView = (PLTextureVideoViewINT) surfaceView.findViewById(R.id.video_view);
        }
        // These flags are set before setData runs in onActivityCreated.
        videoView.setOnlyWifiPlay(isOnlyWifiPlay());
        videoView.setShowVideoSize(isShowVideoSize());
        videoView.setAutoPlay(isAutoPlay());
        videoView.setPauseDrop(isPauseDrop());
        // With scrollOut false, dragging is disabled and no state listener is set, so close,
        // restore and drag events never reach the observer.
        dragLayout.setScrollDisable(!scrollOut);
        if (scrollOut) {
            dragLayout.setOnLayoutStateListener(layoutStateListener);
        }
    }

    private boolean isPauseDrop() {
        return pauseDrop;
    }

    private boolean isAutoPlay() {
        return autoPlay;
    }

    private boolean isOnlyWifiPlay() {
        return onlyWifiPlay;
    }

    private boolean isShowVideoSize() {
        return showVideoSize;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so surfaceView, videoView and the argument fields are already
        // filled.
        loadVideo(videoPreviewUrl, videoUrl);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // The hint can arrive before the view exists, while videoView is still null.
        if (viewCreated) {
            videoView.setMute(isVisibleToUser);
        }
    }

    /**
     * Video View 暂停
     */
    @Override
    public void onPause() {
        super.onPause();
        videoView.stop();
    }

    /**
     * Video View 继续播放
     */
    @Override
    public void onResume() {
        super.onResume();
        // Uses the visibility from the last setUserVisibleHint call; a fragment that never
        // received a hint keeps false and skips this.
        if(userVisible) {
            videoView.release();
        }
    }

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long click unconsumed.
            EventCallbackObserver.getInstance().notifyLongClick(videoUrl, videoPreviewUrl, videoWidth, videoHeight);
            return false;
        }
    };

    private void loadVideo(String videoPreviewUrl, String videoUrl) {
        // and start play
        surfaceView.setVisibility(View.VISIBLE);

        // Preview images are cached in memory only, and black is shown both while loading and on
        // failure.
        loadOptions = new LoadOptions();
        loadOptions.cacheInMemory = true;
        loadOptions.cacheOnDisk = false;
        loadOptions.defaultImageResId = R.color.black;
        loadOptions.failImageResId = R.color.black;

        startPlayback(videoPreviewUrl, videoUrl);
    }

    private void startPlayback(String videoPreviewUrl, String videoUrl) {
        // Index 0 carries the preview URL and index 1 the video URL.
        videoView.setData(new String[]{videoPreviewUrl, videoUrl}, videoWidth, videoHeight, videoSize, loadOptions, null, longClickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy can run without initViews having assigned videoView.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public boolean onBackPressed2() {
        // Reports true on every call, after notifying the observer.
        EventCallbackObserver.getInstance().notifyBackPressed();
        return true;
    }
}

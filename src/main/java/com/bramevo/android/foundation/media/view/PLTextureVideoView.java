/*
 * Wraps a shared Pili PLVideoTextureView in a LinearLayout that adds a preview image, play-state
 * icon, loading indicator, size tip and seek bar, and drives playback from clicks and visibility
 * calls. Two player views sit in a static pool shared by every instance, and getPLVideoView moves
 * one that the lastView instance is not using into this view's videoRoot. setData must run first
 * to set sizes, the cover and videoPath. loadVideo or togglePlayPause then attach a player and
 * start it, and player callbacks posted to the UI handler hide the cover, start a 100 ms progress
 * loop and restore the position saved per path in PLVideoManager.
 */
package com.bramevo.android.foundation.media.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.foundation.media.R;
import com.bramevo.android.foundation.media.contract.PLViewInterface;
import com.bramevo.android.foundation.media.manager.PLVideoManager;
import com.bramevo.android.foundation.media.observer.LiveSysNetworkObserver;
import com.bramevo.android.foundation.media.observer.PLVideoObserver;
import com.bramevo.android.foundation.media.utils.Tools;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PLTextureVideoView extends LinearLayout implements PLViewInterface, LiveSysNetworkObserver.ILiveSysNetworkObserver {
    /**
     * Computed once, when the class loads, from the external storage root.
     */
    public static final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Fallback cache location that init uses when the app's external cache directory is null or
     * does not exist.
     */
    public static final String defaultCacheDir = externalDir + "/QiNiu/PLDroidPlayer";
    /**
     * Pool of player views shared by all instances; init fills it with exactly two, built on the
     * application context so the pooled views keep no reference to the context of the instance
     * that created them.
     */
    static List<PLVideoTextureView> videoViews = new ArrayList();
    /**
     * Resolved by the first init call only; later instances reuse it because the empty check
     * fails.
     */
    private static String cacheDir;
    public String logTag = PLTextureVideoView.class.getSimpleName();
    private Context context;
    private PLVideoTextureView videoView;
    private String videoPath;
    private LoadOptions loadOptions;
    /**
     * Layout size for the player and preview; setData starts it at screen size and then replaces
     * it with the fitted size.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Source video size from setData, overwritten by any non-zero size the player reports.
     */
    private int videoWidth;
    private int videoHeight;
    private long videoSize;
    private FrameLayout videoRoot;
    private LayoutInflater inflater;
    private View rootView;
    private ImageView stateIcon;
    private View coverView;
    private AutoAttachRecyclingImageView previewImage;
    private View loadingView;
    private TextView tipView;
    private View headLayout;
    private SeekBar seekBar;
    /**
     * Last seek bar value on the 0..1000 scale, kept to detect the jump back to the start when the
     * looping video wraps.
     */
    private long lastProgress;
    /**
     * Set by info code 8088 and cleared by the next buffering start, which then skips showing the
     * loading indicator once.
     */
    private boolean suppressLoading;
    /**
     * Gates updateProgress so no position is saved before restorePosition has seeked; otherwise
     * early zero positions would overwrite the saved one.
     */
    private boolean positionRestored;
    private boolean showVideoSize;
    /**
     * From the pause_drop attribute or setPauseDrop; decides whether setMute, release and
     * dropVideo tear the player down or only pause it.
     */
    private boolean pauseDrop;
    /**
     * All view changes are posted to AppInfo's UI handler rather than run inline. While paused,
     * each of the three handled events posts onPauseClick instead, which pauses the player again
     * and shows the state icon.
     */
    private PLOnInfoListener infoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            switch (what) {
                case PLOnInfoListener.MEDIA_INFO_BUFFERING_START:
                    Log.i(logTag, "MEDIA_INFO_BUFFERING_START");
                    if (paused) {
                        Log.i(logTag, "MEDIA_INFO_BUFFERING_START pause==============");
                        AppInfo.getUIHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onPauseClick();
                            }
                        });
                        return;
                    }
                    AppInfo.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // One buffering start after code 8088 is swallowed; otherwise the
                            // loading indicator shows only while the state icon is hidden.
                            if (suppressLoading) {
                                suppressLoading = false;
                            } else {
                                if (stateIcon.getVisibility() != VISIBLE) {
                                    loadingView.setVisibility(VISIBLE);
                                }
                            }
                        }
                    });
                    break;
                case PLOnInfoListener.MEDIA_INFO_BUFFERING_END:
                    Log.i(logTag, "MEDIA_INFO_BUFFERING_END");
                    if (paused) {
                        Log.i(logTag, "MEDIA_INFO_BUFFERING_END pause==============");
                        AppInfo.getUIHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(logTag, "OnInfo, what = " + what + ", extra = " + extra);
                                onPauseClick();
                            }
                        });
                        return;
                    }
                    AppInfo.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(GONE);
                            stateIcon.setVisibility(GONE);
                            // Removing before posting keeps exactly one progress loop running,
                            // even after repeated buffering end events.
                            handler.removeCallbacks(progressRunnable);
                            handler.post(progressRunnable);
                        }
                    });
                    break;
                // Only sets the flag; the buffering-start branch above reads and clears it.
                case 8088:
                    suppressLoading = true;
                    break;
                case PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START:
                    Log.i(logTag, "MEDIA_INFO_VIDEO_RENDERING_START");
                    if (paused) {
                        Log.i(logTag, "MEDIA_INFO_VIDEO_RENDERING_START pause==============");
                        AppInfo.getUIHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(logTag, "OnInfo, what = " + what + ", extra = " + extra);
                                onPauseClick();
                            }
                        });
                        return;
                    }
                    AppInfo.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(GONE);
                            // The first rendered frame replaces the preview image.
                            fadeOut(previewImage);
                            stateIcon.setVisibility(GONE);
                            handler.removeCallbacks(progressRunnable);
                            handler.post(progressRunnable);
                            // The size tip is only considered when enabled, Wi-Fi-only play is on,
                            // and Wi-Fi is not connected.
                            if (showVideoSize) {
                                if (onlyWifi && !Tools.isWifiConnected()) {
                                    showSizeTip();
                                }
                            }
                            // Seeks to the saved position and sets positionRestored, which lets
                            // updateProgress begin saving positions.
                            restorePosition();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set on a previous instance when another view's setData pauses it, so its next play() seeks
     * back to the saved position first.
     */
    private boolean needRestore;

    /**
     * Logs every error and returns false only for code -3, true for all other codes.
     */
    private PLOnErrorListener errorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {

            Log.e(logTag, "Error happened, errorCode = " + errorCode);

            switch (errorCode) {
                case -3:
                    return false;
                default:
                    return true;
            }
        }
    };
    private PLOnCompletionListener completionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {

        }
    };

    /**
     * Set by stop and cleared by play and startLoading; infoListener reads it to keep a paused
     * view paused.
     */
    private boolean paused = false;
    private PLOnBufferingUpdateListener bufferingListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {

        }
    };
    /**
     * Set to true by setData. Picks computeFillSize over resetViewSize, full over zero volume, and
     * whether the seek bar updates; when false, showSizeTip falls back to the cover.
     */
    private boolean audible = false;

    /**
     * A zero width or height keeps the previous value, and a zero view size falls back to the
     * video size before refitting. Layout is applied only when both reported and both fitted sizes
     * are non-zero; for example, a report of 0 x 720 still updates videoHeight but leaves the
     * layout unchanged.
     */
    private PLOnVideoSizeChangedListener videoSizeListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(final int width, final int height) {
            AppInfo.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    Log.i(logTag, "onVideoSizeChanged: width = " + width + ", height = " + height);
                    Log.i(logTag, "onVideoSizeChanged: mwidth = " + viewWidth + ", mHeight = " + viewHeight);
                    if (width != 0) {
                        videoWidth = width;
                    }
                    if (height != 0) {
                        videoHeight = height;
                    }

                    if (viewWidth == 0) {
                        viewWidth = videoWidth;
                    }
                    if (viewHeight == 0) {
                        viewHeight = videoHeight;
                    }
                    if (audible) {
                        int[] point = PLVideoUtils.computeFillSize(videoWidth, videoHeight, viewWidth, viewHeight);
                        viewWidth = point[0];
                        viewHeight = point[1];
                    } else {
                        int[] point = PLVideoUtils.resetViewSize(videoWidth, videoHeight, viewWidth, viewHeight);
                        viewWidth = point[0];
                        viewHeight = point[1];

                    }
                    if (videoView != null && width != 0 && height != 0 && viewWidth != 0 && viewHeight != 0) {
                        FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
                        videoLayoutParams.gravity = Gravity.CENTER;
                        videoView.setLayoutParams(videoLayoutParams);
                    }
                }
            });
        }
    };
    /**
     * Bound to the looper of the thread that constructs the view.
     */
    Handler handler = new Handler();
    /**
     * Reschedules itself every 100 ms only while the player reports playing; once it stops, play()
     * or a buffering-end or render-start event must post it again.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoView != null && videoRoot.getChildCount() > 0) {
                updateProgress();
                if (videoView.isPlaying()) {
                    handler.postDelayed(this, 100);
                }
            }
        }
    };
    private boolean autoPlay;

    private boolean onlyWifi = true;
    /**
     * Weak, so a stale entry does not keep a view alive; get() can return null and every reader
     * checks it.
     */
    public static WeakReference<PLTextureVideoView> lastView = null;

    public PLTextureVideoView(Context context) {
        this(context, null);
    }

    public PLTextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * auto_play defaults to true and pause_drop to false; the typed array is recycled before init
     * runs.
     */
    public PLTextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.autoPlay = true;//默认自动播放
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PLTextureVideoView);
        autoPlay = typedArray.getBoolean(R.styleable.PLTextureVideoView_auto_play, true);
        pauseDrop = typedArray.getBoolean(R.styleable.PLTextureVideoView_pause_drop, false);
        typedArray.recycle();
        init();
    }

    /**
     * Inflates the layout into this view and caches its parts, with the seek bar on a 0..1000
     * scale and hidden until setData. The preview is loaded with memory-only caching and one
     * default image for both the placeholder and the failure case. The network observer registered
     * here is unregistered in onDetachedFromWindow.
     */
    private void init() {
        if (TextUtils.isEmpty(cacheDir)) {
            File cache = AppInfo.getAppContext().getExternalCacheDir();
            if (cache != null && cache.exists()) {
                cacheDir = cache.getAbsolutePath() + "/QiNiu/PLDroidPlayer";
            } else {
                cacheDir = defaultCacheDir;
            }
        }
        loadOptions = new LoadOptions();
        loadOptions.cacheInMemory = true;
        loadOptions.cacheOnDisk = false;
        loadOptions.failImageResId = R.drawable.defaultpicture;
        loadOptions.defaultImageResId = R.drawable.defaultpicture;

        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.pl_texture_video_view, this);
        videoRoot = (FrameLayout) rootView.findViewById(R.id.video_root);
        headLayout = rootView.findViewById(R.id.pl_head_lay);
        tipView = (TextView) rootView.findViewById(R.id.pl_tip);
        seekBar = (SeekBar) rootView.findViewById(R.id.seek_bar);
        coverView = rootView.findViewById(R.id.cover_view);
        coverView.setVisibility(View.VISIBLE);
        previewImage = (AutoAttachRecyclingImageView) rootView.findViewById(R.id.preview);
        stateIcon = (ImageView) rootView.findViewById(R.id.video_state_icon);
        loadingView = rootView.findViewById(R.id.LoadingView);
        seekBar.setMax(1000);
        seekBar.setPadding(0, 0, 0, 0);
        seekBar.setVisibility(INVISIBLE);
        // Runs only while the pool holds fewer than two views; clearing first keeps it at exactly
        // two.
        if (videoViews != null && videoViews.size() < 2) {
            videoViews.clear();
            videoViews.add(new PLVideoTextureView(context.getApplicationContext()));
            videoViews.add(new PLVideoTextureView(context.getApplicationContext()));
        }
        PLVideoUtils.createNoMediaFile(cacheDir);

        // 注册一个监听连接状态的listener
        LiveSysNetworkObserver.getInstance().register(this);
    }

    /**
     * Reapplied every time a pooled view is taken, because the same view may still carry options
     * and listeners from another instance. It is left looping and muted, and startLoading then
     * sets the volume from audible.
     */
    private void configurePlayer() {
        if (videoView != null) {
            AVOptions options = new AVOptions();
            options.setInteger("timeout", 10 * 1000);
            options.setInteger("mediacodec", 0);
            options.setInteger("live-streaming", 0);
            options.setString("cache-dir", cacheDir);
            options.setInteger("log-level", 5);
            options.setInteger("prefer-format", 2);
            videoView.setAVOptions(options);
            videoView.setOnInfoListener(infoListener);
            videoView.setOnVideoSizeChangedListener(videoSizeListener);
            videoView.setOnBufferingUpdateListener(bufferingListener);
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnErrorListener(errorListener);
            videoView.setLooping(true);
            videoView.setVolume(0, 0);
        }
    }

    /**
     * The loop assigns the last pooled view that the lastView instance is not holding. With a pool
     * of [A, B] where lastView holds A, the result is B; if lastView's target is gone, both match
     * and B still wins. When lastView is null, the loop assigns nothing, so the current videoView
     * or pool entry 0 is used.
     */
    private PLVideoTextureView getPLVideoView() {
        for (PLVideoTextureView aVideoViews : videoViews) {
            if (lastView != null) {
                PLTextureVideoView lastResource = lastView.get();
                if (lastResource == null || lastResource.videoView != aVideoViews) {
                    Log.i(logTag, "get from 2");
                    videoView = aVideoViews;
                }
            }
        }
        if (videoView == null) {
            videoView = videoViews.get(0);
            Log.i(logTag, "get from 3");
        }
        if (videoView != null) {
            // Stopping and detaching before re-adding ends any stream the previous owner left
            // running and lets the view move between parents.
            videoView.stopPlayback();
            ViewParent parent = videoView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(videoView);
            }
            videoRoot.addView(videoView);
            configurePlayer();
        }
        return videoView;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    private void showCover() {
        previewImage.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        stateIcon.setImageResource(R.drawable.icon_play_chat_live_share);
        stateIcon.setVisibility(VISIBLE);
    }

    /**
     * Only pauses the player; the stream stays loaded, and the cover and play icon are shown over
     * it.
     */
    public void resetToCover() {
        stopVideo();
        showCover();
    }

    @Override
    public void setData(String[] videoPath, int width, int height, long size, LoadOptions options, final OnClickListener videoClickListener, final OnLongClickListener videoLongClickListener) {
        if (videoPath == null || videoPath.length == 0) {
            return;
        }
        viewWidth = AppInfo.screenWidth;
        viewHeight = AppInfo.screenHeight;
        videoWidth = width;
        videoHeight = height;
        videoSize = size;
        audible = true;
        suppressLoading = false;
        needRestore = false;
        // Any preview path that does not contain "http" anywhere is wrapped with the file scheme.
        if (!TextUtils.isEmpty(videoPath[0]) && !videoPath[0].contains("http")) {
            videoPath[0] = RecyclingUtils.Scheme.FILE.wrap(videoPath[0]);
        }
        Log.i(logTag, viewWidth + "  " + viewHeight);
        this.videoPath = videoPath[1];

        // Fits the source size into the screen size, and the result sizes the centred preview.
        int[] sizes = PLVideoUtils.computeFillSize(videoWidth, videoHeight, viewWidth, viewHeight);
        this.viewWidth = sizes[0];
        this.viewHeight = sizes[1];
        FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        videoLayoutParams.gravity = Gravity.CENTER;
        previewImage.setLayoutParams(videoLayoutParams);
        previewImage.setVisibility(VISIBLE);
        previewImage.loadImage(videoPath[0], loadOptions, null);
        // The size is shown in KB by integer division; for example, 2097152 bytes gives "2048".
        // The tip stays hidden until showSizeTip.
        if (showVideoSize) {
            String sizeValue = String.format("%s", videoSize / 1024);
            String sizetip = String.format(context.getResources().getString(R.string.foudation_media_video_size_tip), sizeValue);
            tipView.setText(sizetip);
            tipView.setVisibility(GONE);
        }
        stateIcon.setImageResource(R.drawable.icon_play_chat_live_share);
        seekBar.setVisibility(VISIBLE);
        seekBar.setProgress(0);
        //恢复上次的播放
        if (lastView != null) {
            PLTextureVideoView lastResource = lastView.get();
            // Only a different instance is paused; needRestore makes its next play() seek back to
            // the saved spot.
            if (lastResource != null && !equals(lastResource)) {
                lastResource.needRestore = true;
                lastResource.stop();
            }
        }
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                togglePlayPause();
                if (videoClickListener != null) {
                    videoClickListener.onClick(view);
                }
            }
        });
        rootView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (videoLongClickListener != null) {
                    videoLongClickListener.onLongClick(view);
                }
                // Returns false, reporting the long press as not consumed.
                return false;
            }
        });
    }

    /**
     * Returns without action when no player is taken, nothing is attached to videoRoot, or
     * isPlaying() is true. Otherwise it clears paused, seeks if a restore is pending, starts the
     * player, and restarts the progress loop.
     */
    @Override
    public void play() {
        if (videoView==null) {
            Log.i(logTag, "start 1");
            return;
        }
        if (videoRoot.getChildCount() == 0) {
            Log.i(logTag, "start 2");
            return;
        }
        if (isPlaying()) {
            Log.i(logTag, "start 3");
            return;
        }
        paused = false;
        if (needRestore) {
            restorePosition();
            needRestore = false;
        }
        videoView.start();
        Log.i(logTag, "start:" + videoPath);
        stateIcon.setVisibility(GONE);
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    @Override
    public void stop() {
        // paused is set before pausing, so buffering or render events that arrive afterwards post
        // onPauseClick instead of showing playback.
        paused = true;
        handler.removeCallbacks(progressRunnable);
        // Pauses only when a player is attached; the stream is not released.
        if (videoRoot.getChildCount() != 0) {
            if (videoView != null) {
                videoView.pause();
            }
            Log.i(logTag, "pause :" + videoPath);
        }
    }

    private synchronized void stopVideo() {
        stop();
    }

    @Override
    public void setMute(boolean mute) {
        if (pauseDrop) {
            if (!mute) {
                dropVideo();
            }
        } else {
            if (mute) {
                loadVideo();
                Log.v(logTag, "isVisibleToUser loadVideoWithPlay =  " + videoPath);
            } else {
                resetToCover();
                Log.v(logTag, "isVisibleToUser resetLayout =  " + videoPath);
            }
        }
    }

    @Override
    public void release() {
        // Does nothing when pauseDrop is set. Otherwise it loads when no player is attached,
        // toggles when isPlaying() is true, and calls play() in all other cases.
        if (!pauseDrop) {
            if (videoView == null || videoRoot.getChildCount() == 0) {
                loadVideo();
                PLVideoObserver.getInstance().notifyPlay(videoPath);
            } else if (isPlaying()) {
                togglePlayPause();
            } else {
                play();
            }
        }
    }

    /**
     * With pauseDrop, playback stops and videoRoot is emptied, so the next togglePlayPause or
     * release goes back through loadVideo. Without it, the player is only paused.
     */
    public void dropVideo() {
        if (pauseDrop) {
            resetToCover();
            if (videoView != null) {
                videoView.stopPlayback();
            }
            videoRoot.removeAllViews();
        } else {
            stop();
        }
    }

    @Override
    public synchronized void pause() {
        stopVideo();
    }

    public void loadVideo() {
        loadingView.setVisibility(VISIBLE);
        stateIcon.setVisibility(GONE);
        startLoading(true);
    }

    public void togglePlayPause() {
        // An empty videoRoot means the player was dropped or never loaded. Otherwise the choice
        // follows the player's own isPlaying, not the icon test in this class.
        if (videoView == null || videoRoot.getChildCount() == 0) {
            loadVideo();
            PLVideoObserver.getInstance().notifyPlay(videoPath);
        } else {
            if (videoView.isPlaying()) {
                onPauseClick();
            } else {
                onPlayClick();
            }
        }
    }

    public void setVolumeProgress(int percent) {
    }

    @Override
    public void setShowVideoSize(boolean showVideoSize) {
        this.showVideoSize = showVideoSize;
    }

    @Override
    public void setOnlyWifiPlay(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void setPauseDrop(boolean pauseDrop) {
        this.pauseDrop = pauseDrop;
    }

    /**
     * Seeks and starts only when the saved position is above zero. positionRestored is set even
     * when nothing was saved, so progress saving still begins.
     */
    private synchronized void restorePosition() {
        if (videoView != null) {
            long ps = PLVideoManager.getDuration(videoPath, false);
            if (ps > 0) {
                videoView.seekTo(ps);
                videoView.start();
            }
            positionRestored = true;
        }
    }

    /**
     * Shows the play icon, pauses, and notifies observers for this path.
     */
    private void onPauseClick() {
        Log.i(logTag, "onClickPause");
        stateIcon.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        stop();
        PLVideoObserver.getInstance().notifyPause(videoPath);
    }

    private void onPlayClick() {
        stateIcon.setVisibility(GONE);
        play();
        PLVideoObserver.getInstance().notifyPlay(videoPath);
    }

    /**
     * Pauses any current playback and clears positionRestored, so saving waits for render start.
     * It then takes a pooled view, clears paused, sets the volume from audible, and starts the
     * path.
     */
    private synchronized void startLoading(boolean loadWithPlay) {
        stopVideo();
        positionRestored = false;
        videoView = getPLVideoView();
        paused = false;

        if (audible) {
            videoView.setVolume(1f, 1f);
        } else {
            videoView.setVolume(0.0f, 0.0f);
        }
        videoView.setVideoPath(videoPath);
        videoView.start();

    }

    // 播放状态图标可见即视为暂停状态
    @Override
    public boolean isPlaying() {
        return stateIcon.getVisibility() == VISIBLE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pauses and unregisters the network observer that init registered.
        Log.i(logTag, "onDetachedFromWindow");
        stop();
        LiveSysNetworkObserver.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Starts a 500 ms fade from full to zero opacity but sets GONE at once; with fillAfter false,
     * nothing holds the faded state afterwards.
     */
    private void fadeOut(View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setFillAfter(false);
        alphaAnimation.setDuration(500);
        view.setAnimation(alphaAnimation);
        alphaAnimation.start();
        view.setVisibility(View.GONE);
    }

    /**
     * Runs only while playing, attached and restored, and saves the current position for this path
     * on every tick. The seek bar value is position / duration * 1000, so 4500 of 30000 gives 150.
     */
    private void updateProgress() {
        if (videoView != null) {
            if (videoView.isPlaying() && videoRoot.getChildCount() > 0 && positionRestored) {
                long currentProgress = videoView.getCurrentPosition();
                long duration = videoView.getDuration();
                PLVideoManager.saveDuration(videoPath, false, currentProgress);
                if (audible) {
                    if (seekBar != null && duration > 0) {
                        long pos = (long) ((float) currentProgress / duration * 1000f);
                        // 循环回到开头时，进度条停在末尾
                        if (lastProgress > pos && lastProgress != 1000L && lastProgress > 900) {
                            pos = 1000;
                        }
                        seekBar.setProgress((int) pos);
                        lastProgress = pos;
                    }
                }
            }
        }
    }

    /**
     * When not audible, this falls back to the cover. Otherwise the tip shows only for a known
     * size and a duration above 16 * 1000, and after 3000 ms it slides out with push_up_out and is
     * set GONE when the animation ends.
     */
    public void showSizeTip() {
        if (!audible) {
            resetToCover();
        } else {

            // Uses 0 when no player is taken, which fails the duration check below.
            long totalDuration = videoView!=null?videoView.getDuration():0;
            if (videoSize > 0 && totalDuration > 16 * 1000) {
                Log.i("SizeTip", "video size is :" + videoSize + "  totalDuration:" + totalDuration);
                tipView.setVisibility(VISIBLE);
                AppInfo.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                tipView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        tipView.startAnimation(animation);
                    }
                }, 3000);
            } else {
                Log.i("SizeTip", "video size is 0");
            }


        }
    }
}

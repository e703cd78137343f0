/*
 * A FrameLayout stacking a VideoView, the preview picture, a centred play mark and a size tip.
 * setData loads the picture and sets the tap and long-press handlers. play() gives the VideoView
 * its path only when nothing is loaded yet; later calls resume the same player. Page visibility,
 * reported through setMute, drives auto play and the return to the cover. pauseDrop decides
 * whether leaving the page also drops the player, so the next play loads the path again.
 */
package com.bramevo.android.foundation.media.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.foundation.media.R;
import com.bramevo.android.foundation.media.contract.PLViewInterface;
import com.bramevo.android.foundation.media.observer.PLVideoObserver;
import com.bramevo.android.foundation.media.utils.Tools;

/**
 * The video player of the international edition (android's MediaPlayer through a VideoView): the
 * preview picture with a play mark, then the looping video; a tap pauses or resumes it. The
 * PLViewInterface names are the PLDroid player's: setMute(true) means the page became visible,
 * release() means resume.
 */
public class PLTextureVideoViewINT extends FrameLayout implements PLViewInterface {
    private final VideoView videoView;
    private final AutoAttachRecyclingImageView previewView;
    private final ImageView stateIcon;
    private final TextView tipView;
    private String videoPath;
    private boolean loaded;
    private boolean showVideoSize;
    /**
     * True by default, so auto play waits for Wi-Fi unless setOnlyWifiPlay(false) is called.
     */
    private boolean onlyWifiPlay = true;
    private boolean autoPlay;
    private boolean pauseDrop;

    public PLTextureVideoViewINT(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PLTextureVideoView);
        // Without these attributes, auto play is on and pauseDrop is off.
        autoPlay = typedArray.getBoolean(R.styleable.PLTextureVideoView_auto_play, true);
        pauseDrop = typedArray.getBoolean(R.styleable.PLTextureVideoView_pause_drop, false);
        typedArray.recycle();

        videoView = new VideoView(context);
        // Child order is drawing order: the video is at the bottom, the picture covers it until
        // hidden, and the mark and tip sit on top.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        previewView = new AutoAttachRecyclingImageView(context);
        previewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        stateIcon = new ImageView(context);
        stateIcon.setImageResource(R.drawable.icon_play_chat_live_share);
        addView(stateIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tipView = new TextView(context);
        tipView.setTextColor(0xFFFFFFFF);
        tipView.setVisibility(GONE);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The picture is hidden only once the player is prepared, so no blank frame shows
                // on first load; a resume hides it directly in play().
                mp.setLooping(true);
                previewView.setVisibility(GONE);
            }
        });
    }

    /**
     * uris: {preview picture, video}; a local path is read as a file.
     */
    @Override
    public void setData(String[] uris, int width, int height, long size, LoadOptions options,
                        final OnClickListener cancel, final OnLongClickListener onLong) {
        String preview = uris[0];
        // "/sdcard/a.jpg" is wrapped as a file URI; an address with a scheme is used as given.
        if (preview != null && !preview.contains("://")) {
            preview = RecyclingUtils.Scheme.FILE.wrap(preview);
        }
        videoPath = uris[1];
        previewView.loadImage(preview, options, null);
        showCover();
        if (showVideoSize) {
            // Integer division: a size of 1536 is shown as "1".
            tipView.setText(getResources().getString(R.string.foudation_media_video_size_tip, String.valueOf(size / 1024)));
            tipView.setVisibility(VISIBLE);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback toggles before the caller's click listener runs.
                togglePlayPause();
                if (cancel != null) {
                    cancel.onClick(v);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onLong != null) {
                    onLong.onLongClick(v);
                }
                // Returning false leaves the long press unconsumed, so lifting the finger still
                // delivers the tap and toggles playback.
                return false;
            }
        });
    }

    @Override
    public void play() {
        // Does nothing without a path or while playing, so repeated calls neither restart the
        // video nor report it twice.
        if (videoPath == null || isPlaying()) {
            return;
        }
        if (!loaded) {
            // VideoView prepares asynchronously; the start() below is held until the player is
            // prepared.
            videoView.setVideoPath(videoPath);
            loaded = true;
        } else {
            previewView.setVisibility(GONE);
        }
        stateIcon.setVisibility(GONE);
        videoView.start();
        PLVideoObserver.getInstance().notifyPlay(videoPath);
    }

    /** Pauses, keeping the picture (e.g. while the page is dragged). */
    @Override
    public void stop() {
        // pause keeps the player and its position, unlike stopPlayback in setMute.
        videoView.pause();
    }

    @Override
    public void pause() {
        stop();
    }

    /** Resumes playback (the page came back to the front). */
    @Override
    public void release() {
        // With pauseDrop on, resuming does nothing here; playback starts again only through
        // setMute(true) or a tap.
        if (!pauseDrop) {
            play();
        }
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * visible: the page is shown (plays when set to auto play, and on Wi-Fi when only Wi-Fi may
     * play) or left (back to the preview picture; with pauseDrop the player is dropped too).
     */
    @Override
    public void setMute(boolean visible) {
        if (visible) {
            // Plays only when auto play is on and either Wi-Fi is not required or
            // Tools.isWifiConnected() returns true.
            if (autoPlay && (!onlyWifiPlay || Tools.isWifiConnected())) {
                play();
            }
        } else {
            stop();
            if (pauseDrop) {
                // Releases the player. Clearing loaded makes the next play() set the path again,
                // so the video restarts from its beginning.
                videoView.stopPlayback();
                loaded = false;
            }
            showCover();
        }
    }

    private void togglePlayPause() {
        if (isPlaying()) {
            stop();
            // The play mark returns on pause; play() hides it again.
            stateIcon.setVisibility(VISIBLE);
            PLVideoObserver.getInstance().notifyPause(videoPath);
        } else {
            play();
        }
    }

    private void showCover() {
        previewView.setVisibility(VISIBLE);
        stateIcon.setVisibility(VISIBLE);
    }

    @Override
    public void setShowVideoSize(boolean show) {
        // Read only in setData, so it must be set before setData to show the tip.
        showVideoSize = show;
    }

    @Override
    public void setPauseDrop(boolean flag) {
        // Read each time the page is left and on release, so a change applies from the next of
        // these.
        pauseDrop = flag;
    }

    @Override
    public void setOnlyWifiPlay(boolean onlyWifiPlay) {
        this.onlyWifiPlay = onlyWifiPlay;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}

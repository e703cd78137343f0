/*
 * Stacks three children in one frame: the VideoView at the bottom, the preview picture covering it
 * and a centred play icon on top. setVideoInfo or startPlay load the preview and remember the
 * video url. A tap on the preview or the icon, or autoPlay, hides the icon and starts the video,
 * but the preview is hidden only in onPrepared, so it keeps covering the player while the video
 * loads. stopPlayback and reset bring both overlays back.
 */
package com.bramevo.international.ui.video.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.international.R;

/**
 * A feed video: its preview picture with a play mark until tapped, then the looping video.
 * Videos come as {preview url, video url}.
 */
public class SuperVideoView extends FrameLayout {

    private final VideoView videoView;
    private final AutoAttachRecyclingImageView previewView;
    private final ImageView playView;
    private String videoUrl;
    /**
     * Read in onPrepared, so it must be set before play() begins loading; startPlay assigns it
     * before calling setVideoInfo, while setVideoInfo alone keeps the previous value.
     */
    private boolean muted;

    public SuperVideoView(Context context) {
        this(context, null);
    }

    public SuperVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        previewView = new AutoAttachRecyclingImageView(context);
        previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playView = new ImageView(context);
        playView.setImageResource(R.drawable.icon_video_play);
        addView(playView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.setVolume(muted ? 0 : 1, muted ? 0 : 1);
                previewView.setVisibility(View.GONE);
            }
        });
        OnClickListener play = new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        };
        previewView.setOnClickListener(play);
        playView.setOnClickListener(play);
    }

    /**
     * Shows the preview of videos {preview, video}; autoPlay starts the video at once.
     */
    public void setVideoInfo(String[] videos, boolean autoPlay) {
        // Stops the running video and restores the overlays first, so a reused view never keeps
        // playing the old video under the new preview.
        stopPlayback();
        previewView.loadImage(videos != null && videos.length > 0 ? videos[0] : null);
        // With fewer than two entries videoUrl stays null and play() does nothing; for example
        // {preview} alone shows only the picture with its play icon.
        videoUrl = videos != null && videos.length > 1 ? videos[1] : null;
        if (autoPlay) {
            play();
        }
    }

    /**
     * Plays videos {preview, video} now; startPosition in ms, or -1 for the beginning.
     */
    public void startPlay(String[] videos, boolean muted, int startPosition) {
        this.muted = muted;
        setVideoInfo(videos, true);
        // Only positive positions seek, so both 0 and -1 start from the beginning; the seek is
        // issued right after start() inside setVideoInfo.
        if (startPosition > 0) {
            videoView.seekTo(startPosition);
        }
    }

    private void play() {
        if (videoUrl != null) {
            playView.setVisibility(View.GONE);
            videoView.setVideoPath(videoUrl);
            videoView.start();
        }
    }

    public void stopPlayback() {
        videoView.stopPlayback();
        previewView.setVisibility(View.VISIBLE);
        playView.setVisibility(View.VISIBLE);
    }

    /**
     * Back to the preview, e.g. when a list row is reused for another feed.
     */
    public void reset() {
        stopPlayback();
        // Clearing the url keeps a later tap on the preview from replaying the previous feed's
        // video.
        videoUrl = null;
    }

    public void setVideoLongClickListener(OnLongClickListener listener) {
        previewView.setOnLongClickListener(listener);
        videoView.setOnLongClickListener(listener);
    }
}

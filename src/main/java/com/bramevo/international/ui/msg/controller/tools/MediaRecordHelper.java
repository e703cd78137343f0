package com.bramevo.international.ui.msg.controller.tools;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays voice messages, one at a time, on the audio stream MsgAudioUtils.routeAudio picked.
 */
public class MediaRecordHelper {

    private MediaPlayer mediaPlayer;

    /**
     * streamType is an AudioManager stream (0 voice call for the earpiece, 3 music for the
     * speaker). A file that can't be played is skipped.
     */
    public void play(String path, int streamType) {
        stop();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioStreamType(streamType);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}

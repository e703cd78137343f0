/*
 * Plays short notification sounds and vibrations through a shared instance created on first use.
 * loadSound returns early when the ringer is silent or on vibrate; otherwise it asks the SoundPool
 * to load one of two raw sounds. When loading finishes, the pool's callback posts the sample id to
 * a Handler. The handler then unloads the previously played sample and plays the new one.
 * lastSampleId is the state shared by those steps. Each call loads its sound again, and playback
 * starts only after that load completes.
 */
package com.bramevo.international.ui.msg.controller.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.bramevo.android.core.AppInfo;
import com.bramevo.international.R;

public class MediaUtils implements SoundPool.OnLoadCompleteListener {

    private static MediaUtils instance;
    /**
     * One stream at most, so only one sound plays at a time.
     */
    private SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);//建立SoundPool对象
    MediaPlayer mediaPlayer = new MediaPlayer();
    private Vibrator vibrator = (Vibrator) AppInfo.getAppContext().getSystemService(Context.VIBRATOR_SERVICE); //震动
    private AudioManager audioManager = (AudioManager) AppInfo.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * first getInstance call must come from a thread that has one; load results are then played on
     * that thread.
     */
    private final Handler messageHandler = new MyHandler();
    /**
     * Sample last handed to play, unloaded when the next one arrives; 0 when none.
     */
    private int lastSampleId;

    public MediaUtils() {
        soundPool.setOnLoadCompleteListener(this);
    }

    public static MediaUtils getInstance() {
        if (instance == null) {
            instance = new MediaUtils();
        }

        return instance;
    }

    /**
     * 震动
     */
    public void vibrate(long duration) {
        // Duration is in milliseconds.
        vibrator.vibrate(duration);
    }

    public static final int MEDIA_TYPE_MSG_RECEIVED = 1;
    public static final int MEDIA_TYPE_MSG_SELF = 2;
    private static final int LOAD_COMPLETE = 10;

    /**
     * Any type other than the two constants loads nothing.
     */
    public void loadSound(int type) {
        // 模式判断
        if (getRingerState() == AudioManager.RINGER_MODE_SILENT
                || getRingerState() == AudioManager.RINGER_MODE_VIBRATE) {
            return;
        }
        if (soundPool==null) {
            return;
        }
        switch (type) {
            case MEDIA_TYPE_MSG_RECEIVED:
                soundPool.load(AppInfo.getAppContext(), R.raw.ringtone_get, 1);
                break;
            case MEDIA_TYPE_MSG_SELF:
                soundPool.load(AppInfo.getAppContext(), R.raw.msg_voice_play_done, 1);
                break;
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // The sample id travels in arg1 so the handler knows which sample to play.
        Message msg = messageHandler.obtainMessage(LOAD_COMPLETE);
        msg.arg1 = sampleId;
        messageHandler.sendMessage(msg);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_COMPLETE:
                    // Only one stream, so the new sound stops the previous one anyway.
                    if (lastSampleId != 0 && lastSampleId != msg.arg1) {
                        soundPool.unload(lastSampleId);
                    }
                    // Remembered so the next completed load can unload it.
                    lastSampleId = msg.arg1;
                    // Equal left and right volume at full, priority 0, no loop (play once), normal
                    // playback rate.
                    soundPool.play(msg.arg1, 1, 1, 0, 0, 1);
                    break;
            }
        }
    }

    private int getRingerState() {
        // 2 is the value of RINGER_MODE_NORMAL, so any mode other than silent or vibrate is
        // reported as normal.
        int state = 2;
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                state = AudioManager.RINGER_MODE_SILENT;
            } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                state = AudioManager.RINGER_MODE_VIBRATE;
            }
        }
        return state;
    }

    /**
     * The mediaUtils field must be set before this listener is registered. onPrepared starts that
     * object's shared player, not the mp argument it receives.
     */
    static class StartOnPreparedListener implements MediaPlayer.OnPreparedListener {
       MediaUtils mediaUtils;
       @Override
       public void onPrepared(MediaPlayer mp) {
           mediaUtils.mediaPlayer.start();
       }
    }
}

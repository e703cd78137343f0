/*
 * Switches message audio playback between speaker and earpiece through a shared wrapper around the
 * system AudioManager, created on first use. routeAudio first requests transient audio focus. It
 * then picks speaker or earpiece from its argument and the earpiece-playback preference, sets
 * speakerphone and audio mode to match, and returns the stream number callers should play on.
 * Mode, speaker and focus changes catch and print exceptions instead of throwing them; getMode
 * does not.
 */
package com.bramevo.international.ui.msg.controller.tools;

import android.content.Context;
import android.media.AudioManager;

import com.bramevo.android.core.AppInfo;
import com.bramevo.international.utils.BluedPreferences;

public class MsgAudioUtils {

    private static MsgAudioUtils instance;
    private AudioManager audioManager = null;

    private MsgAudioUtils() {
        audioManager = (AudioManager) AppInfo.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static MsgAudioUtils getInstance() {
        if (instance == null) {
            instance = new MsgAudioUtils();
        }

        return instance;
    }

    /**
     * 播放时音频
     */
    public void setSpeakerphone(boolean isSpeaker) {
        try {
            if (isSpeaker) {
                audioManager.setSpeakerphoneOn(true);
                // Speaker output uses normal mode. The earpiece branch below ends in communication
                // mode after passing through in-call mode.
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when the system grants the request or the release. It returns false if an
     * exception occurs. The listener is null, so focus-change callbacks are never delivered.
     */
    public boolean requestAudioFocus(boolean bFocus) {
        boolean ret = false;
        try {
            if (bFocus) {
                // AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                // It is for a short Audio only like ringtone or alert message.
                // AudioManager.AUDIOFOCUS_GAIN:
                // It is for others.(operation is blocked until focus lose)
                int ar = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                ret = (ar == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
            } else {
                ret = (audioManager.abandonAudioFocus(null) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getMode() {
        return audioManager.getMode();
    }

    public void setMode(int mode) {
        try {
            audioManager.setMode(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int routeAudio(boolean useEarpiece){
        // Stays 0 unless speaker output is chosen. useEarpiece true gives earpiece and 0; false
        // with the earpiece preference set gives earpiece and 0; false without it gives speaker
        // and 3, the value of STREAM_MUSIC.
        int mTcpSocket = 0;
        // Focus is requested on every path, and its result is not used.
        requestAudioFocus(true);
        if (!useEarpiece) {
            if (BluedPreferences.isEarpiecePlayback()) {
                setSpeakerphone(false);
            } else {
                mTcpSocket = 3; //stream music
                setSpeakerphone(true);
            }
        } else {
            setSpeakerphone(false);
        }
        return mTcpSocket;
    }
}

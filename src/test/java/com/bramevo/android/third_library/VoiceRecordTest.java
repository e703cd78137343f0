package com.bramevo.android.third_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bramevo.TestSupport;
import com.bramevo.international.ui.msg.controller.tools.MediaRecordHelper;
import com.bramevo.international.ui.msg.controller.tools.MsgAudioUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * A voice message recorded from the microphone (Robolectric's AudioRecord) through the MP3 encoder
 * (a stand-in) into a file, which the chat's voice player plays.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordTest {
    private int errors;

    private final BluedMp3Recorder.ErrorListener countErrors = new BluedMp3Recorder.ErrorListener() {
        @Override
        public void onError() {
            errors++;
        }
    };

    @Test
    public void aRecordedVoiceMessageIsAFileTheChatPlaysOnTheSpeaker() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.mp3");
        BluedMp3Recorder recorder = new BluedMp3Recorder(file.getPath(), countErrors, new Handler(Looper.getMainLooper()));
        recorder.start();
        assertTrue(recorder.isRecording());
        SystemClock.sleep(300);
        recorder.stop();
        assertFalse(recorder.isRecording());
        SystemClock.sleep(100);
        TestSupport.idle();
        assertTrue(file.exists());
        assertEquals(0, errors);

        // The chat's voice bubble plays it, on the speaker unless earpiece playback is set.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaRecordHelper player = new MediaRecordHelper();
        player.play(file.getPath(), MsgAudioUtils.getInstance().routeAudio(false));
        assertTrue(player.getMediaPlayer().isPlaying());
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
        player.stop();
    }

    @Test
    public void aRecordingThatCannotBeWrittenIsReported() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing/voice.mp3");
        BluedMp3Recorder recorder = new BluedMp3Recorder(file.getPath(), countErrors, new Handler(Looper.getMainLooper()));
        recorder.start();
        for (int i = 0; i < 100 && errors == 0; i++) {
            SystemClock.sleep(10);
            TestSupport.idle();
        }
        assertEquals(1, errors);
        assertFalse(recorder.isRecording());
        assertFalse(file.exists());
    }
}

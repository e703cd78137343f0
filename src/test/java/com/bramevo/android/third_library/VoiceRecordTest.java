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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;

/**
 * A voice message recorded from the microphone (Robolectric's AudioRecord) through the MP3 encoder
 * into a file, which the chat's voice player plays.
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

    /** Real time passes (SystemClock.sleep only moves Robolectric's clock). */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Records from a microphone that hears a tone, in real time, for millis; returns the file. */
    private File record(String name, long millis) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int sample;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                sleep(sizeInShorts * 1000L / 8000);
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = (short) (8000 * Math.sin(sample++ * 0.3));
                }
                return sizeInShorts;
            }
        });
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        BluedMp3Recorder recorder = new BluedMp3Recorder(file.getPath(), countErrors, new Handler(Looper.getMainLooper()));
        recorder.start();
        assertTrue(recorder.isRecording());
        sleep(millis);
        recorder.stop();
        assertFalse(recorder.isRecording());
        // The last read (at most half a second) and the encoder's flush end the file.
        sleep(1000);
        TestSupport.idle();
        return file;
    }

    @Test
    public void aRecordedVoiceMessageIsAnMp3TheChatPlaysOnTheSpeaker() throws Exception {
        File file = record("voice.mp3", 2000);
        assertEquals(0, errors);
        // An MP3 frame starts with 11 sync bits, and a longer recording makes a longer file.
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(2, in.read(head));
        }
        assertEquals(0xFFE, ((head[0] & 0xFF) << 4) | ((head[1] & 0xE0) >> 4));
        assertTrue(file.length() > record("short.mp3", 1000).length());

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

// Stand-in for AndroidLame (JNI wrapper of the native LAME MP3 encoder): hands the PCM on to jump3r, a pure-Java port of LAME.
package com.naman14.androidlame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/**
 * Encodes 16-bit PCM to MP3 with jump3r's LameEncoder: one channel takes the left buffer, two
 * interleave left and right. The MP3 keeps the input's sample rate.
 */
public class AndroidLame {

    private final LameEncoder encoder;
    private final int channels;

    AndroidLame(int inSampleRate, int outChannels, int outBitrate) {
        channels = outChannels;
        encoder = new LameEncoder(new AudioFormat(inSampleRate, 16, channels, true, false), outBitrate,
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_STEREO, LameEncoder.QUALITY_MIDDLE, false);
    }

    /** Encodes samples of the left/right PCM buffers into mp3buf; returns the bytes written. */
    public int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        for (int i = 0; i < samples; i++) {
            for (int c = 0; c < channels; c++) {
                short sample = (c == 0 ? bufferLeft : bufferRight)[i];
                pcm[(i * channels + c) * 2] = (byte) sample;
                pcm[(i * channels + c) * 2 + 1] = (byte) (sample >> 8);
            }
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    /** Writes what the encoder still holds into mp3buf; returns the bytes written. */
    public int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public void close() {
        encoder.close();
    }
}

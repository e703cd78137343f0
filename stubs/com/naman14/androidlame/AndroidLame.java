// Stand-in for AndroidLame (JNI wrapper of the native LAME MP3 encoder; no encoder here).
package com.naman14.androidlame;

/**
 * The native encoder is not available, so no MP3 data is produced: encode and flush report 0
 * bytes written to the output buffer.
 */
public class AndroidLame {

    AndroidLame() {
    }

    /** Encodes samples of the left/right PCM buffers into mp3buf; returns the bytes written. */
    public int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        return 0;
    }

    /** Writes what the encoder still holds into mp3buf; returns the bytes written. */
    public int flush(byte[] mp3buf) {
        return 0;
    }

    public void close() {
    }
}

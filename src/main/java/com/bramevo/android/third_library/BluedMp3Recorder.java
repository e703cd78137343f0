/*
 * Records mono 16-bit PCM from the microphone on a background thread and encodes it into an MP3
 * file with the AndroidLame encoder. start() sets the volatile recording flag and spawns a thread
 * that runs recordLoop. stop() only clears the flag; the loop then notices it, flushes the encoder
 * and closes the file and the recorder. Each block read also updates volume, which getVolume can
 * report from another thread. When setup fails, the flag is cleared and, only if both a handler
 * and a listener were supplied, onError is posted to the handler's thread.
 */
package com.bramevo.android.third_library;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BluedMp3Recorder {

    /**
     * The flag is volatile so that the recording thread sees a stop() made on the caller's thread.
     */
    private volatile boolean recording = false;
    private String filePath;

    private Handler handler;
    private volatile int volume;
    private ErrorListener errorListener;

    public BluedMp3Recorder(String filePath, ErrorListener errorListener, Handler handler) {
        this.filePath = filePath;
        this.errorListener = errorListener;
        this.handler = handler;
    }

    public BluedMp3Recorder(String filePath) {
        this(filePath, null, null);
    }

    public void start() {
        // A start() while the flag is still set is ignored and spawns no second thread.
        if(!recording) {
            recording = true;
            new Thread() {
                public void run() {
                    recordLoop();
                }
            }.start();
        }
    }

    public void stop() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public int getVolume() {
        // Reports 0 whenever not recording, even though the last computed level is still stored.
        return recording ? volume : 0;
    }

    private void recordLoop() {
        AudioRecord audioRecord = null;
        int sampleRate = 8000;
        int numChannels = 1;
        int samples;
        boolean needResample = true;
        // Fall back to 44100 Hz once if 8000 Hz is not supported
        do {
            samples = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            try {
                // The recorder buffer is twice the minimum size reported for the current rate.
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, samples * 2);
                needResample = false;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // If 44100 Hz is rejected too, the loop ends with audioRecord still null.
                if(sampleRate != 44100) {
                    sampleRate = 44100;
                    needResample = true;
                } else {
                    needResample = false;
                }
            }
        } while(needResample);
        // A null recorder here means both rates were refused. The flag is cleared first, so
        // isRecording is already false when the error is delivered.
        if(audioRecord == null) {
            stop();
            notifyError();
            return;
        }
        // At 8000 Hz this gives 8000 × 2 × 5 = 80000 shorts, but each read fills only the first
        // samples entries.
        short[] buffer = new short[sampleRate * 2 * 5];
        // At 8000 Hz this is 7200 + 80000 × 2 × 1.25 = 207200 bytes, far more than one read's
        // worth of encoded output.
        byte[] mp3buffer = new byte[(int) (7200 + (double) buffer.length * 2 * 1.25)];
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            stop();
            notifyError();
            return;
        }
        // The input and output rates match, so no rate conversion is requested. The output is one
        // channel at 32 kbps.
        AndroidLame androidLame = new LameBuilder().setInSampleRate(sampleRate).setOutChannels(numChannels).setOutBitrate(32).setOutSampleRate(sampleRate).build();
        try {
            // If starting fails, the file, the recorder and the encoder are all released before
            // the error is reported.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            try {
                output.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            audioRecord.release();
            androidLame.close();
            stop();
            notifyError();
            return;
        }
        while(recording) {
            // The read blocks until up to samples shorts arrive, so stop() takes effect only after
            // the current read returns.
            int read = audioRecord.read(buffer, 0, samples);
            if(read > 0) {
                calculateVolume(read, buffer);
                // The same buffer is given as both the left and the right input.
                int encoded = androidLame.encode(buffer, buffer, read, mp3buffer);
                if(encoded > 0) {
                    try {
                        output.write(mp3buffer, 0, encoded);
                    } catch (IOException e) {
                        // A failed write loses only that chunk, and recording continues.
                        e.printStackTrace();
                    }
                }
            }
        }
        // Once the loop ends, flush writes out what the encoder still holds before the file is
        // closed.
        int encoded = androidLame.flush(mp3buffer);
        if(encoded > 0) {
            try {
                output.write(mp3buffer, 0, encoded);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            audioRecord.stop();
            audioRecord.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        androidLame.close();
    }

    private void calculateVolume(int readSize, short[] buffer) {
        long sum = 0;
        for(int i = 0; i < readSize; i++) {
            // Each square fits in an int, since 32768² is 2³⁰, and the sum is kept in a long.
            sum += buffer[i] * buffer[i];
        }
        double amplitude = (double) sum / readSize;
        // The value is 10·log10 of the mean square. For example, a mean square of 1,000,000 gives
        // 60, and an all-zero block gives 0.
        volume = amplitude > 0 ? Math.abs((int) (Math.log10(amplitude) * 10)) : 0;
    }

    private void notifyError() {
        // Without both a handler and a listener, a failure only shows as the flag turning false.
        if(handler != null && errorListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    errorListener.onError();
                }
            });
        }
    }

    public interface ErrorListener {
        void onError();
    }
}

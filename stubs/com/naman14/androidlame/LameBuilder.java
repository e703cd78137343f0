// Stand-in for AndroidLame's LameBuilder (settings of the LAME MP3 encoder, handed on to jump3r).
package com.naman14.androidlame;

/** Input sample rate, output channels and bitrate (kbps) of the encoder it builds. */
public class LameBuilder {

    private int inSampleRate = 44100;
    private int outChannels = 2;
    private int outBitrate = 128;

    public LameBuilder setInSampleRate(int inSampleRate) {
        this.inSampleRate = inSampleRate;
        return this;
    }

    /** The MP3 keeps the input's rate (the app asks for the same). */
    public LameBuilder setOutSampleRate(int outSampleRate) {
        return this;
    }

    public LameBuilder setOutChannels(int outChannels) {
        this.outChannels = outChannels;
        return this;
    }

    public LameBuilder setOutBitrate(int outBitrate) {
        this.outBitrate = outBitrate;
        return this;
    }

    public AndroidLame build() {
        return new AndroidLame(inSampleRate, outChannels, outBitrate);
    }
}

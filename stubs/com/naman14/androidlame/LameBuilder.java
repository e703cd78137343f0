// Stand-in for AndroidLame's LameBuilder (settings of the native LAME MP3 encoder).
package com.naman14.androidlame;

/** Input/output sample rates, output channels and bitrate (kbps); the stand-in encoder takes none. */
public class LameBuilder {

    public LameBuilder setInSampleRate(int inSampleRate) {
        return this;
    }

    public LameBuilder setOutSampleRate(int outSampleRate) {
        return this;
    }

    public LameBuilder setOutChannels(int outChannels) {
        return this;
    }

    public LameBuilder setOutBitrate(int outBitrate) {
        return this;
    }

    public AndroidLame build() {
        return new AndroidLame();
    }
}

// Stand-in for PLDroid player's PLOnInfoListener.
package com.pili.pldroid.player;

/** Player events; the codes are android.media.MediaPlayer's, which the stand-in player wraps. */
public interface PLOnInfoListener {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;

    void onInfo(int what, int extra);
}

// Stand-in for PLDroid player's AVOptions (native player options by name).
package com.pili.pldroid.player;

/** Options of the native player; the stand-in player (android.media.MediaPlayer) takes none. */
public class AVOptions {

    public void setInteger(String key, int value) {
    }

    public void setString(String key, String value) {
    }
}

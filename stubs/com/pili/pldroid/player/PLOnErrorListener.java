// Stand-in for PLDroid player's PLOnErrorListener.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    /** Returns true when the error was handled. */
    boolean onError(int errorCode);
}

// Stand-in for Twitter Kit's Twitter (SDK start).
package com.twitter.sdk.android.core;

/** Starts the kit; the stand-in kit needs no start (it reaches no Twitter service). */
public class Twitter {

    public static void initialize(TwitterConfig twitterConfig) {
    }
}

// Stand-in for Twitter Kit's Twitter (SDK start).
package com.twitter.sdk.android.core;

/** Keeps the configuration the app starts the kit with. */
public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}

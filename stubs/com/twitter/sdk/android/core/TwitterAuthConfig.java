// Stand-in for Twitter Kit's TwitterAuthConfig (the app's consumer key and secret).
package com.twitter.sdk.android.core;

/** The stand-in kit signs no request, so the key pair is not kept. */
public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}

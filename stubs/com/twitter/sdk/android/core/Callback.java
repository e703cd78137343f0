// Stand-in for Twitter Kit's Callback.
package com.twitter.sdk.android.core;

/** Outcome of a kit call: success with a Result, or failure with a TwitterException. */
public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}

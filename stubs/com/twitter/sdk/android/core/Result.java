// Stand-in for Twitter Kit's Result.
package com.twitter.sdk.android.core;

/** What a successful call answered. */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}

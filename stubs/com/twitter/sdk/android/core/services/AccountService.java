// Stand-in for Twitter Kit's AccountService (account/verify_credentials).
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

/**
 * There is no Twitter service to ask, so a session is valid only while it is the active session
 * of TwitterCore (which only a test can set); its user then has the session's name and no profile
 * picture.
 */
public class AccountService {
    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new Call<User>() {
            @Override
            public void enqueue(Callback<User> callback) {
                if (session == null || session != TwitterCore.getInstance().getSessionManager().getActiveSession()) {
                    callback.failure(new TwitterException("Invalid or expired session"));
                    return;
                }
                User user = new User();
                user.name = session.getUserName();
                user.defaultProfileImage = true;
                callback.success(new Result<>(user));
            }
        };
    }

    /** A request to be run with enqueue (Retrofit's Call in the real kit). */
    public interface Call<T> {
        void enqueue(Callback<T> callback);
    }
}

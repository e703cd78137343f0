/*
 * Starts a Twitter login through the shared LoginTWProvider and passes its outcome on to an
 * IShareCallback. Each of the three provider outcomes first unregisters the provider callback,
 * then calls the matching IShareCallback method, and skips that call when shareCallback is null.
 */
package com.bramevo.android.share.twitter;

import android.content.Context;

public class TWUtils {


    public static void LoginToTW(Context context, final IShareCallback shareCallback) {
        final LoginTWProvider provider = LoginTWProvider.getInstance();
        provider.toLogin(context);
        // The listener is registered after toLogin is called. It holds the final provider and
        // shareCallback, and it detaches itself before forwarding any result.
        provider.registerCallback(new LoginTWProvider.ITWShareCallback() {
            @Override
            public void loginTWSuccess(TwitterLoginBean twitterLoginBean) {
                provider.unregisterCallback();
                if (shareCallback != null) {
                    shareCallback.onLoginSuccess(twitterLoginBean);
                }
            }

            @Override
            public void loginTwFail() {
                provider.unregisterCallback();
                if (shareCallback != null) {
                    shareCallback.onLoginFail();
                }
            }

            @Override
            public void loginTWCancel() {
                provider.unregisterCallback();
                if (shareCallback != null) {
                    shareCallback.onLoginCancel();
                }
            }
        });

    }

    /**
     * Receives the login outcome; only the success method carries a TwitterLoginBean.
     */
    public interface IShareCallback {
        void onLoginSuccess(TwitterLoginBean twitterLoginBean);

        void onLoginFail();

        void onLoginCancel();

    }

}

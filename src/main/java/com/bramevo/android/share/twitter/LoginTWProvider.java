package com.bramevo.android.share.twitter;

import android.content.Context;
import android.content.Intent;

/**
 * Process-wide holder for a single ITWShareCallback, the Twitter twin of ShareFBProvider.
 * Registering replaces any previous one, so only the latest caller hears results.
 */
public class LoginTWProvider {
    public static final int LOGIN_ERROR = -1;
    public static final int LOGIN_OK = 0;
    public static final int LOGIN_CANCEL = 1;

    private static LoginTWProvider mProvider;
    private ITWShareCallback mCallBack;

    public interface ITWShareCallback {
        void loginTWSuccess(TwitterLoginBean twitterLoginBean);

        void loginTwFail();

        void loginTWCancel();
    }

    public static LoginTWProvider getInstance() {
        if (mProvider == null) {
            mProvider = new LoginTWProvider();
        }
        return mProvider;
    }

    /** Starts TwitterActivity in login mode. */
    public void toLogin(Context context) {
        Intent intent = new Intent(context, TwitterActivity.class);
        intent.putExtra(TwitterActivity.INTENT_MODE, TwitterActivity.INTENT_MODE_LOGIN);
        context.startActivity(intent);
    }

    public void registerCallback(ITWShareCallback callBack) {
        mCallBack = callBack;
    }

    public void unregisterCallback() {
        mCallBack = null;
    }

    /**
     * state is LOGIN_OK (with the bean), LOGIN_CANCEL, or anything else for a failure. With no
     * callback registered the result is dropped.
     */
    public void handleLoginResult(int state, TwitterLoginBean twitterLoginBean) {
        if (mCallBack == null) {
            return;
        }
        switch (state) {
            case LOGIN_OK:
                mCallBack.loginTWSuccess(twitterLoginBean);
                break;
            case LOGIN_CANCEL:
                mCallBack.loginTWCancel();
                break;
            case LOGIN_ERROR:
            default:
                mCallBack.loginTwFail();
                break;
        }
    }
}

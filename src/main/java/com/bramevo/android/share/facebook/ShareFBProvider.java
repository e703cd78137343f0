/*
 * Holds one shared ShareFBProvider that launches ShareFBMainActivity with a ShareFBBean and passes
 * that screen's login outcome to one registered IFBShareCallback. shareTo packs the bean into the
 * intent extras under SHARE_BEAN, and the activity calls handleShareResult with one of the three
 * state codes.
 */
package com.bramevo.android.share.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ShareFBProvider {
    public static final String SHARE_BEAN = "share_bean";
    private static ShareFBProvider mProvider;
    /**
     * A single slot, so registering a new callback replaces the previous one.
     */
    private IFBShareCallback mCallBack;

    public static final int SHARE_ERROR = -1;
    public static final int SHARE_OK = 0;
    public static final int SHARE_CANCEL = 1;

    public interface IFBShareCallback {
        void shareFBSuccess(FBLoginBean fbLoginBean);

        void shareFBFail();

        void shareFBCancel();
    }

    /**
     * Created lazily on first use, and the same instance is returned to every caller after that.
     */
    public static ShareFBProvider getInstance() {
        if (mProvider == null) {
            mProvider = new ShareFBProvider();
        }
        return mProvider;
    }

    /**
     * The bean goes into the extras under SHARE_BEAN, which is the key ShareFBMainActivity reads
     * in onCreate.
     */
    public void shareTo(Context context, ShareFBBean shareBean) {
        Intent intent = new Intent(context, ShareFBMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(SHARE_BEAN, shareBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void registerCallback(IFBShareCallback callBack) {
        mCallBack = callBack;
    }

    public void unregisterCallback() {
        mCallBack = null;
    }

    /**
     * Maps SHARE_OK to success with the bean, SHARE_CANCEL to cancel, and SHARE_ERROR or any other
     * value to failure; with no callback registered the result is dropped.
     */
    public void handleShareResult(int state, FBLoginBean fbLoginBean) {
        switch (state) {
            case SHARE_OK:
                if (mCallBack != null) {
                    mCallBack.shareFBSuccess(fbLoginBean);
                }
                break;
            case SHARE_CANCEL:
                if (mCallBack != null) {
                    mCallBack.shareFBCancel();
                }
                break;
            case SHARE_ERROR:
            default:
                if (mCallBack != null) {
                    mCallBack.shareFBFail();
                }
                break;
        }
    }
}

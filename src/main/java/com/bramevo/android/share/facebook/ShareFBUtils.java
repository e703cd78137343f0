/*
 * Bridges callers to ShareFBProvider: shareToFB starts the share screen and registers a callback
 * that unregisters itself before forwarding the outcome to an optional IShareCallback. Success is
 * tagged with SOURCE_FACEBOOK and carries the FBLoginBean from the login flow.
 */
package com.bramevo.android.share.facebook;

import android.content.Context;
import android.os.Build;

public class ShareFBUtils {

    private static void share(Context context,
        final IShareCallback shareCallback){

        //TODO 这里是假数据，测试一下使用方法
        final ShareFBBean shareFBBean = new ShareFBBean();
        shareFBBean.url = "http://www.baidu.com";
        shareFBBean.title = "百度";

        // Below Ice Cream Sandwich nothing is launched and the callback is never called.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
            shareToFB(context,shareFBBean,shareCallback);
        }

    }

    public interface IShareCallback {

        /**
         * Interface fields are implicitly public static final; SOURCE_FACEBOOK is the network name
         * shareToFB passes to onShareSuccess.
         */
        final String SOURCE_FACEBOOK = "Facebook";
        final String SOURCE_WEIXIN = "Weixin";

        void onShareSuccess(String network,FBLoginBean fbLoginBean);

        void onShareFail();

        void onShareCancel();

    }


    /**
     * Facebook 分享
     */
    public static void shareToFB(Context context, ShareFBBean shareFBBean,
        final IShareCallback shareCallback){

        // Because the provider keeps only one callback, a second shareToFB before the first
        // finishes replaces the first caller's callback.
        final ShareFBProvider shareFBProvider = ShareFBProvider.getInstance();
        shareFBProvider.shareTo(context,shareFBBean);
        shareFBProvider.registerCallback(
            new ShareFBProvider.IFBShareCallback() {
            @Override
            public void shareFBSuccess(FBLoginBean fbLoginBean) {
                // Each branch unregisters first, so any later result from the provider is not
                // forwarded again; a null shareCallback just means the outcome is dropped.
                shareFBProvider.unregisterCallback();
                if ( shareCallback != null ){
                    shareCallback.onShareSuccess(
                        IShareCallback.SOURCE_FACEBOOK,fbLoginBean
                    );
                }
            }

            @Override
            public void shareFBFail() {
                shareFBProvider.unregisterCallback();
                if ( shareCallback != null ){
                    shareCallback.onShareFail();
                }
            }

            @Override
            public void shareFBCancel() {
                shareFBProvider.unregisterCallback();
                if ( shareCallback != null ){
                    shareCallback.onShareCancel();
                }
            }
        });
    }

}

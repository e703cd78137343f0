/*
 * Starts avatar uploads through CommonIntentService after checking inputs. startUploadAvatar uses
 * the profile upload and startCropAvatar the group upload, and both pass on the main image path
 * and the mImagePath_100 path.
 */
package com.bramevo.international.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bramevo.international.service.CommonIntentService;

public class AvatarUtils {

    private static final String tag = AvatarUtils.class.getSimpleName();


    public static void startUploadAvatar(Context context, String mImagePath,String mImagePath_100) {
        // A null context or empty main path returns without work; mImagePath_100 is passed on as
        // given, even if null or empty.
        if (context==null||TextUtils.isEmpty(mImagePath)) {
            return;
        }

        try {
            LogUtils.logCommon(tag, "mImagePath===" + mImagePath);
            CommonIntentService.startProfileAvatarUpload(context, mImagePath,mImagePath_100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startCropAvatar(Context context, String mImagePath,String mImagePath_100) {
        if (context==null||TextUtils.isEmpty(mImagePath)) {
            return;
        }
        try {
            LogUtils.logCommon(tag, "mImagePath===" + mImagePath);
            CommonIntentService.startGroupAvatarUpload(context, mImagePath,mImagePath_100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

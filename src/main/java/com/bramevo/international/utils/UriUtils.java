package com.bramevo.international.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.bramevo.android.core.AppInfo;

import java.io.File;

/**
 * Uris of the app's own files that other apps (the camera) may write to.
 */
public class UriUtils {

    /** A content Uri through the app's FileProvider (authority: package name + ".fileprovider"). */
    public static Uri getUri(String path) {
        Context context = AppInfo.getAppContext();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }
}

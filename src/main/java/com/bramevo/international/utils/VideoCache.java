/*
 * Maps video URLs to files in the app's video cache directory, each named by the MD5 of the
 * lowercased URL. That mapping is used to look up, download into and copy into the cache.
 */
package com.bramevo.international.utils;

import android.text.TextUtils;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.net.FileHttpResponseHandler;
import com.bramevo.android.core.net.http.FileDownloader;
import com.bramevo.android.core.utils.Md5;

import java.io.File;

public class VideoCache {
    public static File getCachedFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Only strings starting with http are mapped to a cache path; anything else is checked as
        // a local path as given.
        if (filePath.startsWith("http")) {
            filePath = buildCachePath(filePath);
        }

        File ret = null;
        if (!TextUtils.isEmpty(filePath)) {
            File f = new File(filePath);
            if (f.exists()) {
                ret =  f;
            }
        }
        return ret;
    }

    /**
     * 下载视频到缓存路径
     *
     * @param videoUrl 视频的url，用于生成缓存文件路径
     */
    public static void download(final String videoUrl, final FileHttpResponseHandler cb) {
        String saveFilePath = buildCachePath(videoUrl);
        FileDownloader.download(videoUrl, saveFilePath, cb, null);
    }

    private static String buildCachePath(String originPath) {
        if (TextUtils.isEmpty(originPath)) {
            return null;
        }
        String cachePath = AppMethods.getCacheDir("video");
        // Lowercasing makes URLs that differ only in letter case share one cache file.
        String fileName = Md5.encode(originPath.toLowerCase());
        return cachePath + File.separator + fileName;
    }

    public static String resolveVideoPath(String videoUrl, String displayPath) {
        String cachePath = buildCachePath(videoUrl);
        if (!TextUtils.isEmpty(cachePath)) {
            // Copies the displayed file into the URL's cache slot so later lookups by URL find it;
            // if the copy fails or the URL is empty, displayPath is returned.
            if (AppMethods.copyFile(displayPath, cachePath)) {
                return cachePath;
            }
        }
        return displayPath;
    }
}

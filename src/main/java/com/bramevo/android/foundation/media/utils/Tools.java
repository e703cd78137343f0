/*
 * Static helpers for media files and network state: formatting millisecond durations as seconds,
 * creating a path's directories level by level, creating an empty file, writing a bitmap as JPEG
 * while returning its bytes, and checking for Wi-Fi. The file helpers print exceptions from their
 * try blocks instead of throwing them.
 */
package com.bramevo.android.foundation.media.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

public class Tools {

    private static final String tag = Tools.class.getSimpleName();

    public static String formatSeconds(long time) {

        String strResult = "";
        try {
            DecimalFormat itemDecimalFormat = new DecimalFormat("##########0.0");
            // Example: 1234 ms becomes 1.234 and formats as "1.2"; the pattern forces one integer
            // digit, so 0 gives "0.0".
            double itemDouble = ((double) time) * 1.0 / 1000.0;
            strResult = itemDecimalFormat.format(itemDouble);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    public static void createDirectories(String strFilePath) {

        String[] itemArrayStrings = strFilePath.split("/");
        // Each pass appends the next segment, the last included: "/a/b/c.txt" splits into "", a,
        // b, c.txt and makes directories /a, /a/b and /a/b/c.txt, parents first since mkdir makes
        // one level.
        String strSegment = itemArrayStrings[0];
        for (int i = 0; i < itemArrayStrings.length - 1; i++) {
            strSegment += "/" + itemArrayStrings[i + 1];
            try {
                File itemFile = new File(strSegment);
                if (!itemFile.exists()) {
                    itemFile.mkdir();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void createFile(String strFilePath) {

        File itemFile = new File(strFilePath);
        if (!itemFile.exists()) {
            try {
                itemFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static byte[] saveBitmapAsJpeg(Bitmap mediaBitmap, String savePath, int quality) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Compressing into memory first lets the same bytes be written and returned; if a step
            // fails, the result is whatever was compressed, possibly empty.
            mediaBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            FileOutputStream fos = new FileOutputStream(savePath);
            try {
                fos.write(baos.toByteArray());
                Log.d("drb", "baos.size() = " + baos.size());

                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    public static boolean isWifiConnected(){
        ConnectivityManager connectivity = (ConnectivityManager) AppInfo.getAppContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // True needs an active network that is available and of Wi-Fi type; no network and any
        // other type both give false.
        if (null != info && info.isAvailable()) {
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                LogUtils.logDebug(    tag + "  wifi状态") ;

                return true;
            }
            LogUtils.logDebug(    tag + "  正常联网的非wifi状态") ;

            return false;
        }
       return false;
    }

}

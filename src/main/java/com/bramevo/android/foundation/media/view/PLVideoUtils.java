/*
 * Static helpers that size a video surface to keep the video's aspect ratio, plus one that writes
 * an empty ".nomedia" marker into a directory. computeFillSize reads the screen size from AppInfo
 * and either returns a width-filling size itself or hands off to resetViewSize to cover the whole
 * screen. Every method is synchronized on the class, so calls run one at a time.
 */
package com.bramevo.android.foundation.media.view;

import android.util.Log;

import com.bramevo.android.core.AppInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * PLVideoUtils Tool
 */
public class PLVideoUtils {
    public static String TAG = "PLVideoUtils";

    /**
     * reset surface view size
     *
     * @param videoWidth    videoWidth
     * @param videoHeight   videoHeight
     * @param viewWidth     viewWidth
     * @param viewHeight    viewHeight
     * @return new ViewSize
     */
    public static synchronized int[] resetViewSize(int videoWidth, int videoHeight, int viewWidth, int viewHeight) {

        // With any zero dimension, the view size comes back unchanged.
        if (videoWidth != 0 && videoHeight != 0 && viewWidth != 0 && viewHeight != 0) {

            // Dividing by the smaller ratio makes the video cover the view: one side matches and
            // the other overflows. Example: video 1920x1080, view 1080x1920 gives ratios 1.78 and
            // 0.5625, so the result is 3414x1920.
            float ratio = Math.min((float) videoWidth / (float) viewWidth, (float) videoHeight / (float) viewHeight);
            Log.i(TAG, "resetViewSize before data: mVideoWidth:" + videoWidth +
                    "   mVideoHeight:" + videoHeight + " mSurfaceWidth:" + viewWidth + "   mSurfaceHeight:" + viewHeight);

            Log.i(TAG, "====ratio:" + ratio);
            viewWidth = (int) Math.ceil((float) videoWidth / ratio);
            viewHeight = (int) Math.ceil((float) videoHeight / ratio);
        }
        int[] viewSize = new int[2];
        viewSize[0] = viewWidth;
        viewSize[1] = viewHeight;

        Log.i(TAG, "resetViewSize after data: mVideoWidth:" + videoWidth +
                "   mVideoHeight:" + videoHeight + " mSurfaceWidth:" + viewWidth + "   mSurfaceHeight:" + viewHeight);
        return viewSize;
    }

    /**
     * Full screen or full width
     *
     * @param videoWidth    videoWidth
     * @param videoHeight   videoHeight
     * @param viewWidth     viewWidth
     * @param viewHeight    viewHeight
     * @return new ViewSize
     */
    public static synchronized int[] computeFillSize(int videoWidth, int videoHeight, int viewWidth, int viewHeight) {
        // Only the screen size is used here; viewWidth and viewHeight are not read.
        int surfaceWidth = AppInfo.screenWidth;
        int surfaceHeight = AppInfo.screenHeight;

        if (videoWidth != 0 && videoHeight != 0 && surfaceWidth != 0) {

            float fillWidth = (float) surfaceWidth / videoWidth;
            Log.i(TAG, "fillWidth before data: mVideoWidth:" + videoWidth +
                    "   mVideoHeight:" + videoHeight + " mSurfaceWidth:" + surfaceWidth +
                    "   mSurfaceHeight:" + surfaceHeight + "   ratioW:" + fillWidth);

            // Despite its name, this holds the video height after scaling it to screen width.
            float screenWidth = fillWidth * videoHeight;
            Log.i(TAG, "to fill width to get height:" + screenWidth);

            float offset = surfaceHeight - screenWidth;

            //fill screen
            if (offset > 0 && (screenWidth / surfaceHeight) >= 0.8) {

                surfaceWidth = AppInfo.screenWidth;
                surfaceHeight = AppInfo.screenHeight;

                Log.i(TAG, "go to fill screen");
                return resetViewSize(videoWidth, videoHeight, surfaceWidth, surfaceHeight);
            } else {
                // The height is truncated. A video taller than the screen also lands here, so its
                // height exceeds the screen.
                surfaceHeight = (int) screenWidth;
                Log.i(TAG, "only fill width");

                Log.i(TAG, "fillWidth after data: mVideoWidth:" + videoWidth +
                        "   mVideoHeight:" + videoHeight + " mSurfaceWidth:" + surfaceWidth + "   mSurfaceHeight:" + surfaceHeight);
            }
        }

        int[] viewSize = new int[2];
        viewSize[0] = surfaceWidth;
        viewSize[1] = surfaceHeight;
        return viewSize;
    }

    /**
     * 创建.nomedia文件，图片和视频无法在相册中显示
     *
     * @param dirPath 路径
     */
    public static synchronized void createNoMediaFile(String dirPath) {
        File dir = new File(dirPath);
        File nomedia = new File(dirPath, ".nomedia");
        FileOutputStream outStream = null;
        try {
            //如果路径不存在，则创建
            if (!dir.exists()) {
                dir.mkdirs();
            }

            //如果nomedia文件不存在，则创建
            if (!nomedia.exists()) {
                nomedia.createNewFile();
                // Nothing is written, so the marker file stays empty.
                outStream = new FileOutputStream(nomedia);
                outStream.flush();
                Log.e(TAG, "create .nomedia file:" + nomedia.getAbsolutePath());
            } else {
                Log.e(TAG, ".nomedia file has exist");
            }
        } catch (Exception e) {
            Log.e(TAG, "exception in createNewFile() method:" + e.getMessage());
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

package com.bramevo.international.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files and scales them.
 */
public class ImageDispose {

    /**
     * Saves the bitmap as dir + name (PNG when the name ends in ".png", JPEG otherwise) and returns
     * that path, or null when it could not be written. dir must end with a separator.
     */
    public static String saveBitmap(String dir, String name, Bitmap bitmap, int quality) {
        new File(dir).mkdirs();
        String path = dir + name;
        return saveBitmapToFile(path, bitmap, quality, false) ? path : null;
    }

    /** Writes the bitmap to path; with recycle the bitmap is recycled afterwards. */
    public static boolean saveBitmapToFile(String path, Bitmap bitmap, int quality, boolean recycle) {
        if (bitmap == null) {
            return false;
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        boolean saved = false;
        try {
            FileOutputStream out = new FileOutputStream(path);
            saved = bitmap.compress(format, quality, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (recycle) {
            bitmap.recycle();
        }
        return saved;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

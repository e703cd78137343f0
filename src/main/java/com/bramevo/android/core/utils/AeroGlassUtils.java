/*
 * Copies the bitmap's pixels into an int array and runs three rounds of a running-sum box blur
 * between that array and a second one, first along rows and then along columns. The result is
 * written into a new ARGB_8888 bitmap.
 */
package com.bramevo.android.core.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Frosted-glass blur: three box-blur passes each way, close to a Gaussian blur.
 */
public class AeroGlassUtils {

    /**
     * Returns a new blurred bitmap; the source is left as it is.
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each pass uses a third of the requested radius, so radius 9 gives boxes of 3, and any
        // radius below 6, zero included, gives 1.
        int boxRadius = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            // Rows are blurred from pixels into buffer, then columns from buffer back into pixels,
            // so after the loop the finished image is in pixels.
            boxBlur(pixels, buffer, width, height, boxRadius, true);
            boxBlur(buffer, pixels, width, height, boxRadius, false);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its neighbours within r along rows or columns, from src to dst.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        for (int line = 0; line < lines; line++) {
            // A row starts at line*width and steps by 1; a column starts at its x index and steps
            // by a whole row.
            int base = horizontal ? line * width : line;
            int a = 0, red = 0, green = 0, blue = 0;
            // Edge pixels are repeated beyond the ends.
            for (int i = -r; i <= r; i++) {
                int p = src[base + clamp(i, length) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            // Clamped indexes repeat the edge pixels, so the window always holds 2r+1 samples; r=3
            // averages 7 pixels.
            int count = 2 * r + 1;
            for (int i = 0; i < length; i++) {
                // The window's average is written, and then the window slides one place by
                // dropping the pixel at i-r and adding the one at i+r+1, so each pixel costs the
                // same work whatever r is.
                dst[base + i * step] = ((a / count) << 24) | ((red / count) << 16) | ((green / count) << 8) | (blue / count);
                int out = src[base + clamp(i - r, length) * step];
                int in = src[base + clamp(i + r + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }

    /**
     * Pins an index into 0..length-1; with length 5, -2 gives 0 and 7 gives 4.
     */
    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}

/*
 * Builds size-suffixed image URLs, reads picture dimensions, decodes picture files into smaller
 * bitmaps, applies EXIF rotation and writes bitmaps as JPEG. prepareForUpload chains the pieces:
 * compressImage picks a sample size and calls scaleBitmap to cap the longer side, getExifRotation
 * and rotateBitmap fix orientation, and compressBitmapToFile writes the result to the cache
 * folder. scaleBitmap, compressBitmapToSize and prepareForUpload recycle a bitmap once a distinct
 * scaled or rotated copy exists, so callers must keep only the bitmap handed back. Screen width
 * and orientation come from the shared AppInfo state.
 */
package com.bramevo.international.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.MemoryRequest;
import com.bramevo.android.core.imagecache.RecyclingImageLoader;
import com.bramevo.android.core.imagecache.RecyclingUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public interface HEADER_CODE {
    }

    public interface VERIFY_BADGE {
    }

    public interface VERIFY_POSITION {
    }

    /**
     * Selector codes for appendSizeSuffix, not pixel counts.
     */
    public static interface PHOTO_SIZE {
        public final static int SIZE_200P = 0;
        public final static int SIZE_100P = 1;
    }

    /**
     * Width thresholds in pixels, compared with >= in appendScreenSizeSuffix and used as caps on
     * the longer side in compressImage.
     */
    public static interface SCREEN_WIDTH {
        public final static int SIZE_480p = 480;
        public final static int SIZE_640p = 640;
        public final static int SIZE_720p = 720;
        public final static int SIZE_1080p = 1080;
    }

    /**
     * Returns a null or empty url unchanged. Otherwise it compares AppInfo.screenWidth against the
     * SCREEN_WIDTH steps from widest down, and the first match wins. For example, 800 fails the
     * 1080 check, passes the 720 check, and gets "!1080x1620.png".
     */
    public static String appendScreenSizeSuffix(String url) {
        if (!TextUtils.isEmpty(url)) {
            int screen_width = AppInfo.screenWidth;
            String suffix = "";
            if (screen_width >= SCREEN_WIDTH.SIZE_1080p) {
                suffix = "!original.png";
            } else if (screen_width >= SCREEN_WIDTH.SIZE_720p) {
                suffix = "!1080x1620.png";
            } else if (screen_width >= SCREEN_WIDTH.SIZE_640p) {
                suffix = "!720x1080.png";
            } else if (screen_width >= SCREEN_WIDTH.SIZE_480p) {
                suffix = "!640x960.png";
            } else {
                suffix = "!480x720.png";
            }
            // The suffix is appended as is, so a url that already carries a suffix gets a second
            // one.
            return url + suffix;
        } else {
            return url;
        }
    }

    /**
     * SIZE_200P gives "!200x200.png", while SIZE_100P and every other code fall back to
     * "!100x100.png". A null or empty url comes back unchanged.
     */
    public static String appendSizeSuffix(int size, String url) {
        if (!TextUtils.isEmpty(url)) {
            String suffix = "";
            if (size == PHOTO_SIZE.SIZE_200P) {
                suffix = "!200x200.png";
            } else if (size == PHOTO_SIZE.SIZE_100P) {
                suffix = "!100x100.png";
            } else {
                suffix = "!100x100.png";
            }
            return url + suffix;
        } else {
            return url;
        }
    }

    /**
     * Encodes bmp as JPEG in memory, writes those bytes to filename and returns them. Failures are
     * only logged, so the returned bytes may not be on disk, and prepareForUpload catches that by
     * comparing the file length with the array length. A null bmp throws inside the try, and the
     * method returns an empty array.
     */
    public static byte[] compressBitmapToFile(Bitmap bmp, String filename, int quality) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        FileOutputStream fos = null;
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
            fos = new FileOutputStream(filename);
            fos.write(output.toByteArray());
            fos.flush();
        } catch (Exception e) {
            Log.v("ddrb", " compressBmpToFile = " + e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return output.toByteArray();
    }

    /**
     * Copies the file through a 1 KB buffer. It returns null when the file is missing or a read
     * fails, because buffer is never assigned.
     */
    public static byte[] readFileToBytes(String filePath) {
        byte[] buffer = null;
        FileInputStream fis = null;
        try {
            File file = new File(filePath);
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] b = new byte[1024];
            byte[] bytes = null;
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            bos.close();
            bytes = bos.toByteArray();
            return bytes;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * A bounds-only decode reads the header without allocating pixels and returns {width, height}.
     */
    public static int[] getImageSize(String urlPath) {

        int w;
        int h;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(urlPath, options);

        w = options.outWidth;
        h = options.outHeight;

        int[] size = new int[2];
        size[0] = w;
        size[1] = h;

        return size;
    }

    /**
     * Does the same bounds-only decode as getImageSize but returns strings, gives "0", "0" for a
     * null path and logs both values.
     */
    public static String[] getImageSizeStrings(String urlPath) {
        String[] sizeStrings = new String[2];
        if (urlPath == null) {
            sizeStrings[0] = "0";
            sizeStrings[1] = "0";
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(urlPath, options);
            sizeStrings[0] = String.valueOf(options.outWidth);
            sizeStrings[1] = String.valueOf(options.outHeight);
            Log.v("ddrb", "outWidth = " + sizeStrings[0]);
            Log.v("ddrb", "outHeight = " + sizeStrings[1]);
        }
        return sizeStrings;

    }

    /**
     * 将大图片压缩成不失真的小图片
     */
    public static Bitmap compressImage(String pathName) {
        Log.v("ddrb", "imageCompression");
        boolean isLand = AppMethods.isLandscape(AppInfo.getAppContext());
        int maxWidth = SCREEN_WIDTH.SIZE_1080p;
        // The cap applies to the longer side. Above API 11 it is 1620 in landscape and 1080 in
        // portrait; on older APIs it is 1080 and 720.
        if (Build.VERSION.SDK_INT > 11) {
            if (isLand) {
                maxWidth = 1620;
            } else {
                maxWidth = SCREEN_WIDTH.SIZE_1080p;
            }
        } else {
            if (isLand) {
                maxWidth = SCREEN_WIDTH.SIZE_1080p;
            } else {
                maxWidth = SCREEN_WIDTH.SIZE_720p;
            }
        }

        BitmapFactory.Options BOptions = new BitmapFactory.Options();
        BOptions.inJustDecodeBounds = true;
        // 获取这个图片的宽和高
        BitmapFactory.decodeFile(pathName, BOptions);
        int OriWidth = BOptions.outWidth;
        int OriHeight = BOptions.outHeight;
        BOptions = null;// 释放为空
        // Example with a cap of 1080: a 4000x3000 picture gives w 3, h 2 and be 10, so the sample
        // size is min(10, 3) = 3. be limits long, thin pictures: a 5000x500 picture gives w 4 and
        // be 2, so the sample is 2.
        int w = OriWidth / maxWidth;
        int h = OriHeight / maxWidth;
        int be = (OriWidth * OriHeight) / (maxWidth * maxWidth);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = Math.max(w, h);// 设置缩放比例
        opts.inSampleSize = Math.min(be, opts.inSampleSize);

        // A picture within the cap on both sides makes the integer divisions give 0, and so does a
        // failed bounds decode. Both clamp to 1, meaning no subsampling.
        if (opts.inSampleSize < 1) {
            opts.inSampleSize = 1;
        }

        opts.inJustDecodeBounds = false;
        Bitmap bitmap = null;

        FileInputStream is = null;
        try {
            is = new FileInputStream(new File(pathName));

            // 内存不足时加大采样率重试
            for (int i = 0; i < 2; i++) {
                // At most two attempts are made. If both run out of memory, bitmap stays null and
                // the method returns null.
                try {
                    bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null, opts);
                    break;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    MemoryRequest.getInstance().releaseMemory();
                    // Doubling the sample, for example from 3 to 6, cuts the decoded pixel count
                    // to about a quarter.
                    opts.inSampleSize *= 2;
                }
            }

            if (bitmap == null) {
                return null;
            }
            // Scaling needs both original sides above the cap. A 4000x800 picture with a cap of
            // 1080 decodes at sample 2 to 2000x400 and is returned without scaling.
            if (OriWidth > maxWidth && OriHeight > maxWidth) {
                // 如果有缩放，则执行缩放
                bitmap = scaleBitmap(bitmap, maxWidth);
            }
        } catch (Exception e) {
            // Any exception, such as a missing file, makes the whole call return null, and the
            // finally block still closes the stream.
            Log.v("ddrb", "imageCompression e = " + e.toString());
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;

    }

    /**
     * Uses the larger of the two side ratios as the sample size. For example, 3000x2000 with size
     * 500 gives ratios 6 and 4, so the sample is 6. When neither ratio is above 1, the default
     * sample applies. A size of 0 throws ArithmeticException. Running out of memory frees cache
     * memory and returns null without a retry.
     */
    public static Bitmap decodeSampledBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        int widthRadio = options.outWidth / size;
        int heightRadio = options.outHeight / size;
        if (widthRadio > 1 || heightRadio > 1) {
            if (widthRadio > heightRadio) {
                options.inSampleSize = widthRadio;
            } else {
                options.inSampleSize = heightRadio;
            }
        }

        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            MemoryRequest.getInstance().releaseMemory();
        }
        return bitmap;
    }

    /**
     * Scales so that the longer side equals w and keeps the aspect ratio; for example, 2160x1440
     * with w 1080 becomes 1080x720. A square picture takes the width branch. A bitmap whose longer
     * side is already within w comes back untouched.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, float w) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            if (bitmap.getWidth() > w) {
                float scaleWidth = w;// 要显示的宽度
                float scaleHeight = (scaleWidth * bitmap
                        .getHeight()) / bitmap.getWidth();// 按比例应该显示的高度
                Bitmap newBmp = Bitmap.createScaledBitmap(
                        bitmap, (int) scaleWidth, (int) scaleHeight,
                        true);
                // Recycling is skipped when createScaledBitmap returns the same object, because
                // recycling it would leave the caller with a dead bitmap.
                if (bitmap != null && !bitmap.isRecycled() && !bitmap.equals(newBmp)) {
                    // 如果不相等，则可以回收这个图片了
                    bitmap.recycle();
                }
                return newBmp;
            }
        } else {
            if (bitmap.getHeight() > w) {
                float scaleHeight = w;
                float scaleWidth = (scaleHeight * bitmap
                        .getWidth()) / bitmap.getHeight();
                Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, (int)scaleWidth, (int)scaleHeight, true);
                if (bitmap != null && !bitmap.isRecycled() && !bitmap.equals(newBmp)) {
                    // 如果不相等，则可以回收这个图片了
                    bitmap.recycle();
                }
                return newBmp;
            }
        }
        return bitmap;

    }

    /**
     * Turns the EXIF orientation tag into the degrees rotateBitmap expects: 90, 180 or 270.
     * Normal, missing, mirrored or unreadable orientations all give 0.
     */
    public static int getExifRotation(String imgPath) {
        int degree = 0;
        ExifInterface exifi;
        try {
            exifi = new ExifInterface(imgPath);
            int iOrientation = exifi.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (iOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Rotates about the origin through createBitmap, so 90 or 270 swaps width and height. The
     * input is not recycled here; prepareForUpload does that when a different object comes back.
     */
    public static Bitmap rotateBitmap(int rotate, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /** The picture file decoded at full size; null when it cannot be decoded. */
    public static Bitmap loadBitmapFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * A copy of the picture made small enough to upload (compressImage, JPEG quality 90) in the
     * app's cache folder, and its path; the original path when the picture cannot be decoded or
     * the copy cannot be written. The EXIF rotation of the original is applied to the copy.
     */
    public static String prepareForUpload(String path) {
        Bitmap bitmap = compressImage(path);
        if (bitmap == null) {
            return path;
        }
        int rotation = getExifRotation(path);
        if (rotation != 0) {
            Bitmap rotated = rotateBitmap(rotation, bitmap);
            // When the same object comes back, it must not be recycled, because it is still the
            // bitmap in use.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        // The millisecond timestamp in the name keeps separate calls from writing to the same
        // file.
        String uploadPath = new File(AppInfo.getAppContext().getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        byte[] data = compressBitmapToFile(bitmap, uploadPath, 90);
        // compressBitmapToFile only logs write errors, so a length that differs from the encoded
        // size marks a failed or partial write. In that case the original path is used, and the
        // partial file stays in the cache.
        if (new File(uploadPath).length() != data.length) {
            return path;
        }
        return uploadPath;
    }

    /**
     * Returns null for an empty path. Null options are replaced by new LoadOptions(). Only a
     * BitmapDrawable result yields a bitmap; any other drawable gives null.
     */
    public static Bitmap loadBitmap(String urlPath, LoadOptions options) {
        if (TextUtils.isEmpty(urlPath)) {
            return null;
        }
        if (options == null) {
            options = new LoadOptions();
        }
        Drawable drawable = RecyclingImageLoader.getDrawableFromCache(RecyclingUtils.getMemoryCacheKey(urlPath, options));
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        } else {
            return null;
        }
    }

    /**
     * Shrinks the pixel dimensions so that a JPEG at quality 100 comes near maxSize kilobytes.
     * Encoded size follows pixel count, so each side is divided by the square root of the size
     * ratio: 400 KB with maxSize 100 gives ratio 4 and sqrt 2, so 2000x1000 becomes 1000x500. The
     * second encode is only logged. When maxSize is 0 or less, or the encode is already within the
     * limit, the input comes back unchanged; otherwise the input is recycled.
     */
    public static Bitmap compressBitmapToSize(final Bitmap bitmap, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap compressedBitmap = bitmap;
        int options = 100;
        compressedBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        byte[] buffer = baos.toByteArray();
        // The integer division happens before widening to double, so the size is whole kilobytes
        // rounded down, and under 1024 bytes counts as 0.
        double originSize = buffer.length / 1024;//原图片的大小
        Log.i("xpf", "origin bitmap size___:" + originSize);

        if (originSize > maxSize && maxSize > 0) {
            double be = originSize / maxSize;
            double sqrtScale = Math.sqrt(be);
            int scaledWidth = (int) (compressedBitmap.getWidth() / sqrtScale);
            int scaledHeight = (int) (compressedBitmap.getHeight() / sqrtScale);
            compressedBitmap = Bitmap.createScaledBitmap(compressedBitmap, scaledWidth, scaledHeight, true);
            if (bitmap != null && !bitmap.equals(compressedBitmap)) {
                // 如果不相等，则可以回收这个图片了
                bitmap.recycle();
            }

            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            compressedBitmap.compress(Bitmap.CompressFormat.JPEG, options, compressed);
            Log.i("xpf", "new bitmap size:" + compressed.toByteArray().length / 1024);
        }
        return compressedBitmap;
    }
}

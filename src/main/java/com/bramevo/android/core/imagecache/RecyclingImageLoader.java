/*
 * Loads an image address into an optional RecyclingImageView. The UI-thread call first answers
 * from the memory cache or shows a placeholder. It then queues a task on ImageLoadEngine that
 * reads the address, downloading http(s) addresses to a disk cache file first, decodes it at a
 * reduced sample size, caches it and posts the result to the UI handler. deliver then checks the
 * view's request token, so only the newest load for a view shows. The LRU memory cache is static
 * and shared by every caller, and its size is counted in bytes.
 */
package com.bramevo.android.core.imagecache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.imagecache.view.RecyclingImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images from http(s), file:// and drawable:// addresses. Decoding runs on the
 * {@link ImageLoadEngine} threads; results come back on the UI thread. Decoded images are kept in
 * a memory cache (an eighth of the app's memory), downloads in a disk cache.
 */
public class RecyclingImageLoader {

    /**
     * Capacity is an eighth of the heap limit, in bytes, since sizeOf reports bytes: with a 256 MB
     * limit the cache holds 32 MB of images.
     */
    private static final LruCache<String, Drawable> memoryCache =
            new LruCache<String, Drawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Drawable value) {
                    if (value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null) {
                        return ((BitmapDrawable) value).getBitmap().getByteCount();
                    }
                    // A drawable without a bitmap is charged 4 bytes per pixel of its intrinsic
                    // size, and a missing (negative) dimension counts as 1, so the size stays
                    // positive; LruCache rejects negative sizes.
                    return 4 * Math.max(1, value.getIntrinsicWidth()) * Math.max(1, value.getIntrinsicHeight());
                }
            };

    /**
     * Loads uri for the view (or, with view null, only into the cache) and tells the listener.
     * The view shows the default image while loading and the fail image on failure.
     */
    public static void loadImage(final String uri, final RecyclingImageView view, LoadOptions loadOptions,
                                 final ImageLoadingListener listener) {
        final LoadOptions options = loadOptions != null ? loadOptions : new LoadOptions();
        // A listener already cancelled gets no callback at all, and the view keeps what it shows.
        if (listener != null && listener.isCancelled()) {
            return;
        }
        // Only the view's latest request may show its result.
        final Object request = view == null ? null : view.newRequest();
        // By now newRequest has replaced the view's token, so any older pending load for this view
        // is dropped even though this call ends early.
        if (TextUtils.isEmpty(uri)) {
            if (view != null) {
                view.setImageResource(options.defaultImageResId);
            }
            if (listener != null) {
                listener.onLoadingFailed(uri, view, options, new FailReason());
            }
            return;
        }
        // The key includes the requested size unless fullSize is set, so the same address at
        // 100x100 and 200x200 gives two separate entries.
        Drawable cached = getCachedDrawable(uri, options);
        if (cached != null) {
            if (view != null) {
                view.setImageDrawable(cached);
            }
            if (listener != null) {
                listener.onLoadingComplete(uri, view, options, cached, true);
            }
            return;
        }
        if (view != null) {
            // The preview is looked up with the same options, so it only hits if it was cached at
            // the same requested size.
            Drawable preview = options.previewUrl == null ? null : getCachedDrawable(options.previewUrl, options);
            if (preview != null) {
                view.setImageDrawable(preview);
            } else {
                view.setImageResource(options.defaultImageResId);
            }
        }
        if (listener != null) {
            listener.onLoadingStarted(uri, view, options);
        }
        ImageLoadEngine.submit(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = null;
                try {
                    // OutOfMemoryError is caught too, so a huge image ends as an ordinary failure
                    // instead of killing the loader thread.
                    drawable = decode(uri, options, listener);
                } catch (Exception | OutOfMemoryError e) {
                    // Delivered as a failure: no drawable.
                }
                // The result is cached even if the view has since moved on, so a later request for
                // the same address and size is answered at once.
                if (drawable != null && options.cacheInMemory) {
                    memoryCache.put(RecyclingUtils.getMemoryCacheKey(uri, options), drawable);
                }
                final Drawable result = drawable;
                // View and listener calls must happen on the UI thread, so delivery is posted
                // there.
                AppInfo.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(uri, view, request, options, listener, result);
                    }
                });
            }
        });
    }

    /**
     * Runs on the UI thread. The staleness check comes before the null check, so a superseded load
     * reports cancelled, never failed.
     */
    private static void deliver(String uri, RecyclingImageView view, Object request, LoadOptions options,
                                ImageLoadingListener listener, Drawable drawable) {
        // The view may have been given another address (or cancelled) meanwhile.
        if ((view != null && !view.isCurrentRequest(request)) || (listener != null && listener.isCancelled())) {
            if (listener != null) {
                listener.onLoadingCancelled(uri, view, options);
            }
            return;
        }
        if (drawable == null) {
            if (view != null) {
                view.setImageResource(options.failImageResId);
            }
            if (listener != null) {
                listener.onLoadingFailed(uri, view, options, new FailReason());
            }
            return;
        }
        if (view != null) {
            view.setImageDrawable(drawable);
            // On API 28 and up, a GIF decoded by ImageDecoder can be animated and only plays once
            // started.
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
            if (options.fadeIn) {
                // Fades from transparent to opaque over 200 ms, but only for loads that missed the
                // cache.
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(200).start();
            }
        }
        if (listener != null) {
            listener.onLoadingComplete(uri, view, options, drawable, false);
        }
    }

    /**
     * Reads and decodes one image on a loader thread; null if the address can't be read.
     */
    private static Drawable decode(String uri, LoadOptions options, ImageLoadingListener listener) throws IOException {
        Context context = AppInfo.getAppContext();
        RecyclingUtils.Scheme scheme = RecyclingUtils.Scheme.ofUri(uri);
        File file;
        switch (scheme) {
            case DRAWABLE:
                return ContextCompat.getDrawable(context, Integer.parseInt(scheme.crop(uri)));
            case FILE:
                file = new File(scheme.crop(uri));
                break;
            case HTTP:
            case HTTPS:
                file = RecyclingUtils.getDiskCacheFile(uri);
                // Without disk caching the image goes to a temp file beside the cache file; the
                // finally block below deletes it after decoding.
                if (!options.cacheOnDisk) {
                    // A private copy, so the shared cache file is neither overwritten nor deleted.
                    file = File.createTempFile("img-" + file.getName(), ".tmp", file.getParentFile());
                    try {
                        download(uri, file, listener);
                    } catch (IOException e) {
                        file.delete();
                        throw e;
                    }
                } else if (!file.exists()) {
                    download(uri, file, listener);
                }
                break;
            default:
                // A bare path is read as a local file.
                file = new File(uri);
                break;
        }
        try {
            // The finally runs for file, http(s) and bare-path addresses alike; drawable addresses
            // returned earlier.
            return decodeFile(context.getResources(), file, options);
        } finally {
            // Only the loader's own temp download is deleted; file and bare-path addresses name
            // the caller's files and are left alone.
            if (!options.cacheOnDisk && scheme != RecyclingUtils.Scheme.FILE && scheme != RecyclingUtils.Scheme.UNKNOWN) {
                file.delete();
            }
        }
    }

    private static Drawable decodeFile(Resources res, File file, LoadOptions options) throws IOException {
        // This path skips sampling and scaling entirely, so a GIF on API 28 and up decodes at full
        // size.
        if (options.isGif && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return ImageDecoder.decodeDrawable(ImageDecoder.createSource(file));
        }
        String path = file.getAbsolutePath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the header to learn the dimensions, without allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        Bitmap bitmap;
        // outWidth stays 0 or below when the file is not a decodable image.
        if (bounds.outWidth <= 0) {
            // Not an image: for a thumbnail it may be a video, whose frame is shown.
            bitmap = options.isThumbnail
                    ? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND) : null;
        } else {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            if (!options.fullSize) {
                // A width or height of 0 or less falls back to the screen size.
                int reqWidth = options.width > 0 ? options.width : AppInfo.screenWidth;
                int reqHeight = options.height > 0 ? options.height : AppInfo.screenHeight;
                decodeOptions.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, reqWidth, reqHeight);
            }
            bitmap = BitmapFactory.decodeFile(path, decodeOptions);
        }
        if (bitmap == null) {
            return null;
        }
        if (options.scaleToSize && options.width > 0 && options.height > 0) {
            // Scaling stretches to exactly width by height and ignores the aspect ratio.
            bitmap = Bitmap.createScaledBitmap(bitmap, options.width, options.height, true);
        }
        return new BitmapDrawable(res, bitmap);
    }

    /**
     * The largest power of two that keeps the image at least the requested size.
     */
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        // Example: a 4000x3000 image for 900x700. Halving gives 2000x1500, still large enough, so
        // 2; quartering gives 1000x750, so 4; an eighth gives 500, below 900, so it stops at 4 and
        // decodes 1000x750. For a 1080x1920 request, 3000/2 = 1500 is already below 1920, so the
        // result is 1.
        int sampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Downloads url into target (through a temporary file, so target is never half written).
     */
    private static void download(String url, File target, final ImageLoadingListener listener) throws IOException {
        // Connect and read each time out after 30 seconds; a timeout is an IOException, which
        // reaches loadImage as a failure.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        // The temp file sits in the target's folder, so renameTo does not cross filesystems.
        File temp = File.createTempFile("img-" + target.getName(), ".tmp", target.getParentFile());
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // This is -1 when the server sends no length, and the listener receives it unchanged
            // as the total.
            final int total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int count;
                int done = 0;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    if (listener != null) {
                        // One UI post per chunk read, at most 8192 bytes each, so a 1 MB image
                        // posts at least 128 progress updates.
                        final int current = done;
                        AppInfo.getUIHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgressUpdate(current, total);
                            }
                        });
                    }
                }
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
        } finally {
            connection.disconnect();
            // After a successful rename the temp file no longer exists; on any failure this
            // removes the partial download.
            temp.delete();
        }
    }

    /**
     * Builds the key the same way the loader stores it, so a lookup matches only the same address
     * and requested size.
     */
    public static Drawable getCachedDrawable(String uri, LoadOptions options) {
        return getDrawableFromCache(RecyclingUtils.getMemoryCacheKey(uri, options));
    }

    public static Drawable getDrawableFromCache(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    /**
     * The entry is sized by the bitmap's byte count and may evict older entries.
     */
    public static void addBitmapToCache(String key, Bitmap bitmap) {
        memoryCache.put(key, new BitmapDrawable(AppInfo.getAppContext().getResources(), bitmap));
    }

    public static void clearMemoryCache() {
        memoryCache.evictAll();
    }

    /**
     * A page came back: loading paused by a scrolling list goes on.
     */
    public static void onUiResumed() {
        // Resumes ImageLoadEngine's work through its resume method.
        ImageLoadEngine.resume();
    }
}

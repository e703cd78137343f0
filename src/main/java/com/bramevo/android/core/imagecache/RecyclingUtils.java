package com.bramevo.android.core.imagecache;

import android.media.ExifInterface;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.utils.Md5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Image addresses (schemes), cache keys and the image cache's files.
 */
public class RecyclingUtils {

    /**
     * The kinds of image address the loader reads: "http(s)://...", "file:///path",
     * "drawable://resId".
     */
    public enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file"), DRAWABLE("drawable"), UNKNOWN("");

        private final String prefix;

        Scheme(String scheme) {
            prefix = scheme + "://";
        }

        public String wrap(String path) {
            return prefix + path;
        }

        /** The address without its scheme prefix. */
        public String crop(String uri) {
            return uri.substring(prefix.length());
        }

        public static Scheme ofUri(String uri) {
            for (Scheme scheme : values()) {
                if (scheme != UNKNOWN && uri.startsWith(scheme.prefix)) {
                    return scheme;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * The memory cache key: one entry per address and requested size.
     */
    public static String getMemoryCacheKey(String uri, LoadOptions options) {
        if (options == null || options.fullSize) {
            return uri;
        }
        return uri + "#" + options.width + "x" + options.height;
    }

    /**
     * A path in the app's cache named by name (a folder or a file; the cache folder itself is
     * created).
     */
    public static String getDiskCachePath(String name) {
        File root = AppInfo.getAppContext().getCacheDir();
        root.mkdirs();
        return new File(root, name).getAbsolutePath();
    }

    /**
     * A new, unused file path in the cache folder dirName (created), e.g. for a photo to write.
     */
    public static String getCacheFilePath(String dirName) {
        return new File(AppMethods.getCacheDir(dirName), System.currentTimeMillis() + "_" + System.nanoTime() % 1000 + ".jpg").getAbsolutePath();
    }

    /**
     * Where a downloaded image is kept on disk.
     */
    static File getDiskCacheFile(String url) {
        return new File(AppMethods.getCacheDir("images"), Md5.encode(url));
    }

    /**
     * The local file of an image address: the file itself for a file address, the disk cache
     * file for a downloaded one; null if there is none.
     */
    public static String getCachedPath(String uri) {
        if (uri == null) {
            return null;
        }
        File file;
        Scheme scheme = Scheme.ofUri(uri);
        if (scheme == Scheme.FILE) {
            file = new File(scheme.crop(uri));
        } else if (scheme == Scheme.HTTP || scheme == Scheme.HTTPS) {
            file = getDiskCacheFile(uri);
        } else {
            return null;
        }
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * Stores a description in a JPEG's EXIF data.
     */
    public static void saveFileDescription(String path, String description) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, description);
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes text to the file, creating or emptying it first.
     */
    public static void writeString(String path, String text) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

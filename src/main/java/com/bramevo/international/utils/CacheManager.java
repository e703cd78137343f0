/*
 * Measures and empties the app's internal cache folder and, when there is one, the external one.
 * Both public methods walk the folders from getCacheDirs recursively. Clearing removes each
 * folder's contents but keeps the folders themselves.
 */
package com.bramevo.international.utils;

import com.bramevo.android.core.AppInfo;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache folders (internal and external), for the settings screen.
 */
public class CacheManager {

    /** The cache size as "12.3 MB". */
    public String getCacheSize() {
        long bytes = 0;
        for (File dir : getCacheDirs()) {
            bytes += sizeOf(dir);
        }
        // Divides by 1048576 and keeps one decimal, so 1572864 bytes gives "1.5 MB". Locale.US
        // keeps the dot as the decimal mark.
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    public void clearCache() {
        for (File dir : getCacheDirs()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
    }

    private File[] getCacheDirs() {
        File external = AppInfo.getAppContext().getExternalCacheDir();
        File internal = AppInfo.getAppContext().getCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable.
        return external == null ? new File[]{internal} : new File[]{internal, external};
    }

    private long sizeOf(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, so it counts as a leaf with its own length.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Runs after the children are gone, because File.delete fails on a non-empty directory.
        file.delete();
    }
}

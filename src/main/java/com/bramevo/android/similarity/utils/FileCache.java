package com.bramevo.android.similarity.utils;

import com.bramevo.android.core.AppMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the last answer of a list as text in the app's cache dir, so the screen can show it
 * at once on its next start.
 */
public class FileCache {

    private static File getFile(String key) {
        return new File(AppMethods.getCacheDir("filecache"), key);
    }

    public static void put(String key, String data) {
        try (OutputStream out = new FileOutputStream(getFile(key))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The text stored under the key, or null when there is none. */
    public static String readCache(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

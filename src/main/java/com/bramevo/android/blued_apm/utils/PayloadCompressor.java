/*
 * Turns a string into gzip bytes: it encodes the string as UTF-8 and writes it through a gzip
 * stream into memory.
 */
package com.bramevo.android.blued_apm.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Gzips an APM batch (UTF-8 JSON) for upload.
 */
public class PayloadCompressor {

    public static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        // This is read only after try-with-resources has closed the gzip stream, which writes the
        // gzip trailer.
        return bytes.toByteArray();
    }
}

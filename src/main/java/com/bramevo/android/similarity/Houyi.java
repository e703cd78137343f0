/*
 * Each Task holds one source path, an output directory and a listener. launch reports the start on
 * the calling thread, then hands run to the shared background executor. run posts success, or an
 * IOException, back through a main-looper Handler. The singleton holds no state of its own, and
 * each load builds a fresh Task.
 */
package com.bramevo.android.similarity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.bramevo.android.core.pool.ExecutorFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image compressor for uploads: scales a photo down to at most MAX_SIDE pixels on its long side
 * and writes it as a JPEG. {@code load(path, dir).setCompressListener(l).launch()} works off the
 * UI thread and reports on it; {@code run()} works on the calling thread.
 */
public class Houyi {

    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;
    private static final Houyi instance = new Houyi();

    public interface OnCompressListener {
        void onCompressStart();

        void onCompressSuccess(String path);

        void onCompressError(Throwable e);
    }

    public static Houyi getInstance() {
        return instance;
    }

    /**
     * @param outputDir where the JPEG goes, under the source's name; null writes over the source
     */
    public Task load(String path, String outputDir) {
        return new Task(path, outputDir);
    }

    /** One compression of one file. */
    public static class Task implements Runnable {

        private final String path;
        private final String outputDir;
        private OnCompressListener listener;
        /**
         * Built with the Task; posting through the main looper puts the listener calls on the UI
         * thread even when run executes on a background thread.
         */
        private final Handler uiHandler = new Handler(Looper.getMainLooper());

        Task(String path, String outputDir) {
            this.path = path;
            this.outputDir = outputDir;
        }

        public Task setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            if (listener != null) {
                listener.onCompressStart();
            }
            ExecutorFactory.getInstance().getBackgroundExecutor().execute(this);
        }

        @Override
        public void run() {
            try {
                final String result = compress();
                if (listener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompressSuccess(result);
                        }
                    });
                }
            } catch (final IOException e) {
                if (listener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompressError(e);
                        }
                    });
                }
            }
        }

        private String compress() throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode reads only the image size and allocates no pixels. For a file
            // BitmapFactory cannot read, the sizes stay at zero or below, which the next check
            // catches.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("not an image: " + path);
            }
            int sample = 1;
            // Doubles the sample size while halving once more still keeps the long side at or
            // above MAX_SIDE. Example: a 4000 px side gives 4000/2 = 2000, at least 1280, so
            // sample becomes 2; then 4000/4 = 1000 stops the loop, and the image decodes at about
            // 2000 px.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + path);
            }
            // Exact downscale of the sampled bitmap: a 2000×1500 bitmap gives scale 1280/2000 =
            // 0.64 and becomes 1280×960. A bitmap already at or under 1280 keeps its size.
            float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1f) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
                // The larger bitmap is recycled at once, so its pixels are freed before encoding.
                bitmap.recycle();
                bitmap = scaled;
            }
            File source = new File(path);
            File target;
            if (outputDir == null) {
                target = source;
            } else {
                File dir = new File(outputDir);
                // The result of mkdirs is not checked; if the directory is missing,
                // FileOutputStream throws, and that reaches the listener as onCompressError.
                dir.mkdirs();
                // The regex strips only the last extension: photo.png becomes photo.jpg, a.b.png
                // becomes a.b.jpg, and a name without a dot just gets .jpg added.
                target = new File(dir, source.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
            }
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } finally {
                // Recycles the bitmap even when writing fails, so the pixels are freed on both
                // paths.
                bitmap.recycle();
            }
            return target.getAbsolutePath();
        }
    }
}

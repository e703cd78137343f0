package com.bramevo.android.core.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Writes a successful response body to a file. The body goes to "<path>.tmp" first and is renamed
 * when complete, so a file at the path is never a partial download.
 */
public class FileHttpResponseHandler extends HttpResponseHandler<File> {

    private String savePath;

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public void sendResponseMessage(String url, HttpResponse response) throws IOException {
        int statusCode = response.getStatusLine().getStatusCode();
        // An error body is not written to the target file.
        if (statusCode < 200 || statusCode >= 300) {
            sendFailureMessage(url, null, statusCode, null);
            return;
        }
        super.sendResponseMessage(url, response);
    }

    @Override
    protected File readContent(HttpEntity entity) throws IOException {
        File target = new File(savePath);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File temp = new File(savePath + ".tmp");
        InputStream in = entity.getContent();
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
            in.close();
        }
        if (!temp.renameTo(target)) {
            throw new IOException("cannot move download to " + savePath);
        }
        return target;
    }
}

package com.bramevo.android.core.net.http;

import com.bramevo.android.core.net.HttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * The body of a request, given as one of: JSON text, form params, raw bytes, a file upload (with
 * stringParams as extra text fields) or string params. Nothing here sets jsonBody or formParams
 * (callers set a prebuilt entity instead); the OkHttp path still reads them.
 */
public class RequestParams {
    public String jsonBody;
    public Map<String, String> formParams;
    public Map<String, String> stringParams;
    public byte[] binaryBody;
    public String filePath;
    public String fileKey;

    /**
     * Builds the body for HttpURLConnection from the raw bytes, the file upload or the string
     * params, the first one set. Upload progress goes to handler.
     */
    public HttpEntity createEntity(HttpResponseHandler<?> handler) {
        if (binaryBody != null) {
            return new ByteArrayEntity(binaryBody, ContentType.APPLICATION_OCTET_STREAM);
        } else if (filePath != null && !filePath.isEmpty()) {
            return new MultipartEntity(stringParams, fileKey, new File(filePath), handler);
        } else if (stringParams != null) {
            return formEntity(stringParams);
        }
        return null;
    }

    /**
     * application/x-www-form-urlencoded body of the given params.
     */
    public static HttpEntity formEntity(Map<String, ?> params) {
        StringBuilder body = new StringBuilder();
        try {
            if (params != null) {
                for (Map.Entry<String, ?> param : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return new StringEntity(body.toString(), ContentType.APPLICATION_FORM_URLENCODED);
    }

    /**
     * multipart/form-data with the text fields first and then the file, sent as image/jpeg like
     * the OkHttp path. Without fileKey the file name is the field name.
     */
    private static class MultipartEntity extends AbstractHttpEntity {
        private final String boundary = UUID.randomUUID().toString();
        private final Map<String, String> fields;
        private final String fileKey;
        private final File file;
        private final HttpResponseHandler<?> handler;

        MultipartEntity(Map<String, String> fields, String fileKey, File file, HttpResponseHandler<?> handler) {
            this.fields = fields;
            this.fileKey = fileKey == null || fileKey.isEmpty() ? file.getName() : fileKey;
            this.file = file;
            this.handler = handler;
            setContentType("multipart/form-data; boundary=" + boundary);
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            if (fields != null) {
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                            + "\"\r\n\r\n" + field.getValue() + "\r\n");
                }
            }
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
            long total = file.length();
            long sent = 0;
            int lastProgress = -1;
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[2048];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    sent += read;
                    int progress = (int) (sent * 100f / total);
                    if (handler != null && progress != lastProgress) {
                        handler.sendProgressMessage(progress, (int) total);
                    }
                    lastProgress = progress;
                }
            } finally {
                in.close();
            }
            write(out, "\r\n--" + boundary + "--\r\n");
        }

        private static void write(OutputStream out, String text) throws IOException {
            out.write(text.getBytes("UTF-8"));
        }

        @Override
        public boolean isRepeatable() {
            return true;
        }

        @Override
        public long getContentLength() {
            return -1;
        }

        @Override
        public InputStream getContent() {
            throw new UnsupportedOperationException("multipart body is only written");
        }

        @Override
        public boolean isStreaming() {
            return false;
        }
    }
}

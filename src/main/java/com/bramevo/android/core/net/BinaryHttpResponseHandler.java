package com.bramevo.android.core.net;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Reads the response body as bytes (images such as the QR code).
 */
public class BinaryHttpResponseHandler extends HttpResponseHandler<byte[]> {

    public BinaryHttpResponseHandler(boolean callbackOnUIThread) {
        super(callbackOnUIThread);
    }

    @Override
    protected byte[] readContent(HttpEntity entity) throws IOException {
        if (entity == null || entity.getContent() == null) {
            return null;
        }
        return EntityUtils.toByteArray(entity);
    }
}
